package com.renvivex.swstclient.module.base.component.action;

/**
 * type tells which video connection the event is about (1 screen mirror, 2 preview).
 */
public class ScreenProjectionAction<P> extends Action<P> {
    private int type;

    public ScreenProjectionAction(String action) {
        super(action);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
