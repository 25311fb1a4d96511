/*
 * Combines an image with a Gaussian-blurred copy of itself through a shape mask. Each draw first
 * runs the two passes of a GaussianBlurGroup into offscreen textures. It then draws its own
 * program, which reads the original and the blurred texture and derives each pixel from both
 * through applyMaskHelper and the mask snippet for the configured mask type. Order matters: onInit
 * builds the blur programs and looks up uniform locations, onOutputSizeChanged allocates the pass
 * framebuffers, and only after that does runBlurPasses produce a blurred texture. Mask settings
 * reach the uniforms through updateUniforms, on initialisation and on dirty setParams calls.
 */
package app.filter.adjust;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import androidx.core.graphics.ColorUtils;

import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import app.lantania.export.FilterResources;
import app.editor.tools.FocusEditor;
import app.editor.tools.MaskFilter2;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class MaskedBlurFilter extends GpuFilterBase {
    /**
     * Mask settings read by updateUniforms; replaced only through setParams.
     */
    private MaskFilter2 maskSettings;

    /**
     * The mask type is baked into the generated source, so a different mask type needs a new
     * filter. Only POINT adds the l, a and bl uniforms and the similarityFactor constant. The
     * shape test comes from MaskBlendFilter.buildMaskSnippet and is spliced into applyMaskHelper
     * before its return.
     */
    private static String buildFragmentShader(Project.MaskType maskType) {
        StringBuilder sb = new StringBuilder();

        sb.append(" uniform sampler2D blurImageTexture;\n");

        String pointConstant= "";
        if (maskType == Project.MaskType.POINT) {
            pointConstant = " uniform mediump float l;\n" +
                    "uniform mediump float a;\n" +
                    "uniform mediump float bl;\n" +
                    "const lowp float similarityFactor = 50.0;" ;
        }

        sb.append(pointConstant);
        sb.append(" uniform sampler2D inputImageTexture;\n" +
                " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D foregroundMaskTexture;\n" +
                " uniform highp float ellipseWidth;\n" +
                " uniform highp float ellipseHeight;\n" +
                " uniform highp float cosOrientation;\n" +
                " uniform highp float sinOrientation;\n" +
                " uniform highp vec2 centrePoint;\n" +
                " uniform highp float aspectRatio;\n" +
                " uniform highp float innerRadius;\n" +
                " uniform highp float outerRadius;\n" +
                " uniform highp float isInverted;\n" +
                " uniform highp float width;\n" +
                " uniform highp float height;\n" +
                " uniform highp float strength;\n" +
                " uniform highp float angle;");

        // overlayer starts as endColor. Pixel and centre positions are scaled by width and height,
        // the centre's y is flipped, and the offset is rotated by the orientation cosine and sine
        // into the x and y that the snippet uses.
        sb.append("highp vec4 applyMaskHelper(highp vec4 sc, highp vec4 ec)\n" +
                "{\n" +
                "    highp vec4 startColor = sc;\n" +
                "    highp vec4 endColor = ec;\n" +
                "" +
                "    if(isInverted == 1.0) {\n" +
                "        startColor = ec;\n" +
                "        endColor = sc;\n" +
                "    }\n" +
                "    mediump vec4 overlayer = endColor;" +
                "    mediump float xPos = textureCoordinate2.x*width;\n" +
                "    mediump float yPos = textureCoordinate2.y*height;\n" +
                "    mediump float xCenter = centrePoint.x*width;\n" +
                "    mediump float yCenter = (1.0 - centrePoint.y) * height;\n" +
                "    mediump float x = (xPos-xCenter)*cosOrientation+(yCenter-yPos)*sinOrientation;\n" +
                "    mediump float y = (yCenter - yPos)*cosOrientation - (xPos-xCenter)*sinOrientation;\n" +
                "   ");

        sb.append(MaskBlendFilter.buildMaskSnippet(maskType, FilterCreater.OptionType.FOCUS));

        sb.append("    return overlayer; }");

        // Without inversion, startColor is the original input and endColor is the blurred texture.
        sb.append(" void main()\n" +
                " {" +
                "    highp vec4 inColor = texture2D(inputImageTexture, textureCoordinate);" +
                "    highp vec4 blurColor = texture2D(blurImageTexture, textureCoordinate);" +
                "    highp vec4 outColor = applyMaskHelper(inColor, blurColor);\n" +
                "    gl_FragColor = outColor;" +
                "}");

        return sb.toString();
    }
    /**
     * Uniform locations, filled in onInit and written by updateUniforms.
     */
    protected int ellipseHeightLoc;
    protected int ellipseWidthLoc;
    protected int cosOrientationLoc;
    protected int sinOrientationLoc;
    protected int centrePointLoc;
    protected int aspectRatioLoc;
    protected int innerRadiusLoc;
    protected int outerRadiusLoc;
    protected int isInvertedLoc;
    protected int widthLoc;
    protected int heightLoc;
    protected int strengthLoc;
    protected int angleLoc;


    private int pointLumaLoc;
    private int pointChromaALoc;
    private int pointChromaBLoc;
    /**
     * Stays -1 until runBlurPasses produces a result; onDrawArraysPre binds nothing while it is
     * -1.
     */
    private int blurTextureId = -1;
    private int blurTextureLoc;
    /**
     * Quad used for the blur passes, separate from the cube buffer passed to onDraw.
     */
    private FloatBuffer vertexBuffer;
    /**
     * One output texture and one framebuffer per blur pass; null until the first output-size
     * change, and runBlurPasses does nothing while they are null.
     */
    private int[] textures;
    private int[] framebuffers;
    private GaussianBlurGroup blurGroup;
    private int textureCoordinate2Loc = -1;
    private int maskTextureId = -1;
    private int foregroundMaskLoc = -1;
    /**
     * Applies to POINT masks only. Converts the ARGB colour to CIELAB and scales each channel into
     * 0..1; for example, white gives L 100 → 1.0 and a, b near 0 → about 0.502. It then overwrites
     * innerRadius, outerRadius and isInverted from updateUniforms, here writing 1.0 when inverted.
     */
    private void setPointColorUniforms(int color) {
        if (maskSettings.getMaskType() == Project.MaskType.POINT) {

            double[] lab = new double[3];
            ColorUtils.colorToLAB(color, lab);

            // Normalize L, a and b into 0..1 for the shader
            lab[0] = lab[0] / 100.0f;
            lab[1] = (lab[1] + 128) / 255.0f;
            lab[2] = (lab[2] + 128) / 255.0f;

            setFloat(pointLumaLoc, (float) lab[0]);
            setFloat(pointChromaALoc, (float) lab[1]);
            setFloat(pointChromaBLoc, (float) lab[2]);

            setFloat(innerRadiusLoc, maskSettings.getSoftness());
            setFloat(outerRadiusLoc, maskSettings.getHeight());
            setFloat(isInvertedLoc, maskSettings.isInverted() ? 1.0f : 0.0f);
        }
    }


    public MaskedBlurFilter(FocusEditor blurSettings, MaskFilter2 maskSettings) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", buildFragmentShader(maskSettings.getMaskType()), blurSettings);


        // The blur group below is sized from the settings stored by super, as strength + 1.
        this.maskSettings = maskSettings;
        float[] cube = LayerChainFilter.CUBE;
        // Direct buffer in native order, four bytes per float, as client-side vertex arrays need.
        this.vertexBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(cube).position(0);

        this.blurGroup = new GaussianBlurGroup(getBlurGroup().getModel().getStrength() + 1);
    }

    /**
     * Nulling the arrays lets createFramebuffers and runBlurPasses tell that none exist.
     */
    protected void destroyFramebuffers() {
        if (this.textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFramebuffers();
        // destroyFramebuffers has just deleted the texture this id refers to, so it is reset to
        // stop onDrawArraysPre from binding it.
        this.blurTextureId = -1;
        if (this.maskTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.maskTextureId}, 0);
            this.maskTextureId = -1;
        }
        for (GPUImageFilter filter : this.blurGroup.getFilters()) {
            filter.destroy();
        }
    }

    @Override
    public void drawBlurred(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int oldPassCount, boolean bool) {
        runBlurPasses(textureId);
        onDraw(textureId, cubeBuffer, textureBuffer);
    }

    protected int getPassCount() {
        return 2;
    }

    /**
     * Strength is read on every call; a change, for example strength 9 → blur size 10, rebuilds
     * the shaders and reinitialises the group before drawing.
     */
    public void runBlurPasses(int sourceTexture) {
        int lastTexture;
        if (this.framebuffers != null) {
            int i;
            int loops = getBlurGroup().getModel().getStrength() + 1;
            if (((float) loops) != this.blurGroup.getBlurSize()) {
                this.blurGroup.setBlurSize((float) loops);
                this.blurGroup.onInit();
            }

            List<GPUImageFilter> filterList = this.blurGroup.getFilters();
            int nextFBO = 0;

            // Each pass renders into its own framebuffer and feeds the result to the next one
            for (i = 0; i < filterList.size(); i++) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[nextFBO]);
                GLES20.glClearColor(IFilterConfig.getConfig().getRendererColor(0), IFilterConfig.getConfig().getRendererColor(1), IFilterConfig.getConfig().getRendererColor(2), 1.0f);
                // Drawn with the pass quad and the flipped texture coordinates from
                // FilterResources.
                filterList.get(i).onDraw(sourceTexture, this.vertexBuffer, FilterResources.getFlippedTextureBuffer());
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                lastTexture = this.textures[nextFBO];
                // nextFBO goes 0, 1, then 2. With the group's two filters, the horizontal pass
                // writes textures[0] and the vertical pass reads it and writes textures[1], which
                // becomes blurTextureId.
                if (nextFBO % 2 == 0) {
                    nextFBO++;
                } else {
                    nextFBO = 2;
                }
                sourceTexture = lastTexture;
            }
            this.blurTextureId = sourceTexture;
        }
    }

    public FocusEditor getBlurGroup() {
        return (FocusEditor) super.getSettings();
    }

    /**
     * Deletes any previous set, then allocates getPassCount RGBA textures at the current output
     * size, each attached to its own framebuffer. Linear filtering lets the blur shaders sample
     * between texels to merge tap pairs, and clamp-to-edge repeats the border pixels for taps past
     * the image. It runs from onOutputSizeChanged after super, so the output size is already set.
     */
    public void createFramebuffers() {
        int i;
        if (this.framebuffers != null) {
            destroyFramebuffers();
        }
        int count = getPassCount();
        this.framebuffers = new int[count];
        this.textures = new int[count];
        for (i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, this.framebuffers, i);
            GLES20.glGenTextures(1, this.textures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getOutputWidth(), getOutputHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * A recycled bitmap is dropped at once. Otherwise the upload is queued with runOnDraw and runs
     * at the next onDraw on the GL thread, deleting the previous mask texture before loading the
     * new one while unit 7 is active.
     */
    public void setMaskBitmap(final Bitmap bitmap) {

        if(bitmap != null) {
            if(bitmap.isRecycled()) return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (maskTextureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                maskTextureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                if (maskTextureId != -1 && foregroundMaskLoc != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
                    GLES20.glUniform1i(foregroundMaskLoc, 7);
                }
            }
        });
    }

    /**
     * Applies only when blurSettings reports dirty; otherwise both arguments are ignored,
     * including the new mask settings.
     */
    public void setParams(FocusEditor blurSettings, MaskFilter2 maskSettings) {
        if (blurSettings.isDirty()) {
            super.setSettings(blurSettings);
            this.maskSettings = maskSettings;
            updateUniforms();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(this.mGLProgId);
        runPendingOnDrawTasks();
        if (this.mIsInitialized) {
            cubeBuffer.position(0);
            GLES20.glVertexAttribPointer(this.mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribPosition);

            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.mGLAttribTextureCoordinate);

            FilterResources.getNormalTextureBuffer().position(0);
            GLES20.glVertexAttribPointer(this.textureCoordinate2Loc, 2, GLES20.GL_FLOAT, false, 0, FilterResources.getNormalTextureBuffer());
            GLES20.glEnableVertexAttribArray(this.textureCoordinate2Loc);
            // A textureId of -1 skips binding and leaves whatever is already on unit 0.
            if (textureId != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(this.mGLUniformTexture, 0);
            }
            onDrawArraysPre();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.mGLAttribPosition);
            GLES20.glDisableVertexAttribArray(this.mGLAttribTextureCoordinate);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (this.blurTextureId != -1) {
            // Unit 10 keeps the blurred result apart from the input on unit 0 and the mask upload
            // on unit 7.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.blurTextureId);
            GLES20.glUniform1i(this.blurTextureLoc, 10);
        }
    }

    @Override
    public void onInit() {
        // The blur programs are built first; the lookups below need the program that super.onInit
        // creates.
        this.blurGroup.init();
        super.onInit();
        this.textureCoordinate2Loc = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        this.ellipseHeightLoc = GLES30.glGetUniformLocation(getProgram(), "ellipseHeight");
        this.ellipseWidthLoc = GLES30.glGetUniformLocation(getProgram(), "ellipseWidth");
        this.cosOrientationLoc = GLES30.glGetUniformLocation(getProgram(), "cosOrientation");
        this.sinOrientationLoc = GLES30.glGetUniformLocation(getProgram(), "sinOrientation");
        this.centrePointLoc = GLES30.glGetUniformLocation(getProgram(), "centrePoint");
        this.aspectRatioLoc = GLES30.glGetUniformLocation(getProgram(), "aspectRatio");
        this.isInvertedLoc = GLES30.glGetUniformLocation(getProgram(), "isInverted");
        this.widthLoc = GLES30.glGetUniformLocation(getProgram(), "width");
        this.heightLoc = GLES30.glGetUniformLocation(getProgram(), "height");
        this.outerRadiusLoc = GLES30.glGetUniformLocation(getProgram(), "outerRadius");
        this.innerRadiusLoc = GLES30.glGetUniformLocation(getProgram(), "innerRadius");
        this.strengthLoc = GLES30.glGetUniformLocation(getProgram(), "strength");
        this.angleLoc = GLES30.glGetUniformLocation(getProgram(), "angle");
        this.blurTextureLoc = GLES30.glGetUniformLocation(getProgram(), "blurImageTexture");
        this.pointLumaLoc = GLES20.glGetUniformLocation(getProgram(), "l");
        this.pointChromaALoc = GLES20.glGetUniformLocation(getProgram(), "a");
        this.pointChromaBLoc = GLES20.glGetUniformLocation(getProgram(), "bl");
        this.foregroundMaskLoc = GLES30.glGetUniformLocation(getProgram(), "foregroundMaskTexture");
    }

    @Override
    public void onInitialized() {
        updateUniforms();
    }

    /**
     * Copies the mask settings into uniforms in the pairing shown; strength is always 1.0, and
     * isInverted is 0.0 when the settings say inverted. The point-colour call comes last and may
     * replace three of these values.
     */
    private void updateUniforms() {
        setFloat(this.ellipseHeightLoc, this.maskSettings.getStyle());
        setFloat(this.ellipseWidthLoc, this.maskSettings.getOpacity());
        setFloat(this.innerRadiusLoc, this.maskSettings.getOffset());
        setFloat(this.outerRadiusLoc, this.maskSettings.getRotation());
        setFloat(this.cosOrientationLoc, this.maskSettings.getCosine());
        setFloat(this.sinOrientationLoc, this.maskSettings.getSine());
        setFloat(this.aspectRatioLoc, this.maskSettings.getSpread());
        setFloatVec2(this.centrePointLoc, new float[]{this.maskSettings.getCenter().x, this.maskSettings.getCenter().y});
        setFloat(this.widthLoc, this.maskSettings.getRadius());
        setFloat(this.heightLoc, this.maskSettings.getCurvature());
        setFloat(this.isInvertedLoc, this.maskSettings.isInverted() ? 0.0f : 1.0f);
        setFloat(this.angleLoc, this.maskSettings.getAngle());
        setFloat(this.strengthLoc, 1.0f);
        setPointColorUniforms(this.maskSettings.getBlendMode());
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Recreates the pass framebuffers at the new size and then forwards the size to the blur
        // group, which rewrites its step uniforms.
        createFramebuffers();
        this.blurGroup.onOutputSizeChanged(width, height);
    }

}
