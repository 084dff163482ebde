package com.renvivex.swstclient.module.base.component.action;

/**
 * type tells which video connection the event is about (1 screen mirror, 2 preview). A start
 * carries startCode (0 user, 1 answering the receiver), ADTS audio and audio capture support.
 */
public class ScreenProjectionAction<P> extends Action<P> {
    private int type;
    private int startCode;
    private boolean adtsEnabled;
    private boolean audioCaptureSupported;

    public ScreenProjectionAction(String action) {
        super(action);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStartCode() {
        return startCode;
    }

    public void setStartCode(int startCode) {
        this.startCode = startCode;
    }

    public boolean isAdtsEnabled() {
        return adtsEnabled;
    }

    public void setAdtsEnabled(boolean adtsEnabled) {
        this.adtsEnabled = adtsEnabled;
    }

    public boolean isAudioCaptureSupported() {
        return audioCaptureSupported;
    }

    public void setAudioCaptureSupported(boolean audioCaptureSupported) {
        this.audioCaptureSupported = audioCaptureSupported;
    }
}
