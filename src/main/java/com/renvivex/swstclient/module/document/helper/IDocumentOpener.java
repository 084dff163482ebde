/*
 * Service contract for opening local documents. DocumentOpener, registered under an ARouter path,
 * implements it.
 */
package com.renvivex.swstclient.module.document.helper;

import android.app.Activity;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

public interface IDocumentOpener extends IServiceInterface {
    /**
     * Opens a local document with an app that views its type; mimeType null derives it from the name.
     */
    void openDocument(Activity activity, String path, String mimeType);
}
