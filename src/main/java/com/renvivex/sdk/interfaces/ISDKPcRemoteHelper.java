/*
 * Declares the contract for remote-controlling a PC. It covers connection state and naming, start,
 * stop, reset and disconnect, and boot strategy and mode selection. It also forwards text, mouse,
 * keyboard, scroll and key events, and has file request and query calls that each take a
 * FlexibleLogic callback. Listeners are attached with setListener, which takes a RemoteListener,
 * or with the deprecated addPcInfoListener. The interface also fixes groups of int and byte code
 * constants and a recorder status enum.
 */
package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.model.SDKAppEvent;
import com.renvivex.sdk.model.SDKKeyEvent;
import com.renvivex.sdk.model.SDKKeyboardEvent;
import com.renvivex.sdk.model.SDKPcInfo;

import callback.FlexibleLogic;
import callback.RemoteListener;

/**
 * PC 远程控制接口
 */
public interface ISDKPcRemoteHelper {
    /**
     * Interface fields are implicitly public static final, so these event codes 0 through 4 are
     * compile-time constants inlined into callers; changing a value needs every user recompiled.
     */
    int EVENT_TYPE_NONE = 0x00;
    int EVENT_TYPE_DOWN = 0x01;
    int EVENT_TYPE_UP = 0x02;
    int EVENT_TYPE_HOLD = 0x03;
    int EVENT_TYPE_REPEAT = 0x04;

    /**
     * Byte codes 0x00 through 0x03.
     */
    byte FLAG_NONE = 0x00;
    byte FLAG_FIRST = 0x01;
    byte FLAG_SECOND = 0x02;
    byte FLAG_THIRD = 0x03;

    /**
     * FLAG_DEFAULT equals FLAG_NONE (0x00) and FLAG_EXTRA equals FLAG_FIRST (0x01), so a byte
     * value alone does not tell which group it came from.
     */
    byte FLAG_DEFAULT = 0x00;
    byte FLAG_EXTRA = 0x01;

    /**
     * State codes run 0 to 3 as ints, a separate group from the event codes above even though both
     * start at 0.
     */
    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;
    int STATE_PAUSED = 2;
    int STATE_STOPPED = 3;

    /**
     * 添加 PC 信息监听
     */
    @Deprecated
    void addPcInfoListener(PcInfoListener listener);

    /**
     * 设置 PC 连接状态
     */
    void setPcConnected(boolean isConnected, String pcName);

    /**
     * 刷新 PC 列表
     */
    void refreshPcList();

    /**
     * 设置启动策略
     */
    void setBootStrategy(int id);

    /**
     * 启动远程
     */
    void startRemote();

    /**
     * 停止远程
     */
    void stopRemote();

    /**
     * 设置远程模式
     */
    void setRemoteMode(int mode);

    /**
     * 向 PC 发送消息
     */
    void sendMessage(String message);

    /**
     * 断开与 PC 的连接
     */
    void disconnect();

    /**
     * 重置远程
     */

    void resetRemote();

    /* 设置 PC 名称 */
    void setPcName(String name);

    /**
     * 设置输入类型
     */
    void setInputType(int type);

    /**
     * 向 PC 发送文本
     */
    void sendText(int type, String text);

    /**
     * 发送鼠标事件
     */
    void sendMouseEvent(int action, int buttonMask);

    /**
     * 发送键盘事件
     */
    void sendKeyboardEvent(int keyCode, int unicodeChar, SDKKeyboardEvent keyboardEvent);

    /**
     * 发送滚动事件
     */
    void sendScroll(int direction, int amount, long timestamp);

    /**
     * 向 PC 发送按键事件
     */
    void sendKeyEvent(int keyCode, @SDKKeyEvent.SDKKeyEventType int eventType);

    /**
     * 请求 PC 的文件
     */
    void requestFile(String deviceId, FlexibleLogic callback);

    /**
     * 查询 PC 的文件
     */
    void queryFile(String deviceId, FlexibleLogic callback);

    /**
     * 通知应用事件
     */
    void onAppEvent(@SDKAppEvent int event);

    /**
     * 远程监听
     */
    void setListener(RemoteListener listener);

    /**
     * Ordinals run from RECORD_STARTED at 0 to RECORDER_ACK at 6.
     */
    enum SDKEasiRecorderStatus {
        RECORD_STARTED,
        SHORTAGE_OF_DISK_SPACE,
        SERIOUS_SHORTAGE_OF_DISK_SPACE,
        RECORD_FINISH,
        RECORD_INTERRUPT,
        RECORD_HEART_BEAT,
        RECORDER_ACK
    }

    /**
     * With a single abstract method, this can be implemented by a lambda or method reference.
     */
    interface PcInfoListener {
        void onPcInfo(SDKPcInfo pcinfo);
    }
}
