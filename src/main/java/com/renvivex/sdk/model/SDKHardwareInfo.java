/*
 * A model class with no fields or methods of its own.
 */
package com.renvivex.sdk.model;

public class SDKHardwareInfo {
}
