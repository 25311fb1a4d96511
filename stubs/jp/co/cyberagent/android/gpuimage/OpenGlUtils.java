/*
 * Stand-in for OpenGlUtils of the customised GPUImage fork (flat package), which no registry
 * serves: texture and program set-up through GLES20 (no effect on a JVM host) and the fork's exif
 * helpers, which read and write the orientation and tags with androidx ExifInterface.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;

/**
 * Static GL and exif helpers; the exif ones give null, 0 or nothing rather than throw on
 * unreadable input.
 */
public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    private OpenGlUtils() {
    }

    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        if (usedTexId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /**
     * GPUImage checks the compile status and returns 0 on failure; this stub skips the check and
     * always returns the shader.
     */
    public static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source == null ? "" : source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * GPUImage returns 0 when a shader or the link fails; this stub never checks.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    /** Rotation in degrees that the image's exif orientation asks for; 0 when it has none. */
    public static int getImageOrientation(Context context, Uri uri) {
        ExifInterface exif = getExifInterface(context, uri);
        return exif == null ? 0 : exif.getRotationDegrees();
    }

    public static ExifInterface getExifInterface(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                return new ExifInterface(uri.getPath());
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in == null ? null : new ExifInterface(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Copies the held tags into the exif block of a saved JPEG file. */
    public static void writeExifInterfaceTo(File file, CustomExifInterface exif) {
        if (file == null || exif == null || exif.getExifInterface() == null) {
            return;
        }
        try {
            ExifInterface target = new ExifInterface(file.getAbsolutePath());
            exif.copyTo(target);
            target.saveAttributes();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
