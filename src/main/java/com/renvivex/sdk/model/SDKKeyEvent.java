/*
 * An outer class holding only the nested SDKKeyEventType annotation, which has no elements.
 */
package com.renvivex.sdk.model;

public class SDKKeyEvent {
    public @interface SDKKeyEventType {
    }
}
