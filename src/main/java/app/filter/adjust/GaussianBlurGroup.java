/*
 * Builds a separable Gaussian blur as two GPUImage filters that share one generated shader pair:
 * the first pass steps along x and the second along y. setBlurSize turns a slider value into a
 * sigma and a sample radius, then generates GLSL whose weights come from the normal density,
 * normalised so the mirrored kernel sums to one. Neighbouring taps are merged in pairs into one
 * linear-filtered read at their weighted midpoint. Texel step uniforms are written by
 * initTexelOffsets after the programs are initialised, and again whenever the output size changes.
 */
package app.filter.adjust;

import android.opengl.GLES20;

import java.util.Locale;

import app.lantania.export.EditorController;
import app.filters.EditorViewModel;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GaussianBlurGroup extends GPUImageFilterGroup {
    /**
     * Whole-number part of the last slider value; runBlurPasses in MaskedBlurFilter compares it
     * with the current strength to decide whether to rebuild.
     */
    private int blurSize = 8;
    private GPUImageFilter horizontalFilter;
    private String fragmentShader;
    /**
     * Divisors for the texel steps, read from the editor project in initTexelOffsets rather than
     * from the output size that is passed in.
     */
    private float sourceHeight = 0.0f;
    private float sourceWidth = 0.0f;
    private String vertexShader;
    private GPUImageFilter verticalFilter;

    /**
     * The caller passes an even semiRadius so the pair indices 2i+1 and 2i+2 stay inside factors;
     * for semiRadius 6 the array has 7 entries and the last pair reads entries 5 and 6.
     */
    private String buildBlurFragmentShader(int semiRadius, float bias) {
        float bias1 = bias;
        int n = semiRadius + 1;
        double[] factors = new double[n];
        float totalFactor = 0.0f;
        for (int i = 0; i < factors.length; ++i) {
            factors[i] = 1.0 / Math.sqrt(getPDFDivisor(bias1)) *
                    Math.exp(getPDFnumerator(i, bias1));
            // Every non-centre weight counts twice because the shader applies it on both sides of
            // the centre.
            totalFactor += (i == 0) ? factors[i] : 2.0 * factors[i];
        }

        // After normalising, the centre plus both mirrored sides sum to one, so the blur keeps
        // overall brightness.
        for (int i = 0; i < factors.length; ++i)
            factors[i] /= totalFactor;

        // With sigma 0 the divisor is zero and the exponent is zero over zero, so every weight is
        // NaN; a pass-through shader is returned instead. Slider values below 2.5 lead here.
        if (Double.isNaN(factors[0]))
            return "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

        // Pairs of taps per side, rounded up. steps caps how many pair coordinates come
        // precomputed from the vertex shader; the varying array holds steps*2+1 entries, counting
        // the centre.
        int radius = semiRadius / 2 + semiRadius % 2;
        int steps = Math.min(radius, 7);

        // Pairs after the seventh get their coordinates computed in the fragment shader.
        boolean hasResidual = steps < radius;

        StringBuilder frag = new StringBuilder();
        frag.append(String.format(Locale.ENGLISH, "" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "lowp vec4 sum = vec4(0.0);\n", steps * 2 + 1));

        frag.append(String.format(Locale.ENGLISH,
                "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", factors[0]));

        for (int i = 0; i < steps; ++i) {
            // Each varying slot already sits at its pair's weighted midpoint, so a single fetch
            // carries the summed weight of both taps, on each side.
            float curFactor = (float) factors[i * 2 + 1] + (float) factors[i * 2 + 2];

            String firstInnerString = String.format(Locale.ENGLISH,
                    "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", i * 2 + 1, curFactor);
            String secondInnerString = String.format(Locale.ENGLISH,
                    "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", i * 2 + 2, curFactor);
            frag.append(firstInnerString);
            frag.append(secondInnerString);
        }

        // Samples beyond the varying array are taken from the centre coordinate with an offset
        if (hasResidual) {
            frag.append("highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            for (int i = steps; i < radius; ++i) {
                float firstCurFactor = (float) factors[i * 2 + 1];
                float secondCurFactor = (float) factors[i * 2 + 2];

                float curFactor = firstCurFactor + secondCurFactor;
                // Weighted midpoint of taps 2i+1 and 2i+2; buildBlurVertexShader uses the same
                // formula for the varying offsets.
                float curOffset = (firstCurFactor * (i * 2f + 1f) + secondCurFactor * (i * 2f + 2f)) / (firstCurFactor + secondCurFactor);

                String firstInnerString = String.format(Locale.ENGLISH,
                        "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n", curOffset, curFactor);
                String secondInnerString = String.format(Locale.ENGLISH, "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n",
                        curOffset, curFactor);

                frag.append(firstInnerString);
                frag.append(secondInnerString);
            }
        }

        frag.append("gl_FragColor = sum;\n}\n");

        return frag.toString();
    }


    /**
     * Must be built from the same halfRadius and bias as the fragment shader so that the varying
     * array sizes and pair offsets agree.
     */
    private String buildBlurVertexShader(int halfRadius, float bias) {
        int n = halfRadius + 1;
        double[] factors = new double[n];
        float totalFactor = 0.0f;
        for (int i = 0; i < factors.length; ++i) {
            factors[i] = 1.0 / Math.sqrt(getPDFDivisor(bias)) *
                    Math.exp(getPDFnumerator(i, bias));

            totalFactor += (i == 0) ? factors[i] : 2.0 * factors[i];
        }

        for (int i = 0; i < factors.length; ++i)
            factors[i] /= totalFactor;

        if (Double.isNaN(factors[0]))
            return "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform float xScale;\n" +
                    "uniform float yScale;\n" +
                    "uniform float xTranslate;\n" +
                    "uniform float yTranslate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

        // Example: halfRadius 6 gives radius 3, steps 3 and blurCoordinates[7].
        int radius = halfRadius / 2 + halfRadius % 2;
        int steps = Math.min(radius, 7);

        float[] offsets = new float[steps];
        for (int i = 0; i < offsets.length; ++i) {
            float firstCurFactor = (float) factors[i * 2 + 1];
            float secondCurFactor = (float) factors[i * 2 + 2];

            offsets[i] = (firstCurFactor * (i * 2f + 1f) + secondCurFactor * (i * 2f + 2f)) / (firstCurFactor + secondCurFactor);
        }

        StringBuilder vert = new StringBuilder();

        vert.append(String.format(Locale.ENGLISH, "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                " {\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", steps * 2 + 1));

        vert.append("blurCoordinates[0] = inputTextureCoordinate.xy;\n");

        // Odd slots step forward and even slots step backward along singleStepOffset, which is
        // zero on the axis that a pass does not blur.
        for (int i = 0; i < steps; ++i) {
            String firstInnerString = String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n",
                    i * 2 + 1, offsets[i]);

            String secondInnerString = String.format(Locale.ENGLISH, "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n",
                    i * 2 + 2, offsets[i]);
            vert.append(firstInnerString);
            vert.append(secondInnerString);
        }

        vert.append("}\n");

        return vert.toString();
    }

    private double getPDFnumerator(int x, double bias) {
        // Exponent of the normal density, -x²/(2σ²); getPDFDivisor gives 2πσ², whose square root
        // normalises it.
        return -1 * Math.pow(x, 2.0) / (2.0 * Math.pow(bias, 2.0));
    }

    private double getPDFDivisor(double bias) {
        return 2.0 * Math.PI * Math.pow(bias, 2.0);
    }

    public GaussianBlurGroup(int size) {
        super(null);
        setBlurSize(size);
    }

    public float getBlurSize() {
        return (float) this.blurSize;
    }

    /**
     * Sigma is the slider divided by five and rounded, and never below 0. The filters created here
     * are not yet initialised, so they must be inited before drawing, as runBlurPasses does by
     * calling onInit.
     */
    public void setBlurSize(float slider) {
        if (this.mFilters != null) {
            this.mFilters.clear();
        }

        this.blurSize = (int) slider;

        int sizeFactor = Math.round(slider / 5.0f);
        int blurEdge = Math.max(0, sizeFactor);

        // Sample radius where the gaussian weight drops below 1/256, rounded up to an even count
        int half = 0;
        if (blurEdge >= 1) {
            // Example: slider 10 gives sigma 2 and a square root of about 5.61; floor 5 is odd, so
            // one is added, giving half 6. Slider 100 gives sigma 20 and half 36, which is 18
            // pairs, 11 of them computed in the fragment shader.
            half = (int) Math.floor(Math.sqrt((Math.pow(blurEdge, 2.0) * -2.0 * Math.log(1 / 256f *
                    Math.sqrt(getPDFDivisor(blurEdge)))))) + ((int) Math.floor(Math.sqrt((Math.pow(blurEdge, 2.0) * -2.0 *
                    Math.log(1 / 256f * Math.sqrt(getPDFDivisor(blurEdge)))))) % 2);
        }

        this.vertexShader = buildBlurVertexShader(half, blurEdge);
        this.fragmentShader = buildBlurFragmentShader(half, blurEdge);

        // Both filters share one program source and differ only in their step uniforms;
        // initTexelOffsets relies on the addFilter order below, with horizontal at index 0 and
        // vertical at index 1.
        this.horizontalFilter = new GPUImageFilter(this.vertexShader, this.fragmentShader);
        this.verticalFilter = new GPUImageFilter(this.vertexShader, this.fragmentShader);
        addFilter(this.horizontalFilter);
        addFilter(this.verticalFilter);
    }


    /**
     * Looks up uniform locations, so the programs must already exist. The horizontal pass gets
     * (ratio/sourceWidth, 0) and the vertical pass gets (0, ratio/sourceHeight). The divisors come
     * from EditorViewModel when it has an instance, and otherwise from EditorController.
     */
    protected void initTexelOffsets() {

        if (EditorViewModel.getInstance() != null) {
            this.sourceWidth = EditorViewModel.getInstance().getProject().getTrimStart();
            this.sourceHeight = EditorViewModel.getInstance().getProject().getDuration();
        } else {
            this.sourceWidth = EditorController.getInstance().getProject().getExtraIndex();
            this.sourceHeight = EditorController.getInstance().getProject().getSelectedIndex();
        }


        float ratio = getHorizontalTexelOffsetRatio();
        GPUImageFilter filter = this.mFilters.get(0);
        int uniformWidth = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        int uniformHeight = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        filter.setFloat(uniformWidth, ratio / this.sourceWidth);
        filter.setFloat(uniformHeight, 0.0f);

        ratio = getVerticalTexelOffsetRatio();
        filter = this.mFilters.get(1);
        uniformWidth = GLES20.glGetUniformLocation(filter.getProgram(), "texelWidthOffset");
        uniformHeight = GLES20.glGetUniformLocation(filter.getProgram(), "texelHeightOffset");
        filter.setFloat(uniformWidth, 0.0f);
        filter.setFloat(uniformHeight, ratio / this.sourceHeight);
    }

    @Override
    public void onInit() {
        // super.onInit runs first so the child programs exist before their uniforms are queried.
        super.onInit();
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        initTexelOffsets();
    }

    /**
     * Multiplier on the step; 1.0 keeps one unit per tap offset.
     */
    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

}
