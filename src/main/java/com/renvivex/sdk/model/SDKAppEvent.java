/*
 * An annotation type declaring no elements, so it is applied without arguments.
 */
package com.renvivex.sdk.model;

public @interface SDKAppEvent {
}
