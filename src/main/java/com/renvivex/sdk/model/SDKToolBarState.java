/*
 * The tool bar state, with two constants in ordinal order: OFF is 0 and ON is 1.
 */
package com.renvivex.sdk.model;

public enum SDKToolBarState {
    OFF,
    ON
}
