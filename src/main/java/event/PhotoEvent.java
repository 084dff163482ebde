/*
 * The list is stored in the Action's obj field, and its type is not checked here.
 */
package event;

import com.renvivex.swstclient.module.base.component.action.Action;

/**
 * Carries the photos of the chosen album (an ArrayList of Photo) to the grid.
 */
public class PhotoEvent extends Action<Object> {
    public static final String ACTION_PHOTO_LIST = "PhotoEvent.action_photo_list";

    public PhotoEvent(String action, Object obj) {
        super(action);
        setObj(obj);
    }
}
