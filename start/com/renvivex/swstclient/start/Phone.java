/*
 * Drives the app inside Robolectric from a line-based command stream, standing in for both a user
 * and the phone's hardware. run sets up the simulated device (Wi-Fi info, the NFC feature, the
 * MediaStore provider, H.264 codecs), launches the launcher activity, then loops: each line goes
 * to command, and step afterwards runs the main looper, follows started activities and services,
 * unwinds finished activities and prints what is shown. The activity stack that start and step
 * keep is the shared state: commands act on its top, and find searches popups, dialogs and then
 * the top window. Device events the shadows cannot raise, such as camera frames, NFC tags, encoder
 * output and capture consent, are injected by reaching into the app's objects by reflection.
 */
package com.renvivex.swstclient.start;

import static android.content.Context.WIFI_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host: runs the app in Robolectric as a phone would and lets a person use it from a terminal.
 * Commands (stdin, or the script file named by -Dscript): show | tap ID|TEXT | type ID TEXT | back |
 * key NAME | swipe ID left|right|up|down | press ID (touch down and up) | gyroscope (the phone gets one) |
 * gyro X Y Z (rad/s) | feature NAME (the phone has this system feature, e.g. org.chromium.arc.device_management: a Chromebook) | qr TEXT (the camera sees a QR code of TEXT) | nfc SSID PASSWORD HOST PORT (a tag is
 * read) | notification (tap the last service's notification) | encoder N (the H.264 encoders of the top screen's
 * camera or screen recorders put out their header and N frames) | remote-config KEY VALUE (the Remote Config
 * stand-in's value; at the top of a script: before the app starts) | file PATH BYTES (a file in the
 * phone's storage, indexed by the MediaStore stand-in; a picture for image names) | wait MS | grant PERM... | deny PERM... | result ok|cancel [URI] | intent ACTION [URI [MIME]] |
 * receiver LINE (to the receiver stand-in's console) | png FILE | quit
 */
public class Phone {
    /**
     * Runs Session as a single JUnit test so that Robolectric's runner builds the sandbox; the
     * process exits with 0 only if run finished without an uncaught exception.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * PAUSED looper mode means nothing posted to the main thread runs until a ShadowLooper idle
     * call, which is why step and wait idle the looper explicitly; NATIVE graphics lets png draw
     * real pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @LooperMode(LooperMode.Mode.PAUSED)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        /**
         * Activity controllers, with the top activity at the head: push, peek and pop all work on
         * the head, and iteration runs from the top down.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;
        /**
         * The most recent service built by startService, whose foreground notification the
         * notification command taps; it is replaced on every service start.
         */
        private android.app.Service lastService;
        /**
         * TextureViews already given a surface by showSurfaces; weak keys let views that leave the
         * screen be collected instead of being held here.
         */
        private final java.util.Set<View> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

        @Test
        public void run() throws Exception {
            // The Wi-Fi connection reports a loopback address and a fixed SSID and network id, so
            // code that reads the current Wi-Fi connection sees a connected network.
            app = RuntimeEnvironment.getApplication();
            android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
            shadowOf(wifi).setSSID("HomeWifi");
            shadowOf(wifi).setNetworkId(1);
            shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
            shadowOf((android.net.wifi.WifiManager) app.getSystemService(WIFI_SERVICE)).setConnectionInfo(wifi);
            System.out.println("application started: " + app.getClass().getName());
            // The script property may name several files separated by whitespace; they are joined
            // in order into one script, and with no property at all the commands come from stdin.
            String script = System.getProperty("script");
            StringBuilder lines = new StringBuilder();
            for (String file : script == null ? new String[0] : script.trim().split("\\s+")) {
                if (!file.isEmpty()) lines.append(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file)))).append('\n');
            }
            BufferedReader in = new BufferedReader(lines.length() == 0
                    ? new InputStreamReader(System.in) : new java.io.StringReader(lines.toString()));
            // Remote Config values that a script sets first are on the service before the app starts.
            for (in.mark(1 << 20); ; in.mark(1 << 20)) {
                String line = in.readLine();
                // This test uses the untrimmed line, so an indented # or remote-config line ends
                // the preface here and is handled by the main loop instead.
                if (line == null || !(line.trim().isEmpty() || line.startsWith("#") || line.startsWith("remote-config"))) {
                    in.reset();
                    break;
                }
                if (line.startsWith("remote-config")) {
                    System.out.println("> " + line);
                    // With a split limit of 3, the value in c[2] keeps its inner spaces, e.g.
                    // "remote-config title Hello there" sets title to "Hello there".
                    String[] c = line.trim().split("\\s+", 3);
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setRemoteValue(c[1], c[2]);
                }
            }
            // The provider has to be registered before the launch, so that the app's very first
            // MediaStore queries already reach it.
            Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
            // The phone's H.264 codecs are device parts: the decoder takes what it is given, the encoder hands its input on.
            org.robolectric.shadows.ShadowMediaCodec.addDecoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(
                    1 << 20, 1 << 20, (input, output) -> input.position(input.limit())));
            org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(
                    1 << 22, 1 << 22, (input, output) -> output.put(input)));
            // start refuses activities that do not resolve into this package or whose class cannot
            // be loaded, so a false result stops the session before any command is read.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null || !start(launch)) {
                System.out.println("the launcher activity is not in the build yet (left out); stopping");
                return;
            }
            // The first step prints the launcher screen and follows whatever it starts at once.
            step();
            // Unlike the preface, lines here are trimmed before the blank and comment tests; quit
            // ends the session before its step.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                try {
                    // The limit of 3 keeps everything after the second word in c[2], so commands
                    // whose argument may hold spaces join c[1] and c[2] back with one space.
                    command(line.split("\\s+", 3));
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                step();
            }
        }

        /**
         * Dispatches one parsed command line against the current top activity; the caller runs
         * step afterwards, so the effects of the command are settled and printed there.
         */
        private void command(String[] c) throws Exception {
            // Taken before the switch, so a stack that is already empty fails every command, show
            // included, with "no activity".
            Activity top = top();
            switch (c[0]) {
                case "show": break;
                // After the click, any camera recorder of the screen that was asked to focus is
                // told that focusing ended.
                case "tap": click(find(c.length > 2 ? c[1] + " " + c[2] : c[1])); reportFocus(top); break;
                case "type": ((EditText) find(c[1])).setText(c[2]); break;
                case "back": top.onBackPressed(); break;
                case "key":
                    // Accepts both "BACK" and "KEYCODE_BACK"; an unknown name yields whatever
                    // keyCodeFromString returns for it.
                    int code = KeyEvent.keyCodeFromString(c[1].startsWith("KEYCODE_") ? c[1] : "KEYCODE_" + c[1]);
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                case "swipe": swipe(find(c[1]), c[2]); break;
                case "press": press(find(c[1])); break;
                case "feature": shadowOf(app.getPackageManager()).setSystemFeature(c[1], true); break;
                case "qr": showQrCode(c.length > 2 ? c[1] + " " + c[2] : c[1]); break;
                // nfc takes four values, SSID PASSWORD HOST PORT, which are re-split from c[1] and
                // the rest; the port must parse as an int.
                case "nfc": readNfcTag((c[1] + " " + c[2]).split("\\s+")); break;
                case "file": {
                    // The path is relative to the MediaStore provider's root, and missing parent
                    // folders are created first.
                    java.io.File f = new java.io.File(MediaStoreProvider.root, c[1]);
                    f.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        // Image names get a real 320x240 picture whose opaque colour comes from
                        // the file name's hash, written as PNG for .png and otherwise as JPEG at
                        // quality 90; the BYTES argument is not read for them.
                        if (MediaStoreProvider.mimeOf(f).startsWith("image/")) {
                            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                            picture.eraseColor(0xFF000000 | f.getName().hashCode());
                            picture.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                        } else {
                            // Other files hold exactly BYTES bytes of a fixed pattern, e.g. byte 8
                            // is 8 * 31 + 8 / 7 = 249, stored as (byte) -7; a missing or
                            // non-numeric size throws, and the main loop prints that.
                            byte[] data = new byte[Integer.parseInt(c[2])];
                            for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31 + i / 7);
                            out.write(data);
                        }
                    }
                    System.out.println("file " + f + ": " + f.length() + " bytes, " + MediaStoreProvider.uriOf(f));
                    // As the media scanner does: the new file's table and the files table change.
                    app.getContentResolver().notifyChange(MediaStoreProvider.uriOf(f), null);
                    app.getContentResolver().notifyChange(android.provider.MediaStore.Files.getContentUri("external"), null);
                    break;
                }
                // The same setter as the preface, but here it runs after the app has started.
                case "remote-config": com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().setRemoteValue(c[1], c[2]); break;
                case "encoder": encoderOutput(top, Integer.parseInt(c[1])); break;
                case "notification": {
                    // Only the last started service is checked, and only its last foreground
                    // notification; sending its content intent starts whatever it targets, which
                    // step then follows.
                    if (lastService == null) throw new IllegalStateException("no service has started");
                    android.app.Notification n = shadowOf(lastService).getLastForegroundNotification();
                    if (n == null) throw new IllegalStateException("no notification is shown");
                    n.contentIntent.send();
                    break;
                }
                case "receiver":
                    // Each line is appended, never overwritten, to the file named by
                    // receiver.console, by default target/receiver-console; the half second of
                    // real sleep after it lets other threads run before step.
                    try (FileOutputStream out = new FileOutputStream(System.getProperty("receiver.console",
                            "target/receiver-console"), true)) {
                        out.write(((c.length > 2 ? c[1] + " " + c[2] : c[1]) + "\n").getBytes());
                    }
                    Thread.sleep(500);
                    break;
                // Registers a gyroscope with the sensor manager, so getDefaultSensor for the
                // gyroscope type can find one from now on.
                case "gyroscope": shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)); break;
                case "gyro": {
                    // Three numbers are expected, X Y Z, re-split from c[1] and the rest; each
                    // event is stamped with the current elapsed realtime.
                    String[] v = (c[1] + " " + c[2]).split("\\s+");
                    Sensor gyroscope = sensors().getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{
                            Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2])})
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
                    break;
                }
                case "wait":
                    // Each round sleeps 10 ms of real time, so other threads get real time too,
                    // and then advances the paused main looper by 10 ms; e.g. "wait 100" takes
                    // about ten rounds.
                    long end = SystemClock.uptimeMillis() + Long.parseLong(c[1]);
                    do {
                        Thread.sleep(10);
                        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                    } while (SystemClock.uptimeMillis() < end);
                    break;
                // The names go through one whitespace split, so "grant CAMERA RECORD_AUDIO"
                // handles both permissions.
                case "grant": case "deny": permission(top, (c.length > 2 ? c[1] + " " + c[2] : c[1]).split("\\s+"), c[0].equals("grant")); break;
                case "result": {
                    // Takes, and so consumes, the oldest activity-for-result that the top activity
                    // started and that has not been answered yet.
                    ShadowActivity.IntentForResult r = shadowOf(top).getNextStartedActivityForResult();
                    if (r == null) throw new IllegalStateException("no activity result is awaited");
                    Intent data = c.length > 2 ? new Intent().setData(Uri.parse(c[2])) : new Intent();
                    // When the awaited activity is the system's capture consent, an ok or a cancel
                    // alike carry the fake projection binder as the result extra.
                    if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity")) {
                        // The system's capture consent hands over a projection (the screen capture is a device part).
                        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection());
                    }
                    shadowOf(top).receiveResult(r.intent,
                            c[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    break;
                }
                case "intent": {
                    // Only the action is required; an optional URI and an optional MIME type
                    // follow in c[2].
                    Intent i = new Intent(c[1]);
                    if (c.length > 2) {
                        String[] d = c[2].split("\\s+");
                        if (d.length > 1) i.setDataAndType(Uri.parse(d[0]), d[1]);
                        else i.setData(Uri.parse(d[0]));
                        // Intent.setType clears the data, so for ACTION_SEND the URI ends up only
                        // as EXTRA_STREAM next to the type.
                        if (Intent.ACTION_SEND.equals(c[1])) i.putExtra(Intent.EXTRA_STREAM, i.getData()).setType(i.getType());
                    }
                    // Limiting the intent to the app's own package makes resolution pick only the
                    // app's own activities.
                    i.setPackage(app.getPackageName());
                    if (!start(i)) System.out.println("no activity takes " + i);
                    break;
                }
                case "png": {
                    // Draws the top activity's decor view only, without any dialogs or popups over
                    // it; the bitmap is at least 1x1 because createBitmap rejects zero sizes.
                    View root = top.getWindow().getDecorView();
                    Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                            Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(b));
                    try (FileOutputStream out = new FileOutputStream(c[1])) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("saved " + c[1]);
                    break;
                }
                default: throw new IllegalArgumentException("unknown command " + c[0]);
            }
        }

        /** Runs the main looper, follows started activities and services, and prints the screen. */
        private void step() {
            // Settles the main looper first, so activities and services started by the last
            // command are already recorded when the loops below drain them.
            ShadowLooper.idleMainLooper();
            // Each activity start is followed by another idle, because onCreate or onResume of the
            // new activity may start yet more activities, and the loop runs until none are left.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (!start(next)) System.out.println("(started outside the app: " + next + ")");
                ShadowLooper.idleMainLooper();
            }
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                startService(s);
            }
            // Unwinds every finished activity from the top down, handing the one below the result
            // that the finished one set, when that activity had started it for a result.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                // When the stack empties, nothing is left to resume or report to, and the check
                // below ends the step.
                if (stack.isEmpty()) break;
                ShadowActivity caller = shadowOf(top());
                ShadowActivity.IntentForResult r = caller.peekNextStartedActivityForResult();
                // Matches by class name only: the oldest pending request of the caller is answered
                // if it targeted the finished activity's class, and it is consumed before the
                // answer goes in.
                if (r != null && r.intent.getComponent() != null
                        && r.intent.getComponent().getClassName().equals(done.getClass().getName())) {
                    caller.getNextStartedActivityForResult();
                    caller.receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                // The newly exposed activity goes through onRestart and onResume and regains
                // window focus, as on a real back navigation.
                stack.peek().restart().resume().windowFocusChanged(true);
            }
            if (stack.isEmpty()) {
                System.out.println("(no activity left)");
                return;
            }
            // Surfaces are made available before printing, so listeners that post work get it run
            // at the next step.
            showSurfaces(top().getWindow().getDecorView());
            System.out.println("== " + top().getClass().getSimpleName());
            print(top().getWindow().getDecorView(), "  ");
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    System.out.println("  [dialog]");
                    print(d.getWindow().getDecorView(), "    ");
                }
            }
            android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing() && popup.getContentView() != null) {
                System.out.println("  [popup]");
                print(popup.getContentView(), "    ");
            }
            // Only the latest toast is shown, and the reset after printing makes sure each toast
            // appears once only.
            if (ShadowToast.getLatestToast() != null) {
                String text = ShadowToast.getTextOfLatestToast();
                System.out.println("  [toast] " + (text != null ? text : ""));
                if (text == null && ShadowToast.getLatestToast().getView() != null) {
                    print(ShadowToast.getLatestToast().getView(), "    ");
                }
                ShadowToast.reset();
            }
        }

        /**
         * Brings the app's activity for the intent to the front, reusing an instance already on
         * the stack where the launch mode or flags allow it; returns false when the intent
         * resolves outside the package or the class cannot be loaded.
         */
        private boolean start(Intent intent) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) return false;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
                // Any launch mode other than standard, or a CLEAR_TOP or REORDER_TO_FRONT flag,
                // reuses an instance of the same class, e.g. a singleTop activity already on top
                // receives onNewIntent and gets no second copy.
                boolean reuse = ri.activityInfo.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE
                        || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0;
                // The stack iterates from the top, so the topmost instance of the class wins, and
                // every activity above it is destroyed before the intent arrives.
                for (ActivityController<? extends Activity> c : stack) {
                    if (reuse && c.get().getClass() == cls) {
                        // An activity that is already running (singleTask, singleTop, clear-top) gets the intent.
                        while (stack.peek() != c) stack.pop().pause().stop().destroy();
                        c.newIntent(intent);
                        // An activity that calls finish in onNewIntent is not resumed; the next
                        // step pops it.
                        if (!c.get().isFinishing()) c.restart().resume().windowFocusChanged(true);
                        return true;
                    }
                }
                // The activity being covered is paused and stopped but stays on the stack, to be
                // restarted when the new one finishes.
                if (!stack.isEmpty()) stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent s) {
            try {
                ResolveInfo ri = app.getPackageManager().resolveService(s, 0);
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>)
                        Class.forName(ri != null ? ri.serviceInfo.name : s.getComponent().getClassName());
                lastService = Robolectric.buildService(cls, s).create().startCommand(0, 1).get();
                System.out.println("(service started: " + cls.getSimpleName() + ")");
            } catch (Exception e) {
                System.out.println("(service not started: " + s + ": " + e + ")");
            }
        }

        private void permission(Activity top, String[] names, boolean granted) {
            String perm = null;
            for (String name : names) {
                // Bare names get the android.permission prefix, e.g. CAMERA becomes
                // android.permission.CAMERA, while names with a dot are used as given.
                perm = name.contains(".") ? name : "android.permission." + name;
                if (granted) shadowOf(app).grantPermissions(perm);
                else shadowOf(app).denyPermissions(perm);
            }
            // The answer goes to the topmost activity whose last request asked for this permission.
            ShadowActivity.PermissionsRequest req = null;
            // Only the last name given, held in perm, is matched against each activity's most
            // recent request, searched from the top of the stack down.
            for (ActivityController<? extends Activity> c : stack) {
                req = shadowOf(c.get()).getLastRequestedPermission();
                if (req != null && java.util.Arrays.asList(req.requestedPermissions).contains(perm)) {
                    top = c.get();
                    break;
                }
                req = null;
            }
            if (req != null) {
                // The results cover every permission of the request, checked against the current
                // grants, so earlier grants also count and names the command did not give report
                // their present state.
                int[] results = new int[req.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = top.checkSelfPermission(req.requestedPermissions[i]);
                }
                // Through the framework's dispatch, which also ends the pending request.
                shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode,
                        Activity.RESULT_OK, new Intent()
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            }
        }

        private Activity top() {
            if (stack.isEmpty()) throw new IllegalStateException("no activity");
            return stack.peek().get();
        }

        /**
         * Search order for find and showQrCode: the latest popup first, then the shown dialogs in
         * reverse of the order getShownDialogs gives them, then the top activity's window last.
         */
        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
            }
            android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(0, popup.getContentView());
            roots.add(top().getWindow().getDecorView());
            return roots;
        }

        /**
         * The first root with a match wins, so a view in a popup or dialog hides a same-named one
         * in the activity below it.
         */
        private View find(String key) {
            for (View root : roots()) {
                View v = find(root, key);
                if (v != null) return v;
            }
            throw new IllegalArgumentException("no shown view " + key);
        }

        /**
         * Depth-first, in child order, matching a resource entry name or a TextView's exact text;
         * views that are not VISIBLE are skipped together with their whole subtree.
         */
        private View find(View v, String key) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (key.equals(idName(v)) || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), key);
                    if (f != null) return f;
                }
            }
            return null;
        }

        /** Clicks the nearest clickable view, or the item of a list or grid that holds the view. */
        private static void click(View v) {
            // Walks up from the view: the first clickable ancestor is clicked; if an ancestor sits
            // directly in an AdapterView, that adapter item is clicked instead, and if neither
            // turns up, the view itself gets performClick.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.isClickable()) {
                    c.performClick();
                    return;
                }
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int position = list.getPositionForView(c);
                    list.performItemClick(c, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            v.performClick();
        }

        /** Delivers an NDEF_DISCOVERED intent for a tag written as NfcApi writes it, to the top activity. */
        private void readNfcTag(String[] a) throws Exception {
            // The tag's URL is built by NfcApi from the four values, so the app reads back the
            // same format that it writes.
            String url = com.welrinor.nfclib.NfcApi.getScreenNfc().config("https://cast.example/nfc", app.getPackageName(), null)
                    .getEncryptUrl(new com.welrinor.nfclib.bean.NfcBean(a[0], a[1], a[2], Integer.parseInt(a[3])));
            android.nfc.NdefMessage message = new android.nfc.NdefMessage(android.nfc.NdefRecord.createUri(url));
            android.os.Bundle extras = new android.os.Bundle();
            extras.putInt("ndefmaxlength", 512);
            extras.putInt("ndefcardstate", 1);
            extras.putParcelable("ndefmsg", message);
            // The tag service proxy answers every call with false, 0 or null according to the
            // return type, so tag operations run without a real NFC chip.
            Object service = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{Class.forName("android.nfc.INfcTag")}, (p, m, args) ->
                            m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? (Object) 0 : null);
            android.nfc.Tag tag = null;
            // The Tag is built through its six-argument public constructor found by reflection; if
            // there is none, tag stays null and the intent carries only the NDEF message.
            for (java.lang.reflect.Constructor<?> k : android.nfc.Tag.class.getConstructors()) {
                if (k.getParameterCount() == 6) {
                    tag = (android.nfc.Tag) k.newInstance(new byte[]{4, 2}, new int[]{6}, new android.os.Bundle[]{extras}, 1, 0L, service);
                }
            }
            // Goes to the top activity as onNewIntent and not through a new start, as a foreground
            // activity would receive the discovered tag.
            stack.peek().newIntent(new Intent(android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED)
                    .putExtra(android.nfc.NfcAdapter.EXTRA_TAG, tag)
                    .putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.nfc.NdefMessage[]{message}));
        }

        /** Hands the opened camera's preview callback one NV21 frame showing a QR code of the text. */
        private void showQrCode(String text) throws Exception {
            android.hardware.Camera camera = null;
            cn.bingoogolapple.qrcode.core.ScanBoxView box = null;
            // Breadth-first over every shown root: a QRCodeView yields its mCamera field, and the
            // search does not go below a ScanBoxView.
            for (Deque<View> views = new ArrayDeque<>(roots()); !views.isEmpty(); ) {
                View v = views.pop();
                if (v instanceof cn.bingoogolapple.qrcode.core.QRCodeView) {
                    camera = org.robolectric.util.ReflectionHelpers.getField(v, "mCamera");
                }
                if (v instanceof cn.bingoogolapple.qrcode.core.ScanBoxView) {
                    box = (cn.bingoogolapple.qrcode.core.ScanBoxView) v;
                } else if (v instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
                }
            }
            if (camera == null) throw new IllegalStateException("no camera is scanning");
            android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
            // Without a scan box, or when it gives no rectangle, the code is centred in the whole
            // preview.
            android.graphics.Rect area = box == null ? null : box.getScanBoxAreaRect(size.height);
            if (area == null) area = new android.graphics.Rect(0, 0, size.width, size.height);
            // The code's side is 80% of the shorter side of the area, e.g. 400x300 gives 240
            // pixels.
            int side = Math.min(area.width(), area.height()) * 8 / 10;
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
            // An NV21 frame is a full-size luma plane and then half as many bytes of chroma, e.g.
            // 640x480 needs 460800 bytes; the luma is set to white and the chroma to the neutral
            // 128, and dark modules are drawn as luma 0.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, (byte) 128);
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
            int left = area.centerX() - side / 2, top = area.centerY() - side / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
                }
            }
            // The preview callback gets the frame, and the second of real sleep that follows lets
            // decoding that runs on other threads finish before step.
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(1000);
        }

        /**
         * The encoder is a device part: what it would put out for the camera's or the screen's frames (SPS and PPS as
         * codec config, then an IDR frame and P frames) goes to each recorder that listens to one.
         */
        private static void encoderOutput(Activity top, int frames) throws Exception {
            // Every object of the screen that listens to an encoder receives the same stream, and
            // a screen without one makes the command fail.
            List<com.renvivex.libscreencamera.base.VideoEncoder.EncoderListener> recorders =
                    found(top, com.renvivex.libscreencamera.base.VideoEncoder.EncoderListener.class);
            if (recorders.isEmpty()) throw new IllegalStateException("no recorder on this screen");
            byte[] header = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
            for (com.renvivex.libscreencamera.base.VideoEncoder.EncoderListener recorder : recorders) {
                // The header is passed as codec config with flag 0, then frames follow: frame 0
                // has 4000 bytes and the rest 600, each with a start code and one marker byte,
                // then filler.
                recorder.onEncoderFrameBytes(header, header.length, 0);
                for (int i = 0; i < frames; i++) {
                    byte[] frame = new byte[i == 0 ? 4000 : 600];
                    frame[3] = 1;
                    frame[4] = (byte) (i == 0 ? 0x65 : 0x41);
                    for (int j = 5; j < frame.length; j++) frame[j] = (byte) (j * 7 + i);
                    // Times step by 33_333 per frame, e.g. frame 3 is stamped 99_999.
                    recorder.onEncodedFrame(frame, frame.length, i * 33_333L);
                }
            }
        }

        /** The screen's objects of a type, found through its own objects (fields of the app's classes). */
        private static <T> List<T> found(Activity top, Class<T> type) throws Exception {
            // Breadth-first through the non-static object fields, starting from the activity; an
            // identity set stops cycles, and the walk ends after 5000 distinct objects.
            List<T> found = new ArrayList<>();
            Deque<Object> queue = new ArrayDeque<>(java.util.List.of(top));
            java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
            while (!queue.isEmpty() && seen.size() < 5000) {
                Object o = queue.poll();
                if (!seen.add(o)) continue;
                if (type.isInstance(o)) {
                    found.add(type.cast(o));
                }
                for (Class<?> k = o.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
                    for (java.lang.reflect.Field f : k.getDeclaredFields()) {
                        if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() || !f.trySetAccessible()) {
                            continue;
                        }
                        Object v = f.get(o);
                        String name = v == null ? "" : v.getClass().getName();
                        // Objects whose class name starts with android, java, kotlin, io., org. or
                        // com.google are never queued, so the walk stays inside the app's own
                        // object graph and never descends into framework or library internals.
                        if (v != null && !name.startsWith("android") && !name.startsWith("java") && !name.startsWith("kotlin")
                                && !name.startsWith("io.") && !name.startsWith("org.") && !name.startsWith("com.google")) {
                            queue.add(v);
                        }
                    }
                }
            }
            return found;
        }

        /** The camera, a device part, says when the app asks it to focus, and is done focusing. */
        private static void reportFocus(Activity top) throws Exception {
            // Cancelling a requested autofocus stands for the device ending the focus run; cameras
            // that were never asked to focus are left untouched.
            for (recorder.CameraRecorder cameraRecorder : found(top, recorder.CameraRecorder.class)) {
                android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(cameraRecorder, "camera");
                if (camera != null && shadowOf(camera).hasRequestedAutoFocus()) {
                    System.out.println("(the camera focuses)");
                    camera.cancelAutoFocus();
                }
            }
        }

        /** The screen capture a consent grants: every question answered yes, every call accepted. */
        private static android.os.IBinder projection() throws Exception {
            Class<?> type = Class.forName("android.media.projection.IMediaProjection");
            Object[] impl = new Object[1];
            // The array lets the binder return the proxy, and the proxy return the binder,
            // although each is built around the other.
            android.os.Binder binder = new android.os.Binder() {
                @Override
                public android.os.IInterface queryLocalInterface(String descriptor) {
                    return (android.os.IInterface) impl[0];
                }
            };
            // asBinder returns the binder, boolean methods return true, int methods 0, and
            // everything else null.
            impl[0] = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) ->
                    m.getName().equals("asBinder") ? binder : m.getReturnType() == boolean.class ? (Object) true
                            : m.getReturnType() == int.class ? (Object) 0 : null);
            return binder;
        }

        /** The display makes a laid-out TextureView's surface available, once. */
        private void showSurfaces(View v) {
            // A TextureView counts only once it has a width, and the set add keeps later steps
            // from announcing the same view again; a view with no listener yet is still recorded
            // and never announced later.
            if (v instanceof android.view.TextureView && v.getWidth() > 0 && surfaces.add(v)
                    && ((android.view.TextureView) v).getSurfaceTextureListener() != null) {
                ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(
                        new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
            }
            // Recurses into all children, so TextureViews at any depth of the window are found.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                showSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }

        private SensorManager sensors() {
            return (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        }

        /**
         * Touches the centre of the view, down and then up 50 ms later, as two raw touch events
         * through dispatchTouchEvent instead of a click.
         */
        private static void press(View v) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }

        /**
         * Moves across 80% of the view in ten steps 10 ms apart, e.g. left on a 1000-pixel width
         * goes from x 900 to x 100 in steps of 80; any direction word other than left, right or up
         * swipes down.
         */
        private static void swipe(View v, String dir) {
            int w = v.getWidth(), h = v.getHeight();
            float x0 = w / 2f, y0 = h / 2f, x1 = x0, y1 = y0;
            switch (dir) {
                case "left": x0 = w * 0.9f; x1 = w * 0.1f; break;
                case "right": x0 = w * 0.1f; x1 = w * 0.9f; break;
                case "up": y0 = h * 0.9f; y1 = h * 0.1f; break;
                default: y0 = h * 0.1f; y1 = h * 0.9f;
            }
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        }

        private static String idName(View v) {
            try {
                // An id whose top byte is zero is not a resource id, as with generated ids, and
                // gets no name; a lookup failure is treated the same way.
                return v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * Prints only views with an id, with text, or that are checkable, but still walks the
         * children of those it skips; indentation grows only below views with an id, and hidden
         * subtrees are skipped.
         */
        private static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String id = idName(v);
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (id != null || (text != null && text.length() > 0) || v instanceof Checkable) {
                System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                        + (text != null && text.length() > 0 ? " \"" + text + "\"" : "")
                        + (v.isEnabled() ? "" : " [disabled]")
                        + (v instanceof Checkable && ((Checkable) v).isChecked() ? " [checked]" : ""));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i), indent + (id != null ? "  " : ""));
                }
            }
        }
    }
}
