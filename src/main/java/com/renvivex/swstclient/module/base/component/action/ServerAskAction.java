package com.renvivex.swstclient.module.base.component.action;

public class ServerAskAction<P> extends Action<P> {
    public ServerAskAction(String action) {
        super(action);
    }
}
