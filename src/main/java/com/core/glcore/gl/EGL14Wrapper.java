/*
 * Every create path runs createContext to get the default display, an RGBA8888 ES 2 config and a
 * context sharing with the one given. It then adds the surface and makes it current on the calling
 * thread, and releaseEgl unbinds and destroys what was made. A static wrapper, made lazily under
 * the class lock, holds a process-wide 1x1 context. Two static helpers make and delete external
 * OES textures.
 */
package com.core.glcore.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.core.glcore.util.Log4Cam;

/**
 * One EGL14 context with its surface: a 1x1 pbuffer (dummy), a window surface on the screen, or
 * a recordable window surface on a codec's input surface. Each may share its objects with the
 * context given.
 */
public class EGL14Wrapper {
    private static final String TAG = "EGL14Wrapper";
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Null until getGloableContex succeeds, and null again after release.
     */
    private static EGL14Wrapper sGlobal;

    public EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    /**
     * The process-wide context that media processing shares its textures through; made on the
     * first call.
     */
    public static synchronized EGLContext getGloableContex() {
        // The first call makes the dummy context current on the calling thread. On failure the
        // wrapper is dropped and the no-context value is returned, so the next call tries again.
        if (sGlobal == null) {
            sGlobal = new EGL14Wrapper();
            if (!sGlobal.createDummyScreenEgl()) {
                sGlobal = null;
                return EGL14.EGL_NO_CONTEXT;
            }
        }
        return sGlobal.mEGLContext;
    }

    /**
     * Destroys the global context; the next getGloableContex builds a new one.
     */
    public static synchronized void release() {
        if (sGlobal != null) {
            sGlobal.releaseEgl();
            sGlobal = null;
        }
    }

    /**
     * Needs a current GL context on this thread. Sets linear filtering and clamp-to-edge wrapping,
     * the wrap mode external OES textures require.
     */
    public static int createOneExternalTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    public static void releaseTexture(int texture) {
        // Zero is skipped, as GL never hands it out as a texture name.
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public boolean createDummyScreenEgl() {
        return createDummyScreenEgl(EGL14.EGL_NO_CONTEXT);
    }

    public boolean createDummyScreenEgl(EGLContext shared) {
        if (!createContext(shared, false)) {
            return false;
        }
        int[] attribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        // A 1x1 pbuffer lets the context be current without a window.
        mEGLSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, config, attribs, 0);
        return checkSurface() && makeCurrent();
    }

    public boolean createScreenEgl(EGLContext shared, Object surface) {
        return createWindow(shared, surface, false);
    }

    public boolean createMediaCodecEgl(EGLContext shared, Object surface) {
        return createWindow(shared, surface, true);
    }

    /**
     * Set by createContext and used by the surface created right after it, so it always belongs to
     * the latest create call.
     */
    private EGLConfig config;

    private boolean createWindow(EGLContext shared, Object surface, boolean recordable) {
        if (surface == null || !createContext(shared, recordable)) {
            return false;
        }
        // A null surface fails before any EGL work is done; the window surface gets an empty
        // attribute list.
        int[] attribs = {EGL14.EGL_NONE};
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, config, surface, attribs, 0);
        return checkSurface() && makeCurrent();
    }

    private boolean createContext(EGLContext shared, boolean recordable) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor into version[1].
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            Log4Cam.e(TAG, "no EGL display");
            return false;
        }
        // The recordable variant adds EGL_RECORDABLE_ANDROID, which a codec's input surface needs;
        // both variants ask for 8-bit RGBA and ES 2.
        int[] attribs = recordable
                ? new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE}
                : new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] num = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
            Log4Cam.e(TAG, "no EGL config");
            return false;
        }
        config = configs[0];
        int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // A null shared context is treated as none, so the new context then shares nothing.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, config, shared == null ? EGL14.EGL_NO_CONTEXT : shared, ctxAttribs, 0);
        // A failed context is reset to the no-context value so releaseEgl skips it, and the error
        // code goes to the log.
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            Log4Cam.e(TAG, "eglCreateContext failed: " + EGL14.eglGetError());
            mEGLContext = EGL14.EGL_NO_CONTEXT;
            return false;
        }
        return true;
    }

    private boolean checkSurface() {
        // A failed surface is reset likewise, but the context just made is kept for releaseEgl to
        // destroy.
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            Log4Cam.e(TAG, "eglCreate*Surface failed: " + EGL14.eglGetError());
            mEGLSurface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        return true;
    }

    public boolean makeCurrent() {
        return EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext);
    }

    public boolean swapBuffer() {
        return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    public void releaseEgl() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds from this thread before destroying, then clears all three fields, so a
            // second call does nothing and the wrapper can be created again.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            }
            if (mEGLContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            }
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
    }
}
