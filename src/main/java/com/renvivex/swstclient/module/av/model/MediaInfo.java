/*
 * The shared, parcelable record of one media item: ids, location, names, album, duration and size.
 * Subclasses add their own fields after these. The Parcel constructor and writeToParcel keep one
 * field order that subclasses extend by calling super first. getName and getBaseName derive the
 * shown name from displayName or title.
 */
package com.renvivex.swstclient.module.av.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video or audio item of the MediaStore, played on the receiver through the local HTTP server.
 */
public abstract class MediaInfo implements Parcelable {
    /**
     * The item's id. Subclass setters and the Parcel fill it, along with the other fields.
     */
    private long id;
    private String path;
    private Uri uri;
    private String title;
    private String displayName;
    private String album;
    private long duration;
    private long size;

    protected MediaInfo() {
    }

    /**
     * The read order must match writeToParcel field for field. Any change shifts every later read,
     * including the subclass fields.
     */
    protected MediaInfo(Parcel in) {
        id = in.readLong();
        path = in.readString();
        // The Uri is written with writeParcelable, so it is read back with the Uri class loader.
        uri = in.readParcelable(Uri.class.getClassLoader());
        title = in.readString();
        displayName = in.readString();
        album = in.readString();
        duration = in.readLong();
        size = in.readLong();
    }

    /**
     * Subclasses call this first and then append their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        // A null Uri is allowed here, because writeParcelable writes a null marker for it.
        dest.writeParcelable(uri, flags);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(album);
        dest.writeLong(duration);
        dest.writeLong(size);
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 1 video, 2 audio: the file type bound to the HTTP server and sent to the receiver.
     */
    public abstract int getType();

    public abstract int getTitleRes();

    /**
     * Prefers displayName and falls back to title only when displayName is null.
     */
    public String getName() {
        return displayName != null ? displayName : title;
    }

    /**
     * The file name without its extension.
     */
    public String getBaseName() {
        // Works on getName(), so it follows the same displayName-or-title choice.
        String name = getName();
        // lastIndexOf cuts only the final extension. For example, "clip.v2.mp4" becomes "clip.v2".
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot, or that have no dot, unchanged. For example,
        // ".mp4" stays ".mp4".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The length is the stored byte size, which is set through setSize.
     */
    public long getLength() {
        return size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
