package render;

import android.opengl.GLES20;
import android.util.Log;

/** GL error checks for the video surfaces. */
public final class GlUtils {
    private static final String TAG = "GlUtils";

    private GlUtils() {
    }

    /** Throws when GL reports an error after op; every pending error is logged first. */
    public static void checkGlError(String op) {
        int error;
        int last = GLES20.GL_NO_ERROR;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            last = error;
        }
        if (last != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + last);
        }
    }
}
