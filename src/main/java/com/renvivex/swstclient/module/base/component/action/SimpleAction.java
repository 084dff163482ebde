package com.renvivex.swstclient.module.base.component.action;

public class SimpleAction extends Action<Object> {
    public SimpleAction(String action) {
        super(action);
    }
}
