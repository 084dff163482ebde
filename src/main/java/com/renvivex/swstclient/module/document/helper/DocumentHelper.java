/*
 * Maps document MIME types to suffixes and opens the system document picker limited to those
 * types. It also queries MediaStore for files of those types. The last result is kept, so a later
 * call can report an unchanged list as null. After reset, the next call always returns a list. The
 * methods touching the kept list are synchronized because DocumentLogic calls loadDocuments on the
 * io scheduler.
 */
package com.renvivex.swstclient.module.document.helper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.renvivex.swstclient.module.document.model.DocumentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.AppHolder;

/**
 * The document types the app shows, the system picker for them, and the MediaStore query that lists
 * them (the last result is kept until reset).
 */
public class DocumentHelper {
    private static final DocumentHelper INSTANCE = new DocumentHelper();
    /**
     * A LinkedHashMap keeps insertion order, so the picker's type array and the query's arguments
     * follow the order of the puts below.
     */
    private static final Map<String, String> SUFFIXES = new LinkedHashMap<>();

    static {
        SUFFIXES.put("application/pdf", "pdf");
        SUFFIXES.put("application/msword", "doc");
        SUFFIXES.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        SUFFIXES.put("application/vnd.ms-excel", "xls");
        SUFFIXES.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        SUFFIXES.put("application/vnd.ms-powerpoint", "ppt");
        SUFFIXES.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        SUFFIXES.put("text/plain", "txt");
    }

    private List<DocumentItem> documents;

    public static DocumentHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Looks up the fixed table first, then the platform MimeTypeMap, and finally falls back to the
     * text after the slash. For example, a type unknown to both, such as image/x-foo, gives x-foo.
     * A type with no slash comes back whole, because indexOf gives -1 and substring(0) keeps
     * everything.
     */
    public String getSuffix(String mimeType) {
        String suffix = SUFFIXES.get(mimeType);
        if (suffix == null) {
            suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        return suffix != null ? suffix : mimeType.substring(mimeType.indexOf('/') + 1);
    }

    public void openDocumentPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, SUFFIXES.keySet().toArray(new String[0]));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Lists the documents of the shown types, newest first. With changedOnly, returns null when the
     * list is the same as the last one.
     */
    public synchronized List<DocumentItem> loadDocuments(boolean changedOnly) {
        List<DocumentItem> list = new ArrayList<>();
        String[] types = SUFFIXES.keySet().toArray(new String[0]);
        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        // Adds one placeholder per type. With the eight types above, the selection becomes
        // mime_type IN (?,?,?,?,?,?,?,?) once the query call appends the closing bracket.
        for (int i = 0; i < types.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        String[] columns = {MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        try (Cursor cursor = AppHolder.getInstance().getContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), columns, selection.append(')').toString(), types,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            // query may return null, in which case the list stays empty. Try-with-resources closes
            // a non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                // The column indexes follow the columns array: name 0, path 1, size 2,
                // modification time 3.
                list.add(new DocumentItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
            }
        }
        // Without changedOnly, or when nothing has been kept yet, a list is always returned.
        if (changedOnly && documents != null && same(documents, list)) {
            return null;
        }
        documents = list;
        // A copy is returned, so callers cannot alter the kept list used in the next comparison.
        return new ArrayList<>(list);
    }

    private static boolean same(List<DocumentItem> a, List<DocumentItem> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            DocumentItem x = a.get(i);
            DocumentItem y = b.get(i);
            // Items are compared by path, size and modification time only. The display name is not
            // compared.
            if (!Arrays.asList(x.getPath(), x.getSize(), x.getDateModified())
                    .equals(Arrays.asList(y.getPath(), y.getSize(), y.getDateModified()))) {
                return false;
            }
        }
        return true;
    }

    public synchronized void reset() {
        documents = null;
    }
}
