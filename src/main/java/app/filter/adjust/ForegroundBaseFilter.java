package app.filter.adjust;

import android.opengl.GLES20;

import app.editor.AdjustmentRegistry;
import app.editor.tools.BaseEditor;
import app.export.HueSatLumFilter;
import app.export.LevelsFilter;
import app.export.ToneProcessor;

import com.altarel.photo.filter.editor.protools.project.Project;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The renderer of one adjustment layer (LayerItem): a shader program whose uniforms the tone
 * stages (app.export tone processors) fill from the layer's AdjustmentRegistry, followed by the GL
 * filters in filters as extra passes. The program's source depends on which editors are dirty, so
 * a subclass gives it and rebuilds it in rebuildProgram.
 */
public abstract class ForegroundBaseFilter extends GPUImageFilter {

    /** A tone curve of a curve editor as a 256x1 texture on its own sampler and texture unit. */
    protected static class CurveTexture extends app.export.CurveFilter {
        private final String uniform;
        private final int unit;

        public CurveTexture(GPUImageFilter filter, BaseEditor editor, String uniform, int unit) {
            super(filter, editor);
            this.uniform = uniform;
            this.unit = unit;
        }

        @Override
        public void initLocations(int programId) {
            super.initLocations(programId);
            textureLocation = GLES20.glGetUniformLocation(programId, uniform);
        }

        @Override
        public int getTextureIndex() {
            return unit;
        }

        @Override
        public int getActiveTextureUnit() {
            return GLES20.GL_TEXTURE0 + unit;
        }
    }

    private String vertexShader;
    private String fragmentShader;
    protected AdjustmentRegistry registry;

    /**
     * The optional stages in use, chosen by the subclass: tone processors upload into this program
     * before it draws, GL filters draw after it as extra passes.
     */
    protected final List<Object> filters = new ArrayList<>();
    protected final app.export.AdjustmentFilter toneFilter;
    protected final LevelsFilter levelsFilter;
    protected final CurveTexture balanceFilter;
    protected final CurveTexture curveFilter;
    protected final HueSatLumFilter hsvFilter;

    private final FloatBuffer passTextureBuffer;
    private int[] passFramebuffers;
    private int[] passTextures;

    public ForegroundBaseFilter(String vertexShader, String fragmentShader, AdjustmentRegistry registry) {
        super(vertexShader, fragmentShader);
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.registry = registry;
        toneFilter = new app.export.AdjustmentFilter(this, registry.getAdjustment());
        levelsFilter = new LevelsFilter(this, registry.getLevelAdjust());
        balanceFilter = new CurveTexture(this, registry.getBalanceAdjust(), "toneCurveTextureBalance", 8);
        curveFilter = new CurveTexture(this, registry.getCurveAdjust(), "toneCurveTexture", 9);
        hsvFilter = new HueSatLumFilter(this, registry.getHslAdjust());
        float[] coordinates = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
        passTextureBuffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        passTextureBuffer.put(coordinates).position(0);
        onConfigure(registry);
    }

    /** The renderer of a layer: foreground and background layers take a mask bitmap. */
    public static ForegroundBaseFilter create(AdjustmentRegistry registry) {
        Project.MaskType maskType = registry.getMaskParams().getMaskType();
        if (maskType == Project.MaskType.FOREGROUND || maskType == Project.MaskType.BACKGROUND) {
            return new ForegroundMaskAdjustFilter(registry);
        }
        return new ColorAdjustFilter(registry);
    }

    /** Builds the program again from the registry's current dirty flags. */
    public abstract void rebuildProgram(AdjustmentRegistry registry);

    /**
     * Replaces the program's source. The new program is built on the draw thread, and the stages
     * then find their uniforms in it and upload the registry's values again.
     */
    protected void buildProgram(String vertexShader, String fragmentShader, final AdjustmentRegistry registry) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    GLES20.glDeleteProgram(mGLProgId);
                    onInit();
                    GLES20.glUseProgram(mGLProgId);
                }
            }
        });
        onConfigure(registry);
    }

    private List<ToneProcessor> stages() {
        List<ToneProcessor> stages = new ArrayList<>(Arrays.<ToneProcessor>asList(toneFilter, levelsFilter, balanceFilter));
        for (Object filter : filters) {
            if (filter instanceof ToneProcessor) {
                stages.add((ToneProcessor) filter);
            }
        }
        return stages;
    }

    private List<GPUImageFilter> extraPasses() {
        List<GPUImageFilter> passes = new ArrayList<>();
        for (Object filter : filters) {
            if (filter instanceof GPUImageFilter) {
                passes.add((GPUImageFilter) filter);
            }
        }
        return passes;
    }

    /** Every stage takes its editor from the registry and uploads its values. */
    public void onConfigure(AdjustmentRegistry registry) {
        this.registry = registry;
        toneFilter.setParams(registry.getAdjustment());
        levelsFilter.setParams(registry.getLevelAdjust());
        balanceFilter.setParams(registry.getBalanceAdjust());
        curveFilter.setParams(registry.getCurveAdjust());
        hsvFilter.setParams(registry.getHslAdjust());
    }

    /** Only the stage of the given editor uploads its values again. */
    public void onConfigureFrame(AdjustmentRegistry registry, BaseEditor editor) {
        this.registry = registry;
        for (ToneProcessor stage : Arrays.<ToneProcessor>asList(toneFilter, levelsFilter, balanceFilter, curveFilter, hsvFilter)) {
            if (stage.editor != null && stage.editor.getClass() == editor.getClass()) {
                stage.setParams(editor);
            }
        }
    }

    /** Builds the program for the registry's dirty editors and uploads all their values. */
    public void applyConfig(AdjustmentRegistry registry) {
        rebuildProgram(registry);
    }

    public void onOutputSize(AdjustmentRegistry registry) {
        onConfigure(registry);
    }

    public void onInputSize(AdjustmentRegistry registry, BaseEditor editor) {
        onConfigureFrame(registry, editor);
    }

    /** The size the layer draws at; call it on the draw thread. */
    public void setViewportSize(int width, int height) {
        ifNeedInit();
        onOutputSizeChanged(width, height);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter pass : extraPasses()) {
            pass.onOutputSizeChanged(width, height);
        }
        releasePassTargets();
        passFramebuffers = new int[2];
        passTextures = new int[2];
        LayerChainFilter.createTargets(passFramebuffers, passTextures, width, height);
    }

    private void releasePassTargets() {
        if (passTextures != null) {
            GLES20.glDeleteTextures(passTextures.length, passTextures, 0);
            GLES20.glDeleteFramebuffers(passFramebuffers.length, passFramebuffers, 0);
            passTextures = null;
            passFramebuffers = null;
        }
    }

    @Override
    public void onInit() {
        mGLProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        for (ToneProcessor stage : Arrays.<ToneProcessor>asList(toneFilter, levelsFilter, balanceFilter, curveFilter, hsvFilter)) {
            stage.initLocations(mGLProgId);
        }
        mIsInitialized = true;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        onConfigure(registry);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        ifNeedInit();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** Uploads the values of the stages in use and binds their curve textures before the draw. */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (ToneProcessor stage : stages()) {
            stage.apply();
            stage.release();
        }
    }

    /** True while a GL filter is in use and the layer's targets exist (setViewportSize has run). */
    public boolean hasExtraPass() {
        return passFramebuffers != null && !extraPasses().isEmpty();
    }

    /** A pass added since the last size change gets its program and the layer's size first. */
    private void preparePass(GPUImageFilter pass) {
        pass.ifNeedInit();
        if (pass.getOutputWidth() != getOutputWidth() || pass.getOutputHeight() != getOutputHeight()) {
            pass.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
        }
    }

    /**
     * Draws the extra passes one after another from textureId, each into one of the layer's own
     * targets, and returns the texture the last one drew. flipped tells whether the chain has
     * drawn an odd number of passes so far; the passes sample with the caller's coordinates.
     */
    public int drawExtraPass(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean flipped) {
        int texture = textureId;
        List<GPUImageFilter> passes = extraPasses();
        for (int i = 0; i < passes.size(); i++) {
            GPUImageFilter pass = passes.get(i);
            preparePass(pass);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, passFramebuffers[i % 2]);
            pass.onDraw(texture, cubeBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            texture = passTextures[i % 2];
        }
        return texture;
    }

    /**
     * Draws the layer as the last of the chain (index is its place in it) into the bound output:
     * straight, or through the layer's own targets when it has extra passes, the last of which
     * draws to the output.
     */
    public void drawToOutput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int index) {
        List<GPUImageFilter> passes = extraPasses();
        if (!hasExtraPass()) {
            onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        int[] output = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, output, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, passFramebuffers[0]);
        onDraw(textureId, cubeBuffer, passTextureBuffer);
        int texture = passTextures[0];
        for (int i = 0; i < passes.size(); i++) {
            GPUImageFilter pass = passes.get(i);
            preparePass(pass);
            boolean last = i == passes.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? output[0] : passFramebuffers[(i + 1) % 2]);
            pass.onDraw(texture, cubeBuffer, last ? textureBuffer : passTextureBuffer);
            texture = passTextures[(i + 1) % 2];
        }
    }

    @Override
    public void onDestroy() {
        releasePassTargets();
        super.onDestroy();
    }
}
