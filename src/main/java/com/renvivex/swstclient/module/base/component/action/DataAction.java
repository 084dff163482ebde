package com.renvivex.swstclient.module.base.component.action;

public class DataAction extends Action<Object> {
    private String arg2;

    public DataAction(String action) {
        super(action);
    }

    public DataAction(String action, int arg1) {
        super(action);
        setArg1(arg1);
    }

    public DataAction(String action, Object obj, int arg1) {
        this(action, arg1);
        setObj(obj);
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
