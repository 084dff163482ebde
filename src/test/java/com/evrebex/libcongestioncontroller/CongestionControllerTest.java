/*
 * Checks CongestionController's cast-time arithmetic on one fixed set of timestamps, passed as
 * client click, receiver command, receiver first frame and client response.
 */
package com.evrebex.libcongestioncontroller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

/**
 * Robolectric supplies the Android classes, and the plain Application replaces the app's own
 * application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CongestionControllerTest {

    @Test
    public void castTimeIsClientWaitLessHalfTheTripNotSpentOnTheReceiver() {
        // Client: click 5000, response 5600 (600 ms). Receiver: command 1000, first frame 1350
        // (350 ms). The 250 ms left over are two trips: 600 - 125 = 475.
        assertEquals(475, new CongestionController().calculateCastTimeMs(5000, 1000, 1350, 5600));
    }
}
