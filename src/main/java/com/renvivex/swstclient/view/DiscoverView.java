/*
 * Shows a sorted list of network devices found by a DiscoverManager and connects to the one the
 * user taps. Each discovery report is merged into the infos list, one entry per device with a host
 * per discovery type; the list is then re-sorted and the adapter and empty view refreshed. A tap
 * connects at once when the device has no password; otherwise a PIN dialog first checks the typed
 * PIN against the stored value. Both paths report through ConnectListener, and P2P devices first
 * need a P2P connection from the manager. Callers drive the manager through startScan, reset,
 * restart and release.
 */
package com.renvivex.swstclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.discover.DiscoverManager;
import com.renvivex.swstclient.discover.DiscoverManagerFactory;
import com.renvivex.swstclient.discover.ServiceAdapter;
import com.renvivex.swstclient.discover.ServiceInfo;
import com.renvivex.swstclient.discover.data.DeviceRecord;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.module.res.view.pinview.PinView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Widget to show discovered slave list.
 */
public class DiscoverView extends RelativeLayout {

    private static final String TAG = "DiscoverView";
    private RecyclerView deviceList;
    private ImageView emptyView;
    private ImageButton noticeButton;
    private PinView pinView;
    private TextView pinTipsText;

    private ServiceAdapter adapter;
    /*局域网发现*/
    private DiscoverManager discoverer;
    /**
     * Backing list for the adapter, so every change here is followed by notifyDataSetChanged;
     * refreshEmptyState keeps it sorted by deviceComparator.
     */
    private List<ServiceInfo> infos = new ArrayList<>();

    private DiscoveryListener discoveryListener;
    private ConnectListener connectListener;

    /**
     * Device tapped last. verifyPin reads it for the PIN check, and release reads it to decide
     * whether a P2P link must be torn down.
     */
    private ServiceInfo selectedInfo;

    private NoticeDialog noticeDialog;
    /**
     * Built on demand in showPinDialog and set back to null when dismissed, so each showing gets a
     * new dialog and a new PinView.
     */
    private CustomDialog pinDialog;

    public DiscoverView(Context context) {
        super(context);
        initViews(context);
    }

    public DiscoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DiscoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        startDiscovery(context);
        LayoutInflater.from(context).inflate(R.layout.discover_layout, this, true);

        emptyView = findViewById(R.id.discover_empty_view);
        noticeButton = findViewById(R.id.discover_device_title_notice);
        noticeButton.setOnClickListener(v -> showNotice());

        deviceList = findViewById(R.id.discover_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ServiceAdapter(infos);
        // Taps on a row go to connectDevice with that row's ServiceInfo.
        adapter.setOnDeviceClickListener(this::connectDevice);
        deviceList.setAdapter(adapter);
    }

    private void startDiscovery(Context context) {
        discoverer = DiscoverManagerFactory.create(context);
        // Both callbacks keep the same order: merge or prune the list, re-sort it and update the
        // empty view, refresh the rows, then forward the event. discoveryListener therefore always
        // sees the list already updated.
        discoverer.setCallback(new DiscoverManager.DiscoverListener() {
            @Override
            public void onServiceLost(ServiceInfo serviceInfo) {
                Logger.info(TAG, "onServiceLost:" + serviceInfo);
                pruneInfo(serviceInfo);
                refreshEmptyState();
                adapter.notifyDataSetChanged();
                if (discoveryListener != null) {
                    discoveryListener.onServiceLost(serviceInfo);
                }
            }

            @Override
            public void onServiceFound(ServiceInfo serviceInfo) {
                Logger.info(TAG, "onServiceFound:" + serviceInfo);
                upsertInfo(serviceInfo);
                refreshEmptyState();
                adapter.notifyDataSetChanged();
                if (discoveryListener != null) {
                    discoveryListener.onServiceFound(serviceInfo);
                }
            }
        });
    }

    private void showNotice() {
        if (noticeDialog == null) {
            noticeDialog = new NoticeDialog(getContext());
        }
        noticeDialog.showAt(noticeButton);
    }

    private void toggleKeyboard() {
        DeviceUtils.getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Without a connectListener, a tap on a passwordless device only records selectedInfo. For P2P
     * the host is the group owner IP from the manager, or the entry's stored P2P host when that IP
     * is empty. Other devices use the SSDP host when the entry has one and the NSD host otherwise.
     * The saved connect password is cleared to "" because no PIN was used; on P2P this happens
     * only after the connection succeeds.
     */
    private void connectDevice(ServiceInfo info) {
        selectedInfo = info;
        if (TextUtils.isEmpty(info.getPassword())) {
            if (connectListener != null) {
                connectListener.onConnectStart();
                if (info.getType() == ServiceInfo.TYPE_P2P) {
                    discoverer.connect(info.getDeviceAddress(), new DiscoverManager.ConnectCallback() {
                        @Override
                        public void onConnectFailed() {
                            Logger.info(TAG, "connect p2p fail");
                            connectListener.onConnectFailed();
                            // A failed P2P connection rebuilds discovery from scratch through
                            // restart(), which also empties the list.
                            restart();
                        }

                        @Override
                        public void onConnected(String groupOwnerIp) {
                            String host = TextUtils.isEmpty(groupOwnerIp) ? info.getHostByType(ServiceInfo.TYPE_P2P) : groupOwnerIp;
                            Logger.info(TAG, "connect p2p success groupOwnerIp: " + groupOwnerIp + " selectIp: " + host);
                            connectListener.onConnect(host, info.getPort(), info.getProtocolVersion());
                            AppConfig.getInstance().setConnectPassword("");
                        }
                    });
                } else {
                    String host = info.hasType(ServiceInfo.TYPE_SSDP) ? info.getHostByType(ServiceInfo.TYPE_SSDP)
                            : info.getHostByType(ServiceInfo.TYPE_NSD);
                    connectListener.onConnect(host, info.getPort(), info.getProtocolVersion());
                    AppConfig.getInstance().setConnectPassword("");
                }
            }
        } else {
            // show pincode dialog
            showPinDialog();
        }
    }

    private void showPinDialog() {
        // The dialog and its views are built only when absent; onPinDismissed nulls them, so this
        // block runs again on every showing.
        if (pinDialog == null) {
            @SuppressLint("InflateParams") ViewGroup contentView = (ViewGroup)
                    LayoutInflater.from(getContext()).inflate(R.layout.pin_view, null);
            pinTipsText = contentView.findViewById(R.id.pin_code_tips);
            pinView = contentView.findViewById(R.id.pin_code_view);
            pinView.setOnKeyListener(this::onPinKey);
            // Update enable status for confirm button of pinDialog
            pinView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Confirm is enabled only at exactly 4 characters. While the error tip is
                    // showing, any edit that leaves a length other than 4 hides it and restores
                    // the normal line colour; deleting one digit of a rejected "1234" gives length
                    // 3 and clears the error.
                    pinDialog.setConfirmEnabled(s.length() == 4);
                    if (pinTipsText.getVisibility() == View.VISIBLE && s.length() != 4) {
                        pinTipsText.setVisibility(View.GONE);
                        pinView.setLineColor(getResources().getColorStateList(R.color.pin_view_line));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            pinDialog = new CustomDialog.CustomDialogBuilder(getContext())
                    .setTitle(getContext().getString(R.string.device_conn_pwd_title))
                    .setContentView(contentView)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.cancel, (di, which) -> dismissDialog(di, which))
                    .setPositiveButton(R.string.confirm, (di, which) -> onPinConfirm(di, which))
                    .setOnDismissListener(this::onPinDismissed)
                    .create();
        }
        pinDialog.show();
        pinView.requestFocus();
        // If the adapter holds a record for this device with a saved password, that password is
        // filled in. setConfirmEnabled below runs after setText, so it overrides what the text
        // watcher decided from the length.
        boolean hasBefore = false;
        DeviceRecord record = adapter.findDevice(selectedInfo.getId());
        if (record != null) {
            if (!TextUtils.isEmpty(record.password)) {
                hasBefore = true;
                pinView.setText(record.password);
            }
        }
        pinDialog.setConfirmEnabled(hasBefore);
        // toggleSoftInput flips the keyboard state; this call and the one in onPinDismissed form a
        // pair that opens the keyboard on show and closes it on dismiss.
        toggleKeyboard();
    }

    private static void dismissDialog(DialogInterface di, int which) {
        di.dismiss();
    }

    private boolean onPinKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the key-down half of Enter triggers a check, so one press verifies once; returning
        // true consumes the event.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            verifyPin(pinDialog);
            return true;
        }
        return false;
    }

    private void onPinConfirm(DialogInterface di, int which) {
        verifyPin(di);
    }

    /**
     * Clears the typed PIN and drops the dialog and its views, so the next showPinDialog starts
     * with nothing from this attempt.
     */
    private void onPinDismissed(DialogInterface d) {
        pinView.setText("");
        // destroy pin dialog after dismiss for next use
        pinDialog = null;
        // destroy related views
        pinView = null;
        pinTipsText = null;
        // toggle soft keyboard
        toggleKeyboard();
    }

    /**
     * Finds the merged entry equal to the lost report, removes the lost report's type and its
     * host, and drops the entry once no type or no host remains. An entry seen by SSDP and NSD
     * keeps its SSDP host when NSD is lost, and is removed when SSDP is lost too. A loss for an
     * unknown entry is only logged.
     */
    private void pruneInfo(ServiceInfo serviceInfo) {
        int index = infos.indexOf(serviceInfo);
        if (index == -1) {
            Logger.warn(TAG, "Info not exist, just return.");
            return;
        }

        ServiceInfo info = infos.get(index);

        info.removeType(serviceInfo.getType());
        info.removeHost(serviceInfo.getType());
        Logger.debug(TAG, "Find and prune info: " + info);

        if (info.getType() == 0 || info.isHostMapEmpty()) {
            infos.remove(info);
        }
    }

    /**
     * A first report is added as it is. A later report for the same device adds its type and
     * stores its primary host under that type. The device address is copied only when non-empty,
     * so a report without one keeps an address learned earlier.
     */
    private void upsertInfo(ServiceInfo serviceInfo) {
        int index = infos.indexOf(serviceInfo);
        if (index == -1) {
            infos.add(serviceInfo);
            return;
        }

        ServiceInfo info = infos.get(index);
        info.addType(serviceInfo.getType());
        info.setHost(serviceInfo.getType(), serviceInfo.getPrimaryHost());
        if (!TextUtils.isEmpty(serviceInfo.getDeviceAddress())) {
            info.setDeviceAddress(serviceInfo.getDeviceAddress());
        }
        Logger.debug(TAG, "Find and reuse info: " + info);
    }

    private void verifyPin(DialogInterface dialog) {
        if (connectListener == null) {
            Logger.info(TAG, "mConnectListener == null, just return.");
            return;
        }
        if (selectedInfo == null) {
            Logger.error(TAG, "Error when check password, info null");
            return;
        }
        String pin = selectedInfo.getPassword();
        int len = pinView.getText() != null ? pinView.getText().length() : 0;
        // Text shorter than the number of PinView boxes, such as 3 of 4, is rejected with only a
        // log entry.
        if (len < pinView.getItemCount()) {
            Logger.error(TAG, "Too short password");
            return;
        }
        // Characters 8 to 23 (16 characters) of the lowercased HashUtils hash of the typed PIN
        // must equal the stored password. On a mismatch the tip and a red line appear and the
        // dialog stays open for another try.
        if (HashUtils.hash(pinView.getText().toString()).toLowerCase().
                substring(8, 24).equals(pin)) {
            connectListener.onConnectStart();
            ServiceInfo info = selectedInfo;
            if (info.getType() == ServiceInfo.TYPE_P2P) {
                // Like the path without a password: the host is reached through the P2P group.
                discoverer.connect(info.getDeviceAddress(), new DiscoverManager.ConnectCallback() {
                    @Override
                    public void onConnectFailed() {
                        connectListener.onConnectFailed();
                        restart();
                    }

                    @Override
                    public void onConnected(String groupOwnerIp) {
                        String host = TextUtils.isEmpty(groupOwnerIp) ? info.getHostByType(ServiceInfo.TYPE_P2P) : groupOwnerIp;
                        connectListener.onConnect(host, info.getPort(), info.getProtocolVersion());
                    }
                });
            } else {
                // Unlike connectDevice, which chooses between the SSDP and NSD hosts, this path
                // uses the entry's primary host.
                connectListener.onConnect(
                        selectedInfo.getPrimaryHost(),
                        selectedInfo.getPort(),
                        selectedInfo.getProtocolVersion());
            }
            // The typed PIN is saved at once on both paths, including P2P, where the connection
            // result arrives later.
            AppConfig.getInstance().setConnectPassword(pinView.getText().toString());
            dialog.dismiss();
        } else {
            pinTipsText.setVisibility(View.VISIBLE);
            pinView.setLineColor(getResources().getColor(R.color.theme_red));
        }
    }

    /**
     * Disconnects a P2P link only when the last tapped device has the P2P type and the manager
     * reports a connection, then destroys the manager. restart follows this with startDiscovery to
     * build a new one.
     */
    public void release() {
        Logger.info(TAG, "onDestroy");
        if (selectedInfo != null && selectedInfo.hasType(ServiceInfo.TYPE_P2P)) {
            if (discoverer.isConnected()) {
                discoverer.disconnect();
            }
        }
        discoverer.destroy();
    }

    private void refreshEmptyState() {
        // Sorting also happens here, so every list change made through the callbacks or
        // clearDiscovered leaves infos in order.
        Collections.sort(infos, deviceComparator);
        emptyView.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops only the current connection; discovery and the list are left as they are.
     */
    public void reset() {
        Logger.info(TAG, "resetDiscovery");
        if (discoverer.isConnected()) {
            discoverer.disconnect();
        }
    }

    /**
     * Order matters: clearDiscovered stops the scan and empties the list through the old manager
     * before release destroys it; then a new manager is created and scanning starts again.
     */
    public void restart() {
        Logger.info(TAG, "restartDiscover");
        clearDiscovered();
        release();
        startDiscovery(getContext());
        startScan();
    }

    public void startScan() {
        discoverer.startDiscover();
    }

    public void clearDiscovered() {
        discoverer.stopDiscover();
        infos.clear();
        refreshEmptyState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshAdapter() {
        adapter.observeDevices();
    }

    /**
     * Devices with a saved DeviceRecord come first, newest record time first, so times 200 and 100
     * sort as 200 then 100. Devices without a record follow in service-name order. The comparator
     * looks records up through the adapter, so it needs the adapter that initViews creates.
     */
    private Comparator<ServiceInfo> deviceComparator = new Comparator<ServiceInfo>() {
        @Override
        public int compare(ServiceInfo lhs, ServiceInfo rhs) {
            DeviceRecord p1 = adapter.findDevice(lhs.getId());
            DeviceRecord p2 = adapter.findDevice(rhs.getId());
            if (p1 != null && p2 != null) {
                return Long.compare(p2.time, p1.time);
            } else if (p1 != null) {
                return -1;
            } else if (p2 != null) {
                return 1;
            } else {
                return lhs.getServiceName().compareTo(rhs.getServiceName());
            }
        }
    };

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setDiscoveryListener(DiscoveryListener discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    public boolean isDiscovering() {
        return discoverer.isDiscovering();
    }

    public interface DiscoveryListener {
        void onServiceLost(ServiceInfo serviceInfo);

        void onServiceFound(ServiceInfo serviceInfo);
    }

    /**
     * Calls arrive as onConnectStart first, then either onConnect with host, port and protocol
     * version or, on the P2P path only, onConnectFailed.
     */
    public interface ConnectListener {
        void onConnectStart();

        void onConnectFailed();

        void onConnect(String host, int port, String protocolVersion);
    }
}
