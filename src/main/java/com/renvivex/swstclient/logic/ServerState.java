package com.renvivex.swstclient.logic;

/**
 * What the phone knows of the connected receiver: its answer to this phone (server state 0 none,
 * 1 demo, 2 granted), the window lock (and whether the receiver synced it), the control mode, the
 * receiver's functions and whether it answers heartbeats. reset forgets it all.
 */
public final class ServerState {
    private static final ServerState INSTANCE = new ServerState();
    private int serverState;
    private boolean locked;
    private boolean lockSynced;
    private boolean heartbeat;
    private int connectMode;
    private int[] functions = new int[0];

    public static ServerState getInstance() {
        return INSTANCE;
    }

    public void setServerState(int serverState) {
        this.serverState = serverState;
    }

    public boolean isAuthorized() {
        return serverState == 2;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void markLockSynced(boolean synced) {
        lockSynced = synced;
    }

    public boolean hasHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(boolean heartbeat) {
        this.heartbeat = heartbeat;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * Whether the receiver announced this command type among its functions.
     */
    public boolean isCommandSupported(int commandType) {
        for (int function : functions) {
            if (function == commandType) {
                return true;
            }
        }
        return false;
    }

    public void setFunctions(int[] functions) {
        this.functions = functions == null ? new int[0] : functions;
    }

    public void reset() {
        serverState = 0;
        locked = false;
        lockSynced = false;
        heartbeat = false;
        connectMode = 0;
        functions = new int[0];
    }
}
