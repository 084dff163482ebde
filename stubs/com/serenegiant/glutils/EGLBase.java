// Stand-in for serenegiant libcommon's EGLBase: a plain stand-in with no EGL display; its surfaces present nothing.
package com.serenegiant.glutils;

import android.view.Surface;

public class EGLBase {
    public interface IContext {
    }

    public interface IEglSurface {
        void makeCurrent();

        void swap();

        void release();
    }

    /**
     * These surfaces do nothing, where libcommon's call eglMakeCurrent and eglSwapBuffers and
     * destroy the EGL surface.
     */
    private static final IEglSurface SURFACE = new IEglSurface() {
        @Override
        public void makeCurrent() {
        }

        @Override
        public void swap() {
        }

        @Override
        public void release() {
        }
    };

    private final int glVersion;

    EGLBase(int glVersion) {
        this.glVersion = glVersion;
    }

    public int getGlVersion() {
        return glVersion;
    }

    public IEglSurface createFromSurface(Object surface) {
        if (surface instanceof Surface && !((Surface) surface).isValid()) {
            throw new RuntimeException("createWindowSurface failed: invalid surface");
        }
        return SURFACE;
    }

    public IEglSurface createOffscreen(int width, int height) {
        return SURFACE;
    }
}
