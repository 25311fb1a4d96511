/*
 * Gives the renderer one Surface per input texture so that decoders can render frames into them,
 * and lets the caller block until frames are ready. Each Surface wraps a SurfaceTexture bound to
 * the renderer's texture id. onFrameAvailable callbacks, which SurfaceTexture may deliver on
 * another thread, set a flag under frameLock. awaitFrame waits for that flag and then latches
 * every texture with updateTexImage, and markFinished also sets the flag and wakes waiters.
 */
package com.altarel.photo.filter.editor.protools.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;

import render.BaseRenderer;
import render.GlUtils;

class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;

    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;

    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private Object frameLock = new Object();
    private boolean frameAvailable;

    private ArrayList<Surface> surfaces;
    private ArrayList<SurfaceTexture> surfaceTextures;
    /**
     * frameCount counts every callback; pendingFrames counts the distinct textures seen, minus one
     * per markFinished call.
     */
    int frameCount = 0, pendingFrames;

    ArrayList<SurfaceTexture> receivedTextures = new ArrayList<>();

    private BaseRenderer renderer;

    DecoderSurface(BaseRenderer r) {
        renderer = r;
        renderer.prepare();

        createSurfaces();
    }

    private void createSurfaces() {
        surfaces = new ArrayList<>();
        surfaceTextures = new ArrayList<>();
        for (int i = 0; i < renderer.getTextureCount(); i++) {
            SurfaceTexture surfaceTexture = new SurfaceTexture(renderer.getTextureId(i));
            surfaceTexture.setOnFrameAvailableListener(this);
            renderer.setSurfaceTexture(surfaceTexture, i);

            Surface surface = new Surface(surfaceTexture);
            surfaces.add(surface);
            surfaceTextures.add(surfaceTexture);
        }
    }

    /**
     * Waits in 10-second slices and throws if a slice ends with no signal. The flag is cleared
     * under the lock, so each signal releases one wait. updateTexImage must run on the thread
     * whose current GL context owns these textures.
     */
    void awaitFrame() {
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    frameLock.wait(10000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    throw new RuntimeException(ie);
                }
            }
            frameAvailable = false;
        }

        // Latch the data.
        GlUtils.checkGlError("before updateTexImage");
        for (SurfaceTexture surfaceTexture : surfaceTextures) {
            surfaceTexture.updateTexImage();
        }
    }

    void stop() {
        renderer.stop();
    }

    public int getSurfaceCount() {
        return renderer.getTextureCount();
    }

    public long getTimestamp() {
        return renderer.getTimestamp();
    }

    Surface getSurface(int i) {
        return surfaces.get(i);
    }

    public boolean hasFrame() {
        return renderer.hasFrame();
    }

    /**
     * Decrementing pendingFrames shrinks the divisor used in onFrameAvailable, so fewer callbacks
     * are needed per signal once a stream has ended.
     */
    public void markFinished() {
        synchronized (frameLock) {
            frameAvailable = true;
            pendingFrames--;
            frameLock.notifyAll();
        }
        Log.d("DecoderSurface", "markFinished , " + frameCount + " " + pendingFrames);
    }

    /**
     * After release the renderer is null, so the methods that delegate to it must not be called.
     */
    void release() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        for (Surface surface : surfaces) {
            surface.release();
        }

        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;

        renderer.release();
        renderer = null;
    }

    public boolean isDone() {
        return renderer.isDone();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameLock) {
        // With two textures, A's first frame gives pendingFrames 1 and frameCount 1 and signals,
        // then B's gives 2 and 2 and signals; from then on a signal fires at frameCount 4, 6 and
        // so on.
        if (!receivedTextures.contains(surfaceTexture)) {
            receivedTextures.add(surfaceTexture);
            pendingFrames += 1;
        }
        // Signal only once every texture has delivered a frame
        if (pendingFrames > 0 && (++frameCount % pendingFrames == 0)) {
            synchronized (frameLock) {
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
        }

    }
}
