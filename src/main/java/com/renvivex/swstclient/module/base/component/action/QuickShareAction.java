package com.renvivex.swstclient.module.base.component.action;

import android.content.Intent;

public class QuickShareAction extends Action<Object> {
    public Intent intent;

    public QuickShareAction(String action) {
        super(action);
    }
}
