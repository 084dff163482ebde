/*
 * Holds one MediaStore image's fixed facts (id, name, date, album, size) and two replaceable
 * values, a file path and a content Uri. The Uri starts as the external images collection Uri with
 * the id appended, and setPath or setUri may replace either one later.
 */
package com.renvivex.swstclient.module.photo.model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A photo of the MediaStore: shown in the grid and served to the receiver.
 */
public class Photo {
    private final long id;
    private final String name;
    private final long date;
    private String path;
    private final String album;
    private final long size;
    private Uri uri;

    public Photo(long id, String name, long date, String path, String album, long size) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.path = path;
        this.album = album;
        this.size = size;
        // The Uri is built from the id alone, so it points into the external images collection.
        // The id has no getter and is read only here.
        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAlbum() {
        return album;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
