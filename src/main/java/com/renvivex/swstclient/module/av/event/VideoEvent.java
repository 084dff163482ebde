package com.renvivex.swstclient.module.av.event;

import com.renvivex.swstclient.module.base.component.action.Action;

/**
 * Between the video list and VideoLogic: REQUEST asks for the list, LIST_LOADED (obj: the list) and
 * VIDEOS_UPDATED (obj: the list after a MediaStore change) answer it, PREVIEW_PARAMS (params:
 * VideoLoadParams) asks for a preview image.
 */
public class VideoEvent<T> extends Action<T> {
    public static final String REQUEST = "VideoEvent.request";
    public static final String LIST_LOADED = "VideoEvent.list_loaded";
    public static final String PREVIEW_PARAMS = "VideoEvent.preview_params";
    public static final String VIDEOS_UPDATED = "VideoEvent.videos_updated";

    public VideoEvent(String action) {
        super(action);
    }
}
