/*
 * Empty final class with no fields or methods.
 */
package com.renvivex.libmyousdk.net;

public final class NetPlaceholder {
}
