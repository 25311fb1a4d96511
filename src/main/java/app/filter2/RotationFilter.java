/*
 * Feeds rotation parameters to ShaderLoader fragment shader 3 or to a caller-supplied shader: an
 * angle, an origin, x and y scale, width, height, aspect ratio and opacity. The sine and cosine of
 * the angle are computed on the CPU and sent alongside it. onInit finds the ten uniform locations,
 * and onInitialized replays every stored value through its setter.
 */
package app.filter2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.model.ShaderLoader;

public class RotationFilter extends BaseBitmapFilter {
    private PointF origin=new PointF(0,0);
    private float xscale = 1;
    private float yscale = 1;
    private float angle = 0;
    private float width = 1;
    private float height = 1;
    private float aspectRatio = 1;
    /**
     * Opacity defaults to 0.5. The other defaults give no rotation, unit scale and unit size.
     */
    private float opacity = 0.5f;

    private int originHandle;
    private int xscaleHandle;
    private int yscaleHandle;
    private int angleHandle;
    private int widthHandle;
    private int heightHandle;
    private int cosThetaHandle;
    private int sinThetaHandle;
    private int aspectRatioHandle;
    private int opacityHandle;

    public RotationFilter() {
        super(ShaderLoader.loadShader(3));
    }


    public void setHeight(float height) {
        this.height = height;
        setFloat(heightHandle,height);
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
        setPoint(originHandle,origin);
    }

    public void setWidth(float width) {
        this.width = width;
        setFloat(widthHandle,width);
    }

    public void setXscale(float xscale) {
        this.xscale = xscale;
        setFloat(xscaleHandle,xscale);
    }

    public void setYscale(float yscale) {
        this.yscale = yscale;
        setFloat(yscaleHandle,yscale);
    }

    @Override
    public void onInit() {
        super.onInit();
        originHandle = GLES20.glGetUniformLocation(getProgram(),"origin");
        xscaleHandle = GLES20.glGetUniformLocation(getProgram(),"xscale");
        yscaleHandle = GLES20.glGetUniformLocation(getProgram(),"yscale");
        angleHandle = GLES20.glGetUniformLocation(getProgram(),"angle");
        widthHandle = GLES20.glGetUniformLocation(getProgram(),"width");
        heightHandle = GLES20.glGetUniformLocation(getProgram(),"height");
        cosThetaHandle =  GLES20.glGetUniformLocation(getProgram(),"costheta");
        sinThetaHandle = GLES20.glGetUniformLocation(getProgram(),"sintheta");
        aspectRatioHandle = GLES20.glGetUniformLocation(getProgram(),"aspectRatio");
        opacityHandle = GLES20.glGetUniformLocation(getProgram(),"opacity");
    }
    @Override
    public void onInitialized(){
        super.onInitialized();
        setOrigin(origin);
        setXscale(xscale);
        setYscale(yscale);
        // setAngle also derives and sends the sine and cosine, so this one call fills three
        // uniforms.
        setAngle(angle);
        setWidth(width);
        setHeight(height);
        setOpacity(opacity);
        setAspectRatio(aspectRatio);
    }
    /**
     * The angle is in radians, as Math.cos and Math.sin expect. For example, PI/2 sends a cosine
     * of about 0 and a sine of 1.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleHandle,angle);
        setFloat(cosThetaHandle,(float)Math.cos(angle));
        setFloat(sinThetaHandle,(float)Math.sin(angle));
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioHandle,aspectRatio);
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        setFloat(opacityHandle,opacity);
    }

    /**
     * Lets a subclass or caller swap in another fragment shader. It must declare the same uniform
     * names, or their locations come back as -1 and the uploads are ignored.
     */
    public RotationFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
