package com.renvivex.swstclient.module.document.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.log.loglib.Logger;

import java.io.File;

@Route(path = "/document/opener")
public class DocumentOpener implements IDocumentOpener {

    @Override
    public void init(Context context) {
    }

    @Override
    public void openDocument(Activity activity, String path, String mimeType) {
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType != null ? mimeType : "*/*");
        // Grants the chosen viewer read access to the file URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.warn("DocumentOpener", "no app opens " + path);
        }
    }
}
