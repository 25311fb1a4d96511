/*
 * Holds two kinds of state. The four curve arrays are turned into a lookup bitmap by
 * ToneCurves.lookup and handed over with setBitmap. The five focus values are kept in fields and
 * sent as shader uniforms. onInit finds the uniform locations once the program exists, and
 * onInitialized then re-sends every stored focus value, so values set before GL setup are not
 * lost. Each curve setter rebuilds the lookup.
 */
package filters;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.filter2.BaseBitmapFilter;
import app.model.ShaderLoader;

/**
 * Tone curves (composite and per channel) applied through a 256x1 lookup image, strongest away
 * from a focus line: the focal point and angle place the line, focusIntensity and focusFalloff
 * set where the curves start and reach full strength, aspectRatio (height over width) keeps
 * distances even.
 */
public class ToneCurveFocusFilter extends BaseBitmapFilter {
    private PointF[] rgbComposite = ToneCurves.IDENTITY;
    private PointF[] red = ToneCurves.IDENTITY;
    private PointF[] green = ToneCurves.IDENTITY;
    private PointF[] blue = ToneCurves.IDENTITY;
    private float aspectRatio = 1f;
    private PointF focalPoint = new PointF(0.5f, 0.5f);
    private float focalAngle;
    private float focusIntensity;
    private float focusFalloff;

    /**
     * These stay 0 until onInit fills them in. That is why the focus setters store their field
     * before sending the value.
     */
    private int aspectRatioHandle;
    private int focalPointHandle;
    private int focalAngleHandle;
    private int focusIntensityHandle;
    private int focusFalloffHandle;

    public ToneCurveFocusFilter() {
        super(ShaderLoader.loadShader(13));
        // Builds the lookup once, so the filter has a curve bitmap before any setter runs.
        updateCurves();
    }

    @Override
    public void onInit() {
        super.onInit();
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        focalPointHandle = GLES20.glGetUniformLocation(getProgram(), "focalPoint");
        focalAngleHandle = GLES20.glGetUniformLocation(getProgram(), "focalAngle");
        focusIntensityHandle = GLES20.glGetUniformLocation(getProgram(), "focusIntensity");
        focusFalloffHandle = GLES20.glGetUniformLocation(getProgram(), "focusFalloff");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // This replays the values stored by setters called before initialization, now that the
        // handles are valid.
        setAspectRatio(aspectRatio);
        setFocalPoint(focalPoint);
        setFocalAngle(focalAngle);
        setFocusIntensity(focusIntensity);
        setFocusFalloff(focusFalloff);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbComposite = points;
        updateCurves();
    }

    public void setRedControlPoints(PointF[] points) {
        red = points;
        updateCurves();
    }

    public void setGreenControlPoints(PointF[] points) {
        green = points;
        updateCurves();
    }

    public void setBlueControlPoints(PointF[] points) {
        blue = points;
        updateCurves();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioHandle, aspectRatio);
    }

    public void setFocalPoint(PointF focalPoint) {
        // The PointF reference is stored, not a copy, so later changes to that object by the
        // caller also change what onInitialized replays.
        this.focalPoint = focalPoint;
        setPoint(focalPointHandle, focalPoint);
    }

    public void setFocalAngle(float focalAngle) {
        this.focalAngle = focalAngle;
        setFloat(focalAngleHandle, focalAngle);
    }

    public void setFocusIntensity(float focusIntensity) {
        this.focusIntensity = focusIntensity;
        setFloat(focusIntensityHandle, focusIntensity);
    }

    public void setFocusFalloff(float focusFalloff) {
        this.focusFalloff = focusFalloff;
        setFloat(focusFalloffHandle, focusFalloff);
    }

    private void updateCurves() {
        // The whole lookup is rebuilt from all four arrays on every call. Setting four curves one
        // by one therefore builds four bitmaps.
        setBitmap(ToneCurves.lookup(rgbComposite, red, green, blue));
    }
}
