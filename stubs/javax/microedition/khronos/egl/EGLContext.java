/*
 * Stand-in for javax.microedition.khronos.egl.EGLContext of the Android framework, whose EGL
 * binding (com.google.android.gles_jni) loads native code that no JVM host has. getEGL() answers
 * an EGL10 whose current context is this stand-in's; its GL10 reads back (glReadPixels) the frame
 * that the GPUImage stand-in's renderer is drawing on the calling thread: the renderer's image
 * fitted to its output, without the filters' effect, since GLES20 draws nothing on this host.
 * Every other EGL and GL call does nothing and answers 0, false or null. This class is the
 * framework's, loaded outside the app's class loader, so the GPU stand-in's renderer hands it
 * its reader for the frame it is drawing (setFrameReader) rather than being called by name.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    /** glReadPixels of the frame being drawn: x, y, width, height, and the buffer to fill. */
    public interface FrameReader {
        void read(int x, int y, int width, int height, Buffer pixels);
    }

    private static final ThreadLocal<FrameReader> frameReader = new ThreadLocal<>();

    /** The reader of the frame the calling thread is drawing; null when the frame is done. */
    public static void setFrameReader(FrameReader reader) {
        if (reader == null) {
            frameReader.remove();
        } else {
            frameReader.set(reader);
        }
    }

    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glReadPixels")) {
                    FrameReader reader = frameReader.get();
                    if (reader != null) {
                        reader.read((int) args[0], (int) args[1], (int) args[2], (int) args[3], (Buffer) args[6]);
                    }
                    return null;
                }
                return defaultValue(method.getReturnType());
            });

    private static final EGLContext CURRENT = new EGLContext() {
        @Override
        public GL getGL() {
            return GL_INSTANCE;
        }
    };

    // A plain class, not a proxy: a proxy would initialise EGL10, whose constants are the native binding's.
    private static final EGL EGL_INSTANCE = new EGL10() {
        public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return false; }
        public EGLContext eglGetCurrentContext() { return CURRENT; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int which) { return null; }
        public EGLDisplay eglGetDisplay(Object id) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int name) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int engine, Object p) { return false; }
    };

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        return null;
    }
}
