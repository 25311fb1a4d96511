/*
 * Renders a video background behind the masked subject. The shader maps each coordinate through
 * the 3x3 perspectiveMat to find the video position. It shows black outside 0..1 and mixes the
 * frame with the input by the mask's red channel. setSurfaceCallback creates the external texture
 * and its SurfaceTexture on the GL thread. Before each draw, onDrawArraysPre latches the newest
 * frame and binds it on unit 10. For export, prepare creates the framebuffer and texture,
 * configure sizes and attaches them, and draw renders into them. release frees all of it.
 */
package photo.filter.gpu;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.callback.SurfaceCallback;
import filter.VideoBgFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Video background: the frames of a SurfaceTexture (an external texture on unit 10) fill the
 * overlay quad behind the masked subject. In the editor it draws like any filter; for export,
 * prepare, onOutputSizeChanged and configure set up an offscreen target that draw renders into
 * and getOutputTexture returns.
 */
public class OverlayFilterRenderer extends PerspectiveOverlayFilter {

    /**
     * w is the homogeneous coordinate, and dividing by it gives the perspective mapping. An
     * identity matrix gives w = 1 and uv equal to textureCoordinate.
     */
    public static String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform samplerExternalOES videoImageTexture;\n" +
            "uniform highp float perspectiveMat[9];\n" +
            "void main()\n" +
            "{\n" +
            "   highp float w = perspectiveMat[6] * textureCoordinate.x + perspectiveMat[7] * textureCoordinate.y + perspectiveMat[8];\n" +
            "   highp vec2 uv = vec2(perspectiveMat[0] * textureCoordinate.x + perspectiveMat[1] * textureCoordinate.y + perspectiveMat[2],\n" +
            "                        perspectiveMat[3] * textureCoordinate.x + perspectiveMat[4] * textureCoordinate.y + perspectiveMat[5]) / w;\n" +
            "   highp vec4 background = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   if (uv.x >= 0.0 && uv.x <= 1.0 && uv.y >= 0.0 && uv.y <= 1.0) {\n" +
            "       background = texture2D(videoImageTexture, uv);\n" +
            "   }\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp float weight = texture2D(maskImageTexture, textureCoordinate).r;\n" +
            "   gl_FragColor = mix(background, textureColor, weight);\n" +
            "}";

    /**
     * A full-viewport quad in clip space, ordered as a triangle strip: bottom-left, bottom-right,
     * top-left, top-right. draw pairs it with the unrotated texture coordinates.
     */
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private SurfaceTexture surfaceTexture;
    private int videoTexture = -1;
    private int videoTextureLocation;
    private final int[] framebuffer = {0};
    private final int[] outputTexture = {-1};

    public OverlayFilterRenderer(VideoBgFilter filter) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader, filter);
        // GL reads these buffers directly, so they are direct and in native byte order, 4 bytes
        // per float.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        float[] texture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        textureBuffer = ByteBuffer.allocateDirect(texture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(texture).position(0);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Makes the external texture and its SurfaceTexture on the GL thread and hands it over. */
    public void setSurfaceCallback(final SurfaceCallback callback) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Frees any earlier SurfaceTexture and texture, so a repeated call replaces them.
                releaseVideo();
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                videoTexture = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                surfaceTexture = new SurfaceTexture(videoTexture);
                if (callback != null) {
                    // The callback receives the new SurfaceTexture on the GL thread.
                    callback.onSurfaceAvailable(surfaceTexture);
                }
            }
        });
    }

    private void releaseVideo() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (videoTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{videoTexture}, 0);
            videoTexture = -1;
        }
    }

    @Override
    public void release() {
        super.release();
        // draw may have swapped in a caller's SurfaceTexture and texture id; releaseVideo frees
        // whichever ones are current at this point.
        releaseVideo();
        if (framebuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            framebuffer[0] = 0;
        }
        if (outputTexture[0] != -1) {
            GLES20.glDeleteTextures(1, outputTexture, 0);
            outputTexture[0] = -1;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        videoTextureLocation = GLES20.glGetUniformLocation(getProgram(), "videoImageTexture");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // updateTexImage latches the newest frame into the external texture and needs the GL
        // context current, which holds during a draw.
        if (surfaceTexture != null && videoTexture != -1) {
            surfaceTexture.updateTexImage();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
            // Unit 10 keeps the video apart from the mask on unit 3 and the brush on unit 9.
            GLES20.glUniform1i(videoTextureLocation, 10);
        }
    }

    /** Creates the offscreen framebuffer and its texture. */
    public void prepare() {
        // Must run on the GL thread before configure; the texture has no storage until configure.
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glGenTextures(1, outputTexture, 0);
    }

    /** Gives the offscreen texture the output size and attaches it; after onOutputSizeChanged. */
    public void configure() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
        // Null pixels allocate an empty RGBA texture at the current output size; calling configure
        // again after a size change reallocates it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getOutputWidth(), getOutputHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
        // Unbinding both leaves later GL work on the default framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the input texture over the frames of videoSurface, made around videoTextureId, into the offscreen texture. */
    public void draw(int textureId, SurfaceTexture videoSurface, int videoTextureId) {
        // A different non-null SurfaceTexture and its texture id replace the current ones, and
        // onDrawArraysPre then latches frames from it.
        if (videoSurface != null && videoSurface != surfaceTexture) {
            surfaceTexture = videoSurface;
            videoTexture = videoTextureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        // The viewport must match the offscreen texture size, or only part of it is drawn.
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
        onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getOutputTexture() {
        return outputTexture[0];
    }
}
