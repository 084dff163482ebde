/*
 * A video item that adds size, rotation, bitrate, transcode choice and date added to MediaInfo.
 * Its Parcel form is the MediaInfo fields, then these six in declared order. VideoLogic fills
 * width, height, transcodeType and dateAdded from the MediaStore cursor.
 */
package com.renvivex.swstclient.module.av.model;

import android.os.Parcel;

import com.renvivex.swstclient.module.av.R;

public class VideoInfo extends MediaInfo {
    private int width;
    private int height;
    /**
     * rotation and bitrate have setters and travel through the Parcel, but nothing shown reads
     * them.
     */
    private int rotation;
    private int bitrate;
    private int transcodeType;
    private long dateAdded;

    public VideoInfo() {
    }

    /**
     * Reads after super(in), in the same order that writeToParcel appends.
     */
    private VideoInfo(Parcel in) {
        super(in);
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        bitrate = in.readInt();
        transcodeType = in.readInt();
        dateAdded = in.readLong();
    }

    /**
     * dateAdded is the only long among the appended fields, so it is written last with writeLong.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
        dest.writeInt(bitrate);
        dest.writeInt(transcodeType);
        dest.writeLong(dateAdded);
    }

    /**
     * Android uses this to rebuild VideoInfo objects from a Parcel.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    /**
     * 1 marks video. AudioInfo returns 2.
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getTitleRes() {
        return R.string.av_video_title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * 0 plays the file as it is; any other value converts it to MP4 first.
     */
    public int getTranscodeType() {
        return transcodeType;
    }

    public void setTranscodeType(int transcodeType) {
        this.transcodeType = transcodeType;
    }

    /**
     * Seconds since the epoch, as the MediaStore gives it.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
