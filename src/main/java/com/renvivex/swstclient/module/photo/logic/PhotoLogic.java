/*
 * Static state ties every instance together: a user count decides when the shared subscriptions
 * exist, and the album list, selected index and failure counter outlive instances. Album loading
 * runs on the io scheduler and posts the album list, then the selected album's photos. Selecting
 * an album re-posts from the cached list without reloading. Viewer actions become type-2 commands,
 * and incoming type-2 messages are sorted by command id into viewer actions.
 */
package com.renvivex.swstclient.module.photo.logic;

import android.database.Cursor;
import android.provider.MediaStore;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.CloseBaseResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.PhotoPlay;
import com.renvivex.obvara.protocol.PhotoUploadResult;
import com.renvivex.obvara.protocol.PhotoView;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.PhotoAction;
import com.renvivex.swstclient.module.network.util.MessageUtil;
import com.renvivex.swstclient.module.photo.model.Album;
import com.renvivex.swstclient.module.photo.model.AlbumList;
import com.renvivex.swstclient.module.photo.model.Photo;
import com.renvivex.swstclient.module.photo.model.PlayParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.AppHolder;
import event.EventMessage;
import event.PhotoEvent;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the albums from the MediaStore for the photo list, and talks to the receiver for the photo
 * viewer: its actions become commands of type 2 on the control connection, and the receiver's type-2
 * messages (posted by ControlConnection as "PhotoLogic.action_receive") become the actions the
 * viewer observes. The list and the viewer each hold one; the subscriptions are shared so each action
 * is handled once.
 */
public class PhotoLogic extends BaseComponent {
    private static final String TAG = "PhotoLogic";
    private static final byte TYPE = 2;
    /**
     * Holds the subscriptions made by the first registrant; cleared when the last instance removes
     * its observer.
     */
    private static final CompositeDisposable shared = new CompositeDisposable();
    /**
     * Number of registered instances, guarded by the lock on shared.
     */
    private static int users;
    private static AlbumList albums;
    private static int selectedAlbum;
    /**
     * Counts failed play and upload responses. The value before incrementing goes out as arg1, so
     * the first failure carries 0. Reset when exit is sent and when the receiver exits (106).
     */
    private static int failures;

    @Override
    public void registerObserver() {
        synchronized (shared) {
            // Only the first registrant subscribes: for the list then the viewer, users 0 to 1
            // subscribes and 1 to 2 returns. The handlers stay bound to that first instance, so
            // album loads are tracked in its mCompositeDisposable.
            if (users++ > 0) {
                return;
            }
            shared.add(createDefaultObservable(EventMessage.class, EventMessage.ACTION_LOAD_ALBUMS,
                    EventMessage.ACTION_SELECT_ALBUM).subscribe(this::onEventMessage));
            shared.add(createDefaultObservable(PhotoAction.class, "PhotoLogic.action_play", "PhotoLogic.action_exit",
                    "PhotoLogic.action_request_lcx_ip", "PhotoLogic.action_receive").subscribe(this::onAction));
        }
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        synchronized (shared) {
            // Clears only at zero: after the viewer then the list remove, 2 to 1 keeps the
            // subscriptions and 1 to 0 disposes them.
            if (--users == 0) {
                shared.clear();
            }
        }
    }

    private void onEventMessage(EventMessage event) {
        // Selecting only changes the index and re-posts from the cached albums. If none are loaded
        // yet, nothing is posted until a load finishes.
        if (EventMessage.ACTION_SELECT_ALBUM.equals(event.getAction())) {
            selectedAlbum = event.getArg1();
            postPhotos();
            return;
        }
        // There is no observeOn, so the success callback and its EventBus posts run on an io
        // thread.
        mCompositeDisposable.add(Observable.fromCallable(PhotoLogic::loadAlbums)
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    albums = list;
                    // Posted before the photo list, so listeners get the album list first.
                    EventMessage loaded = new EventMessage(EventMessage.ACTION_ALBUM_LOADED, 1);
                    loaded.setObj(list);
                    EventBus.getInstance().post(loaded);
                    postPhotos();
                }, e -> Logger.error(TAG, "load albums: " + e)));
    }

    private static void postPhotos() {
        if (albums != null) {
            // An out-of-range index gives an empty list instead of an exception: with 3 albums and
            // selectedAlbum 5 the posted list is empty. The photos are copied so listeners never
            // hold the album's own list.
            ArrayList<Photo> photos = albums.isEmpty() || selectedAlbum >= albums.albums.size()
                    ? new ArrayList<>() : new ArrayList<>(albums.getAlbum(selectedAlbum).photos);
            EventBus.getInstance().post(new PhotoEvent(PhotoEvent.ACTION_PHOTO_LIST, photos));
        }
    }

    private static AlbumList loadAlbums() {
        Map<String, Album> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        try (Cursor cursor = AppHolder.getInstance().getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor ends the loop at once and yields an empty AlbumList;
            // try-with-resources skips close for a null resource.
            while (cursor != null && cursor.moveToNext()) {
                // Indexes follow the columns array: 0 id, 1 title, 2 date added, 3 data, 4 bucket
                // name, 5 size.
                String bucket = cursor.getString(4);
                Photo photo = new Photo(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3), bucket, cursor.getLong(5));
                // Rows arrive newest first and the LinkedHashMap keeps insertion order. Albums are
                // therefore ordered by their newest photo, and each album's photos stay newest
                // first.
                Album album = buckets.get(bucket);
                if (album == null) {
                    album = new Album(bucket);
                    buckets.put(bucket, album);
                }
                album.photos.add(photo);
            }
        }
        AlbumList list = new AlbumList();
        list.albums.addAll(buckets.values());
        Logger.info(TAG, "albums: " + list.albums.size());
        return list;
    }

    private void onAction(PhotoAction action) {
        // Only these four names are subscribed, so no other action reaches here.
        switch (action.getAction()) {
            case "PhotoLogic.action_play":
                // Relies on the play action carrying PlayParams; any other params type throws
                // ClassCastException.
                PlayParams params = (PlayParams) action.getParams();
                PhotoPlay play = new PhotoPlay();
                play.setPort(params.getPort());
                play.setUrl(params.getUri());
                play.setRotation(params.getRotation());
                play.setMaxScale(params.getMaxScale());
                // Command ids sent: play 1, exit 2, lcx ip request 15.
                send(1, play);
                break;
            case "PhotoLogic.action_exit":
                failures = 0;
                send(2, new Message());
                break;
            case "PhotoLogic.action_request_lcx_ip":
                send(15, new Message());
                break;
            case "PhotoLogic.action_receive":
                onReceive(action.getMessage());
                break;
        }
    }

    private static void send(int id, Message message) {
        Logger.info(TAG, "send 2/" + id);
        // The id is cast to byte, so only its low 8 bits are sent.
        MessageUtil.sendMessage(TYPE, (byte) id, message);
    }

    /**
     * Result types of the play response: -101 no window left, -102 refused, other negatives failed.
     */
    private void onReceive(Message message) {
        PhotoAction<Object> action;
        // Masking keeps the id in 0..255, so an id held as a negative byte still matches its case.
        switch (message.getCommandId() & 0xFF) {
            case 101:
                int result = ((BaseResponse) message).getResultType();
                action = new PhotoAction<>(result >= 0 ? "PhotoLogic.action_response_success"
                        : result == -101 ? "PhotoLogic.action_response_out_of_range"
                        : result == -102 ? "PhotoLogic.action_server_deny" : "PhotoLogic.action_response_failure");
                // Only general failures touch the counter. Result -3 posts failure with arg1 set
                // to the count before incrementing; -101 and -102 post their own actions and leave
                // the counter unchanged.
                if (result < 0 && result != -101 && result != -102) {
                    action.setArg1(failures++);
                    action.setArg2(((BaseResponse) message).getFailReason());
                }
                break;
            case 102:
                PhotoUploadResult upload = (PhotoUploadResult) message;
                boolean ok = upload.getResultType() >= 0;
                action = new PhotoAction<>(ok ? "PhotoLogic.action_get_upload_success" : "PhotoLogic.action_get_upload_fail");
                action.setArg2(upload.getUrl());
                // Success always carries 0. A failure carries the running count, which play and
                // upload failures share.
                action.setArg1(ok ? 0 : failures++);
                action.setObj(upload.getFailReason());
                break;
            case 103:
                PhotoView zoom = (PhotoView) message;
                action = new PhotoAction<>("PhotoLogic.action_get_server_scale");
                // The receiver's zoom centre and scale reach the viewer inside a PlayParams.
                action.setParams(new PlayParams(zoom.getCenterX(), zoom.getCenterY(), zoom.getScale()));
                break;
            case 104:
                action = new PhotoAction<>("PhotoLogic.action_server_rotate");
                action.setParams(((PhotoView) message).getRotation());
                break;
            case 106:
                // The receiver closed the viewer, so counting restarts for the next session.
                failures = 0;
                action = new PhotoAction<>("PhotoLogic.action_server_exit");
                action.setArg1(((CloseBaseResponse) message).getType());
                break;
            case 115:
                action = new PhotoAction<>("PhotoLogic.action_response_lcx_ip");
                // The whole message is passed on for the listener to read.
                action.setMessage(message);
                break;
            default:
                // Ids without a case post nothing.
                return;
        }
        EventBus.getInstance().post(action);
    }
}
