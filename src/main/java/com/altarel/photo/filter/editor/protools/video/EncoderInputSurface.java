/*
 * Owns an EGL display, a GLES 2 context and a window surface, all built at construction on the
 * Surface it is given, and it also owns that Surface, which release() frees. A render thread calls
 * makeCurrent once. Then, for each frame, it draws, sets the presentation time and calls
 * swapBuffers to hand the frame to the encoder. release() unbinds and destroys the EGL objects,
 * then resets every handle, so a second call skips both the EGL teardown and the Surface release.
 */
package com.altarel.photo.filter.editor.protools.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * EGL window surface over an encoder's input Surface, with its own GLES 2 context: frames drawn
 * while it is current go to the encoder on swapBuffers.
 */
public class EncoderInputSurface {

    /**
     * Attribute from the EGL_ANDROID_recordable extension; asking for it picks a config whose
     * window surfaces can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    public EncoderInputSurface(Surface surface) {
        // Fails before any EGL work, so no display is initialized for a missing Surface.
        if (surface == null) {
            throw new NullPointerException();
        }
        this.surface = surface;
        setup();
    }

    private void setup() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor number at index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // With room for only one config, the first match EGL returns is used for both the context
        // and the window surface.
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }
        // Client version 2 matches the ES2 renderable bit the config was required to have.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, surfaceAttribs, 0);
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        // Returns EGL's result instead of throwing, so the caller decides what a failed swap
        // means.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Time stamp of the next frame in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        // The time applies to the frame handed over by the next swapBuffers, so call this before
        // swapping.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    public Surface getSurface() {
        return surface;
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread first; a surface or context that is still
            // current is not freed until it is unbound.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        if (surface != null) {
            surface.release();
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
        surface = null;
    }
}
