/*
 * Runs two stages in order inside one filter group: a shader stage with six numeric adjustments,
 * then a tone-curve stage for the red, green and blue curves. Each public setter routes to one
 * stage; the numeric setters go to Adjust by index. reset sends the neutral value to all nine
 * settings.
 */
package app.gpu.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.filter2.BaseBitmapFilter;
import app.model.ShaderLoader;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Colour adjustment of a cutout or brush area: hue shift (degrees), saturation, exposure,
 * brightness and contrast, mixed in by intensity, then the RGB tone curves. reset puts every
 * value back to no change.
 */
public class BrushHueFilter extends GPUImageFilterGroup {
    /**
     * A straight line from (0,0) to (1,1), that is, a tone curve that maps each level to itself.
     */
    private static final PointF[] IDENTITY = {new PointF(0f, 0f), new PointF(1f, 1f)};

    /**
     * This stage is added first, so the curves work on the adjusted colours.
     */
    private final Adjust adjust = new Adjust();
    private final GPUImageToneCurveFilter curves = new GPUImageToneCurveFilter();

    public BrushHueFilter() {
        addFilter(adjust);
        addFilter(curves);
    }

    /**
     * The six numeric values set here match Adjust's starting values.
     */
    public void reset() {
        setHue(0f);
        setSaturation(1f);
        setIntensity(1f);
        setExposure(0f);
        setBrightness(0f);
        setContrast(1f);
        setRedControlPoints(IDENTITY);
        setGreenControlPoints(IDENTITY);
        setBlueControlPoints(IDENTITY);
    }

    public void setHue(float hue) {
        // Index 0 is "hue" in NAMES, and each setter's index must stay in step with that array.
        adjust.set(0, hue);
    }

    public void setSaturation(float saturation) {
        adjust.set(1, saturation);
    }

    public void setIntensity(float intensity) {
        adjust.set(2, intensity);
    }

    public void setExposure(float exposure) {
        adjust.set(3, exposure);
    }

    public void setBrightness(float brightness) {
        adjust.set(4, brightness);
    }

    public void setContrast(float contrast) {
        adjust.set(5, contrast);
    }

    public void setRedControlPoints(PointF[] points) {
        curves.setRedControlPoints(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        curves.setGreenControlPoints(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        curves.setBlueControlPoints(points);
    }

    /** The shader stage; values are kept by index in the order of NAMES. */
    private static class Adjust extends BaseBitmapFilter {
        private static final String[] NAMES = {"hue", "saturation", "intensity", "exposure", "brightness", "contrast"};

        /**
         * Starting values in NAMES order: no hue shift, saturation 1, intensity 1, no exposure, no
         * brightness and contrast 1.
         */
        private final float[] values = {0f, 1f, 1f, 0f, 0f, 1f};
        private final int[] handles = new int[NAMES.length];

        Adjust() {
            super(ShaderLoader.loadShader(14));
        }

        @Override
        public void onInit() {
            super.onInit();
            for (int i = 0; i < NAMES.length; i++) {
                handles[i] = GLES20.glGetUniformLocation(getProgram(), NAMES[i]);
            }
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The handles are known only after onInit, so the stored values are sent again here
            // using the real handles.
            for (int i = 0; i < NAMES.length; i++) {
                set(i, values[i]);
            }
        }

        void set(int index, float value) {
            // Storing the value lets onInitialized send it again once the program is built.
            values[index] = value;
            setFloat(handles[index], value);
        }
    }
}
