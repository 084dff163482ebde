/*
 * Drives the connect screen from two sides: DiscoverView reports found and lost receivers and
 * tap-to-connect, and the event bus brings the server's answers. found keeps the listed receivers
 * for code lookup, host and port hold the last target, and connecting marks an attempt in
 * progress. These fields decide whether an automatic reconnect or a discovery restart may happen.
 * The host learns of transitions and connection state through OnConnectListener, which must be set
 * before the view is created because the disconnect button and server events call it directly.
 */
package com.renvivex.swstclient.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.controller.ServerController;
import com.renvivex.swstclient.discover.ServiceInfo;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.view.ConnectPanelView;
import com.renvivex.swstclient.view.DiscoverView;
import com.welrinor.nfclib.bean.NfcBean;

import java.util.HashMap;
import java.util.Map;

import app.AppHolder;

/**
 * The connect screen: the list of receivers found on the network, connecting to one (tapped, or
 * found by the code from a QR scan) and the connection state. When the receiver goes away it
 * tells the host and probes until the receiver is back, then reconnects.
 */
public class ConnectFragment extends BaseFragment implements DiscoverView.ConnectListener,
        DiscoverView.DiscoveryListener {
    /**
     * Passed to ServerController.connect as ipAcquireType: ACQUIRE_INPUT for a connect found by
     * code, ACQUIRE_SEARCH for a listed receiver or an automatic reconnect.
     */
    private static final int ACQUIRE_INPUT = 1;
    private static final int ACQUIRE_SEARCH = 2;

    private OnConnectListener connectListener;
    private ServerController.Callback serverCallback;
    private ConnectPanelView panel;
    private DiscoverView discoverView;
    private TextView stateText;
    private View disconnectButton;
    /**
     * Keyed by id plus "/" plus type, so the same receiver seen through two discovery types gives
     * two entries, and a loss removes only its own.
     */
    private final Map<String, ServiceInfo> found = new HashMap<>();
    private final ReconnectChecker reconnectChecker = new ReconnectChecker();
    private boolean connecting;
    /**
     * A reset requested while the fragment is hidden waits here until it is shown again.
     */
    private boolean needReset;
    private String host;
    private int port;

    public static ConnectFragment newInstance() {
        return new ConnectFragment();
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public void setServerCallback(ServerController.Callback callback) {
        serverCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_connect, container, false);
        panel = root.findViewById(R.id.connect_panel);
        discoverView = root.findViewById(R.id.discover_view);
        stateText = root.findViewById(R.id.connect_state_text);
        disconnectButton = root.findViewById(R.id.disconnect_button);
        disconnectButton.setOnClickListener(v -> connectListener.onDisconnect());
        discoverView.setConnectListener(this);
        discoverView.setDiscoveryListener(this);
        // Scanning starts as soon as the view exists; onDestroyView releases it.
        discoverView.startScan();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Probing stops first so its callback cannot start a connect on a view being torn down.
        reconnectChecker.stopReconnect();
        discoverView.clearDiscovered();
        discoverView.release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies the reset that setNeedReset deferred, now that the screen is visible.
        if (!hidden && needReset) {
            applyReset();
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        disposables.add(EventBus.observable(ActionEvent.class,
                "ConnectServerLogic.action_server_response_success",
                "ConnectServerLogic.action_server_response_failure",
                "ConnectServerLogic.action_server_response_disconnect",
                "ConnectServerLogic.action_network_changed").subscribe(this::onServerAction));
    }

    private void onServerAction(ActionEvent event) {
        switch (event.getAction()) {
            case "ConnectServerLogic.action_server_response_success":
                connecting = false;
                // The host is called in this order: transition start, panel hidden, transition
                // end, then onConnected with false as its isDelay.
                stateText.setText("");
                connectListener.onTransitionStart(false);
                panel.hide();
                connectListener.onTransitionEnd(false);
                disconnectButton.setVisibility(View.VISIBLE);
                connectListener.onConnected(false);
                break;
            case "ConnectServerLogic.action_server_response_failure":
                connecting = false;
                stateText.setText(event.getArg2());
                // The failure text comes from the event's arg2; the connection is closed so the
                // next attempt opens a fresh one.
                AppHolder.getInstance().getConnection().close();
                break;
            case "ConnectServerLogic.action_server_response_disconnect":
                // If the app is still marked connected, a working link has dropped: the host is
                // told, and host and port are probed until the receiver answers. Otherwise a drop
                // during an attempt counts as that attempt's failure.
                if (AppConfig.getInstance().isConnected()) {
                    serverCallback.onServerDisconnect(getString(R.string.server_disconnected));
                    reconnectChecker.setCallback(this::onHostAvailable);
                    reconnectChecker.startReconnect(host, port);
                } else if (connecting) {
                    onLinkFailed();
                }
                break;
            default:
                // Reached by the network-changed action; discovery restarts only when the event's
                // object is TRUE and no connection is up or in progress.
                if (Boolean.TRUE.equals(event.getObj()) && !connecting && !AppConfig.getInstance().isConnected()) {
                    discoverView.restart();
                }
                break;
        }
    }

    private void onHostAvailable() {
        // Posted so the connect runs on the UI thread; the state is read again there because a
        // connect may have started meanwhile.
        discoverView.post(() -> {
            if (!AppConfig.getInstance().isConnected() && !connecting) {
                connectTo(host, port, ACQUIRE_SEARCH, true);
            }
        });
    }

    private void onLinkFailed() {
        connecting = false;
        stateText.setText(R.string.connect_failed);
    }

    public void connectTo(String ip, int port, int ipAcquireType, boolean auto) {
        host = ip;
        this.port = port;
        connecting = true;
        // Stopped first so a probe answer cannot start a second connect to the same target.
        reconnectChecker.stopReconnect();
        stateText.setText(R.string.connecting);
        // onLinkFailed is the failure path; success arrives later as a server event.
        ServerController.connect(ip, port, ipAcquireType, auto, this::onLinkFailed);
    }

    /**
     * Connects to the listed receiver that advertises this code; the code also goes into the
     * connect request.
     */
    public void connectWithPinCode(String pinCode) {
        // The first listed receiver with a matching code wins; HashMap order decides between
        // entries with the same code.
        for (ServiceInfo info : found.values()) {
            if (pinCode.equals(info.getPin())) {
                ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_record_pin");
                event.setArg2(pinCode);
                // Posted before connectTo, so the code is on the bus before the request is sent.
                EventBus.getInstance().post(event);
                connectTo(info.getPrimaryHost(), info.getPort(), ACQUIRE_INPUT, false);
                return;
            }
        }
        // With no match nothing connects; only the message is shown.
        stateText.setText(R.string.pin_code_not_found);
    }

    public boolean shouldGuideToHotspot(NfcBean bean) {
        // Example: not connected and a tag carrying an SSID gives true; an empty SSID or a live
        // connection gives false.
        return !AppConfig.getInstance().isConnected() && !TextUtils.isEmpty(bean.getSsid());
    }

    public void onPanelEnter() {
        discoverView.refreshAdapter();
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
        // Applied at once only if the fragment is visible; otherwise onHiddenChanged applies it
        // later.
        if (needReset && isVisible()) {
            applyReset();
        }
    }

    private void applyReset() {
        // Cleared first so a later show does not reset a second time.
        needReset = false;
        resetConnectState();
        stateText.setText("");
        discoverView.reset();
    }

    public void resetConnectState() {
        connecting = false;
        disconnectButton.setVisibility(View.GONE);
        panel.show();
    }

    public void showDisconnectTip(String info) {
        stateText.setText(info);
    }

    public void restartDiscovery() {
        discoverView.restart();
    }

    /**
     * While connected, brings the connect screen over the menu, or takes it away again.
     */
    public void togglePanel() {
        // Example: fragment shown with its panel shown gives false, so the fragment is hidden; a
        // hidden fragment is always shown again together with its panel.
        boolean show = isHidden() || !panel.isPanelShown();
        connectListener.onTransitionStart(show);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        if (show) {
            panel.show();
            transaction.show(this);
        } else {
            transaction.hide(this);
        }
        transaction.commit();
        connectListener.onTransitionEnd(show);
        // The host learns the new visibility only after both transition callbacks.
        connectListener.onConnectStateChanged(show);
    }

    @Override
    public void onConnectStart() {
        // DiscoverView has started its own connect, so this flag blocks automatic reconnects and
        // discovery restarts meanwhile.
        connecting = true;
        stateText.setText(R.string.connecting);
    }

    @Override
    public void onConnectFailed() {
        onLinkFailed();
    }

    @Override
    public void onConnect(String host, int port, String protocolVersion) {
        // A tapped receiver is connected by host and port with ACQUIRE_SEARCH, not as an automatic
        // reconnect.
        connectTo(host, port, ACQUIRE_SEARCH, false);
    }

    @Override
    public void onServiceFound(ServiceInfo serviceInfo) {
        // Uses the same key as onServiceLost, so a receiver found again replaces its entry.
        found.put(serviceInfo.getId() + "/" + serviceInfo.getType(), serviceInfo);
    }

    @Override
    public void onServiceLost(ServiceInfo serviceInfo) {
        found.remove(serviceInfo.getId() + "/" + serviceInfo.getType());
    }

    public interface OnConnectListener {
        void onConnected(boolean isDelay);

        void onDisconnect();

        void onConnectStateChanged(boolean connectVisible);

        void onTransitionStart(boolean visible);

        void onTransitionEnd(boolean visible);
    }
}
