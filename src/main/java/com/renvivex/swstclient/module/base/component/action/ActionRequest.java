/*
 * An Action with Object params that adds nothing.
 */
package com.renvivex.swstclient.module.base.component.action;

public class ActionRequest extends Action<Object> {
    public ActionRequest(String action) {
        super(action);
    }
}
