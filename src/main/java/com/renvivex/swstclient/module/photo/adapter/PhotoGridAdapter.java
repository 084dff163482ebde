/*
 * Feeds a grid of photo thumbnails, one square image cell per photo, loaded asynchronously with
 * Glide. getView reuses a cell when the grid hands one back. Otherwise it builds a center-cropped
 * image view whose height is forced to its measured width. Either way it starts a bitmap load for
 * that photo's uri and reports the outcome to the listener given at construction. setPhotos swaps
 * the list and redraws the grid.
 */
package com.renvivex.swstclient.module.photo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.renvivex.swstclient.module.photo.R;
import com.renvivex.swstclient.module.photo.model.Photo;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<Photo> photos;

    private RequestListener<Bitmap> listener;
    /**
     * Shared by every load: a color placeholder shows until the bitmap arrives, the in-memory
     * cache stays on, and nothing is written to or read from the disk cache.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.color.color_image)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public PhotoGridAdapter(Context context, List<Photo> photos, RequestListener<Bitmap> listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the grid rather than a
        // particular photo once the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = new AppCompatImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    // Square cell: height follows the width
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(width, width);
                }
            };
            view.setId(R.id.photo_list_grid_item);
            ((AppCompatImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs for new and reused cells alike; the cast holds because every cell this adapter
        // returns is the image view built above.
        Glide.with(context)
                .asBitmap()
                .apply(requestOptions)
                .load(photos.get(position).getUri())
                .listener(listener)
                .into((ImageView) view);
        return view;
    }
}
