package com.renvivex.swstclient.module.network.util;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.log.loglib.Logger;

import app.AppHolder;

import obvara.connection.ObvaRaConnection;

import io.netty.channel.ChannelFutureListener;

/**
 * Message消息
 *
 */
public class MessageUtil {
    /**
     * log tag
     */
    private static final String TAG = "MessageUtil";

    /**
     * 构造函数
     */
    private MessageUtil() {
    }

    /**
     * 组装消息
     *
     * @param cls         具体消息类
     * @param sequence    消息序列号
     * @param commandType 消息类型
     * @param commandId   消息命令
     * @param <T>         消息体
     * @return 对应的消息实例
     */
    public static <T> T buildMessage(Class<? extends Message> cls, int sequence, byte commandType, byte commandId) {
        Message message;
        try {
            // cls needs a public no-argument constructor; any failure is logged and yields null,
            // so callers must check the result.
            message = cls.getConstructor().newInstance();
        } catch (Exception e) {
            Logger.error(TAG, "buildMessage error", e);
            return null;
        }
        // Every send path in this class stamps version 71.
        message.setVersion((byte) 71);
        message.buildBaseMessage(commandType, commandId, sequence);
        // Unchecked cast: T must be a supertype of cls, or the caller gets a ClassCastException.
        return (T) message;
    }

    /**
     * 向设备发送一条信令获取执行结果
     *
     * @param commandType 信令类型
     * @param commandId   信令命令
     * @return 发送消息的序列号
     */
    public static int sendCommand(byte commandType, byte commandId) {
        Message data = new Message();
        return sendMessage(commandType, commandId, data);
    }

    /**
     * 消息发送
     *
     * @param commandType 信令类型
     * @param commandId   信令命令
     * @param data        消息对象
     * @return 消息序列号
     */
    public static int sendMessage(byte commandType, byte commandId, Message data) {
        ObvaRaConnection connection = AppHolder.getInstance().getConnection();
        // The sequence comes from connection.nextSequence() and is handed back to the caller.
        int sequence = connection.nextSequence();
        data.setCommandType(commandType);
        data.setCommandId(commandId);
        data.setVersion((byte) 71);
        data.setSequence(sequence);
        connection.send(data);
        return sequence;
    }

    /**
     * 发送消息，并设置回调
     *
     * @param commandType 信令类型
     * @param commandId   信令命令
     * @param listener    监听对象
     * @return 消息序列号
     */
    public static int sendWithListener(int commandType, int commandId, ChannelFutureListener listener) {
        Message data = new Message();
        ObvaRaConnection connection = AppHolder.getInstance().getConnection();
        int sequence = connection.nextSequence();
        // The int arguments are narrowed to byte, keeping only the low 8 bits: 300 becomes 44.
        data.setCommandType((byte) commandType);
        data.setCommandId((byte) commandId);
        data.setVersion((byte) 71);
        data.setSequence(sequence);
        // Unlike sendMessage, this goes through sendAsync, so listener is notified when the write
        // completes.
        connection.sendAsync(data, listener);
        return sequence;
    }

    /**
     * 仅发送一条信令
     *
     * @param commandType 信令类型
     * @param commandId   信令命令
     */
    public static void postCommand(byte commandType, byte commandId) {
        Message data = new Message();
        postMessage(commandType, commandId, data);
    }

    /**
     * 仅发送消息
     *
     * @param commandType 信令类型
     * @param commandId   信令命令
     * @param data        消息对象
     */
    public static void postMessage(byte commandType, byte commandId, Message data) {
        data.setCommandType(commandType);
        data.setCommandId(commandId);
        data.setVersion((byte) 71);
        // Posted messages always carry sequence 0; no sequence is drawn from the connection.
        data.setSequence(0);
        AppHolder.getInstance().getConnection().send(data);
    }
}
