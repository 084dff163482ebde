/*
 * The base event type. It carries a fixed action name and optional payloads: an int, an Object,
 * typed params and a protocol Message. Only the name is fixed at construction. Subclasses add
 * their own string argument where they need one.
 */
package com.renvivex.swstclient.module.base.component.action;

import com.renvivex.obvara.protocol.Message;

/**
 * An event on the EventBus. Subscribers pick it by its class and its action name.
 */
public class Action<P> {
    /**
     * Final and set once. Subscribers filter on it together with the class.
     */
    private final String action;
    /**
     * Defaults to 0, and obj, params and message to null, until a setter is called.
     */
    private int arg1;
    private Object obj;
    private P params;
    private Message message;

    public Action(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public P getParams() {
        return params;
    }

    public void setParams(P params) {
        this.params = params;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
