/*
 * Holds the fields every quick-share item shares, together with their Parcelable form.
 * writeToParcel and readFromParcel walk the fields in one fixed order; subclasses call super first
 * and then append their own, so the two sides stay aligned. creator builds each subclass's CREATOR
 * from a factory that makes an empty instance and fills it from the parcel.
 */
package com.jalmezo.module_quickshare.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

abstract class BaseShareEntity : Parcelable {
    @JvmField var id = 0L
    @JvmField var uri: Uri? = null
    @JvmField var displayName: String? = null
    @JvmField var title: String? = null
    @JvmField var album: String? = null
    @JvmField var path: String? = null
    @JvmField var size = 0L
    @JvmField var mimeType: String? = null
    @JvmField var dateAdded = 0L

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(uri, flags)
        dest.writeString(displayName)
        dest.writeString(title)
        dest.writeString(album)
        dest.writeString(path)
        dest.writeLong(size)
        dest.writeString(mimeType)
        dest.writeLong(dateAdded)
    }

    /**
     * Any change in order here must be mirrored in writeToParcel, or every later field reads the
     * wrong bytes.
     */
    internal open fun readFromParcel(src: Parcel) {
        id = src.readLong()
        uri = src.readParcelable(Uri::class.java.classLoader)
        displayName = src.readString()
        title = src.readString()
        album = src.readString()
        path = src.readString()
        size = src.readLong()
        mimeType = src.readString()
        dateAdded = src.readLong()
    }

    override fun describeContents() = 0

    companion object {
        internal inline fun <reified T : BaseShareEntity> creator(crossinline create: () -> T) =
            object : Parcelable.Creator<T> {
                override fun createFromParcel(source: Parcel) = create().apply { readFromParcel(source) }
                // The array comes back full of nulls, for Parcelable to fill.
                override fun newArray(size: Int) = arrayOfNulls<T>(size)
            }
    }
}
