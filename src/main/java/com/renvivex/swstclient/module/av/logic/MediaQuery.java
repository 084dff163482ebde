package com.renvivex.swstclient.module.av.logic;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivex.swstclient.module.av.model.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import app.AppHolder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads one MediaStore table off the main thread and calls back on it; watches the table for
 * changes while registered.
 */
abstract class MediaQuery<T extends MediaInfo> {
    static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATE_ADDED, "album", "duration"};
    private final Uri table;
    private final CompositeDisposable disposables;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            load(list -> onLoaded(list, true));
        }
    };

    MediaQuery(Uri table, CompositeDisposable disposables) {
        this.table = table;
        this.disposables = disposables;
        resolver().registerContentObserver(table, true, observer);
    }

    void release() {
        resolver().unregisterContentObserver(observer);
    }

    void load(Consumer<List<T>> consumer) {
        disposables.add(Observable.fromCallable(this::query).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(consumer));
    }

    private List<T> query() {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = resolver().query(table, columns(), null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                T info = create(cursor);
                long id = cursor.getLong(0);
                info.setId(id);
                info.setUri(ContentUris.withAppendedId(table, id));
                info.setPath(cursor.getString(1));
                info.setTitle(cursor.getString(2));
                info.setDisplayName(cursor.getString(3));
                info.setSize(cursor.getLong(4));
                info.setAlbum(cursor.getString(7));
                info.setDuration(cursor.getLong(8));
                list.add(info);
            }
        }
        return sort(list);
    }

    private static ContentResolver resolver() {
        return AppHolder.getInstance().getContext().getContentResolver();
    }

    String[] columns() {
        return COLUMNS;
    }

    List<T> sort(List<T> list) {
        return list;
    }

    abstract T create(Cursor cursor);

    abstract void onLoaded(List<T> list, boolean update);
}
