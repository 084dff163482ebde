/*
 * Binds a list of albums to reusable rows. Each row shows the album name with its count, plus a
 * check mark that appears only for positions marked true in a shared map. createView inflates a
 * row and caches its text and image views in a ViewHolder stored as the view's tag. bindView reads
 * that tag back, so every view it receives must have come from createView. setAlbums replaces the
 * list and triggers a redraw.
 */
package com.renvivex.swstclient.module.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.adapter.ViewRecycleAdapter;
import com.renvivex.swstclient.module.photo.R;
import com.renvivex.swstclient.module.photo.model.Album;

import java.util.List;
import java.util.Map;

public class PhotoAlbumAdapter extends ViewRecycleAdapter {

    /**
     * Name then count in parentheses: an album named Camera with 12 entries is labeled
     * "Camera(12)".
     */
    public static final String LABEL_FORMAT = "%s(%d)";
    private List<Album> albums;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Keyed by row position and held by reference, so changes the caller makes to this map show up
     * at the next bind; a missing key counts as unchecked.
     */
    private Map<Integer, Boolean> checkedStates;

    public PhotoAlbumAdapter(Context context, List<Album> albums, Map<Integer, Boolean> checkedStates) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.albums = albums;
        this.checkedStates = checkedStates;
    }

    @Override
    protected void bindView(View view, int position) {
        // A position past the end of the current list leaves the row as it was instead of
        // throwing.
        if (albums.size() <= position) return;

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        ViewHolder.getTextView(viewHolder).setText(String.format(LABEL_FORMAT,
                albums.get(position).name, albums.get(position).getCount()));

        // Rows are reused, so the mark is hidden first; otherwise a row that showed a checked
        // album would keep its mark when rebound to an unchecked one.
        ViewHolder.getImageView(viewHolder).setVisibility(View.GONE);
        if (checkedStates.get(position) != null && checkedStates.get(position)) {
            ViewHolder.getImageView(viewHolder).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_photo_popup, parent, false);
        view.setId(R.id.photo_album_list_item);

        ViewHolder viewHolder = new ViewHolder();
        ViewHolder.setTextView(viewHolder, view.findViewById(R.id.item_popup_textView));
        ViewHolder.setImageView(viewHolder, view.findViewById(R.id.item_popup_imageView));

        view.setTag(viewHolder);
        return view;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    private static class ViewHolder {
        private TextView textView;
        private ImageView imageView;

        private static TextView getTextView(ViewHolder holder) {
            return holder.textView;
        }

        private static ImageView getImageView(ViewHolder holder) {
            return holder.imageView;
        }

        private static void setTextView(ViewHolder holder, TextView textView) {
            holder.textView = textView;
        }

        private static void setImageView(ViewHolder holder, ImageView imageView) {
            holder.imageView = imageView;
        }
    }
}
