/*
 * Checks MenuFragment's feature grid for a connected receiver. A ConnectResponse posted on the
 * EventBus as a receive action supplies the function list, and the grid is filled from it. Clicks
 * then show how each entry is gated. The photo entry requests the image permission and shows a
 * toast when it is denied. The camera entry opens the purchase guide until the receiver is
 * activated, and with activation and the system feature set it opens CameraActivityChromebook.
 */
package com.renvivex.swstclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.logic.ConnectServerLogic;
import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.camera.activity.CameraActivityChromebook;
import com.renvivex.swstclient.module.photo.activity.PhotoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * Supplies no top bar view; it exists to host the fragment under test.
     */
    public static class Host extends TranslucentBarActivity {
        @Override
        protected View getTopBarView() {
            return null;
        }
    }

    /**
     * Renders every adapter cell and reads its title; hidden cells give an empty string, so they
     * appear as blanks in the returned list.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(cell.getVisibility() == View.VISIBLE
                    ? ((TextView) cell.findViewById(R.id.function_title)).getText().toString() : "");
        }
        return titles;
    }

    @Test
    public void menuOfTheConnectedReceiverOpensFeaturesBehindTheirPermissions() throws Exception {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        MenuFragment menu = MenuFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu, "menu").commit();
        // Marks the menu visible before any response arrives.
        menu.setVisible(true);
        // The logic observes the receive action posted below; its observer is removed at the end
        // so it stops listening.
        ConnectServerLogic logic = new ConnectServerLogic();

        ConnectResponse response = new ConnectResponse();
        // Four function codes are expected to give four titled cells, followed by two hidden ones.
        response.buildBaseMessage((byte) 1, (byte) 101, 1);
        response.setResultType(1);
        response.setReceiverType(1);
        response.setReceiverVersion("3.4.0");
        response.setVersion((byte) 71);
        response.setFunctions(new int[]{2, 3, 6, 7});
        ActionEvent<Object> received = new ActionEvent<>("ConnectServerLogic.action_receive");
        received.setMessage(response);
        EventBus.getInstance().post(received);
        GridView grid = menu.getView().findViewById(R.id.screen_projection_function_gridView);
        // The adapter is set asynchronously, so the grid is polled up to 50 times at 100 ms, about
        // five seconds.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Media", "Photos", "Camera", "Remote control", "", ""), titles(grid));

        // Each click is preceded by a one-second idle, so the clicks are spaced apart in looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 is the Photos cell; without the image permission the click requests
        // READ_MEDIA_IMAGES.
        grid.performItemClick(null, 1, 1);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 2 answers the photo permission request; a denial must show the storage
        // toast.
        menu.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The storage permission is needed.", ShadowToast.getTextOfLatestToast());

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the permission is granted, the same click opens PhotoListActivity.
        grid.performItemClick(null, 1, 1);
        assertEquals(PhotoListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The camera is a member entry: while the receiver is not activated it shows the purchase guide instead.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 2 is the Camera cell.
        grid.performItemClick(null, 2, 2);
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("PurchaseGuideFragment"));

        // On a Chromebook the camera opens its own screen once the receiver reports it is activated.
        AppConfig.getInstance().setActivated(true);
        shadowOf(host.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(null, 2, 2);
        assertEquals(CameraActivityChromebook.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // activated is reset to null on the shared AppConfig so later tests see no activation
        // state, and the logic's observer is removed before the activity is destroyed.
        AppConfig.getInstance().activated.setValue(null);
        logic.removeObserver();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
