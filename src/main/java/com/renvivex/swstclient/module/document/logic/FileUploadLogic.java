/*
 * Links the document screens and the receiver over command type 8. On the way out, an upload
 * request sends id 1 with path, port, file type and hash; cancel sends 2; the lcx_ip request sends
 * 15; and sharing a listed document sends an offer as 3 on io. Incoming messages arrive as the
 * receive action and are mapped by command id: 101 to success, deny or failure, 102 to accept, 103
 * to an upload request, 115 to the lcx_ip answer, and 107 starts a download. Paths travel without
 * their leading slash and get it back on return.
 */
package com.renvivex.swstclient.module.document.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.DocumentTransfer;
import com.renvivex.obvara.protocol.DocumentUpload;
import com.renvivex.obvara.protocol.DocumentUploadResult;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ShareRequestEvent;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FileDownloader;
import com.renvivex.swstclient.module.document.model.DocumentItem;
import com.renvivex.swstclient.module.document.model.DocumentUploadParams;
import com.renvivex.swstclient.module.network.util.MessageUtil;

import java.io.File;

import app.AppHolder;
import io.reactivex.schedulers.Schedulers;
import obvara.connection.SessionHandler;
import transfer.TransferCallback;

/**
 * Talks to the receiver about documents (commands of type 8): the list screen's actions become
 * commands, and the receiver's messages (posted by ControlConnection as "FileUploadLogic.action_receive")
 * become the actions the list screen observes. A file the receiver offers is downloaded into the
 * document folder.
 */
public class FileUploadLogic extends BaseComponent {
    private static final String TAG = "FileUploadLogic";
    private static final byte TYPE = 8;
    /** Result type of a document the receiver cannot show: the phone opens it itself. */
    private static final int RESULT_UNSUPPORTED = -103;

    @Override
    public void registerObserver() {
        // The receive action is one of these four, so incoming messages reach the default branch
        // of onAction.
        mCompositeDisposable.add(createDefaultObservable(ShareRequestEvent.class, "FileUploadLogic.action_request_upload",
                "FileUploadLogic.action_cancel", "FileUploadLogic.action_request_lcx_ip", "FileUploadLogic.action_receive")
                .subscribe(this::onAction));
        // Offers run on the io scheduler because they read the whole file to hash it.
        mCompositeDisposable.add(createDefaultObservable(ActionEvent.class, ActionEvent.ACTION_START_SHARE)
                .observeOn(Schedulers.io())
                .subscribe(event -> offer((DocumentItem) event.getParams())));
    }

    private void onAction(ShareRequestEvent<?> event) {
        switch (event.getAction()) {
            case "FileUploadLogic.action_request_upload":
                DocumentUploadParams params = (DocumentUploadParams) event.getParams();
                DocumentUpload upload = new DocumentUpload();
                upload.setPath(params.getPath());
                upload.setPort(params.getPort());
                upload.setFileType(params.getFileType());
                upload.setHash(params.getHash());
                send(1, upload);
                break;
            case "FileUploadLogic.action_cancel":
                send(2, new Message());
                break;
            case "FileUploadLogic.action_request_lcx_ip":
                send(15, new Message());
                break;
            // Among the subscribed actions, only the receive action gets here, and its message is
            // the one the receiver sent.
            default:
                onReceive(event.getMessage());
        }
    }

    /**
     * Offers a listed document; the receiver asks for the upload (8/103) unless it has the content.
     */
    private void offer(DocumentItem item) {
        try {
            DocumentUpload offer = new DocumentUpload();
            // Drops the leading slash of the absolute path, so /sdcard/a.pdf is sent as
            // sdcard/a.pdf.
            offer.setPath(item.getPath().substring(1));
            offer.setName(item.getName());
            // The size is read from the file at offer time, not from the listed item, so it
            // matches the content just hashed.
            offer.setSize(new File(item.getPath()).length());
            offer.setHash(FileDownloader.computeHash(new File(item.getPath())));
            send(3, offer);
        } catch (Exception e) {
            Logger.error(TAG, "offer " + item.getPath() + ": " + e);
            EventBus.getInstance().post(new ShareRequestEvent<>("FileUploadLogic.action_failed"));
        }
    }

    private static void send(int id, Message message) {
        Logger.info(TAG, "send " + TYPE + "/" + id);
        MessageUtil.sendMessage(TYPE, (byte) id, message);
    }

    private void onReceive(Message message) {
        ShareRequestEvent<Object> action;
        // The mask reads the byte as unsigned, so byte -1 becomes 255 and falls to default. Every
        // id handled here is below 128.
        switch (message.getCommandId() & 0xFF) {
            case 101:
                DocumentUploadResult result = (DocumentUploadResult) message;
                int type = result.getResultType();
                // A non-negative result means success and -102 means deny; any other negative
                // value means failure. For example, -103 fails but also carries the path.
                action = new ShareRequestEvent<>(type >= 0 ? "FileUploadLogic.action_success"
                        : type == -102 ? "FileUploadLogic.action_server_deny" : "FileUploadLogic.action_failed");
                // For the unsupported result, the path gets its leading slash back so the phone
                // can open its local copy itself.
                if (type == RESULT_UNSUPPORTED && result.getPath() != null) {
                    action.setArg2("/" + result.getPath());
                }
                break;
            case 102:
                action = new ShareRequestEvent<>("FileUploadLogic.action_server_accept");
                break;
            case 103:
                DocumentUpload ask = (DocumentUpload) message;
                DocumentUploadParams params = new DocumentUploadParams();
                // Restores the leading slash, turning the receiver's path back into a local
                // absolute path.
                params.setPath("/" + ask.getPath());
                params.setHash(ask.getHash());
                action = new ShareRequestEvent<>("FileUploadLogic.action_upload");
                action.setParams(params);
                break;
            case 107:
                // The download waits on a network connection, so it runs on io. It is tracked with
                // this component's other disposables.
                mCompositeDisposable.add(Schedulers.io().scheduleDirect(() -> download((DocumentTransfer) message)));
                return;
            case 115:
                action = new ShareRequestEvent<>("FileUploadLogic.action_response_lcx_ip");
                action.setParams(message);
                break;
            default:
                // Other ids post no action.
                return;
        }
        EventBus.getInstance().post(action);
    }

    /**
     * Receives the offered file from the receiver's port into the document folder and tells the
     * receiver how many bytes arrived (resultType -1 when the transfer failed).
     */
    private static void download(DocumentTransfer offer) {
        // Only the last name component is kept, so an offered name containing directories still
        // lands directly in the document folder.
        String target = DeviceUtils.getDocumentDir() + "/" + new File(offer.getName()).getName();
        SessionHandler session = AppHolder.getNetworkService().send(AppHolder.getInstance().getConnection().getHost(),
                offer.getPort(), target, offer.getSize());
        TransferCallback callback = new TransferCallback() {
            @Override
            public void onSuccess(Object result) {
                reply(0);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error(TAG, "receive " + target + ": " + e);
                reply(-1);
            }

            private void reply(int resultType) {
                DocumentTransfer received = new DocumentTransfer();
                received.setName(offer.getName());
                // Reports the bytes actually on disk, which after a failure may be fewer than
                // offered.
                received.setSize(new File(target).length());
                received.setResultType(resultType);
                send(7, received);
                // Both outcomes disconnect the session after the reply has been sent.
                session.disconnect();
            }
        };
        session.setListener(callback);
        // A failed connect goes through the same callback, so the receiver still gets a reply with
        // resultType -1.
        if (!session.connect()) {
            callback.onFailure(new java.io.IOException("cannot connect to port " + offer.getPort()));
        }
    }
}
