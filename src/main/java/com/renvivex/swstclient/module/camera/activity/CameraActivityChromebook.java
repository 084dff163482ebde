package com.renvivex.swstclient.module.camera.activity;

/**
 * The camera screen on Chrome OS: a resizeable window started with launch bounds (see the manifest).
 */
public class CameraActivityChromebook extends CameraActivity {
}
