/*
 * Drives a GPUImage filter, whose fragment shader comes from ShaderLoader, with a rectangle
 * (origin, width, height) and a warp scale passed as float uniforms; the vertex stage is the same
 * scale-and-translate shader as DisplacementFilter. Setters store each value and queue it for the
 * GPU. onInit resolves the five uniform locations, and onInitialized resends the stored values so
 * ones set earlier apply.
 */
package app.shader;

import android.opengl.GLES20;

import app.model.ShaderLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class RectWarpFilter extends GPUImageFilter {
	
	private int originXLocation;
	private int originYLocation;
	private int rectWidthLocation;
	private int rectHeightLocation;
	private int warpScaleLocation;
	
	/**
	 * Stored copies of the requested uniforms; all start at 0 until a setter runs, so an unset
	 * warpScale reaches the shader as 0.
	 */
	private float originX;
	private float originY;
	private float rectWidth;
	private float rectHeight;
	private float warpScale;

	public RectWarpFilter() {
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				ShaderLoader.loadShader(50));
	}

	public void setOriginX(float originX) {
		this.originX = originX;
		this.setFloat(originXLocation, originX);
	}

	public void setOriginY(float originY) {
		this.originY = originY;
		this.setFloat(originYLocation, originY);
	}

	public void setRectHeight(float rectHeight) {
		this.rectHeight = rectHeight;
		this.setFloat(rectHeightLocation, rectHeight);
	}

	public void setRectWidth(float rectWidth) {
		this.rectWidth = rectWidth;
		this.setFloat(rectWidthLocation, rectWidth);
	}
	public void setWarpScale(float warpScale) {
		this.warpScale = warpScale;
		this.setFloat(warpScaleLocation, warpScale);
	}

	@Override
	public void onInit() {
		super.onInit();
		// Lookups need the linked program from super.onInit, so they come after it; the names must
		// match the fragment shader.
		this.originXLocation = GLES20.glGetUniformLocation(getProgram(), "originx");
		this.originYLocation = GLES20.glGetUniformLocation(getProgram(), "originy");
		this.rectWidthLocation = GLES20.glGetUniformLocation(getProgram(), "rectWidth");
		this.rectHeightLocation = GLES20.glGetUniformLocation(getProgram(), "rectHeight");
		this.warpScaleLocation = GLES20.glGetUniformLocation(getProgram(), "warpScale");
	}

	// Re-applies the stored values once the program's uniform locations are known
	@Override
	public void onInitialized() {
		super.onInitialized();
		setOriginX(originX);
		setOriginY(originY);
		setRectWidth(rectWidth);
		setRectHeight(rectHeight);
		setWarpScale(warpScale);

	}
}
