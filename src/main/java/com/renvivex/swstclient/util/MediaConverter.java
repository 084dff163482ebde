/*
 * Copies media records from the quick-share entity classes into the app's AudioInfo, VideoInfo and
 * Photo models, field by field. toMediaInfo chooses the conversion from the runtime type of a
 * Parcelable.
 */
package com.renvivex.swstclient.util;

import android.os.Parcelable;

import com.jalmezo.module_quickshare.model.AudioEntity;
import com.jalmezo.module_quickshare.model.PhotoEntity;
import com.jalmezo.module_quickshare.model.VideoEntity;
import com.renvivex.swstclient.module.av.model.AudioInfo;
import com.renvivex.swstclient.module.av.model.MediaInfo;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.photo.model.Photo;

public class MediaConverter {

    /**
     * Copies path, names, album, duration, size, id and MIME type. The entity must not be null.
     */
    public static AudioInfo toAudioInfo(AudioEntity entity) {
        AudioInfo info = new AudioInfo();
        info.setPath(entity.path);
        info.setTitle(entity.title);
        info.setDisplayName(entity.displayName);
        info.setAlbum(entity.album);
        info.setDuration(entity.duration);
        info.setSize(entity.size);
        info.setId(entity.id);
        info.setMimeType(entity.mimeType);
        return info;
    }

    /**
     * Anything that is neither a VideoEntity nor an AudioEntity, including null, yields null, so
     * callers must check the result.
     */
    public static MediaInfo toMediaInfo(Parcelable obj) {
        if (obj instanceof VideoEntity) {
            return toVideoInfo((VideoEntity) obj);
        }
        if (obj instanceof AudioEntity) {
            return toAudioInfo((AudioEntity) obj);
        }
        return null;
    }

    public static Photo toPhoto(PhotoEntity entity) {
        // The title goes through Long.valueOf to become the third constructor argument. A string
        // title must therefore hold a decimal long, or NumberFormatException is thrown.
        return new Photo(entity.id, entity.displayName, Long.valueOf(entity.title), entity.path, entity.album, entity.size);
    }

    /**
     * Adds width, height, rotation and bitrate to the shared fields, but copies no MIME type.
     */
    public static VideoInfo toVideoInfo(VideoEntity entity) {
        VideoInfo info = new VideoInfo();
        info.setPath(entity.path);
        info.setTitle(entity.title);
        info.setDisplayName(entity.displayName);
        info.setAlbum(entity.album);
        info.setDuration(entity.duration);
        info.setWidth(entity.width);
        info.setHeight(entity.height);
        info.setRotation(entity.rotation);
        info.setSize(entity.size);
        info.setId(entity.id);
        info.setBitrate(entity.bitrate);
        return info;
    }
}
