package com.renvivex.swstclient.module.res.view.pinview;

/**
 * Declares no fields or methods, so it carries no state or behaviour.
 */
public final class PinViewPlaceholder {
}
