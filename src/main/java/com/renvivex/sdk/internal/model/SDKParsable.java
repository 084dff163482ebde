/*
 * A marker interface: it declares no methods for implementers to supply.
 */
package com.renvivex.sdk.internal.model;

public interface SDKParsable {
}
