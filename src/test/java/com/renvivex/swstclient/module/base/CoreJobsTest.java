/*
 * Checks shared base parts: event routing on the bus, the in-activity notification banner and the
 * custom dialog helper. The routing test subscribes three filters and shows that a posted event
 * reaches only the one matching both its class and action. The banner test posts a share request
 * to a running NotifyActivity, then a clear action, and checks the banner's title view appears and
 * then leaves the hierarchy. The dialog test builds a dialog with two callbacks and uses the
 * recursive shows helper to find the message text anywhere in its view tree.
 */
package com.renvivex.swstclient.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.activity.NotifyActivity;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.component.action.ClearNotificationAction;
import com.renvivex.swstclient.module.base.component.action.ShareRequestEvent;
import com.renvivex.swstclient.module.base.component.params.ShareRequestParams;
import com.renvivex.swstclient.module.settings.activity.SettingsActivity;
import com.renvivex.swstclient.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    @Test
    public void actionReachesOnlySubscribersOfItsClassAndAction() {
        List<Object> got = new ArrayList<>();
        // Matches both the class and the action name; the other two subscriptions differ in
        // exactly one of the two.
        Disposable match = EventBus.observable(ActionEvent.class, "Test.action_a").subscribe(got::add);
        Disposable otherAction = EventBus.observable(ActionEvent.class, "Test.action_b").subscribe(e -> got.add("b"));
        Disposable otherClass = EventBus.observable(ActionMessage.class, "Test.action_a").subscribe(e -> got.add("msg"));
        ActionEvent<Object> event = new ActionEvent<>("Test.action_a");
        EventBus.getInstance().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the matching subscriber added the event itself; a "b" or "msg" entry would mean the
        // filter let a near miss through.
        assertEquals(List.of(event), got);
        match.dispose();
        otherAction.dispose();
        otherClass.dispose();
    }

    @Test
    public void bannerShowsAShareRequestAndHidesIt() {
        // SettingsActivity is used as the NotifyActivity host; a second of main-looper time lets
        // its startup work run before the request is posted.
        NotifyActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShareRequestEvent<ShareRequestParams> request = new ShareRequestEvent<>("FileUploadLogic.action_file_share_request");
        request.setParams(new ShareRequestParams(NotifyActivity.MODE_DOUBLE, "Share request", "Phone A shares a file",
                0, NotifyActivity.MODE_DOUBLE, true, null));
        EventBus.getInstance().post(request);
        // The banner is expected to be built from the params, its title taken from the second
        // argument.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.title_textView);
        assertNotNull(title);
        assertEquals("Share request", title.getText().toString());

        ClearNotificationAction clear = new ClearNotificationAction("NotificationLogic.action_clear_notification_inside");
        // The clear names the same mode the request used, MODE_DOUBLE.
        clear.setArg1(NotifyActivity.MODE_DOUBLE);
        EventBus.getInstance().post(clear);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findViewById returning null shows the banner was removed from the hierarchy, not just
        // hidden; the second of idle time before it runs anything posted with a delay up to then.
        assertNull(activity.findViewById(R.id.title_textView));
    }

    @Test
    public void customDialogShowsTitleMessageButtonsAndRunsTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ran = new ArrayList<>();
        Dialog dialog = DialogUtils.showCustomDialog(activity, "Leave", "Stop sharing?", "Yes", "No",
                () -> ran.add("yes"), () -> ran.add("no"), true);
        assertEquals("Leave", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        // The message view has no id checked here, so the helper searches the whole decor view for
        // the text.
        assertTrue(shows(dialog.getWindow().getDecorView(), "Stop sharing?"));
        assertEquals("No", ((TextView) dialog.findViewById(R.id.custom_dialog_negative)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        // Only the positive callback ran; the negative one must not fire on a positive click.
        assertEquals(List.of("yes"), ran);
        // Clicking the positive button is also expected to dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    /**
     * Depth-first search returning on the first TextView whose text equals the given string; a
     * view that is not a ViewGroup ends the loop at once, so leaves cost one check.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
