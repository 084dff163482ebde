/*
 * Makes sure the single ScreenProjectionLogic exists whenever this component's observers are
 * registered. Registering again creates no second instance.
 */
package com.renvivex.swstclient.module.screen.logic;

import com.renvivex.swstclient.module.base.component.BaseComponent;

/**
 * The main screen's mirroring logic: registering it starts ScreenProjectionLogic (one per
 * process), so the receiver's mirroring requests are heard from the moment the main screen is up.
 */
public class ScreenLogic extends BaseComponent {

    @Override
    public void registerObserver() {
        ScreenProjectionLogic.start();
    }
}
