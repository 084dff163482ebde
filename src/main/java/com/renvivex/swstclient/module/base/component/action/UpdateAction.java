package com.renvivex.swstclient.module.base.component.action;

public class UpdateAction extends Action<Object> {
    public UpdateAction(String action) {
        super(action);
    }

    public UpdateAction(String action, Object obj) {
        super(action);
        setObj(obj);
    }
}
