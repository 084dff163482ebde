/*
 * Registers itself on the local broadcast bus when constructed, then mutes or unmutes the music
 * stream according to the action extra. muted remembers the last state, so repeated broadcasts
 * change the volume only once. destroy() unregisters and unmutes.
 */
package com.renvivex.swstclient.module.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvivex.log.loglib.Logger;

/**
 * While the phone's sound is captured for the receiver (action 1) the phone's own media output is
 * muted; action 2 and destroy() unmute it.
 */
public class VolumeController extends BroadcastReceiver {
    private static final String TAG = "VolumeController";
    private final Context context;
    private final AudioManager audioManager;
    private boolean muted;

    public VolumeController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter("com.renvivex.swstclient.module.screen.VOLUME_CONTROL_ACTION"));
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // A missing action reads as 0, which unmutes just as 2 does; only 1 mutes.
        int action = intent.getIntExtra("action", 0);
        Logger.info(TAG, "volume control " + action + ": " + intent.getStringExtra("explain"));
        setMuted(action == 1);
    }

    private void setMuted(boolean mute) {
        // Skipping equal states keeps mute and unmute calls paired. Flag 0 changes the stream
        // without showing any volume UI.
        if (muted != mute) {
            muted = mute;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }

    public void destroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        // Unmuting after unregistering means the phone is not left muted once no more broadcasts
        // can arrive.
        setMuted(false);
    }
}
