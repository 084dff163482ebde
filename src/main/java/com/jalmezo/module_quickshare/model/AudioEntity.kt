/*
 * Adds a duration and a sort letter to the base share entity. Both are parcelled after the base
 * fields, in the same order on write and on read, and CREATOR rebuilds the entity through the
 * shared creator.
 */
package com.jalmezo.module_quickshare.model

import android.os.Parcel

class AudioEntity : BaseShareEntity() {
    @JvmField var duration = 0L
    @JvmField var sortLetter: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeString(sortLetter)
    }

    override fun readFromParcel(src: Parcel) {
        super.readFromParcel(src)
        duration = src.readLong()
        sortLetter = src.readString()
    }

    companion object {
        @JvmField val CREATOR = creator { AudioEntity() }
    }
}
