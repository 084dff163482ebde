/*
 * An Action with Object params that adds nothing.
 */
package com.renvivex.swstclient.module.base.component.action;

public class AvAction extends Action<Object> {
    public AvAction(String action) {
        super(action);
    }
}
