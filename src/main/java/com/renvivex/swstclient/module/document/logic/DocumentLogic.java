/*
 * All instances share one set of subscriptions. The first registerObserver creates the
 * FileUploadLogic, subscribes to the storage-permission action and registers a MediaStore
 * observer; later calls only raise the count, and the last removeObserver tears everything down. A
 * permission action loads the list and always posts it as LOADED. A MediaStore change reloads the
 * list and posts UPDATED only when it differs. Loading runs on the io scheduler.
 */
package com.renvivex.swstclient.module.document.logic;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.document.helper.DocumentHelper;
import com.renvivex.swstclient.module.document.model.DocumentItem;

import java.util.List;

import app.AppHolder;
import io.reactivex.Maybe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists the device's documents (on the list screen's request, and again whenever the MediaStore
 * changes) and keeps the FileUploadLogic that talks to the receiver. The main screen and the list
 * screen each hold one; the work is shared so each action is handled once.
 */
public class DocumentLogic extends BaseComponent {
    private static final String TAG = "DocumentLogic";
    private static final CompositeDisposable shared = new CompositeDisposable();
    private static int users;
    private static FileUploadLogic upload;
    private static ContentObserver observer;

    @Override
    public void registerObserver() {
        synchronized (shared) {
            // Post-increment means only the call that finds the count at zero does the setup. For
            // example, the second screen sees 1 and returns.
            if (users++ > 0) {
                return;
            }
            upload = new FileUploadLogic();
            shared.add(createDefaultObservable(ActionEvent.class, ActionEvent.ACTION_REQUEST_STORAGE_PERMISSION)
                    .subscribe(event -> load(ActionEvent.ACTION_DOCUMENTS_LOADED)));
            // The observer's callbacks arrive on the main thread, and load then moves the query
            // itself onto io.
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    load(ActionEvent.ACTION_DOCUMENTS_UPDATED);
                }
            };
            // true also watches descendant URIs, so a change to any single file triggers a reload.
            AppHolder.getInstance().getContext().getContentResolver()
                    .registerContentObserver(MediaStore.Files.getContentUri("external"), true, observer);
        }
    }

    @Override
    public void removeObserver() {
        // Each instance's own subscriptions are always removed. The shared setup is removed only
        // with the last user.
        super.removeObserver();
        synchronized (shared) {
            if (--users == 0) {
                // clear keeps the shared CompositeDisposable usable, so a later first user can
                // subscribe to it again.
                shared.clear();
                upload.removeObserver();
                AppHolder.getInstance().getContext().getContentResolver().unregisterContentObserver(observer);
            }
        }
    }

    /**
     * A load always posts LOADED; an update is posted only when the list changed.
     */
    private static void load(String action) {
        // Maybe.fromCallable treats a null return as empty, so when loadDocuments reports an
        // unchanged list, nothing is posted.
        shared.add(Maybe.fromCallable(() -> DocumentHelper.getInstance()
                        .loadDocuments(action.equals(ActionEvent.ACTION_DOCUMENTS_UPDATED)))
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    ActionEvent<List<DocumentItem>> event = new ActionEvent<>(action);
                    event.setParams(list);
                    EventBus.getInstance().post(event);
                    Logger.info(TAG, action + ": " + list.size());
                }, e -> Logger.error(TAG, "load documents: " + e)));
    }
}
