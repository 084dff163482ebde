/*
 * RecyclerView adapter that lists discovered services by name. It also shows a last-connection
 * time when a ConnectHistoryStore record has the service's id as its uuid. The adapter stores the
 * caller's list reference rather than a copy, so the caller changes that list and must notify the
 * adapter itself. History records are loaded once, from the constructor. Clicks map the position
 * saved on each holder back to the list.
 */
package com.renvivex.swstclient.discover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.swstclient.R;
import com.renvivex.swstclient.discover.data.ConnectHistoryStore;
import com.renvivex.swstclient.discover.data.DeviceRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private List<ServiceInfo> serviceInfos;
    private DeviceClickListener clickListener;
    private List<DeviceRecord> historyRecords = new ArrayList<>();
    /**
     * A single formatter shared by every adapter instance. The pattern gives month/day/year and
     * 24-hour time in the default locale and time zone.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

    private void replaceDevices(List<DeviceRecord> list) {
        // Replaces the whole history, so records missing from the new list disappear.
        historyRecords.clear();
        historyRecords.addAll(list);
    }

    @Nullable
    public DeviceRecord findDevice(String uuid) {
        // Linear scan that returns the first match. A null argument matches nothing, and each
        // stored record needs a non-null uuid.
        for (DeviceRecord record : historyRecords) {
            if (record.uuid.equals(uuid)) {
                return record;
            }
        }
        return null;
    }

    public ServiceAdapter(List<ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
        observeDevices();
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceAdapter.ViewHolder holder, final int position) {
        ServiceInfo serviceInfo = serviceInfos.get(position);
        DeviceRecord deviceRecord = findDevice(serviceInfo.getId());
        // The bind position is kept on the holder because onClick has no other way to reach its
        // item.
        holder.setPosition(position);
        holder.nameView.setText(serviceInfo.getServiceName());
        // Set on every bind, since a recycled holder may still show a time from an earlier row.
        holder.timeView.setVisibility(deviceRecord != null ? View.VISIBLE : View.GONE);
        if (deviceRecord != null) {
            // The record's time is passed to Date, which reads it as milliseconds since the epoch.
            holder.timeView.setText(timeFormat.format(new Date(deviceRecord.time)));
        }
    }

    @NonNull
    @Override
    public ServiceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.discover_device_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return serviceInfos.size();
    }

    public void observeDevices() {
        ConnectHistoryStore.getInstance().loadRecords(list -> {
            replaceDevices(list);
        });
        // Runs once loadRecords returns, outside its callback. If records arrive later, they
        // appear when rows are next bound.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView nameView;
        final TextView timeView;
        private int position;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.device_item_icon);
            nameView = itemView.findViewById(R.id.device_item_name);
            timeView = itemView.findViewById(R.id.device_item_time);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The saved position can be past the end if the list shrank after binding. In that
            // case the click is ignored rather than throwing.
            if (clickListener != null && !serviceInfos.isEmpty() && serviceInfos.size() > position) {
                clickListener.onDeviceClick(serviceInfos.get(position));
            }
        }
    }

    public void setOnDeviceClickListener(DeviceClickListener listener) {
        clickListener = listener;
    }

    public interface DeviceClickListener {
        void onDeviceClick(ServiceInfo serviceInfo);
    }
}
