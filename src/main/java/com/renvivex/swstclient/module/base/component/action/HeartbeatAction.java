package com.renvivex.swstclient.module.base.component.action;

public class HeartbeatAction<P> extends Action<P> {
    public HeartbeatAction(String action, Object obj) {
        super(action);
        setObj(obj);
    }
}
