/*
 * An audio item of the media list that adds a MIME type and a sort letter to the shared MediaInfo
 * fields. It is written to and read from a Parcel in a fixed order: the base fields first, then
 * these two, so both sides must change together.
 */
package com.renvivex.swstclient.module.av.model;

import android.os.Parcel;

import com.renvivex.swstclient.module.av.R;

public class AudioInfo extends MediaInfo {
    /**
     * Write-only here. It is set and carried through the Parcel, but nothing shown reads it back.
     */
    private String mimeType;
    /**
     * Used by SideBar.setContent to decide which index letters to draw dark.
     */
    private String sortLetter;

    public AudioInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. super(in) consumes the base fields first.
     */
    private AudioInfo(Parcel in) {
        super(in);
        mimeType = in.readString();
        sortLetter = in.readString();
    }

    /**
     * The base fields come first, then mimeType and sortLetter, which mirrors the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mimeType);
        dest.writeString(sortLetter);
    }

    /**
     * Android calls this to rebuild an AudioInfo from a Parcel. newArray serves typed array
     * creation.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    /**
     * 2 marks audio, as opposed to VideoInfo's 1.
     */
    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getTitleRes() {
        return R.string.av_audio_title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * "A".."Z" from the title's first letter (pinyin for Chinese), "#" for anything else.
     */
    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
