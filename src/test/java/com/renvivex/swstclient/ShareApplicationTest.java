/*
 * Verifies that starting the Robolectric application runs its startup work. The app registers
 * itself as the shared context, the router resolves a service provider, the log folder exists and
 * the activity lifecycle tracker is registered.
 */
package com.renvivex.swstclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvivex.swstclient.module.base.api.network.INetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class ShareApplicationTest {
    @Test
    public void startRunsEveryStartupTask() {
        ShareApplication app = (ShareApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ShareApplication.getAppContext());
        assertSame(app, AppHolder.getInstance().getContext().getApplicationContext());
        // ARouterInitializer: a provider resolves by its type from the generated route table.
        assertNotNull(ARouter.getInstance().navigation(INetService.class));
        // LogInitializer: the logger writes into its folder.
        assertTrue(new File(app.getFilesDir(), "logs").isDirectory());
        // ActivityLifeUtil is registered: it finishes every activity above the root one.
        Robolectric.buildActivity(Activity.class).setup();
        // The activity set up just before is the root that clearActivitiesButRoot keeps, so only
        // this later one should end up finishing.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLifeUtil.INSTANCE.clearActivitiesButRoot();
        assertTrue(top.isFinishing());
        // onLowMemory is called once startup is done, so the test fails if it throws.
        app.onLowMemory();
    }
}
