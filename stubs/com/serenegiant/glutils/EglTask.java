// Stand-in for serenegiant libcommon's EglTask: a MessageTask that holds an EGLBase and an offscreen surface.
package com.serenegiant.glutils;

import com.serenegiant.utils.MessageTask;

public abstract class EglTask extends MessageTask {
    private EGLBase mEgl;
    private EGLBase.IEglSurface mEglHolder;

    public EglTask(EGLBase.IContext sharedContext, int flags) {
        this(GLUtils.getSupportedGLVersion(), sharedContext, flags);
    }

    public EglTask(int maxClientVersion, EGLBase.IContext sharedContext, int flags) {
        init(flags, maxClientVersion, sharedContext);
    }

    @Override
    protected void onInit(int flags, int maxClientVersion, Object sharedContext) {
        mEgl = new EGLBase(maxClientVersion);
        mEglHolder = mEgl.createOffscreen(1, 1);
        mEglHolder.makeCurrent();
    }

    @Override
    protected void onRelease() {
        if (mEglHolder != null) mEglHolder.release();
    }

    public EGLBase getEgl() {
        return mEgl;
    }

    public boolean isGLES3() {
        return mEgl != null && mEgl.getGlVersion() > 2;
    }

    public void makeCurrent() {
        mEglHolder.makeCurrent();
    }
}
