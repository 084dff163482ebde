/*
 * Adds video metadata to the base entity: duration, width, height, rotation, bitrate and creation
 * time. It parcels them after the base fields and reads them back in the same order.
 */
package com.jalmezo.module_quickshare.model

import android.os.Parcel

class VideoEntity : BaseShareEntity() {
    @JvmField var duration = 0L
    @JvmField var width = 0
    @JvmField var height = 0
    @JvmField var rotation = 0
    @JvmField var bitrate = 0
    @JvmField var createTime = 0L

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(rotation)
        dest.writeInt(bitrate)
        dest.writeLong(createTime)
    }

    /**
     * Must read the same types, in the same order, as writeToParcel writes them.
     */
    override fun readFromParcel(src: Parcel) {
        super.readFromParcel(src)
        duration = src.readLong()
        width = src.readInt()
        height = src.readInt()
        rotation = src.readInt()
        bitrate = src.readInt()
        createTime = src.readLong()
    }

    companion object {
        @JvmField val CREATOR = creator { VideoEntity() }
    }
}
