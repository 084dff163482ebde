package com.renvivex.swstclient.module.av.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.activity.AVActivity;
import com.renvivex.swstclient.module.av.activity.AVListActivity;
import com.renvivex.swstclient.module.av.event.VideoEvent;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.av.model.VideoLoadParams;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * One row per video (preview, name, duration) under a header per day added; a tap plays it.
 */
public class VideoListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final List<VideoInfo> videos = new ArrayList<>();

    public VideoListAdapter(Context context, List<VideoInfo> videos) {
        this.context = context;
        this.videos.addAll(videos);
    }

    public void updateData(List<VideoInfo> data) {
        videos.clear();
        videos.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return videos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_av_media, parent, false);
        VideoInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.av_item_name)).setText(info.getName());
        ((TextView) view.findViewById(R.id.av_item_info)).setText(
                TimeUtil.formatDuration(info.getDuration(), ""));
        requestPreview(context, info, view.findViewById(R.id.av_item_image));
        view.setOnClickListener(v -> play(context, info));
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return header(context, convertView, parent, dayOf(getItem(position)));
    }

    @Override
    public long getHeaderId(int position) {
        return dayOf(getItem(position)).hashCode();
    }

    static String dayOf(VideoInfo info) {
        return TimeUtil.formatRelativeDate(info.getDateAdded() * 1000);
    }

    static View header(Context context, View convertView, ViewGroup parent, String text) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_av_header, parent, false));
        view.setText(text);
        return view;
    }

    static void requestPreview(Context context, VideoInfo info, ImageView imageView) {
        VideoEvent<VideoLoadParams> event = new VideoEvent<>(VideoEvent.PREVIEW_PARAMS);
        event.setParams(new VideoLoadParams((Activity) context, info.getPath(), imageView));
        EventBus.getInstance().post(event);
    }

    static void play(Context context, VideoInfo info) {
        AVActivity.start((Activity) context, info, AVListActivity.REQUEST_PLAY);
    }
}
