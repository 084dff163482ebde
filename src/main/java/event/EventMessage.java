/*
 * Action names carry the class name as a prefix, like those of PhotoEvent. The two-argument
 * constructor also stores an int in arg1 for the receiver to read.
 */
package event;

import com.renvivex.swstclient.module.base.component.action.Action;

/**
 * Album events between the photo list and PhotoLogic.
 */
public class EventMessage extends Action<Object> {
    public static final String ACTION_LOAD_ALBUMS = "EventMessage.action_load_albums";
    public static final String ACTION_ALBUM_LOADED = "EventMessage.action_album_loaded";
    public static final String ACTION_SELECT_ALBUM = "EventMessage.action_select_album";
    public static final String ACTION_ALBUM_CHANGED = "EventMessage.action_album_changed";
    public static final String ACTION_PHOTO_CHANGED = "EventMessage.action_photo_changed";

    public EventMessage(String action) {
        super(action);
    }

    public EventMessage(String action, int arg1) {
        super(action);
        setArg1(arg1);
    }
}
