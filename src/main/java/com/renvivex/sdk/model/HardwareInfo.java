/*
 * A model class with no fields; RespGetPcHealth carries one as pcState.
 */
package com.renvivex.sdk.model;

public class HardwareInfo {
}
