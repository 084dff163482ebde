/*
 * Connects this client to a receiver and keeps the connection state in step with the UI through
 * the app's event bus. Events posted by other components arrive in one subscriber set up in
 * registerObserver and become outgoing protocol messages sent with MessageUtil. Incoming protocol
 * messages come in through the action_receive event, go through dispatchMessageArray by command
 * id, update AppConfig, the server state or the device manager, and are re-posted as ActionEvents.
 * Three fields carry state between calls: pinCode, recorded before a connect request; windowCount,
 * fed by WindowCount messages and read by the slot checks; and windowsLocked, replayed on query.
 * The constructor registers a Wi-Fi receiver, and removeObserver unregisters it.
 */
package com.renvivex.swstclient.logic;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.connect.ActiveState;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.ConnectRequest;
import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.obvara.protocol.connect.FlexibleMessage;
import com.renvivex.obvara.protocol.connect.FullScreenMessage;
import com.renvivex.obvara.protocol.connect.Function;
import com.renvivex.obvara.protocol.connect.LockModeChangeMessage;
import com.renvivex.obvara.protocol.connect.LockState;
import com.renvivex.obvara.protocol.connect.UndefinedMessage;
import com.renvivex.obvara.protocol.connect.WindowCount;
import com.renvivex.obvara.protocol.flexible.ChromeOSEnv;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.NetworkStateChangeReceiver;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.ShareApplication;
import com.renvivex.swstclient.discover.data.ConnectHistoryStore;
import com.renvivex.swstclient.discover.data.DeviceRecord;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;
import com.renvivex.swstclient.module.base.component.params.ConfirmParams;
import com.renvivex.swstclient.module.base.component.params.ReportParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.VersionUtil;
import com.renvivex.swstclient.module.network.util.MessageUtil;

import app.AppHolder;
import device.DeviceHolder;
import io.reactivex.functions.Consumer;
import device.DeviceItem;
import model.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * Building an instance registers a network receiver with the application context, so every
 * instance must later go through removeObserver to release it.
 */
public class ConnectServerLogic extends BaseComponent implements NetworkStateChangeReceiver.OnNetworkStateChangeListener {
    /**
     * Stays null until an action_record_pin event stores its arg2. Every later connect request
     * carries the value stored most recently.
     */
    private String pinCode;
    /**
     * True only when the last LockState message reported exactly 1. action_query_window_lock
     * replays it.
     */
    private boolean windowsLocked;
    private NetworkStateChangeReceiver networkReceiver;
    private static final String TAG = "ConnectServerLogic";
    /**
     * Starts at 0. WindowCount messages set it and action_reduce_window_num lowers it.
     * reportSlotState compares it with the device manager's max screen count.
     */
    private int windowCount;
    /**
     * Matched against arg1 of action_connect_complete to choose the statistics event. Any value
     * other than these two records nothing.
     */
    private static final int ACQUIRE_TYPE_INPUT = 1;
    private static final int ACQUIRE_TYPE_SEARCH = 2;

    public ConnectServerLogic() {
        registerNetworkReceiver();
        Logger.log(TAG, "ConnectServerLogic init hash: " + this.hashCode());
    }

    /**
     * True only when the device has no functions and the device manager resolves state 0 at this
     * position to 16. It uses a fixed state of 0 rather than any state the device reports.
     */
    private boolean isEmptySlot(DeviceInfo deviceInfo, int position) {
        return deviceInfo.getFunctions().isEmpty() && AppHolder.getDeviceManager().resolveState(0, position) == 16;
    }

    /**
     * Builds the single target for a disconnect-all report to newer servers. Only this device's
     * name comes from real data; the identity, type 1 and protocol version 0x47 are constants.
     */
    private DeviceInfo buildDisconnectAllInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIdentity("whatever");
        deviceInfo.setName(DeviceHolder.getInstance().getDeviceName());
        deviceInfo.setType(1);
        deviceInfo.setProtoVersion(0x47);
        return deviceInfo;
    }

    /**
     * Posts the toast event only for a locked state. Unlocking posts nothing.
     */
    private void showServerLockedToast(boolean isLocked) {
        if (isLocked) {
            EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.server_locked_state_toast"));
        }
    }

    /**
     * Only the input path adds connect_mode, which getConnectModeName takes from AppConfig's
     * advance flag as it stands at that moment.
     */
    private void onConnectComplete(int ipAcquireType) {
        Logger.log(TAG, "onConnectSucceedEvent ipAcquireType: " + ipAcquireType);
        if (ipAcquireType == ACQUIRE_TYPE_INPUT) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("result_str", "Success");
            params.put("connect_mode", getConnectModeName());
            StatisticsUtil.onEvent("client_connect_input", params);
        } else if (ipAcquireType == ACQUIRE_TYPE_SEARCH) {
            StatisticsUtil.onEvent("client_connect_search", "result_str", "Success");
        }
    }

    /**
     * The shared server state is written before the event is posted, so listeners that read it see
     * the new value.
     */
    private void setServerLock(boolean isLocked) {
        AppHolder.getServerState().setLocked(isLocked);
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.server_lock_state_change"));
    }

    /**
     * Sends whatever lock state the server state holds now. The change_server_lock_state handler
     * therefore calls setServerLock first, so the flipped value is the one sent.
     */
    private void toggleWindowLock() {
        LockModeChangeMessage message = new LockModeChangeMessage();
        message.setLockMode(AppHolder.getServerState().isLocked());
        MessageUtil.sendMessage((byte) 1, (byte) 18, message);
    }

    /**
     * The device manager parses the grant message and the result rides on the event as its obj.
     */
    private void handleServerGrant(Message msg) {
        ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_server_grant");
        event.setObj(AppHolder.getDeviceManager().parseGrant(msg));
        EventBus.getInstance().post(event);
    }

    private void handleActiveState(Message msg) {
        int registerState = ((ActiveState) msg).getActivated();
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_registered", registerState));
    }

    /**
     * Any value other than 1 clears windowsLocked. The raw value still goes out with the event.
     */
    private void handleLockState(Message msg) {
        int lockState = ((LockState) msg).getWindowsLocked();
        windowsLocked = lockState == 1;
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_lock_window", lockState));
    }

    private void handleDeviceList(Message msg) {
        AppHolder.getDeviceManager().updateDeviceList(msg);
        EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_device_list_change"));
    }

    /**
     * Result 1 is success, -100, -101 and -104 each map to a fixed string, and every other code
     * falls to the last branch. The third event argument is false for -100 and -101 and true
     * otherwise. On success the receiver info, connect mode and functions are stored before any
     * event is posted, so listeners read the new configuration.
     */
    private void handleConnectResponse(Message msg) {
        ConnectResponse connectResponse = (ConnectResponse) msg;
        if (connectResponse.getResultType() == 1) {
            // 1. Connect succeed
            applyReceiverInfo(connectResponse.getReceiverType(), connectResponse.getReceiverVersion(),
                    connectResponse.getVersion(), connectResponse.getFlavor(), connectResponse.isInSameNetwork(),
                    connectResponse.getReceiverName(), connectResponse.isSupportIndividualPurchase());
            updateConnectMode(connectResponse.getControlMode());
            setFunctions(connectResponse.getFunctions());
            ActionEvent<Object> connectSucceedEvent = new ActionEvent<>("ConnectServerLogic.action_get_receiver_type");
            connectSucceedEvent.setArg1(connectResponse.getReceiverType());
            // Each getMaxWindowCount call reads the response again and falls back to 6 on failure.
            // The event and the device manager get the same value.
            connectSucceedEvent.setObj(getMaxWindowCount(connectResponse));
            // The max screen count is stored before the event is posted, so reportSlotState
            // compares against this receiver's limit from then on.
            AppHolder.getDeviceManager().setMaxScreen(getMaxWindowCount(connectResponse));
            EventBus.getInstance().post(connectSucceedEvent);
            Logger.log(TAG, "onServiceConnected: " + connectResponse);

            EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_response_success"));
            // saveConnectHistory reads the receiver type from AppConfig, which applyReceiverInfo
            // set a few lines above. Moving this call ahead of that step would record the previous
            // receiver's type.
            saveConnectHistory(connectResponse.getReceiverName(), connectResponse.getDeviceUuid());
        } else if (connectResponse.getResultType() == -100) {
            ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_server_response_failure",
                ShareApplication.getAppContext().getString(R.string.connect_error), false);
            EventBus.getInstance().post(event);
        } else if (connectResponse.getResultType() == -101) {
            ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_server_response_failure",
                    ShareApplication.getAppContext().getString(R.string.connect_maxconnect_fail), false);
            EventBus.getInstance().post(event);
        } else if (connectResponse.getResultType() == -104) {
            ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_server_response_failure",
                    ShareApplication.getAppContext().getString(R.string.client_version_too_old), true);
            EventBus.getInstance().post(event);
        } else {
            // For example, result -102 with an empty or null failReason posts the unknown_failure
            // string. A non-empty reason is passed through as it is.
            String failReason = connectResponse.getFailReason();
            ActionEvent<Object> event = TextUtils.isEmpty(failReason) ? new ActionEvent<>("ConnectServerLogic.action_server_response_failure",
                    ShareApplication.getAppContext().getString(R.string.unknown_failure), true)
                    : new ActionEvent<>("ConnectServerLogic.action_server_response_failure", failReason, true);
            EventBus.getInstance().post(event);
        }
    }

    private void handleDisconnect() {
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_response_disconnect"));
    }

    /**
     * The device manager gets the new count first. The grab-screen hint fires only when the count
     * crosses from at most 1 to at least 2: going from 1 to 3 shows it, going from 2 to 3 does
     * not.
     */
    private void handleWindowCount(Message msg) {
        int newWindowCount = ((WindowCount) msg).getNumOfWindows();
        AppHolder.getDeviceManager().setWindowCount(newWindowCount);
        if (windowCount <= 1 && newWindowCount >= 2) {
            EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_show_grab_screen_hint"));
        }
        // Must come after the comparison above, or the check would test the new count against
        // itself.
        windowCount = newWindowCount;
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_notify_window_num", windowCount));
    }

    /**
     * The view's tag must hold a DeviceInfo. A report at position 1 is sent only when canReport
     * allows it, and the response event is posted in both cases with the outcome in ReportParams.
     */
    private void reportAddition(View view) {
        DeviceInfo deviceInfo = (DeviceInfo) view.getTag();
        ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_report_addition_state_response");
        if (AppHolder.getDeviceManager().canReport(deviceInfo, true)) {
            MessageUtil.sendMessage((byte) 1, (byte) 15, AppHolder.getDeviceManager().buildReportMessage(deviceInfo, 1, true));
            event.setParams(new ReportParams(view, true));
        } else {
            event.setParams(new ReportParams(view, false));
        }
        EventBus.getInstance().post(event);
    }

    /**
     * Sends the report when the window count is below the maximum or the slot is not empty. For
     * example, with a max of 6 and windowCount 6, an empty slot posts action_state_abnormal with 6
     * and the formatted title, and the report fails.
     */
    private void reportSlotState(View leftLayout, View iv, DeviceInfo deviceInfo, int childSlotPosition) {
        if (windowCount < AppHolder.getDeviceManager().getMaxScreen() || !isEmptySlot(deviceInfo, childSlotPosition)) {
            // 既不是故意点空白 也不是已经打满
            MessageUtil.sendMessage((byte) 1, (byte) 15, AppHolder.getDeviceManager().buildReportMessage(deviceInfo, childSlotPosition, false));
            notifyReportState(leftLayout, iv, true);
        } else {
            // 已经打满
            DeviceActionEvent<Object> event = new DeviceActionEvent<>("DeviceLogic.action_state_abnormal");
            event.setArg1(AppHolder.getDeviceManager().getMaxScreen());
            event.setArg2(ShareApplication.getAppContext().getString(R.string.max_support_screen_title, AppHolder.getDeviceManager().getMaxScreen()));
            EventBus.getInstance().post(event);
            notifyReportState(leftLayout, iv, false);
        }
    }

    /**
     * A null device only logs a warning. Otherwise a grant with function type 1 and the given
     * state is sent.
     */
    private void sendDisconnectReport(DeviceInfo deviceInfo, byte type) {
        if (deviceInfo == null) {
            Logger.warn(TAG, "sendDisconnectReport deviceInfo null.");
            return;
        }
        BaseGranted baseGranted = buildGranted(deviceInfo, (byte) 1, type);
        MessageUtil.sendMessage((byte) 1, (byte) 15, baseGranted);
    }

    /**
     * The right view's tag must hold a DeviceInfo. When canReport refuses, the failure goes
     * straight back. A handled request reports slot 0. Otherwise a device that passes canConnect
     * asks the UI for confirmation instead of reporting, and any other device reports at the given
     * window position.
     */
    private void reportState(ConfirmParams reportParams) {
        View leftLayout = reportParams.getLeftView();
        View rightLayout = reportParams.getRightView();
        int windowID = reportParams.getPosition();
        DeviceInfo device = (DeviceInfo) rightLayout.getTag();
        if (AppHolder.getDeviceManager().canReport(device, false)) {
            if (reportParams.isHandle()) {
                reportSlotState(leftLayout, rightLayout, device, 0);
            } else {
                if (canConnect(device, windowID)) {
                    ConfirmParams confirmParams = new ConfirmParams(leftLayout, rightLayout, windowID);
                    EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_control_confirm", confirmParams));
                } else {
                    reportSlotState(leftLayout, rightLayout, device, windowID);
                }
            }
        } else {
            notifyReportState(leftLayout, rightLayout, false);
        }
    }

    /**
     * Views other than the three matched ids are ignored.
     */
    private void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.disconnect_btn) {
            sendDisconnectReport((DeviceInfo) view.getTag(), (byte) 19);
        } else if (id == R.id.device_touch_enable) {
            sendTouchEnable((DeviceInfo) view.getTag());
        } else if (id == R.id.id_disconnect_all) {
            // Servers at 3.4.0 or later get one report with state 20 for the placeholder device.
            // Older servers get one state-19 report per entry in the device list, and an empty
            // list sends nothing.
            if (VersionUtil.compare(AppHolder.getInstance().getConfig().getServerVersion(),
                    "3.4.0") >= 0) {
                sendDisconnectReport(buildDisconnectAllInfo(), (byte) 20);
            } else {
                for (DeviceItem deviceItem : AppHolder.getDeviceManager().getDeviceList()) {
                    sendDisconnectReport((DeviceInfo) deviceItem, (byte) 19);
                }
            }
        }
    }

    /**
     * The state byte depends on the device's current touch flag: 18 when it is enabled, 17 when it
     * is not.
     */
    private void sendTouchEnable(DeviceInfo deviceInfo) {
        BaseGranted baseGranted = buildGranted(deviceInfo, (byte) 3, deviceInfo.isTouchEnabled() ? (byte) 18 : (byte) 17);
        MessageUtil.sendMessage((byte) 1, (byte) 15, baseGranted);
    }

    /**
     * A null or empty uuid skips saving. The record's time is the current epoch time in
     * milliseconds, and the type and password come from AppConfig.
     */
    private void saveConnectHistory(String deviceName, String deviceUuid) {
        if (TextUtils.isEmpty(deviceUuid)) {
            Logger.info(TAG, "Didn't have sererUuid, no need to save connect history!");
            return;
        }
        DeviceRecord record = new DeviceRecord();
        record.uuid = deviceUuid;
        record.name = deviceName;
        record.time = new Date().getTime();
        record.type = AppConfig.getInstance().getReceiverType();
        record.password = AppConfig.getInstance().getConnectPassword();
        ConnectHistoryStore.getInstance().saveRecord(record);
    }

    /**
     * The environment object carries its own message id and fully qualified class name. It is
     * serialized to JSON with Gson and sent as the payload of a FlexibleMessage under command
     * 0x42.
     */
    private void sendChromeOsEnv() {
        ChromeOSEnv chromeOsEnv = new ChromeOSEnv();
        chromeOsEnv.setMessageId(6);
        chromeOsEnv.setMessageClass(ChromeOSEnv.class.getName());
        String str = new Gson().toJson(chromeOsEnv);
        FlexibleMessage flexibleMessage = new FlexibleMessage();
        flexibleMessage.setPayload(str);
        MessageUtil.sendMessage((byte) 0x01, (byte) 0x42, flexibleMessage);
    }

    /**
     * The request combines the pin recorded earlier, this device's identity and version, and the
     * functions configured in AppConfig.
     */
    private void sendConnectRequest(boolean autoConnect) {
        // connect type 0-手动连接 1-自动连接
        ConnectRequest connectRequestBody = new ConnectRequest();
        connectRequestBody.setDeviceName(DeviceHolder.getInstance().getDeviceName());
        connectRequestBody.setDeviceType(1);
        connectRequestBody.setPinCode(pinCode);
        connectRequestBody.setConnectType(autoConnect ? 1 : 0);
        connectRequestBody.setDeviceVersion(DeviceUtils.getVersionName(ShareApplication.getAppContext()));
        connectRequestBody.setFunctions(AppConfig.getInstance().getFunctions());
        connectRequestBody.setDeviceUuid(DeviceUtils.getDeviceId());
        // The origin address depends on the platform: ChromeOS uses the local IP, other devices
        // the cached connection info. Either one is hex-encoded.
        connectRequestBody.setOriginIp(HashUtils.toHex(DeviceUtils.isChromeOs(AppHolder.getInstance().getContext()) ? DeviceUtils.getLocalIpAddress() : DeviceUtils.getCachedConnectionInfoIp()));
        MessageUtil.sendMessage((byte) 1, (byte) 1, connectRequestBody);
        // The ChromeOS environment message always follows the connect request, never precedes it.
        if (DeviceUtils.isChromeOs(ShareApplication.getAppContext())) {
            sendChromeOsEnv();
        }

        // A heartbeat is requested only for automatic connects when the server state has none yet.
        // Manual connects never request one here.
        if (autoConnect && !AppHolder.getServerState().hasHeartbeat()) {
            requestHeartbeat();
        }
    }

    /**
     * Reports the outcome of a slot report back to the UI, carrying both layouts so the view that
     * asked can update itself.
     */
    private void notifyReportState(View leftLayout, View rightLayout, boolean result) {
        ConfirmParams params = new ConfirmParams(leftLayout, rightLayout, result);
        ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_report_state_response");
        event.setParams(params);
        EventBus.getInstance().post(event);
    }

    /**
     * A null flavor or receiver name is stored as an empty string. receiverVersion must not be
     * null because startsWith is called on it.
     */
    private void applyReceiverInfo(int receiverType, String receiverVersion, int version,
                                   String flavor, boolean isInSameNetwork, String receiverName, boolean supportIndividualPurchase) {
        AppConfig config = AppConfig.getInstance();
        config.setClientType((byte) 0);
        config.setReceiverType(receiverType);
        config.setFlags(0);
        config.setReceiverVersion(receiverVersion);
        config.setFlavor(flavor == null ? "" : flavor);
        config.setInSameNetwork(isInSameNetwork);
        config.setReceiverName(receiverName == null ? "" : receiverName);
        config.setSupportIndividualPurchase(supportIndividualPurchase);

        if (receiverVersion.startsWith("1.0.3")) {
            config.setProtocolVersion(3);
        } else {
            config.setProtocolVersion(version);
        }
        // Flags were zeroed above, so only bit 0 can end up set. It follows the raw version, not
        // the protocol version stored above: version 6 with "1.0.3" stores protocol 3 but sets the
        // bit.
        if (version < 6) {
            config.setFlags(config.getFlags() & ~1);
        } else {
            config.setFlags(config.getFlags() | 1);
        }
    }

    /**
     * Only a mode of 1 counts as advance. Every other value, including 0 and negatives, sets
     * connect mode 0, and AppConfig gets the same flag.
     */
    private void updateConnectMode(int retMode) {
        Logger.log(TAG, "updateConnectMode:" + retMode);
        boolean advance = retMode == 1;
        AppHolder.getInstance().getConfig().setAdvance(advance);
        if (advance) {
            AppHolder.getServerState().setConnectMode(1);
        } else {
            AppHolder.getServerState().setConnectMode(0);
        }
    }

    private void setFunctions(int[] settings) {
        AppHolder.getServerState().setFunctions(settings);
    }

    /**
     * Only the first argument is read, and it must be a Message whose runtime type matches its
     * command id, because each branch casts to that subtype. Unknown command ids are ignored.
     */
    private void dispatchMessageArray(Object... objects) {
        Message msg = (Message) objects[0];
        final byte commandId = msg.getCommandId();
        switch (commandId) {
            case 112:
                handleServerGrant(msg);
                break;
            case 109:
                handleActiveState(msg);
                break;
            case 67:
                FlexibleLogic.getInstance().handleFlexibleMessage((FlexibleMessage) msg);
                break;
            case 114:
                handleDeviceList(msg);
                break;
            case 101:
                handleConnectResponse(msg);
                break;
            case 102:
                handleDisconnect();
                break;
            case 106:
                handleWindowCount(msg);
                break;
            case 105:
                // The full-screen flag is stored in AppConfig and then read back from there for
                // the event.
                AppConfig.getInstance().setFullScreen(((FullScreenMessage) msg).getFullScreen());
                ActionEvent<Object> grabScreenEvent = new ActionEvent<>("ConnectServerLogic.action_grab_screen_report");
                grabScreenEvent.setObj(AppConfig.getInstance().getFullScreen());
                EventBus.getInstance().post(grabScreenEvent);
                break;
            case 110:
                handleLockState(msg);
                break;
            case 118:
                // The lock is marked as synced before the lock value is applied, so listeners of
                // the lock-change event see both.
                AppHolder.getServerState().markLockSynced(true);
                LockModeChangeMessage lockMsg = (LockModeChangeMessage) msg;
                setServerLock(lockMsg.getLockMode());
                showServerLockedToast(lockMsg.getLockMode());
                break;
            case 111:
                UndefinedMessage undefinedMsg = ((UndefinedMessage) msg);
                EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_report_msg", undefinedMsg.getMessage()));
                break;
            default:
                break;
        }
    }

    /**
     * Copies the identity fields from the device and wraps a single Function with the given type
     * and state.
     */
    private BaseGranted buildGranted(DeviceInfo deviceInfo, byte functionType, byte state) {
        BaseGranted granted = new BaseGranted();
        granted.setIdentity(deviceInfo.getIdentity());
        granted.setName(deviceInfo.getName());
        granted.setType(deviceInfo.getType());
        granted.setProtoVersion(deviceInfo.getProtoVersion());
        Function function = new Function();
        function.setType(functionType);
        function.setState(state);
        granted.setFunctions(new Function[]{function});
        return granted;
    }

    /**
     * Sends a bare command with no message body.
     */
    private void requestHeartbeat() {
        MessageUtil.sendCommand((byte) 1, (byte) 13);
    }

    private String getConnectModeName() {
        if (AppConfig.getInstance().isAdvance()) {
            return "advance";
        } else {
            return "6-digit";
        }
    }

    /**
     * Any exception while reading the value leaves the default of 6.
     */
    private int getMaxWindowCount(ConnectResponse connectResponseBody) {
        int maxWindowCount = 6;
        try {
            // falls back to 6 when the value can't be read
            maxWindowCount = connectResponseBody.getMaxWindowCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxWindowCount;
    }

    /**
     * Sends the requested full-screen flag to the receiver. Local state changes only when the
     * receiver echoes it back as command 105.
     */
    private void setGrabScreen(boolean fullScreen) {
        FullScreenMessage message = new FullScreenMessage();
        message.setFullScreen(fullScreen);
        MessageUtil.sendMessage((byte) 1, (byte) 5, message);
    }

    /**
     * Only network state change broadcasts are filtered. This object is the listener, so each
     * broadcast the receiver handles ends in onWifiChange.
     */
    private void registerNetworkReceiver() {
        Logger.log(TAG, "ConnectServerLogic init register network state receiver");
        networkReceiver = new NetworkStateChangeReceiver();
        networkReceiver.setOnNetworkStateChangeListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ContextCompat.registerReceiver(ShareApplication.getAppContext(), networkReceiver, intentFilter,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * The device manager picks one of the device's functions, and its state resolved against the
     * control type must come out as 17. The picked function is used without a null check.
     */
    private boolean isFunctionMatch(DeviceInfo deviceInfo, int controlType) {
        Function function = AppHolder.getDeviceManager().findFunction(deviceInfo.getFunctions());
        int controlState = AppHolder.getDeviceManager().resolveState(function.getState(), controlType);
        return controlState == 17;
    }

    /**
     * True when the device's selected function has type 4. canConnect rejects such devices.
     */
    private boolean isSpecialType(DeviceInfo deviceInfo) {
        Function function = AppHolder.getDeviceManager().findFunction(deviceInfo.getFunctions());
        return function.getType() == 4;
    }

    /**
     * Because of short-circuit evaluation, findFunction is reached only after the functions list
     * is known to be non-empty. A device is also refused when no device is connected yet or when
     * it is of the special type.
     */
    private boolean canConnect(DeviceInfo deviceInfo, int control) {
        return (deviceInfo.getFunctions().size() != 0
                && AppHolder.getDeviceManager().isConnectable(deviceInfo)
                && isFunctionMatch(deviceInfo, control) && AppHolder.getDeviceManager().getConnectedDevice() != null)
                && !isSpecialType(deviceInfo);
    }

    /**
     * Reposts the Wi-Fi state as a Boolean obj for UI listeners.
     */
    @Override
    public void onWifiChange(boolean isWifiConnected) {
        Logger.log("Fun-System", "onWifiChange isConnected: " + isWifiConnected);
        ActionEvent<Object> wifiStateEvent = new ActionEvent<>("ConnectServerLogic.action_network_changed");
        wifiStateEvent.setObj(isWifiConnected);
        EventBus.getInstance().post(wifiStateEvent);
    }

    /**
     * One subscription covers every listed action, and its disposable joins the composite set kept
     * by the base component.
     */
    @Override
    public void registerObserver() {
        Disposable disposable = createDefaultObservable(ActionEvent.class,
                "ConnectServerLogic.action_connect_complete",
                "ConnectServerLogic.action_record_pin",
                "ConnectServerLogic.action_receive",
                "ConnectServerLogic.change_server_lock_state",
                "ConnectServerLogic.action_query_window_lock",
                "ConnectServerLogic.action_grab_screen",
                "ConnectServerLogic.action_get_window_num",
                "ConnectServerLogic.action_reduce_window_num",
                "ConnectServerLogic.action_exit_grant",
                "ConnectServerLogic.action_report_addition_state",
                "ConnectServerLogic.action_report_state_normal",
                "ConnectServerLogic.action_report_state",
                "ConnectServerLogic.action_control_mode_change")
                .subscribe(new Consumer<ActionEvent>() {
                    @Override
                    public void accept(ActionEvent event) throws Exception {
                        // For action_connect_complete the statistics are recorded first, then the
                        // request is sent. Its obj must be a Boolean, or unboxing fails.
                        switch (event.getAction()) {
                            case "ConnectServerLogic.action_connect_complete":
                                onConnectComplete(event.getArg1());
                                sendConnectRequest((boolean) event.getObj());
                                break;
                            case "ConnectServerLogic.action_record_pin":
                                pinCode = event.getArg2();
                                break;
                            case "ConnectServerLogic.action_receive":
                                dispatchMessageArray(event.getMessage());
                                break;
                            case "ConnectServerLogic.action_control_mode_change":
                                updateConnectMode(event.getArg1());
                                break;
                            // Flips the shared lock state and then sends the new value. This order
                            // is required, because toggleWindowLock reads the state.
                            case "ConnectServerLogic.change_server_lock_state":
                                setServerLock(!AppHolder.getServerState().isLocked());
                                toggleWindowLock();
                                break;
                            case "ConnectServerLogic.action_query_window_lock":
                                // Replies only while locked. An unlocked state gets no reply at
                                // all.
                                if (windowsLocked) {
                                    EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_lock_window", 1));
                                }
                                break;
                            case "ConnectServerLogic.action_grab_screen":
                                setGrabScreen((Boolean) event.getObj());
                                break;
                            case "ConnectServerLogic.action_exit_grant":
                                requestHeartbeat();
                                break;
                            case "ConnectServerLogic.action_get_window_num":
                                EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_get_window_num_response", windowCount));
                                break;
                            case "ConnectServerLogic.action_reduce_window_num":
                                // The count is lowered locally with no floor. The next WindowCount
                                // message overwrites it.
                                windowCount--;
                                break;
                            case "ConnectServerLogic.action_report_addition_state":
                                reportAddition(((ReportParams) event.getParams()).getView());
                                break;
                            case "ConnectServerLogic.action_report_state_normal":
                                onViewClick((View) event.getObj());
                                break;
                            case "ConnectServerLogic.action_report_state":
                                reportState((ConfirmParams) event.getParams());
                                break;
                            default:
                                break;
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs the base teardown first, then unregisters the receiver that the constructor registered
     * and drops the reference.
     */
    @Override
    public void removeObserver() {
        super.removeObserver();
        ShareApplication.getAppContext().unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }
}
