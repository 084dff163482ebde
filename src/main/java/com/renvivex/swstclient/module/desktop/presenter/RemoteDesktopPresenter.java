/*
 * Subscribes to two EventBus actions between start and stop. The mark-mode action picks the pen
 * colour (mode 0, colour in arg1) or the eraser (mode 1). The mark-state action shows the bar for
 * 1 and hides it for any other value. onSuccess shows the bar directly, and release hides it and
 * drops the subscriptions.
 */
package com.renvivex.swstclient.module.desktop.presenter;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.desktop.view.RemoteViewCallback;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Follows the receiver's annotation state: the mark bar shows while the receiver marks, and the
 * pen colour or eraser chosen on the receiver is shown on the bar.
 */
public class RemoteDesktopPresenter {

    private final RemoteViewCallback view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RemoteDesktopPresenter(RemoteViewCallback view) {
        this.view = view;
    }

    public void start() {
        disposables.add(EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.action_mark_mode").subscribe(message -> {
            byte mode = (Byte) message.getObj();
            // Any mode other than 0 or 1 leaves the bar unchanged.
            if (mode == 0) {
                view.setPenColor(message.getArg1());
            } else if (mode == 1) {
                view.selectEraser();
            }
        }));
        disposables.add(EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.action_mark_state").subscribe(message -> {
            if ((Integer) message.getObj() == 1) {
                view.onShow();
            } else {
                view.onHide();
            }
        }));
    }

    public void onSuccess() {
        view.onShow();
    }

    public void stop() {
        // clear rather than dispose keeps the CompositeDisposable usable, so start can subscribe
        // again afterwards.
        disposables.clear();
    }

    public void release() {
        view.onHide();
        stop();
    }
}
