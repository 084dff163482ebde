/*
 * An Action that carries a settable string argument next to the inherited arg1 and payloads.
 */
package com.renvivex.swstclient.module.base.component.action;

/**
 * arg1 is the session id to clear; arg2 the identity for action_clear_notification_with_identity.
 */
public class ClearNotificationAction extends Action<Object> {
    /**
     * Set only through setArg2. It is null for the other actions.
     */
    private String arg2;

    public ClearNotificationAction(String action) {
        super(action);
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
