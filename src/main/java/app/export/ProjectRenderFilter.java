/*
 * Renders a project frame from a video SurfaceTexture through the project's layer stack. The
 * constructor prepares a full-screen quad and a crop quadrilateral on a PerspectiveFilter, and
 * onInitFramebuffer adds one framebuffer whose texture receives that filter's output. Each draw
 * runs queued tasks first, copies the current video frame into that texture, then passes it
 * through the layers using two intermediate framebuffers in turn; the last layer draws to the
 * output. In bypass mode onDraw skips the layers. createSurfaceTexture queues texture creation so
 * that it runs inside the next draw.
 */
package app.export;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import app.callback.SurfaceCallback;
import app.editor.LayerItem;
import app.filter.adjust.LayerChainFilter;
import app.model.Quadrilateral;

import com.altarel.photo.filter.editor.protools.project.Project;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import org.opencv.core.Point;

public class ProjectRenderFilter extends LayerChainFilter  {
    /**
     * Single framebuffer and texture created in onInitFramebuffer; textures[0] holds the copied
     * video frame that the first layer reads.
     */
    private int[] framebuffers;
    private int[] textures;
    /**
     * Read by computeScale: at 90 or 270 the width and height ratios are crossed.
     */
    private int rotation;

    private PerspectiveFilter textureRenderer;
    /**
     * Direct, native-order buffers, as GL vertex data from Java needs. They hold the cube vertices
     * and unrotated texture coordinates used to draw the video into textures[0].
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;
    /**
     * When true, onDraw shows the latest video frame without running the layers; drawFrame ignores
     * this flag.
     */
    private boolean bypass;


    public ProjectRenderFilter(Project project) {
        super(project);
        this.textureRenderer = new PerspectiveFilter(false);

        float[] cube = LayerChainFilter.CUBE;
        this.vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(cube).position(0);

        float[] rotationCoords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        this.textureCoordBuffer = ByteBuffer.allocateDirect(rotationCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureCoordBuffer.put(rotationCoords).position(0);

        int width = project.getWidth();
        int height = project.getHeight();
        // The crop quad scales the video size against the project size so that it covers the
        // project area; see computeScale.
        this.textureRenderer.setQuad(this.buildCropCoords(this.project.getVideoWidth(), this.project.getVideoHeight(), width, height));
    }



    @Override
    public void onInitFramebuffer() {
        super.onInitFramebuffer();
        // The texture matches the output size, uses linear filtering and edge clamping, and
        // becomes the framebuffer's color attachment. Both bindings are cleared at the end, so
        // later drawing starts from the default framebuffer.
        this.framebuffers = new int[1];
        this.textures = new int[1];
        GLES20.glGenFramebuffers(1, this.framebuffers, 0);
        GLES20.glGenTextures(1, this.textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.outputSize.getOutputWidth(), this.outputSize.getOutputHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (Buffer)null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    // Normalized corners of the scaled input, centered around (0.5, 0.5).
    protected Quadrilateral buildCropCoords(int inputWidth, int inputHeight, int cropWidth, int cropHeight) {
        String videoPath = this.project.getEffectiveVideoUri().getPath();
        int videoRotation = this.textureRenderer.getVideoRotation(videoPath);
        // The rotation read from the video file decides this swap; at 90 or 270 both size pairs
        // are swapped, so the ratios use the displayed orientation.
        if (videoRotation == 90 || videoRotation == 270) {
            int swap = inputWidth;
            inputWidth = inputHeight;
            inputHeight = swap;
            swap = cropWidth;
            cropWidth = cropHeight;
            cropHeight = swap;
        }

        // Example with rotation 0: input 1920x1080 into a 1080x1080 crop gives widthRatio 1.78,
        // heightRatio 1 and scale 1. The corners then span x from about -0.39 to 1.39 and y from 0
        // to 1.
        float widthRatio = ((float)inputWidth * 1.0F) / (float)cropWidth;
        float heightRatio = ((float)inputHeight * 1.0F) / (float)cropHeight;
        float scale = this.computeScale(inputWidth, inputHeight, cropWidth, cropHeight);
        Point[] corners = new Point[]{new Point(0.5D - (double)(widthRatio * scale) / 2.0D, 0.5D - (double)(heightRatio * scale) / 2.0D), new Point((double)(widthRatio * scale) / 2.0D + 0.5D, 0.5D - (double)(heightRatio * scale) / 2.0D), new Point((double)(widthRatio * scale) / 2.0D + 0.5D, (double)(heightRatio * scale) / 2.0D + 0.5D), new Point(0.5D - (double)(widthRatio * scale) / 2.0D, (double)(heightRatio * scale) / 2.0D + 0.5D)};
        Quadrilateral quad = new Quadrilateral();
        quad.setTopLeft(corners[0]);
        quad.setTopRight(corners[1]);
        // corners runs clockwise from top-left, so index 3 is bottom-left and index 2 is
        // bottom-right.
        quad.setBottomLeft(corners[3]);
        quad.setBottomRight(corners[2]);
        return quad;
    }



    public void drawFrame(SurfaceTexture surfaceTexture) {
        this.runPendingOnDrawTasks();
        // Draws nothing until the filter is initialized and the intermediate framebuffers exist.
        if (this.isInitialized() && this.intermediateFramebuffers != null && this.intermediateTextures != null) {
            this.updateTexture(surfaceTexture);
            int texture = this.textures[0];
            // Needs at least one layer: with an empty list, get(size - 1) throws
            // IndexOutOfBoundsException.
            List layers = this.project.getLayerManager().getLayers();
            boolean flipped = false;
            int bufferIndex = 0;

            // Ping-pong between the intermediate framebuffers, the last layer draws to the output.
            for(int i = 0; i < layers.size()-1; ++i) {
                GLES20.glBindFramebuffer('赀', this.intermediateFramebuffers[bufferIndex]);
                GLES20.glClearColor(IFilterConfig.getConfig().getRendererColor(0), IFilterConfig.getConfig().getRendererColor(1), IFilterConfig.getConfig().getRendererColor(2), 1.0F);
                ((LayerItem)layers.get(i)).renderer.onDraw(texture, this.cubeBuffer, this.textureBuffer);
                GLES20.glBindFramebuffer('赀', 0);
                texture = this.intermediateTextures[bufferIndex];
                flipped = !flipped;
                // An extra pass replaces the layer's output texture and flips orientation once
                // more; flipped tracks this for later passes.
                if (((LayerItem)layers.get(i)).renderer.hasExtraPass()) {
                    texture = ((LayerItem)layers.get(i)).renderer.drawExtraPass(texture, this.cubeBuffer, this.textureBuffer, flipped);
                    flipped = !flipped;
                }

                // bufferIndex alternates 0, 1, 0, so a layer never writes the texture it reads.
                // With three layers, layer 0 writes buffer 0, layer 1 writes buffer 1, and layer 2
                // reads buffer 1 while drawing to the output.
                if (bufferIndex % 2 == 0) {
                    bufferIndex++;
                } else {
                    bufferIndex = 0;
                }
            }

            ((LayerItem)layers.get(layers.size() - 1)).renderer.drawToOutput(texture, this.cubeBuffer, this.flippedTextureBuffer, layers.size() - 1);
        }


    }

    public void updateTexture(SurfaceTexture surfaceTexture) {
        // Skipped until onInitFramebuffer has created framebuffers; otherwise the
        // PerspectiveFilter draws the SurfaceTexture into textures[0].
        if (this.framebuffers != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
            this.textureRenderer.drawFrame(surfaceTexture, this.vertexBuffer, this.textureCoordBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public void createSurfaceTexture(final SurfaceCallback callback) {
        // Queued with runOnDraw, so the texture and SurfaceTexture are created when pending tasks
        // run at the start of the next draw. The optional callback fires only then.
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {

                textureRenderer.createTexture();

                SurfaceTexture surfaceTexture = new SurfaceTexture(textureRenderer.getTextureId());
                textureRenderer.setSurfaceTexture(surfaceTexture);

                if (callback != null) {
                    callback.onSurfaceAvailable(surfaceTexture);

                }

            }
        });
    }

    public PerspectiveFilter getTextureRenderer() {
        return this.textureRenderer;
    }

    /**
     * Returns the larger of the two size ratios, so the scaled input covers the surface. For
     * example, 1920x1080 onto 1080x1080 gives max(0.5625, 1) = 1.
     */
    public float computeScale(int width, int height, int mSurfaceWidth, int mSurfaceHeight) {
        float scale = ((float)mSurfaceWidth*1f)/(float)width;
        float scale2 = ((float)mSurfaceHeight*1f)/(float)height;
        float temp = Math.max(scale2, scale);
        // At 90 or 270, the width ratio is taken against height and the height ratio against
        // width.
        if (this.rotation == 90 || this.rotation == 270) {
            float scaleY = ((float)mSurfaceHeight*1f)/(float)width;
            float scaleX = ((float)mSurfaceWidth*1f)/(float)height;
            temp = Math.max(scaleX, scaleY);
        }

        return temp;
    }

    public void release() {

    }

    /**
     * Runs the same layer loop as drawFrame, but the SurfaceTexture comes from the renderer
     * itself, refreshFrame runs on every call, and bypass selects the short path.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float eraserAlpha, float outerRadius, float innerRadius, float centerX, float centerY, float rotateScaleAlpha, Boolean isEraseMode) {

        this.runPendingOnDrawTasks();
        if (isInitialized() && intermediateFramebuffers != null && intermediateTextures != null) {

            textureRenderer.refreshFrame();
            if(!bypass){

                updateTexture(textureRenderer.getSurfaceTexture());
                int previousTexture = textures[0];
                List<LayerItem> layers = project.getLayerManager().getLayers();
                boolean flip_h = false;
                int flip = 0;
                for(int i =0;i<layers.size()-1;i++){
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, intermediateFramebuffers[flip]);
                    GLES20.glClearColor(IFilterConfig.getConfig().getRendererColor(0), IFilterConfig.getConfig().getRendererColor(1), IFilterConfig.getConfig().getRendererColor(2), 1);
                    layers.get(i).renderer.onDraw(previousTexture, this.cubeBuffer, this.textureBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    previousTexture = intermediateTextures[flip];
                    flip_h = !flip_h;
                    if(layers.get(i).renderer.hasExtraPass()){
                        previousTexture = layers.get(i).renderer.drawExtraPass(previousTexture, this.cubeBuffer, this.textureBuffer, flip_h);
                        flip_h = !flip_h;
                    }

                    if (flip % 2 == 0) {
                        flip++;
                    } else {
                        flip = 0;
                    }
                }

                layers.get(layers.size() - 1).renderer.drawToOutput(previousTexture, this.cubeBuffer, flippedTextureBuffer, layers.size()-1);
            }else {
                // Bypass draws the newest video frame with the full-screen vertices, skipping
                // textures[0] and all layers.
                textureRenderer.drawLatest(vertexBuffer, this.textureBuffer);
            }

        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The PerspectiveFilter's own flag guards this, so repeated onInit calls initialize it
        // only once.
        if (!textureRenderer.isInitialized())
            textureRenderer.init();
    }


}
