/*
 * Drives a screen-mirroring session. The constructor binds the view and starts the projection
 * logic, onToggle turns the single button into a start, cancel or stop request sent to the
 * Callback, and the other methods pass capture settings to the controller or states to the view.
 * Two flags hold the session state: requested marks a start that has not been answered, and
 * wasMirroring marks a confirmed start that the user has not stopped. setCallback must be called
 * before onToggle, requestStart or autoStart, which use the callback without a null check.
 */
package presenter;

import android.media.projection.MediaProjection;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.screen.MirrorRecorder;
import com.renvivex.swstclient.module.screen.helper.ScreenMirrorController;
import com.renvivex.swstclient.module.screen.logic.ScreenProjectionLogic;
import com.renvivex.swstclient.module.screen.view.ScreenMirroringView;
import com.talretec.libdatastore.LocalDataManager;

/**
 * Between the mirroring view, its fragment (Callback) and the capture pipeline
 * (ScreenMirrorController).
 */
public class MirrorPresenter {
    private static final String TAG = "MirrorPresenter";

    public interface Callback {
        void onStartRequest(boolean isMirroring);

        void onStopRequest();

        void onRequestCancelled();

        void onStopByUser();
    }

    private final ScreenMirroringView view;
    private final ScreenMirrorController controller = new ScreenMirrorController();
    private Callback callback;
    /**
     * Cleared by a success response, a cancel, stop, or resetView while nothing is mirroring.
     */
    private boolean requested;
    /**
     * Set only by onResponseSuccess and cleared by a user stop or when autoStart uses it, so one
     * success allows at most one automatic retry.
     */
    private boolean wasMirroring;

    public MirrorPresenter(ScreenMirroringView view) {
        this.view = view;
        view.setPresenter(this);
        ScreenProjectionLogic.start();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The view's button: start when idle, cancel a pending start, stop a running mirror.
     */
    public void onToggle() {
        // The controller is asked first, so a running mirror is stopped even while requested is
        // still true.
        if (controller.isMirroring()) {
            wasMirroring = false;
            callback.onStopRequest();
        } else if (requested) {
            requested = false;
            callback.onRequestCancelled();
        } else {
            MirrorRecorder.INSTANCE.recordProcessStart();
            requestStart();
        }
    }

    public void requestStart() {
        requested = true;
        view.showState(ScreenMirroringView.STATE_REQUESTING);
        // From onToggle and autoStart this argument is always false, since both reach here only
        // when nothing is mirroring.
        callback.onStartRequest(controller.isMirroring());
    }

    /**
     * After a failure, a session that had been mirroring is asked for again once.
     */
    public void autoStart() {
        Logger.info(TAG, "autoStart wasMirroring: " + wasMirroring);
        // Example: a success sets wasMirroring, then the capture fails; the first autoStart clears
        // the flag and requests again, and a second autoStart does nothing until another success.
        if (wasMirroring && !controller.isMirroring()) {
            wasMirroring = false;
            requestStart();
        }
    }

    public void onClarityChecked(int option) {
        // The option is stored before its scale is applied as the bitrate factor.
        LocalDataManager.INSTANCE.write(AppConstants.ClarityOption.clarityOptionKey, option);
        changeBitrateFactor(AppConstants.ClarityOption.getScale(option));
    }

    public void setMediaProjection(MediaProjection projection) {
        controller.setMediaProjection(projection);
    }

    public void startScreenService(int width, int height, float bitrateFactor, boolean audio, boolean adts) {
        controller.startScreen(width, height, bitrateFactor, audio, adts);
    }

    public void changeOrientation(int width, int height) {
        controller.adjustResolution(width, height);
    }

    public void syncKeyFrame() {
        controller.requestKeyFrame();
    }

    public void requestKeyFrame() {
        controller.requestKeyFrame();
    }

    public void changeBitrateFactor(float factor) {
        controller.setBitrateFactor(factor);
    }

    public void changeBitrate(int bps) {
        controller.setBitrate(bps);
    }

    public void changeEncodeParameters(EncodeParams params) {
        controller.changeEncodeParams(params);
    }

    public void changeResolution(int width, int height, float bitrateFactor) {
        controller.changeScreenResolution(width, height, bitrateFactor);
    }

    public void setDropFrameMs(int dropFrameMs) {
        controller.setDropFrameMs(dropFrameMs);
    }

    public void setWindowNum(int windowNum) {
        view.setWindowNum(windowNum);
    }

    public void setGrabScreen(boolean grabbed) {
        view.setGrabScreen(grabbed);
    }

    public void onResponseSuccess() {
        requested = false;
        wasMirroring = true;
    }

    public void showMirroringView() {
        view.showState(ScreenMirroringView.STATE_MIRRORING);
    }

    public void resetView() {
        // While mirroring, neither the view nor requested is touched.
        if (!controller.isMirroring()) {
            requested = false;
            view.showState(ScreenMirroringView.STATE_IDLE);
        }
    }

    public void restoreState() {
        // STATE_REQUESTING is never chosen here, so a pending request shows as idle.
        view.showState(controller.isMirroring() ? ScreenMirroringView.STATE_MIRRORING : ScreenMirroringView.STATE_IDLE);
    }

    public void stop() {
        // wasMirroring is left as it is, so a later autoStart may still ask for a new start.
        requested = false;
        controller.stop();
    }
}
