/*
 * Drives a GPUImage filter whose fragment shader comes from ShaderLoader and whose vertex stage
 * scales and offsets each vertex position by xScale/yScale and xTranslate/yTranslate while passing
 * texture coordinates through unchanged. The filter feeds that program a rectangle (origin, width,
 * height), a maximum displacement per axis and a direction flag per axis as uniforms. Each setter
 * stores its value in a field and also queues it for the GPU. onInit looks up the uniform
 * locations once the program exists, and onInitialized pushes the stored values again so settings
 * made before initialisation reach the shader.
 */
package app.shader;

import android.opengl.GLES20;

import app.model.ShaderLoader;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class DisplacementFilter extends GPUImageFilter {
	
	/**
	 * Uniform handles from glGetUniformLocation; they stay 0 until onInit runs, and a name the
	 * program lacks yields -1, which GL ignores when setting a value.
	 */
	private int originXLocation;
	private int originYLocation;
	private int rectWidthLocation;
	private int rectHeightLocation;
	
	private int maxXDisplacementLocation;
	private int maxYDisplacementLocation;
	private int isXIncreasingLocation;
	private int isYIncreasingLocation;
	
	/**
	 * Last values requested by the setters, kept so onInitialized can resend them; unset ones stay
	 * at 0.
	 */
	private float originX;
	private float originY;
	private float rectWidth;
	private float rectHeight;
	private float maxXDisplacement;
	private float maxYDisplacement;
	
	private boolean isXIncreasing;
	private boolean isYIncreasing;
	
	public DisplacementFilter() {
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				ShaderLoader.loadShader(46));
	}
	
	// Boolean uniforms are passed to the shader as 0/1 integers
	public void setXIncreasing(boolean isXIncreasing) {
		this.isXIncreasing = isXIncreasing;
		this.setInteger(isXIncreasingLocation, isXIncreasing?1:0);
	}

	public void setYIncreasing(boolean isYIncreasing) {
		this.isYIncreasing = isYIncreasing;
		this.setInteger(isYIncreasingLocation, isYIncreasing?1:0);
	}

	/**
	 * Stored and sent exactly as given, with no clamping or sign check.
	 */
	public void setMaxXDisplacement(float maxXDisplacement) {
		this.maxXDisplacement = maxXDisplacement;
		this.setFloat(maxXDisplacementLocation, maxXDisplacement);
	}

	public void setMaxYDisplacement(float maxYDisplacement) {
		this.maxYDisplacement = maxYDisplacement;
		this.setFloat(maxYDisplacementLocation, maxYDisplacement);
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

	@Override
	public void onInit() {
		super.onInit();
		// Names must match the fragment shader's uniforms exactly, including the lowercase originx
		// and originy.
		this.originXLocation = GLES20.glGetUniformLocation(getProgram(), "originx");
		this.originYLocation = GLES20.glGetUniformLocation(getProgram(), "originy");
		this.rectWidthLocation = GLES20.glGetUniformLocation(getProgram(), "rectWidth");
		this.rectHeightLocation = GLES20.glGetUniformLocation(getProgram(), "rectHeight");
		
		this.maxXDisplacementLocation = GLES20.glGetUniformLocation(getProgram(), "maxXDisplacement");
		this.maxYDisplacementLocation = GLES20.glGetUniformLocation(getProgram(), "maxYDisplacement");
		this.isXIncreasingLocation = GLES20.glGetUniformLocation(getProgram(), "isXIncreasing");
		this.isYIncreasingLocation = GLES20.glGetUniformLocation(getProgram(), "isYIncreasing");
	}

	// Re-applies the stored values once the program's uniform locations are known
	@Override
	public void onInitialized() {
		super.onInitialized();
		setOriginX(originX);
		setOriginY(originY);
		setRectWidth(rectWidth);
		setRectHeight(rectHeight);
		setMaxXDisplacement(maxXDisplacement);
		setMaxYDisplacement(maxYDisplacement);
		setXIncreasing(isXIncreasing);
		setYIncreasing(isYIncreasing);
	}
}
