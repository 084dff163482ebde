package com.renvivex.swstclient.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the feature menu (res/raw/menu_fun): id, command type, the activity it opens, icon
 * and title resource names, whether it is free, and the receiver types ("platforms") it is offered
 * for (all when absent).
 */
public class FunctionInfo {
    private final String id;
    private final Class<?> activityClass;
    private final String icon;
    private final String title;
    private final boolean free;

    public FunctionInfo(JSONObject cmd, int supportType) throws PlatFormNotSupportException {
        id = cmd.optString("id");
        JSONArray platforms = cmd.optJSONArray("platforms");
        boolean supported = platforms == null;
        for (int i = 0; !supported && i < platforms.length(); i++) {
            supported = platforms.optInt(i) == supportType;
        }
        if (!supported) {
            throw new PlatFormNotSupportException(id + " is not offered for receiver type " + supportType);
        }
        try {
            activityClass = Class.forName(cmd.optString("activity"));
        } catch (ClassNotFoundException e) {
            throw new PlatFormNotSupportException(id + " has no screen " + cmd.optString("activity"));
        }
        icon = cmd.optString("icon");
        title = cmd.optString("title");
        free = cmd.optBoolean("free");
    }

    public String getId() {
        return id;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return free;
    }

    public static class PlatFormNotSupportException extends Exception {
        public PlatFormNotSupportException(String message) {
            super(message);
        }
    }
}
