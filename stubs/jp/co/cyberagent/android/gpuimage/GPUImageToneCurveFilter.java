/*
 * Stand-in for GPUImageToneCurveFilter of the customised GPUImage fork (flat package), which no
 * registry serves: it keeps the control points of the composite and per-channel curves; the
 * shader passes the image through, since nothing is drawn on this host.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private final PointF[][] controlPoints = new PointF[4][];

    public void setRgbCompositeControlPoints(PointF[] points) {
        controlPoints[0] = points;
    }

    public void setRedControlPoints(PointF[] points) {
        controlPoints[1] = points;
    }

    public void setGreenControlPoints(PointF[] points) {
        controlPoints[2] = points;
    }

    public void setBlueControlPoints(PointF[] points) {
        controlPoints[3] = points;
    }
}
