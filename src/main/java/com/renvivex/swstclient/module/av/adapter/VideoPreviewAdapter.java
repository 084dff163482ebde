package com.renvivex.swstclient.module.av.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivex.swstclient.module.av.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Square previews, columns to a row, rows grouped under a header per day added; a tap plays the
 * video.
 */
public class VideoPreviewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final int columns;
    private final int spacing;
    private final List<List<VideoInfo>> rows = new ArrayList<>();

    public VideoPreviewAdapter(Context context, List<VideoInfo> videos, int columns, int spacing) {
        this.context = context;
        this.columns = columns;
        this.spacing = spacing;
        buildRows(videos);
    }

    public void updateData(List<VideoInfo> videos) {
        buildRows(videos);
        notifyDataSetChanged();
    }

    private void buildRows(List<VideoInfo> videos) {
        rows.clear();
        List<VideoInfo> row = null;
        String day = null;
        for (VideoInfo info : videos) {
            String d = VideoListAdapter.dayOf(info);
            if (row == null || row.size() == columns || !d.equals(day)) {
                row = new ArrayList<>();
                rows.add(row);
                day = d;
            }
            row.add(info);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public List<VideoInfo> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = (parent.getWidth() - spacing * (columns + 1)) / columns;
        LinearLayout row = new LinearLayout(context);
        row.setPadding(spacing, 0, 0, 0);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(size, ViewGroup.LayoutParams.WRAP_CONTENT)));
        for (VideoInfo info : getItem(position)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.rightMargin = spacing;
            row.addView(image, params);
            image.setContentDescription(info.getName());
            image.setOnClickListener(v -> VideoListAdapter.play(context, info));
            VideoListAdapter.requestPreview(context, info, image);
        }
        row.setWeightSum(columns);
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return VideoListAdapter.header(context, convertView, parent, VideoListAdapter.dayOf(getItem(position).get(0)));
    }

    @Override
    public long getHeaderId(int position) {
        return VideoListAdapter.dayOf(getItem(position).get(0)).hashCode();
    }
}
