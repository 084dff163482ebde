package com.renvivex.swstclient.module.base.component.action;

public class DeviceActionEvent<P> extends Action<P> {
    private String arg2;

    public DeviceActionEvent(String action) {
        super(action);
    }

    public DeviceActionEvent(String action, Object obj) {
        super(action);
        setObj(obj);
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
