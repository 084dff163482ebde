package com.renvivex.swstclient.module.base.component.action;

/**
 * Mouse-controller events. Unlike the other actions, arg2 is a number (a result code).
 */
public class MouseControllerAction<P> extends Action<P> {
    private int arg2;

    public MouseControllerAction(String action) {
        super(action);
    }

    public MouseControllerAction(String action, int arg1) {
        super(action);
        setArg1(arg1);
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
