/*
 * Places an overlay image on the output through a perspective warp. OpenCV turns each
 * Quadrilateral from the OverlayFilter config into a 3x3 matrix that sends its corners onto the
 * unit square. That matrix is uploaded for the fragment shader, which uses it to map output
 * coordinates into texture coordinates. getTransform feeds perspectiveMat and getCorners feeds
 * perspectiveMatBase. The overlay bitmap lives as a GL texture on unit 8; setOverlayBitmap
 * replaces or clears it, and onDrawArraysPre rebinds it.
 */
package photo.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLES30;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

import app.model.Quadrilateral;
import filter.OverlayFilter;

public class PerspectiveOverlayFilter extends BaseFilter {

    protected int overlayTexture = -1;
    protected int overlayTextureLocation;
    private int perspectiveMatLocation = -1;
    private int perspectiveMatBaseLocation = -1;
    private float[] perspectiveMatValues = new float[9];
    private float[] perspectiveMatBaseValues = new float[9];
    /**
     * The corners run top-left, top-right, bottom-right, bottom-left. A quad's four corners must
     * follow that same order, or the matrix pairs the wrong corners together.
     */
    private final MatOfPoint2f baseCorners;

    public PerspectiveOverlayFilter(String vertexShader, String fragmentShader, OverlayFilter filter) {
        super(vertexShader, fragmentShader, filter);
        Point topLeft = new Point(0, 0);
        Point topRight = new Point(1.0, 0);
        Point bottomRight = new Point(1.0, 1.0);
        Point bottomLeft = new Point(0, 1.0);
        baseCorners = new MatOfPoint2f(topLeft, topRight, bottomRight, bottomLeft);
    }

    // Maps the quad's corners onto the unit square and uploads the 3x3 matrix row by row.
    private void uploadPerspective(Quadrilateral qd, float[] perspectiveMatValues, int perspectiveMatLocation) {
        // A null quad skips the upload, so the uniform keeps its previous value.
        if (qd != null) {
            Mat source = new MatOfPoint2f(
                    qd.getCorners().get(0),
                    qd.getCorners().get(1),
                    qd.getCorners().get(2),
                    qd.getCorners().get(3)
            );
            // Maps the source quad to the unit square, so the shader turns an output coordinate
            // inside the quad into a 0..1 overlay coordinate. For a quad from (0,0) to (0.5,0.5)
            // the matrix scales by 2. Then (0.25,0.25) maps to the overlay centre (0.5,0.5), while
            // (0.75,0.2) maps to (1.5,0.4), which lies outside.
            Mat transValues = Imgproc.getPerspectiveTransform(source, baseCorners);

            for (int i = 0; i < transValues.rows(); i++) {
                for (int j = 0; j < transValues.cols(); j++) {
                    double[] v = transValues.get(i, j);
                    if (v != null && v.length > 0) {
                        // The row-major index i*3+j matches the shader, which reads elements 0..2
                        // as the first row.
                        perspectiveMatValues[i * 3 + j] = (float) v[0];
                    }
                }
            }

            source.release();
            transValues.release();
            setFloatArray(perspectiveMatLocation, perspectiveMatValues);
        }
    }


    public OverlayFilter getConfig() {
        return (OverlayFilter) super.getFilterConfig();
    }

    public void setOverlayBitmap(final Bitmap bitmap) {

        // A recycled bitmap is ignored, and the current overlay texture stays.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture is deleted before a new one is loaded or the overlay is cleared,
                // so replacing the overlay leaves no texture behind. A null bitmap ends with no
                // overlay texture.
                if (overlayTexture != -1) {
                    int[] textures = new int[1];
                    textures[0] = overlayTexture;
                    GLES30.glDeleteTextures(1, textures, 0);
                }
                if (bitmap == null) {
                    overlayTexture = -1;
                    return;
                }
                // Unit 8 belongs to the overlay, and onDrawArraysPre binds the same unit and sets
                // the sampler to 8.
                GLES30.glActiveTexture(GLES30.GL_TEXTURE8);
                overlayTexture = OpenGlUtils.loadTexture(bitmap, -1, false);
            }
        });
    }

    public void setPerspective(Quadrilateral qd) {
        // Writes the location that updateUniforms fills from getConfig().getTransform().
        // onDrawArraysPre calls updateUniforms, so a later draw overwrites this value.
        uploadPerspective(qd, perspectiveMatValues, perspectiveMatLocation);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();

        updateUniforms();

        if (overlayTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE8);
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, overlayTexture);
            GLES30.glUniform1i(overlayTextureLocation, 8);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        overlayTextureLocation = GLES30.glGetUniformLocation(getProgram(), "overlayImageTexture");
        perspectiveMatLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMat");
        perspectiveMatBaseLocation = GLES30.glGetUniformLocation(getProgram(), "perspectiveMatBase");
    }

    @Override
    public void updateUniforms () {
        super.updateUniforms();
        uploadPerspective(getConfig().getTransform(), perspectiveMatValues, perspectiveMatLocation);
        uploadPerspective(getConfig().getCorners(), perspectiveMatBaseValues, perspectiveMatBaseLocation);
    }
}
