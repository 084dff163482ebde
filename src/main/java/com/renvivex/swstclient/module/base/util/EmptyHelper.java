/*
 * Declares an empty final class with no fields or methods.
 */
package com.renvivex.swstclient.module.base.util;

public final class EmptyHelper {
}
