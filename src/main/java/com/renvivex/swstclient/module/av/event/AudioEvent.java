package com.renvivex.swstclient.module.av.event;

import com.renvivex.swstclient.module.base.component.action.Action;

/**
 * Between the audio list and AudioLogic: REQUEST asks for the list, LOAD_DONE and UPDATE (after a
 * MediaStore change) carry it as obj.
 */
public class AudioEvent extends Action<Object> {
    public static final String REQUEST = "AudioEvent.request";
    public static final String LOAD_DONE = "AudioEvent.load_done";
    public static final String UPDATE = "AudioEvent.update";

    public AudioEvent(String action) {
        super(action);
    }
}
