/*
 * Service interface for protocol Messages addressed by a major and a minor command byte.
 * sendMessage and sendCommand carry a Message, sendAck sends only the byte pair, and
 * getCommandResult is queried by the same pair.
 */
package com.renvivex.swstclient.module.base.api;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

/**
 * 具体Message param的消息使用Message消息发送<br/>
 * 目前是提供EasiAir消息<br/>
 */
public interface IMessageHelper extends IServiceInterface {
    /**
     * 发送消息
     *
     * @param message 消息内容对象
     */
    void sendMessage(byte major, byte minor, Message message);

    void sendAck(byte major, byte minor);

    int getCommandResult(byte major, byte minor);

    /**
     * 发送一个CTCP Message命令
     *
     * @param message 包含命令，负载，公共头等消息
     */
    int sendCommand(byte major, byte minor, Message message);
}
