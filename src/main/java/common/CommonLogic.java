/*
 * registerObserver subscribes onAction to two action names and keeps the subscription in
 * mCompositeDisposable.
 */
package common;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.util.ToastUtils;

import app.AppHolder;

/**
 * Receiver reports that concern the whole app: its activation state (1 = activated) goes to
 * AppConfig.activated, a free-text message is shown as a toast.
 */
public class CommonLogic extends BaseComponent {

    @Override
    public void registerObserver() {
        // Only these two action names are requested, so onAction's else branch handles the report
        // message.
        mCompositeDisposable.add(createDefaultObservable(ActionEvent.class,
                "ConnectServerLogic.action_registered",
                "ConnectServerLogic.action_report_msg").subscribe(this::onAction));
    }

    private void onAction(ActionEvent event) {
        if ("ConnectServerLogic.action_registered".equals(event.getAction())) {
            // Any arg1 other than 1, such as 0, clears the flag.
            AppConfig.getInstance().setActivated(event.getArg1() == 1);
        } else if (event.getArg2() != null) {
            ToastUtils.show(AppHolder.getInstance().getContext(), event.getArg2());
        }
    }
}
