/*
 * Forwards recorder control calls to OpenSDK as command objects and discards every response except
 * the network-info read. Most actions share CmdPostVideoRecorderAction and differ only in the
 * VideoRecorderAction value passed. Network settings, the lock-state flag and the recorder state
 * each use their own command. No state is kept between calls.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKVideoRecorderHelper;
import com.renvivex.sdk.internal.command.recorder.CmdChangeVideoRecorderLockState;
import com.renvivex.sdk.internal.command.recorder.CmdChangeVideoRecorderState;
import com.renvivex.sdk.internal.command.recorder.CmdPostVideoRecorderAction;
import com.renvivex.sdk.internal.command.recorder.CmdSetVideoRecorderIP;
import com.renvivex.sdk.internal.command.recorder.VideoRecorderAction;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.recorder.RespGetVideoRecorderNetworkInfo;
import com.renvivex.sdk.util.ResponseParser;

@Deprecated
public class VideoRecorderHelper implements ISDKVideoRecorderHelper {

    /**
     * Shared instance; it holds no fields, so every call goes straight to OpenSDK.
     */
    public static final VideoRecorderHelper INSTANCE = new VideoRecorderHelper();

    @Override
    public void setNetworkInfo(SDKVideoRecorderNetworkInfo networkInfo) {
        OpenSDK.getInstance().sendCommand(new CmdSetVideoRecorderIP(networkInfo));
    }

    /**
     * Network info is read through the generic action command with GET_VR_IP, not through a
     * dedicated getter.
     */
    @Override
    public SDKVideoRecorderNetworkInfo getNetworkInfo() {
        SDKResponse response = OpenSDK.getInstance().sendCommand(
                new CmdPostVideoRecorderAction(VideoRecorderAction.GET_VR_IP));
        RespGetVideoRecorderNetworkInfo result = ResponseParser.parseResult(
                response, RespGetVideoRecorderNetworkInfo.class);
        // Returns the parsed info field as is; setNetworkInfo writes through a separate dedicated
        // command.
        return result.info;
    }

    @Override
    public void start() {
        // None of the action methods checks the current recorder state before sending, and none
        // reports whether the device accepted the action.
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.START_RECORDER));
    }

    @Override
    public void pause() {
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.PAUSE_RECORDER));
    }

    @Override
    public void saveRecording() {
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.FINISH_RECORDER));
    }

    @Override
    public void stopRecording() {
        // Sends CLOSE_VR, a different action from the FINISH_RECORDER used by saveRecording.
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.CLOSE_VR));
    }

    @Override
    public void lock() {
        // Locking and unlocking use two separate actions rather than one flag.
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.LOCK_VR));
    }

    @Override
    public void unlock() {
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.UNLOCK_VR));
    }

    @Override
    public void resetRecorder() {
        // Sends the VR_STATE action and discards the response.
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.VR_STATE));
    }

    @Override
    public void clearRecordings() {
        // Sends the WAKEUP_VR action and discards the response.
        OpenSDK.getInstance().sendCommand(new CmdPostVideoRecorderAction(VideoRecorderAction.WAKEUP_VR));
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        // Sends the lock-state command carrying the flag as given.
        OpenSDK.getInstance().sendCommand(new CmdChangeVideoRecorderLockState(enable));
    }

    @Override
    public void setRecorderState(SDKVideoRecorderState state) {
        // Passes the state object straight into its dedicated command.
        OpenSDK.getInstance().sendCommand(new CmdChangeVideoRecorderState(state));
    }

}
