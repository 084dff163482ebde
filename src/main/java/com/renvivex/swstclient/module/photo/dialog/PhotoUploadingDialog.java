/*
 * Upload progress dialog that rebuilds its content from the same layout and message id as its
 * parent, naming the resource class by its full path.
 */
package com.renvivex.swstclient.module.photo.dialog;

import android.content.Context;

public class PhotoUploadingDialog extends PhotoUploadingBaseDialog {

    public PhotoUploadingDialog(Context context, boolean isPoint) {
        super(context, isPoint);
    }

    @Override
    protected void initViews() {
        setContentView(com.renvivex.swstclient.module.photo.R.layout.fragment_photo_uploading);
        messageView = findViewById(com.renvivex.swstclient.module.photo.R.id.message);
    }
}
