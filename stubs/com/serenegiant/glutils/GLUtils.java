// Stand-in for serenegiant libcommon's GLUtils: the OpenGL ES major version the device declares.
package com.serenegiant.glutils;

import android.os.SystemProperties;

public class GLUtils {
    public static int getSupportedGLVersion() {
        return SystemProperties.getInt("ro.opengles.version", 0) >= 0x30000 ? 3 : 2;
    }
}
