package com.renvivex.swstclient.module.base.component.action;

public class PhotoAction<P> extends Action<P> {
    private String arg2;

    public PhotoAction(String action) {
        super(action);
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
