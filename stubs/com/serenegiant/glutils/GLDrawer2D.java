// Stand-in for serenegiant libcommon's GLDrawer2D: a plain stand-in that makes the texture and keeps the MVP matrix;
// it has no shader program, so draw() draws nothing.
package com.serenegiant.glutils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

public class GLDrawer2D {
    public final boolean isGLES3;
    private final int texTarget;
    private final float[] mMvpMatrix = new float[16];

    private GLDrawer2D(boolean isGLES3, boolean isOES) {
        this.isGLES3 = isGLES3;
        texTarget = isOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    public static GLDrawer2D create(boolean isGLES3, boolean isOES) {
        return new GLDrawer2D(isGLES3, isOES);
    }

    public float[] getMvpMatrix() {
        return mMvpMatrix;
    }

    public int initTex() {
        return initTex(GLES20.GL_TEXTURE0, GLES20.GL_NEAREST);
    }

    public int initTex(int texUnit, int filterParam) {
        int[] tex = new int[1];
        GLES20.glActiveTexture(texUnit);
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(texTarget, tex[0]);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_MIN_FILTER, filterParam);
        GLES20.glTexParameteri(texTarget, GLES20.GL_TEXTURE_MAG_FILTER, filterParam);
        return tex[0];
    }

    /**
     * Ignores its arguments and draws nothing, where libcommon draws the texture through its
     * shader with texMatrix and the MVP matrix.
     */
    public void draw(int texId, float[] texMatrix, int offset) {
    }

    /**
     * Frees nothing, while libcommon's release deletes the drawer's shader program.
     */
    public void release() {
    }
}
