/*
 * Loads the phone's videos through an anonymous MediaQuery and reports them on the EventBus as
 * VideoEvents. registerObserver builds the query, filling in three hooks: columns() picks what to
 * read, create() turns one cursor row into a VideoInfo, and onLoaded() posts the list. The same
 * method subscribes to REQUEST so that each request runs query.load. removeObserver disposes the
 * subscriptions and releases the query, so it depends on registerObserver having run first.
 */
package com.renvivex.swstclient.module.av.logic;

import android.database.Cursor;
import android.provider.MediaStore;

import com.renvivex.swstclient.module.av.event.VideoEvent;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * Answers VideoEvent.REQUEST with the phone's videos, newest first (LIST_LOADED), and posts
 * VIDEOS_UPDATED when the MediaStore changes. Videos not in MP4 are marked for transcoding.
 */
public class VideoLogic extends BaseComponent {
    /**
     * Created in registerObserver and released in removeObserver; it is null before the first
     * call.
     */
    private MediaQuery<VideoInfo> query;

    /**
     * The query gets the component's mCompositeDisposable, so its work shares the container that
     * super.removeObserver disposes.
     */
    @Override
    public void registerObserver() {
        query = new MediaQuery<VideoInfo>(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mCompositeDisposable) {
            // Appends WIDTH and HEIGHT after the inherited COLUMNS. For example, with 8 base
            // columns, width is at index 8 and height at index 9.
            @Override
            String[] columns() {
                // copyOf keeps the base columns at their indexes and adds two empty slots at the
                // end for the size columns.
                String[] columns = Arrays.copyOf(COLUMNS, COLUMNS.length + 2);
                columns[COLUMNS.length] = MediaStore.Video.VideoColumns.WIDTH;
                columns[COLUMNS.length + 1] = MediaStore.Video.VideoColumns.HEIGHT;
                return columns;
            }

            // Reads cursor columns by fixed index, so these indexes must follow the order that
            // columns() returns.
            @Override
            VideoInfo create(Cursor cursor) {
                VideoInfo info = new VideoInfo();
                info.setDateAdded(cursor.getLong(6));
                // An exact match on the string at column 5 gives 0. Any other value, including
                // null, gives 1.
                info.setTranscodeType("video/mp4".equals(cursor.getString(5)) ? 0 : 1);
                // These are the same two indexes columns() filled, COLUMNS.length and
                // COLUMNS.length + 1.
                info.setWidth(cursor.getInt(COLUMNS.length));
                info.setHeight(cursor.getInt(COLUMNS.length + 1));
                return info;
            }

            // The update flag chooses the event name. The same list object travels as the event's
            // obj.
            @Override
            void onLoaded(List<VideoInfo> list, boolean update) {
                // true means a MediaStore change (VIDEOS_UPDATED), and false means an answer to a
                // request (LIST_LOADED).
                VideoEvent<Object> event = new VideoEvent<>(update ? VideoEvent.VIDEOS_UPDATED : VideoEvent.LIST_LOADED);
                event.setObj(list);
                EventBus.getInstance().post(event);
            }
        };
        // Every REQUEST starts a fresh load, and its callback always passes false, so an explicit
        // request is always answered with LIST_LOADED.
        mCompositeDisposable.add(createDefaultObservable(VideoEvent.class, VideoEvent.REQUEST)
                .subscribe(event -> query.load(list -> query.onLoaded(list, false))));
    }

    /**
     * Disposes the subscriptions first, so no REQUEST can start a load while the query is being
     * released.
     */
    @Override
    public void removeObserver() {
        super.removeObserver();
        query.release();
    }
}
