/*
 * Passes two pairs of source and destination points to ShaderLoader fragment shader 51 as vec2
 * uniforms, behind a vertex shader that scales and translates positions. Each setter stores its
 * point and queues the upload. onInit looks up the four locations, and onInitialized, which the
 * library runs after it, re-sends all four stored points so points set before linking take effect.
 */
package app.filter2;

import android.graphics.PointF;
import android.opengl.GLES20;

import app.model.ShaderLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class PointWarpFilter extends GPUImageFilter {
    /**
     * All four points start at the origin, so until they are set each source equals its
     * destination.
     */
    private PointF srcPoint = new PointF(0,0);
    private PointF destPoint = new PointF(0,0);
    private PointF srcPoint1 = new PointF(0,0);
    private PointF destPoint1 = new PointF(0,0);

    private int srcPointHandle;
    private int destPointHandle;
    private int srcPoint1Handle;
    private int destPoint1Handle;


    public PointWarpFilter() {
        super(
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n"+
                "uniform float yScale;\n"+
                "uniform float xTranslate;\n"+
                "uniform float yTranslate;\n"+
                " \n"+
                "varying vec2 textureCoordinate;\n"+
                " \n"+
                "void main()\n"+
                "{\n"+
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n"+
                "    textureCoordinate = inputTextureCoordinate.xy;\n"+
                "}",//VertexShader

                ShaderLoader.loadShader(51));//PointWarpFilter
    }


    /**
     * The stored field is what onInitialized re-sends, so a point set before the program exists is
     * not lost.
     */
    public void setDestPoint(PointF destPoint) {
        this.destPoint = destPoint;
        setPoint(destPointHandle,destPoint);

    }

    public void setDestPoint1(PointF destPoint1) {
        this.destPoint1 = destPoint1;
        setPoint(destPoint1Handle,destPoint1);
    }

    public void setSrcPoint1(PointF srcPoint1) {
        this.srcPoint1 = srcPoint1;
        setPoint(srcPoint1Handle,srcPoint1);
    }

    public void setSrcPoint(PointF srcPoint) {
        this.srcPoint = srcPoint;
        setPoint(srcPointHandle,srcPoint);

    }

    /**
     * A uniform name absent from shader 51 yields -1 here, and GL silently ignores uploads to
     * location -1.
     */
    @Override
    public void onInit() {
        super.onInit();
        srcPointHandle = GLES20.glGetUniformLocation(getProgram(),"srcPoint");
        destPointHandle = GLES20.glGetUniformLocation(getProgram(),"destPoint");
        srcPoint1Handle = GLES20.glGetUniformLocation(getProgram(),"srcPoint1");
        destPoint1Handle = GLES20.glGetUniformLocation(getProgram(),"destPoint1");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSrcPoint(srcPoint);
        setDestPoint(destPoint);
        setSrcPoint1(srcPoint1);
        setDestPoint1(destPoint1);
    }
}
