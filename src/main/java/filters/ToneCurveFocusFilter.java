package filters;

import android.graphics.Bitmap;
import android.graphics.Color;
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
    private static final PointF[] IDENTITY = {new PointF(0f, 0f), new PointF(1f, 1f)};

    private PointF[] rgbComposite = IDENTITY;
    private PointF[] red = IDENTITY;
    private PointF[] green = IDENTITY;
    private PointF[] blue = IDENTITY;
    private float aspectRatio = 1f;
    private PointF focalPoint = new PointF(0.5f, 0.5f);
    private float focalAngle;
    private float focusIntensity;
    private float focusFalloff;

    private int aspectRatioHandle;
    private int focalPointHandle;
    private int focalAngleHandle;
    private int focusIntensityHandle;
    private int focusFalloffHandle;

    public ToneCurveFocusFilter() {
        super(ShaderLoader.loadShader(13));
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

    /** Each channel goes through its own curve, then through the composite curve. */
    private void updateCurves() {
        float[] composite = curve(rgbComposite);
        float[] r = curve(red);
        float[] g = curve(green);
        float[] b = curve(blue);
        Bitmap lookup = Bitmap.createBitmap(256, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 256; i++) {
            lookup.setPixel(i, 0, Color.rgb(level(composite, r[i]), level(composite, g[i]), level(composite, b[i])));
        }
        setBitmap(lookup);
    }

    private static int level(float[] curve, float value) {
        return Math.round(curve[Math.round(value * 255)] * 255);
    }

    /** Samples the natural cubic spline through the points (x ascending) at 256 steps, clamped to 0..1. */
    static float[] curve(PointF[] points) {
        int n = points.length;
        float[] second = new float[n];
        float[] u = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float sig = (points[i].x - points[i - 1].x) / (points[i + 1].x - points[i - 1].x);
            float p = sig * second[i - 1] + 2f;
            second[i] = (sig - 1f) / p;
            float d = (points[i + 1].y - points[i].y) / (points[i + 1].x - points[i].x)
                    - (points[i].y - points[i - 1].y) / (points[i].x - points[i - 1].x);
            u[i] = (6f * d / (points[i + 1].x - points[i - 1].x) - sig * u[i - 1]) / p;
        }
        for (int i = n - 2; i >= 0; i--) {
            second[i] = second[i] * second[i + 1] + u[i];
        }
        float[] out = new float[256];
        int k = 0;
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            if (x <= points[0].x) {
                out[i] = points[0].y;
            } else if (x >= points[n - 1].x) {
                out[i] = points[n - 1].y;
            } else {
                while (x > points[k + 1].x) {
                    k++;
                }
                float h = points[k + 1].x - points[k].x;
                float a = (points[k + 1].x - x) / h;
                float c = (x - points[k].x) / h;
                out[i] = a * points[k].y + c * points[k + 1].y
                        + ((a * a * a - a) * second[k] + (c * c * c - c) * second[k + 1]) * h * h / 6f;
            }
            out[i] = Math.max(0f, Math.min(1f, out[i]));
        }
        return out;
    }
}
