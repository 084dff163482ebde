/*
 * Turns flexible messages into typed bus events. The payload is parsed once as a JSON tree; its
 * messageClass picks the target class, and the same tree is then bound to that class.
 */
package com.renvivex.swstclient.logic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.connect.FlexibleMessage;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;

/**
 * Flexible messages from the receiver (1/0x43) carry a JSON payload naming its messageId and its
 * messageClass (a class of the protocol's flexible package). The payload is read as that class and
 * posted as "FlexibleLogic.action_receive" with arg1 = messageId.
 */
public final class FlexibleLogic {
    private static final String TAG = "FlexibleLogic";
    private static final FlexibleLogic INSTANCE = new FlexibleLogic();
    private final Gson gson = new Gson();

    public static FlexibleLogic getInstance() {
        return INSTANCE;
    }

    public void handleFlexibleMessage(FlexibleMessage message) {
        try {
            JsonObject json = gson.fromJson(message.getPayload(), JsonObject.class);
            String className = json.get("messageClass").getAsString();
            // Only classes under the protocol's flexible package are loaded, so the payload cannot
            // name any other class for Class.forName.
            if (!className.startsWith("com.renvivex.obvara.protocol.flexible.")) {
                Logger.warn(TAG, "unknown flexible message class: " + className);
                return;
            }
            ActionEvent<Object> event = new ActionEvent<>("FlexibleLogic.action_receive", json.get("messageId").getAsInt());
            event.setObj(gson.fromJson(json, Class.forName(className)));
            EventBus.getInstance().post(event);
        } catch (Exception e) {
            Logger.error(TAG, "unreadable flexible message: " + message.getPayload(), e);
        }
    }
}
