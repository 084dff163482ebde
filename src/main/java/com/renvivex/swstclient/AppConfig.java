/*
 * A process-wide singleton that other modules read through ModuleConfig. Build switches come from
 * boolean resources on every call, developer switches from PreferenceUtil, and the clarity option
 * from LocalDataManager. All other values are in-memory fields that are filled through the setters
 * and lost when the process ends. activated is LiveData, so screens can observe it, while
 * isLimitedMode and FunctionAdapter read its current value. Connection code is expected to call
 * onDisconnected when the link drops, so that receiver-specific values do not leak into the next
 * connection.
 */
package com.renvivex.swstclient;

import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;
import java.util.List;

import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.talretec.libdatastore.LocalDataManager;

import app.AppHolder;
import appcore.ModuleConfig;

/**
 * The app's configuration: build switches, developer switches (stored by the develop screen under
 * its preference keys), the connection state and what the connected receiver reported about
 * itself. Receiver facts are cleared again by onDisconnected.
 */
public final class AppConfig implements ModuleConfig {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Whether the receiver is activated; holds no value until a receiver reported it.
     */
    public final MutableLiveData<Boolean> activated = new MutableLiveData<>();

    /**
     * volatile, so a write on one thread is seen by reads on another; the non-volatile fields give
     * no such visibility guarantee.
     */
    private volatile boolean connected;
    /**
     * Starts as the empty string, not null, and onDisconnected puts it back to empty.
     */
    private String connectPassword = "";
    private byte clientType;
    private int receiverType;
    private String receiverVersion = "";
    private String receiverName = "";
    private String flavor = "";
    private int flags;
    private int protocolVersion;
    private boolean inSameNetwork;
    /**
     * volatile like connected, so a reader on another thread sees the latest play state.
     */
    private volatile boolean avRunning;
    private boolean initialized;
    private boolean lcxEnabled;
    private boolean supportIndividualPurchase;
    private boolean fullScreen;
    private boolean advance;
    /**
     * Starts at 1 and survives onDisconnected; only setPattern changes it.
     */
    private int pattern = 1;
    private boolean demoMode;
    private int streamState;
    private boolean mainActivityAlive;
    private boolean foreground;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the resource anew on each call rather than caching it, so every switch follows the
     * packaged resources.
     */
    private static boolean isSwitchOn(int boolRes) {
        return AppHolder.getInstance().getContext().getResources().getBoolean(boolRes);
    }

    public boolean isScanSupported() {
        return isSwitchOn(R.bool.is_support_scan);
    }

    public boolean isMembershipEnabled() {
        return isSwitchOn(R.bool.is_membership_enabled);
    }

    /**
     * postValue may be called from any thread, but the value reaches observers later on the main
     * thread, so activated.getValue() right after this call can still return the old value.
     */
    public void setActivated(boolean value) {
        activated.postValue(value);
    }

    @Override
    public boolean isPinCodeRelease() {
        // Passes true as the default for a key that was never stored; the two debug switches below
        // pass no default.
        return PreferenceUtil.getBoolean("pin_code_release", true);
    }

    @Override
    public boolean isPushMessageDebug() {
        return PreferenceUtil.getBoolean("push_message_debug");
    }

    @Override
    public boolean isCtcpDebug() {
        return PreferenceUtil.getBoolean("ctcp_debug");
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Forgets the connection and everything the receiver reported.
     */
    public void onDisconnected() {
        // Resets only the receiver-reported fields. clientType, pattern, lcxEnabled, avRunning,
        // initialized, activated and the foreground and main-activity flags keep their values
        // across a disconnect.
        connected = false;
        connectPassword = "";
        receiverType = 0;
        receiverVersion = "";
        receiverName = "";
        flavor = "";
        flags = 0;
        protocolVersion = 0;
        inSameNetwork = false;
        supportIndividualPurchase = false;
        fullScreen = false;
        advance = false;
    }

    public void setConnectPassword(String connectPassword) {
        this.connectPassword = connectPassword;
    }

    public String getConnectPassword() {
        return connectPassword;
    }

    /**
     * The menu entries (function ids) that work while the receiver is not activated.
     */
    public List<String> getAllowArray() {
        // Builds a fixed-size list over a fresh resource array on each call; add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(AppHolder.getInstance().getContext().getResources().getStringArray(R.array.allow_for_unactive));
    }

    /**
     * The command types this app handles, announced in its connect request.
     */
    public int[] getFunctions() {
        // Returns a new array on each call, so a caller may change it without affecting later
        // results.
        return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    @Override
    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
    }

    @Override
    public String getServerVersion() {
        return receiverVersion;
    }

    public void setReceiverVersion(String receiverVersion) {
        this.receiverVersion = receiverVersion;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int version) {
        this.protocolVersion = version;
    }

    @Override
    public boolean isInSameNetworkWithServer() {
        return inSameNetwork;
    }

    public void setInSameNetwork(boolean inSameNetwork) {
        this.inSameNetwork = inSameNetwork;
    }

    /**
     * Whether media sent from this phone is playing on the receiver (set by AvLogic).
     */
    public boolean isAvRunning() {
        return avRunning;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setAvRunning(boolean avRunning) {
        this.avRunning = avRunning;
    }

    /**
     * Whether media may go through the relay (lcx) server when the receiver is on another network.
     */
    public boolean isLcxEnabled() {
        return lcxEnabled;
    }

    public void setLcxEnabled(boolean lcxEnabled) {
        this.lcxEnabled = lcxEnabled;
    }

    public void setSupportIndividualPurchase(boolean supportIndividualPurchase) {
        this.supportIndividualPurchase = supportIndividualPurchase;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Membership applies and the receiver is not activated: only the free entries open.
     */
    public boolean isLimitedMode() {
        // Boolean.TRUE.equals treats a null value, before any receiver has reported, as not
        // activated. With membership on and activated still null, limited mode is true.
        // FunctionAdapter dims entries only on an explicit FALSE, so the two read the null state
        // differently.
        return isMembershipEnabled() && !Boolean.TRUE.equals(activated.getValue());
    }

    /**
     * Nothing is bought in this app, so the membership stays unpaid.
     */
    public boolean isPurchased() {
        return false;
    }

    public boolean isAdvance() {
        return advance;
    }

    @Override
    public void setAdvance(boolean advance) {
        this.advance = advance;
    }

    @Override
    public int getPattern() {
        return pattern;
    }

    @Override
    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    @Override
    public int getClarityOption() {
        // Passes getDefaultClarityOption, which is clarityAuto, as readInt's fallback when nothing
        // is stored under clarityOptionKey.
        return LocalDataManager.INSTANCE.readInt(AppConstants.ClarityOption.clarityOptionKey, getDefaultClarityOption());
    }

    @Override
    public int getDefaultClarityOption() {
        return AppConstants.ClarityOption.clarityAuto;
    }

    @Override
    public boolean isDemoMode() {
        return demoMode;
    }

    public void setStreamState(int streamState) {
        this.streamState = streamState;
    }

    public void setMainActivityAlive(boolean alive) {
        mainActivityAlive = alive;
    }

    public boolean isMainActivityAlive() {
        return mainActivityAlive;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
