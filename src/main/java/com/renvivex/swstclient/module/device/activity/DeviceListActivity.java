/*
 * Shows the device manager's device names in a plain list, read afresh on every resume. Each time
 * the list is shown, it posts the check-request action with true, which clears the pending mark.
 */
package com.renvivex.swstclient.module.device.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;

import app.AppHolder;
import device.DeviceItem;

/**
 * The devices the receiver lists; opening it checks the pending requests (clears the badge).
 */
@Route(path = "/activity/DeviceListActivity")
public class DeviceListActivity extends Activity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.device_list);
        // The empty view takes the list's place while the adapter holds no names.
        list.setEmptyView(findViewById(R.id.device_list_empty));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so names from an earlier resume are not repeated. The list shows the
        // manager's devices as of this resume only and does not follow later changes.
        adapter.clear();
        for (DeviceItem item : AppHolder.getDeviceManager().getDeviceList()) {
            adapter.add(item.getName());
        }
        EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_check_request", true));
    }
}
