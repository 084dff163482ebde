/*
 * On every device-list change, compares the identities in the device manager with those seen last
 * time. Each new identity posts a banner event, with its name in arg2, and marks the entry
 * pending. A list that has just become empty clears the mark. Afterwards the current identities
 * replace the seen set.
 */
package com.renvivex.swstclient.module.device.logic;

import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;

import java.util.HashSet;
import java.util.Set;

import app.AppHolder;
import device.DeviceItem;

/**
 * Watches the receiver's device list: a device that newly appears is announced with a banner
 * ("DeviceLogic.action_new_response", obj = its identity) and marks the device entry pending
 * ("DeviceLogic.action_check_request" false); an empty list clears the mark (true).
 */
public class DeviceLogic extends BaseComponent {
    private Set<String> known;

    @Override
    public void registerObserver() {
        mCompositeDisposable.add(createDefaultObservable(DeviceActionEvent.class,
                "DeviceLogic.action_device_list_change").subscribe(e -> onDeviceListChange()));
    }

    private void onDeviceListChange() {
        // On the first change nothing has been seen yet, so every listed device counts as new.
        if (known == null) {
            known = new HashSet<>();
        }
        Set<String> current = new HashSet<>();
        for (DeviceItem item : AppHolder.getDeviceManager().getDeviceList()) {
            current.add(item.getIdentity());
            if (!known.contains(item.getIdentity())) {
                DeviceActionEvent<Object> banner = new DeviceActionEvent<>("DeviceLogic.action_new_response", item.getIdentity());
                banner.setArg2(AppHolder.getInstance().getContext().getString(R.string.device_new_request, item.getName()));
                EventBus.getInstance().post(banner);
                EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_check_request", false));
            }
        }
        // Only the move from a non-empty list to an empty one clears the mark. An empty list seen
        // twice posts nothing.
        if (current.isEmpty() && !known.isEmpty()) {
            EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_check_request", true));
        }
        // The seen set is replaced, not merged, so a device that leaves and later returns is
        // announced again.
        known = current;
    }
}
