/*
 * Hands its own launch intent to a fresh PendingReceiver, with itself as the context, then
 * finishes at once so no screen of its own remains.
 */
package com.renvivex.swstclient.activity;

import android.app.Activity;
import android.os.Bundle;

import com.renvivex.swstclient.PendingReceiver;

/**
 * Notification tap target from API 31, where a broadcast may no longer start activities: does
 * what PendingReceiver does with the same extras, then closes.
 */
public class NotificationProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PendingReceiver().onReceive(this, getIntent());
        finish();
    }
}
