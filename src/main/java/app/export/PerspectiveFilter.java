/*
 * Renders frames from a video SurfaceTexture through a small GL program that samples an external
 * OES texture. On the GL thread, init builds the program, createTexture makes the texture, and
 * setSurfaceTexture hooks up the frame listener. The listener sets frameAvailable, and
 * refreshFrame on the GL thread then latches that frame and copies its transform into texMatrix.
 * drawLatest draws a four-vertex strip and remaps the texture coordinates into the quad's bounding
 * box held in quadRect.
 */
package app.export;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.model.Quadrilateral;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

/**
 * Draws the frames of a video SurfaceTexture (an external OES texture) placed on a quad given in
 * normalised output coordinates; parts of the frame outside the output are cropped.
 */
public class PerspectiveFilter {

    /**
     * The shader flips v when asked, then maps uv from the quadRect box to 0..1 before applying
     * the SurfaceTexture transform. For example, with quadRect (0.25, 0, 0.75, 1), u = 0.5 gives
     * (0.5 - 0.25) / 0.5 = 0.5, and u = 0.25 gives 0.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 texMatrix;\n" +
            "uniform vec4 quadRect;\n" +
            "uniform float flipY;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = position;\n" +
            "  vec2 uv = inputTextureCoordinate.xy;\n" +
            "  if (flipY > 0.5) uv.y = 1.0 - uv.y;\n" +
            "  uv = (uv - quadRect.xy) / (quadRect.zw - quadRect.xy);\n" +
            "  textureCoordinate = (texMatrix * vec4(uv, 0.0, 1.0)).xy;\n" +
            "}\n";
    /**
     * Sampling an external texture needs the OES image extension and a samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    private final boolean flipY;
    private final float[] texMatrix = new float[16];
    /**
     * Stored as minX, minY, maxX, maxY; the default 0, 0, 1, 1 leaves texture coordinates
     * unchanged.
     */
    private final float[] quadRect = {0f, 0f, 1f, 1f};
    private int program;
    /**
     * Stays at -1 until createTexture runs, and drawLatest skips drawing while it is negative.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture;
    private boolean initialized;
    /**
     * Set by the frame listener and cleared by refreshFrame, both under this object's lock.
     */
    private boolean frameAvailable;

    public PerspectiveFilter(boolean flipY) {
        this.flipY = flipY;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * Keeps the bounding box of the quad's corners.
     */
    public void setQuad(Quadrilateral quad) {
        // Null corners are skipped. If no corners remain, or the box has zero width or height,
        // quadRect keeps its previous values.
        Point[] corners = {quad.getTopLeft(), quad.getTopRight(), quad.getBottomLeft(), quad.getBottomRight()};
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Point p : corners) {
            if (p == null) {
                continue;
            }
            minX = Math.min(minX, (float) p.x);
            minY = Math.min(minY, (float) p.y);
            maxX = Math.max(maxX, (float) p.x);
            maxY = Math.max(maxY, (float) p.y);
        }
        if (maxX > minX && maxY > minY) {
            quadRect[0] = minX;
            quadRect[1] = minY;
            quadRect[2] = maxX;
            quadRect[3] = maxY;
        }
    }

    public float[] getQuadRect() {
        // Returns a copy, so callers cannot change the values sent as the uniform.
        return quadRect.clone();
    }

    /**
     * Rotation in degrees stored in the video file, 0 when unknown.
     */
    public int getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Integer.parseInt may throw NumberFormatException, which the catch below turns into
            // 0.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            // release may throw too; that error is ignored so the value chosen above is still
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void init() {
        // Needs a current GL context on this thread; it sets initialized, which drawLatest
        // requires.
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        initialized = true;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Generates one texture on the external OES target with linear filtering and edge clamping;
     * this needs a current GL context.
     */
    public void createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public int getTextureId() {
        return textureId;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        // The listener may run on another thread, which is why the flag is set under this object's
        // lock.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                synchronized (PerspectiveFilter.this) {
                    frameAvailable = true;
                }
            }
        });
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Latches a newly decoded frame into the texture, if one arrived.
     */
    public void refreshFrame() {
        // Only the flag test and reset are locked, and updateTexImage must run on the thread whose
        // GL context owns the texture.
        synchronized (this) {
            if (!frameAvailable || surfaceTexture == null) {
                return;
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        // The transform of the latched frame replaces texMatrix for all later draws.
        surfaceTexture.getTransformMatrix(texMatrix);
    }

    public void drawFrame(SurfaceTexture surfaceTexture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // A different SurfaceTexture only supplies its transform; the image drawn is still
        // whatever is latched in textureId. Passing null or the filter's own SurfaceTexture leaves
        // texMatrix as it is.
        if (surfaceTexture != null && surfaceTexture != this.surfaceTexture) {
            surfaceTexture.getTransformMatrix(texMatrix);
        }
        drawLatest(vertexBuffer, textureBuffer);
    }

    public void drawLatest(FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Nothing is drawn until both init and createTexture have run.
        if (!initialized || textureId < 0) {
            return;
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Both buffers are rewound so each attribute reads from the start; each holds two floats
        // per vertex, for the four vertices of the strip.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "quadRect"), 1, quadRect, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "flipY"), flipY ? 1f : 0f);
        // Unit 0 holds the external texture, and the sampler uniform is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays and texture binding are reset so that later GL drawing does not
        // inherit them.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
