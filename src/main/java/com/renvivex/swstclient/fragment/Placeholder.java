/*
 * Empty final class with no members or behavior.
 */
package com.renvivex.swstclient.fragment;

public final class Placeholder {
}
