/*
 * An Action that takes an optional string argument, which can only be given through the
 * constructor.
 */
package com.renvivex.swstclient.module.base.component.action;

public class ActionMessage<P> extends Action<P> {
    /**
     * There is no setter, so arg2 is fixed once constructed and null for the other constructors.
     */
    private String arg2;

    public ActionMessage(String action) {
        super(action);
    }

    public ActionMessage(String action, int arg1) {
        super(action);
        setArg1(arg1);
    }

    public ActionMessage(String action, String arg2) {
        super(action);
        this.arg2 = arg2;
    }

    public String getArg2() {
        return arg2;
    }
}
