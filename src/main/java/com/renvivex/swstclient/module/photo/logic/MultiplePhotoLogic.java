/*
 * Waits for the grid's cancel request. On it, stops the HTTP server registered under serverTag and
 * sends the receiver command 2/2 with an empty message, the same command PhotoLogic sends when the
 * viewer exits.
 */
package com.renvivex.swstclient.module.photo.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.action.SimpleAction;
import com.renvivex.swstclient.module.network.util.MessageUtil;

import app.AppHolder;

/**
 * Upload of several photos from the grid: a cancel stops the grid's server and tells the receiver
 * to stop showing them.
 */
public class MultiplePhotoLogic extends BaseComponent {
    private static final String TAG = "MultiplePhotoLogic";
    /**
     * Tag of the HTTP server this logic stops on cancel.
     */
    private final String serverTag;

    public MultiplePhotoLogic(String serverTag) {
        this.serverTag = serverTag;
    }

    @Override
    public void registerObserver() {
        // The subscription is kept in the component's own disposable, not in a shared one.
        mCompositeDisposable.add(createDefaultObservable(SimpleAction.class,
                "MultiplePhotoLogic.action_request_cancel_upload").subscribe(action -> cancelUpload()));
    }

    private void cancelUpload() {
        Logger.info(TAG, "cancel upload");
        AppHolder.getHttpServerFactory().stopServer(serverTag);
        MessageUtil.sendMessage((byte) 2, (byte) 2, new Message());
    }
}
