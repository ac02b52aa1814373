package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.fennolor.log.ZLLog;

/**
 * The base of the SDK a game calls.
 */
public abstract class SDKBase {
    private static volatile String sGpuType = "";

    /**
     * The GPU's renderer name, "" until getGpuTypeAsync has found it.
     */
    public static String getGpuType() {
        return sGpuType;
    }

    /**
     * Finds the GPU's renderer name on a thread of its own (through a small offscreen GL context)
     * and logs it.
     */
    public static void getGpuTypeAsync(Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sGpuType = readGpuType();
                    ZLLog.getInstance().i("10000027", "{gpu=" + sGpuType + "}");
                } catch (Throwable e) {
                    ZLLog.getInstance().d("getGpuTypeAsync error " + e);
                }
            }
        }, "SDKBase-gpu").start();
    }

    private static String readGpuType() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return "";
        }
        try {
            int[] attribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return "";
            }
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            return renderer == null ? "" : renderer;
        } finally {
            EGL14.eglTerminate(display);
        }
    }
}
