// Stand-in for android-startup's model.LoggerLevel.
package com.rousetime.android_startup.model;

/**
 * The library also has an ERROR level, which this enum lacks.
 */
public enum LoggerLevel { NONE, DEBUG }
