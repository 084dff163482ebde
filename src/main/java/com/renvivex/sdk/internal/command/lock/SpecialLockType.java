/*
 * Lock selectors passed as the leading argument of the special-lock get and set commands.
 */
package com.renvivex.sdk.internal.command.lock;

public enum SpecialLockType {
    IR_LOCK,
    POWER_LOCK,
    MENU_LOCK,
    BUTTON_LOCK
}
