package com.renvivex.swstclient.module.av.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.activity.AVActivity;
import com.renvivex.swstclient.module.av.activity.AVListActivity;
import com.renvivex.swstclient.module.av.model.AudioInfo;
import com.renvivex.swstclient.module.base.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio sorted by letter; the first item of each letter shows the letter above it; a tap plays it.
 */
public class AudioListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AudioInfo> audios = new ArrayList<>();

    public AudioListAdapter(Context context, List<AudioInfo> audios) {
        this.context = context;
        this.audios.addAll(audios);
    }

    public void updateData(List<AudioInfo> data) {
        audios.clear();
        audios.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The position of the first item under this letter, or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < audios.size(); i++) {
            if (audios.get(i).getSortLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return audios.size();
    }

    @Override
    public AudioInfo getItem(int position) {
        return audios.get(position);
    }

    @Override
    public long getItemId(int position) {
        return audios.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_av_media, parent, false);
        AudioInfo info = getItem(position);
        ((TextView) view.findViewById(R.id.av_item_name)).setText(info.getName());
        String letter = info.getSortLetter();
        String duration = TimeUtil.formatDuration(info.getDuration(), "");
        ((TextView) view.findViewById(R.id.av_item_info)).setText(
                position == getPositionForSection(letter.charAt(0)) ? letter + "  " + duration : duration);
        view.findViewById(R.id.av_item_image).setVisibility(View.GONE);
        view.setOnClickListener(v -> AVActivity.start((Activity) context, info, AVListActivity.REQUEST_PLAY));
        return view;
    }
}
