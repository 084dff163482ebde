// Stands in for the phone's MediaStore (a system part): the media index over the files under one folder.
package com.renvivex.swstclient.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Indexes the files under {@link #root} (the emulated external storage by default) as the
 * images, video, audio and files tables. A file's id is fixed by its path under the root; content://media/external/TABLE/ID
 * opens it. The only selection it reads is "mime_type IN (?, ...)".
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Public and mutable, so it can be pointed at another folder before querying. Every id, scan
     * and uri is computed relative to it at call time, so changing it changes all ids.
     */
    public static File root = Environment.getExternalStorageDirectory();

    /**
     * The id is the hash of the path relative to root, masked to 31 bits so it is never negative
     * and passes the digit check in files(). For example, a hash of -5 gives 2147483643.
     */
    public static long idOf(File file) {
        return root.toPath().relativize(file.toPath()).toString().hashCode() & 0x7fffffffL;
    }

    public static String mimeOf(File file) {
        String name = file.getName();
        // The extension is the text after the last dot, lower-cased. A name with no dot uses the
        // whole name, because lastIndexOf returns -1 and substring then starts at 0.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // The platform MimeTypeMap is asked first, and TYPES is consulted only when it returns
        // nothing. An extension found in neither ends up as application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // TYPES holds extension and type pairs, so the loop steps by 2 and stops at the first
        // match.
        for (int i = 0; type == null && i < TYPES.length; i += 2) {
            if (TYPES[i].equals(extension)) type = TYPES[i + 1];
        }
        return type != null ? type : "application/octet-stream";
    }

    private static final String[] TYPES = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "mp4", "video/mp4", "mkv", "video/x-matroska", "avi", "video/avi", "mp3", "audio/mpeg", "amr", "audio/amr",
            "m4a", "audio/mp4", "pdf", "application/pdf", "txt", "text/plain", "doc", "application/msword",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ppt", "application/vnd.ms-powerpoint",
            "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};

    /** The table a file belongs to: images, video, audio, or file for the rest. */
    public static String tableOf(File file) {
        String type = mimeOf(file);
        // Only the type's prefix decides the table, so report.docx lands in file and clip.mkv in
        // video.
        return type.startsWith("image/") ? "images" : type.startsWith("video/") ? "video"
                : type.startsWith("audio/") ? "audio" : "file";
    }

    /**
     * Walks the tree depth-first and adds only non-directory entries. listFiles() returns null for
     * something that isn't a directory or can't be read, and that branch is skipped.
     */
    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) collect(f, out);
            else out.add(f);
        }
    }

    private static List<File> files(Uri uri, String selection, String[] args) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        String last = uri.getLastPathSegment();
        List<File> all = new ArrayList<>();
        collect(root, all);
        List<File> out = new ArrayList<>();
        for (File f : all) {
            boolean inTable = table.equals("file") || table.equals(tableOf(f));
            // A last segment that isn't all digits, such as media, applies no id filter, so
            // .../images/media lists every image.
            boolean picked = last == null || !last.matches("\\d+") || Long.parseLong(last) == idOf(f);
            // A selection without " IN (" is ignored. With one, args are taken as the allowed
            // types, and a file passes when its mimeOf() value is among them.
            boolean selected = selection == null || !selection.contains(" IN (") || Arrays.asList(args).contains(mimeOf(f));
            if (inTable && picked && selected) out.add(f);
        }
        // Rows come newest first by modification time; the sort argument of query() is not read.
        out.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return out;
    }

    /**
     * Computes one projection column from the file itself; any column not listed gives null.
     */
    private static Object column(File f, String column) {
        String name = f.getName();
        switch (column) {
            case "_id": return idOf(f);
            case "_data": return f.getAbsolutePath();
            case "_display_name": return name;
            case "title": return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            case "_size": return f.length();
            case "mime_type": return mimeOf(f);
            // date_added and date_modified are in seconds and datetaken is in milliseconds, all
            // taken from lastModified().
            case "date_added": case "date_modified": return f.lastModified() / 1000;
            case "datetaken": return f.lastModified();
            case "bucket_display_name": case "album": return f.getParentFile().getName();
            // bucket_id is the hash of the parent folder's absolute path widened to long, so it
            // can be negative, and all files in one folder share it.
            case "bucket_id": return (long) f.getParentFile().getAbsolutePath().hashCode();
            case "duration": return 0L;
            case "width": case "height": {
                // inJustDecodeBounds reads only the image header, so width and height cost no full
                // decode.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
                return column.equals("width") ? bounds.outWidth : bounds.outHeight;
            }
            default: return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Without a projection the cursor gets five default columns. Each row is filled through
        // column(), so rows follow the order of files().
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "_display_name", "_size", "mime_type"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File f : files(uri, selection, args)) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = column(f, columns[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opening requires the uri to pick exactly one file, so an unknown id fails, and so does
        // an id-less uri over a folder with several files. The descriptor is opened read-only
        // whatever the mode.
        List<File> found = files(uri, null, null);
        if (found.size() != 1) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(found.get(0), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The type is returned only when the uri picks exactly one file; otherwise the result is
        // null.
        List<File> found = files(uri, null, null);
        return found.size() == 1 ? mimeOf(found.get(0)) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** The content Uri of a file in its table. */
    public static Uri uriOf(File file) {
        String table = tableOf(file);
        return ContentUris.withAppendedId(Uri.parse("content://media/external/" + table
                + (table.equals("file") ? "" : "/media")), idOf(file));
    }
}
