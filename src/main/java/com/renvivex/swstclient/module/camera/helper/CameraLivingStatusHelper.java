/*
 * Tracks one camera session through Stopped, Connecting, Living and Paused and drives the
 * CameraRecorder to match. startLiving from Stopped posts CameraLogic.action_start with a
 * 1920x1080 request and the stored clarity; startPreview follows once the stream is connected, and
 * after that stopLiving and startLiving switch between Paused and Living. A rotation is passed on
 * as a pending value that setRotation writes and prepareFrame uses once, and frames counts
 * sendFrame calls until resetStream.
 */
package com.renvivex.swstclient.module.camera.helper;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.CameraStartRequest;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.CameraAction;

import recorder.CameraRecorder;

/**
 * The live state of the camera session and what it asks of the recorder: the first start asks the
 * receiver (CameraLogic), its stream's connection starts encoding; pauses stop encoding, resumes
 * restart it with a key frame.
 */
public class CameraLivingStatusHelper {
    private static final String TAG = "CameraLivingStatusHelper";

    public enum LocalStatus { Stopped, Connecting, Living, Paused }

    private final CameraRecorder recorder;
    private volatile LocalStatus status = LocalStatus.Stopped;
    /**
     * Stored so that the next start request carries the latest value from setClarity.
     */
    private int clarity = 289;
    private int frames;
    /**
     * -1 means no rotation is waiting to be applied.
     */
    private volatile int rotation = -1;

    public CameraLivingStatusHelper(CameraRecorder recorder) {
        this.recorder = recorder;
    }

    public LocalStatus getStatus() {
        return status;
    }

    public void startLiving() {
        // In Connecting or Living the call does nothing, so repeated starts send only one request.
        if (status == LocalStatus.Stopped) {
            status = LocalStatus.Connecting;
            CameraStartRequest request = new CameraStartRequest();
            request.setWidth(1920);
            request.setHeight(1080);
            request.setClarity(clarity);
            CameraAction start = new CameraAction("CameraLogic.action_start");
            start.setMessage(request);
            EventBus.getInstance().post(start);
        } else if (status == LocalStatus.Paused) {
            status = LocalStatus.Living;
            recorder.resume();
            // The key frame gives the receiver a full picture to decode from, instead of
            // differences against frames that were never sent.
            recorder.requestKeyFrame();
        }
    }

    /**
     * The stream is connected: encoding starts.
     */
    public void startPreview() {
        // Sets Living without checking the status, so it works from Connecting or any other state.
        status = LocalStatus.Living;
        recorder.start();
    }

    public void stopLiving() {
        // Only Living moves to Paused; in any other state only the log line runs.
        if (status == LocalStatus.Living) {
            status = LocalStatus.Paused;
            recorder.pause();
        }
        Logger.info(TAG, "paused after " + frames + " frames of this stream");
    }

    /**
     * The activity is stopped: the encoder draws nothing until it comes back.
     */
    public void pause() {
        // Unlike stopLiving, this leaves the status as it is, so resume() can restart the recorder
        // if the session was Living.
        recorder.pause();
    }

    public void resume() {
        if (status == LocalStatus.Living) {
            recorder.resume();
            recorder.requestKeyFrame();
        }
    }

    public void release() {
        // Only the status is reset, and the recorder is not touched; the next startLiving sends a
        // new start request.
        status = LocalStatus.Stopped;
    }

    public void setClarity(int clarity) {
        this.clarity = clarity;
        recorder.setClarity(clarity);
        CameraAction action = new CameraAction("CameraLogic.action_clarity");
        action.setArg1(clarity);
        EventBus.getInstance().post(action);
    }

    public void setResolution(int width, int height) {
        recorder.setResolution(width, height);
    }

    public void requestKeyFrame() {
        recorder.requestKeyFrame();
    }

    public void refresh() {
        recorder.requestKeyFrame();
    }

    /**
     * The device turned to this rotation (0, 90, 180, 270); the next drawn frame takes it.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void prepareFrame() {
        int next = rotation;
        // A pending rotation is applied once and then cleared: after setRotation(90), two
        // prepareFrame calls call recorder.setRotation(90) only on the first.
        if (next >= 0) {
            rotation = -1;
            recorder.setRotation(next);
        }
    }

    public void sendFrame() {
        frames++;
    }

    public void resetStream() {
        frames = 0;
    }
}
