/*
 * An EventBus action used across screens. It offers constructors for the name alone, or with arg1,
 * arg2, or arg2 and a boolean obj. The constants name the document actions.
 */
package com.renvivex.swstclient.module.base.component.action;

public class ActionEvent<P> extends Action<P> {
    /**
     * The values take the form "Logic.action_name", like the other action strings matched on the
     * bus.
     */
    public static final String ACTION_DOCUMENTS_LOADED = "DocumentLogic.action_documents_loaded";
    public static final String ACTION_DOCUMENTS_UPDATED = "DocumentLogic.action_documents_updated";
    public static final String ACTION_START_SHARE = "DocumentLogic.action_start_share";
    public static final String ACTION_UPLOAD_CANCELLED = "DocumentLogic.action_upload_cancelled";
    public static final String ACTION_REQUEST_STORAGE_PERMISSION = "DocumentLogic.action_request_storage_permission";

    private String arg2;

    public ActionEvent(String action) {
        super(action);
    }

    public ActionEvent(String action, int arg1) {
        super(action);
        setArg1(arg1);
    }

    public ActionEvent(String action, String arg2) {
        super(action);
        this.arg2 = arg2;
    }

    /**
     * The boolean is boxed into obj, which is what checks such as Boolean.TRUE.equals(getObj())
     * read.
     */
    public ActionEvent(String action, String arg2, boolean obj) {
        this(action, arg2);
        setObj(obj);
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }
}
