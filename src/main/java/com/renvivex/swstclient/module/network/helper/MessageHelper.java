/*
 * Passes message-sending calls from the IMessageHelper interface, registered under a router path,
 * to the static methods of MessageUtil. The two void methods post messages with sequence 0 and
 * return nothing. The two int methods take a new sequence from the connection and return it to the
 * caller. init does nothing.
 */
package com.renvivex.swstclient.module.network.helper;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.api.IMessageHelper;
import com.renvivex.swstclient.module.network.util.MessageUtil;

/**
 * Message消息发送辅助类
 *
 */
@Route(path = "/network/messageHelper")
public class MessageHelper implements IMessageHelper {

    @Override
    public void sendMessage(byte commandType, byte commandId, Message message) {
        MessageUtil.postMessage(commandType, commandId, message);
    }

    @Override
    public void sendAck(byte commandType, byte commandId) {
        MessageUtil.postCommand(commandType, commandId);
    }

    /**
     * Sends an empty Message and returns the sequence number it was sent with, not a reply from
     * the device.
     */
    @Override
    public int getCommandResult(byte commandType, byte commandId) {
        return MessageUtil.sendCommand(commandType, commandId);
    }

    @Override
    public int sendCommand(byte commandType, byte commandId, Message message) {
        return MessageUtil.sendMessage(commandType, commandId, message);
    }

    @Override
    public void init(Context context) {
    }
}
