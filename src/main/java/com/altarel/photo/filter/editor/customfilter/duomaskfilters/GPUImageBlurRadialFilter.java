/*
 * Chooses per pixel between a sharp image and a blurred copy according to a shape centred on a
 * movable point: an ellipse, a band, a mirrored band, a rectangle or a foreground mask. A painted
 * mask then pulls pixels back to the sharp image. Java fields mirror the shader uniforms. Each
 * setter stores its value and forwards it with setFloat or setPoint through a location looked up
 * in onInit, and onInitialized replays the stored fields so values set before the program existed
 * still reach the shader. The centre and radius ratios are normalized, while the radii are in
 * pixels of a reference size that copyFor rescales to a real bitmap. The foreground mask is
 * uploaded through runOnDraw and freed in onDestroy.
 */
package com.altarel.photo.filter.editor.customfilter.duomaskfilters;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;

import app.filter2.BaseBitmapFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class GPUImageBlurRadialFilter extends BaseBitmapFilter {
    /**
     * Samples the sharp image, the blurred copy (texture 2), the painted mask (texture 3) and a
     * foreground mask read with the first texture's coordinates. Each pixel is scaled to reference
     * pixels, shifted to the centre and rotated by theta, with y flipped so up is positive. An
     * invertEffects value of 1.0 swaps the sharp and blurred roles. The chosen shape yields an
     * overlay colour. Then weight = mask.r × overlay.a mixes the sharp colour back in, so painted
     * areas stay sharp, and the output alpha is the sharp image's alpha.
     */
    private static String FRAGMENT_SHADER =  "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "varying highp vec2 textureCoordinate3;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" + // Blurred image
            "uniform sampler2D inputImageTexture3;\n" + // Painting mask
            "uniform sampler2D foregroundMaskTexture;\n" + // Foreground mask
            "\n" +
            "uniform mediump vec2 excludeCirclePoint;\n" +
            "uniform mediump float aRadius;\n" +
            "uniform mediump float bRadius;\n" +
            "uniform mediump float innerRadiusRatio;\n" +
            "uniform mediump float outerRadiusRatio;\n" +
            "uniform mediump float costheta;\n" +
            "uniform mediump float sintheta;\n" +
            "uniform mediump float invertEffects;\n" +
            "uniform mediump float width;\n" + //reference width
            "uniform mediump float height;\n" + //reference height
            "uniform mediump float blurType;\n" +
            "uniform lowp float eraserMode;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    mediump vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    mediump vec4 maskLayer = texture2D(inputImageTexture3, textureCoordinate3);\n" + //painting mask
          "   highp vec4 foregroundMask = texture2D(foregroundMaskTexture, textureCoordinate);\n" +
            "    \n" +
            "    mediump float xPos = textureCoordinate.x*width;\n" +
            "    mediump float yPos = textureCoordinate.y*height;\n" +
            "    mediump float xCenter = excludeCirclePoint.x*width;\n" +
            "    mediump float yCenter = excludeCirclePoint.y*height;\n" +
            "    \n" +
            "    mediump vec4 startColor = sharpImageColor; \n" +
            "    mediump vec4 endColor = blurredImageColor; \n" +
            "    if(invertEffects == 1.0) {\n" +
            "        mediump vec4 tempTexture = startColor;\n" +
            "        startColor = endColor;\n" +
            "        endColor = tempTexture;\n" +
            "    }\n" +
            "\n" +
            "    mediump vec4 overlayer;\n" +
            "    if(blurType == 0.0) { // Handle None Mode\n" +
            "        overlayer = endColor;\n" +
            "    } else if(blurType == 1.0) { // Handle Circle Mode\n" +
            "        mediump float x = (xPos-xCenter)*costheta+(yCenter-yPos)*sintheta;\n" +
            "        mediump float y = (yCenter - yPos)*costheta - (xPos-xCenter)*sintheta;\n" +
            "        mediump float xbya = x/aRadius;\n" +
            "        mediump float ybyb = y/bRadius;\n" +
            "        mediump float ellipseSum = xbya*xbya+ ybyb*ybyb;\n" +
            "        mediump float innerDistanceFactor = innerRadiusRatio*innerRadiusRatio;\n" +
            "        mediump float outerDistanceFactor = outerRadiusRatio*outerRadiusRatio;\n" +      "        overlayer = endColor;\n" +
            "        mediump vec4  mixColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, ellipseSum));\n" +
            "        if(ellipseSum < innerDistanceFactor)\n" +
            "            overlayer = startColor;\n" +
            "        else if(ellipseSum >= innerDistanceFactor && ellipseSum < outerDistanceFactor)\n" +
            "            overlayer = mixColor;\n" +
            "    } else if(blurType == 2.0) { // Handle Radial Mode\n" +
            "        mediump float x = (xPos-xCenter)*costheta+(yCenter-yPos)*sintheta;\n" +
            "        mediump float y = (yCenter - yPos)*costheta - (xPos-xCenter)*sintheta;\n" +
            "        mediump float xbya = x/aRadius;\n" +
            "        mediump float ybyb = y/bRadius;\n" +
            "        mediump float ellipseSum = xbya*xbya+ ybyb*ybyb;\n" +
            "        mediump float innerDistanceFactor = innerRadiusRatio*innerRadiusRatio;\n" +
            "        mediump float outerDistanceFactor = outerRadiusRatio*outerRadiusRatio;\n" +      "        overlayer = endColor;\n" +
            "        mediump vec4  mixColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, ellipseSum));\n" +
            "        if(ellipseSum < innerDistanceFactor)\n" +
            "            overlayer = startColor;\n" +
            "        else if(ellipseSum >= innerDistanceFactor && ellipseSum < outerDistanceFactor)\n" +
            "            overlayer = mixColor;\n" +
            "    } else if(blurType == 3.0) { // Handle Linear Mode\n" +
            "        mediump float x = (xPos-xCenter)*costheta+(yCenter-yPos)*sintheta;\n" +
            "        mediump float y = (yCenter - yPos)*costheta - (xPos-xCenter)*sintheta;\n" +
            "        mediump float innerDistanceFactor = innerRadiusRatio*bRadius;\n" +
            "        mediump float outerDistanceFactor = outerRadiusRatio*bRadius;\n" +
            "        mediump vec4  mixedColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, -innerDistanceFactor, y));\n" +
            "        if(y > innerDistanceFactor)\n" +
            "            overlayer = startColor;\n" +
            "        else if(y <= innerDistanceFactor && y>= -innerDistanceFactor)\n" +
            "            overlayer = mixedColor;\n" +
            "        else\n" +
            "            overlayer = endColor;\n" +
            "    } else if(blurType == 4.0) { // Handle Mirror Mode\n" +
            "        mediump float x = (xPos-xCenter)*costheta+(yCenter-yPos)*sintheta;\n" +
            "        mediump float y = (yCenter - yPos)*costheta - (xPos-xCenter)*sintheta;\n" +
            "        mediump float innerDistanceFactor = innerRadiusRatio*bRadius;\n" +
            "        mediump float outerDistanceFactor = outerRadiusRatio*bRadius;\n" +
            "        mediump vec4  mixedColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, abs(y)));\n" +
            "        if(abs(y) > outerDistanceFactor)\n" +
            "            overlayer = endColor;\n" +
            "        else if( abs(y) <=outerDistanceFactor  && abs(y)>=innerDistanceFactor)\n" +
            "            overlayer = mixedColor;\n" +
            "        else\n" +
            "            overlayer = startColor;\n" +
            "   } else if(blurType == 6.0) { // Handle Foreground Mode\n" +
            "         overlayer = startColor * foregroundMask.r + endColor * (1.0-foregroundMask.r) ;\n" +
            "    } else if(blurType == 5.0) { // Handle Ractangle Mode\n" +
            "        mediump float x = (xPos-xCenter)*costheta+(yCenter-yPos)*sintheta;\n" +
            "        mediump float y = (yCenter - yPos)*costheta - (xPos-xCenter)*sintheta;\n" +
            "        mediump float innerDistanceFactor = innerRadiusRatio;\n" +
            "        mediump float outerDistanceFactor = outerRadiusRatio;\n" +
            "        mediump float xbya = x/aRadius;\n" +
            "        mediump float ybyb = y/bRadius;\n" +
            "        mediump float rectSum = (abs(xbya + ybyb) + abs(xbya - ybyb)) / 2.0;\n" +
            "        if(rectSum < innerDistanceFactor)\n" +
            "            overlayer = startColor;\n" +
            "        else if(rectSum >= innerDistanceFactor && rectSum < outerDistanceFactor)\n" +
            "            overlayer = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, rectSum));\n" +
            "        else\n" +
            "            overlayer = endColor;\n" +
            "\n" +
            "    }\n" +
            "    \n" +
            "    lowp float weight = maskLayer.r * overlayer.a;\n" +
            "    lowp vec4 outputColor = vec4((overlayer.rgb * (1.0 - weight) + (sharpImageColor.rgb * weight)), (sharpImageColor.a * weight + overlayer.a * (1.0 - weight)));\n" +
            "    gl_FragColor = vec4(outputColor.rgb, sharpImageColor.a);\n" +
            "}\n";

    /**
     * Filled in by onInit; glGetUniformLocation returns -1 for a name that is not an active
     * uniform of the program.
     */
    private int excludeCirclePointLocation;
    private int aRadiusLocation;
    private int bRadiusLocation;
    private int cosThetaLocation;
    private int sinThetaLocation;
    private int innerRadiusRatioLocation;
    private int outerRadiusRatioLocation;
    private int invertEffectsLocation;

    private int widthLocation;
    private int heightLocation;

    private int blurTypeLocation;
    private int eraserModeLocation;
    /**
     * The id is -1 while no mask texture exists; setMaskTexture and onDestroy delete a texture
     * only when the id is not -1.
     */
    private int foregroundMaskTextureId = -1;
    private int foregroundMaskTextureLocation = -1;

    /**
     * The centre is in 0..1 texture space; the shader multiplies it by width and height to get
     * pixels.
     */
    private PointF center = new PointF(0.5f, 0.5f); // normalized coordinates
    /**
     * Circle and radial example with the defaults (a = b = 50, inner 0.5, outer 1.5): the
     * thresholds are 0.25 and 2.25. A pixel 40 px right of centre gives ellipseSum 0.64, so t =
     * 0.195 and smoothstep ≈ 0.10, about 10% blurred. Sums below 0.25 stay fully sharp, and sums
     * from 2.25 up are fully blurred.
     */
    private float innerRadiusRatio = 0.5f; // normalized
    private float outerRadiusRatio = 1.5f;// normalized
    /**
     * aRadius and bRadius are measured in this pixel space, and field initializers run in order,
     * so both radii start at 50. Linear and mirror modes scale the ratios by bRadius, giving edges
     * at 25 and 75 px. In mirror mode, |y| < 25 is sharp, 25 to 75 is blended and beyond 75 is
     * blurred. In linear mode, y above 25 is sharp, y below −25 is blurred and the range between
     * is blended.
     */
    private float referenceWidth = 100.0f;
    private float referenceHeight = 100.0f;
    private float aRadius = referenceWidth * 0.5f;
    private float bRadius = referenceHeight * 0.5f;
    /**
     * The default rotation of π/4 puts cos = sin ≈ 0.7071 into the shader.
     */
    private float angle = (float) Math.PI * 0.25f;

    private GPUImageBlurRadialFilter.BlurType blurType = GPUImageBlurRadialFilter.BlurType.RADIAL;

    /**
     * eraserMode is stored as 1.0 or 0.0 to match the float uniform, and copyFor turns it back
     * into a boolean by comparing with 1.0.
     */
    private float eraserMode = 0.0f;
    private boolean invertEffects = false;

    public enum BlurType {
        /**
         * The ordinal is the shader's blurType code: NONE 0, CIRCLE 1, RADIAL 2, LINEAR 3, MIRROR
         * 4, RECTANGLE 5, FOREGROUND 6, so reordering the constants changes which branch runs.
         * Rectangle mode's (|u+v|+|u−v|)/2 equals max(|u|,|v|) and is compared with the unsquared
         * ratios. For example, x = 30 and y = 10 with a = b = 50 give 0.6, inside the default
         * blend zone.
         */
        NONE, CIRCLE, RADIAL, LINEAR, MIRROR, RECTANGLE, FOREGROUND
    }

    /**
     * Every other setting starts at its field default until a setter or copyFor changes it.
     */
    public GPUImageBlurRadialFilter(GPUImageBlurRadialFilter.BlurType type) {
        super(FRAGMENT_SHADER);
        this.blurType = type;
    }

    /**
     * The copy's reference size becomes the bitmap's pixel size, and the pixel radii scale by the
     * same ratio, while the centre, ratios and angle are copied unchanged. Example: a 100×100
     * reference with radii 50 and a 2000×1000 bitmap give scales of 20 and 10, so the radii become
     * 1000 and 500. The foreground mask texture is not carried over.
     */
    public GPUImageBlurRadialFilter copyFor(Bitmap imageBitmap) {
        GPUImageBlurRadialFilter copy = new GPUImageBlurRadialFilter(this.blurType);
        copy.setReferenceWidth(imageBitmap.getWidth());
        copy.setReferenceHeight(imageBitmap.getHeight());

        // The scales use this filter's reference size; the copy's reference size was just set to
        // the bitmap's.
        float widthScale = (float) imageBitmap.getWidth() / this.referenceWidth;
        float heightScale = (float) imageBitmap.getHeight() / this.referenceHeight;

        copy.setInnerRadiusRatio(this.innerRadiusRatio);
        copy.setOuterRadiusRatio(this.outerRadiusRatio);
        copy.setARadius(this.aRadius * widthScale);
        copy.setBRadius(this.bRadius * heightScale);
        // The same PointF instance is handed over, so changing its x or y in place alters the
        // stored centre of both filters.
        copy.setCenter(this.center);
        copy.setAngle(this.angle);
        copy.setEraserMode(this.eraserMode == 1.0f);
        copy.setInvertEffects(this.invertEffects);
        return copy;
    }


    /**
     * Sends the ordinal as a float. setInvertEffects runs again because the invert uniform depends
     * on the type, and NONE forces it to 0.
     */
    public void setBlurType(GPUImageBlurRadialFilter.BlurType type) {
        this.blurType = type;
        setFloat(this.blurTypeLocation, (float) type.ordinal());
        this.setInvertEffects(this.invertEffects); // Update effect invert state
    }

    public void setEraserMode(boolean isEnabled) {
        this.eraserMode = isEnabled ? 1.0f: 0.0f;
        setFloat(this.eraserModeLocation, this.eraserMode);
    }

    public void setCenter(PointF center) {
        this.center = center;
        setPoint(excludeCirclePointLocation, center);
    }

    /**
     * A recycled bitmap is ignored without queuing anything; otherwise the upload runs later
     * through runOnDraw. The previous texture is deleted first, so each call replaces the mask
     * texture instead of adding another.
     */
    public void setMaskTexture(Bitmap foregroundMask) {
        if(foregroundMask != null && foregroundMask.isRecycled()) return ;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Release existing mask
                if(GPUImageBlurRadialFilter.this.foregroundMaskTextureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{GPUImageBlurRadialFilter.this.foregroundMaskTextureId}, 0);
                }

                // Bind texture in order to apply to shader
                GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
                GPUImageBlurRadialFilter.this.foregroundMaskTextureId = OpenGlUtils.loadTexture(foregroundMask, OpenGlUtils.NO_TEXTURE, false);
                // The uniform is set only when loading produced a texture and the program has an
                // active foregroundMaskTexture uniform.
                if(GPUImageBlurRadialFilter.this.foregroundMaskTextureId != OpenGlUtils.NO_TEXTURE
                        && GPUImageBlurRadialFilter.this.foregroundMaskTextureLocation != -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GPUImageBlurRadialFilter.this.foregroundMaskTextureId);
                    GLES20.glUniform1i(GPUImageBlurRadialFilter.this.foregroundMaskTextureLocation, 7);
                }
            } });
    }

    /**
     * The shader multiplies texture coordinates by this size, so aRadius and bRadius must be given
     * in the same pixel units.
     */
    public void setReferenceHeight(float cropSize) {
        this.referenceHeight = cropSize;
        setFloat(this.heightLocation, this.referenceHeight);
    }

    public void setInnerRadiusRatio(float innerRadiusRatio) {
        this.innerRadiusRatio = innerRadiusRatio;
        setFloat(this.innerRadiusRatioLocation, this.innerRadiusRatio);
    }

    /**
     * The requested flag is remembered even for NONE, but 0.0 is sent in that case, and a later
     * setBlurType to another type re-sends the remembered flag. With CIRCLE and inversion on, the
     * inside of the inner ellipse is blurred and the outside is sharp.
     */
    public void setInvertEffects(boolean isInverted) {
        this.invertEffects = isInverted;

        float shaderStyle = 0.0f;
        if(this.blurType != GPUImageBlurRadialFilter.BlurType.NONE) { // Do not allow inverted effect on None type
            shaderStyle = isInverted ? 1.0f : 0.0f;
        }

        setFloat(this.invertEffectsLocation, shaderStyle);
    }

    public void setBRadius(float radius) {
        this.bRadius = radius;
        setFloat(this.bRadiusLocation, radius);
    }

    /**
     * Looks up every uniform location once the base class has built the program. GLES30 extends
     * GLES20, so the GLES30 call is the same lookup.
     */
    @Override
    public void onInit() {
        super.onInit();

        excludeCirclePointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        aRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "aRadius");
        bRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "bRadius");
        cosThetaLocation = GLES20.glGetUniformLocation(getProgram(), "costheta");
        sinThetaLocation = GLES20.glGetUniformLocation(getProgram(), "sintheta");
        innerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "innerRadiusRatio");
        outerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "outerRadiusRatio");

        blurTypeLocation = GLES20.glGetUniformLocation(getProgram(), "blurType");
        eraserModeLocation = GLES20.glGetUniformLocation(getProgram(), "eraserMode");
        invertEffectsLocation = GLES20.glGetUniformLocation(getProgram(), "invertEffects");

        foregroundMaskTextureLocation = GLES30.glGetUniformLocation(getProgram(), "foregroundMaskTexture");
    }

    /**
     * Replays every stored field into the shader now that the locations exist. Eraser mode is
     * always reset to false here, and invert is sent as 0 for NONE.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setCenter(center);
        setReferenceWidth(referenceWidth);
        setReferenceHeight(referenceHeight);
        setAngle(angle);
        setARadius(aRadius);
        setBRadius(bRadius);
        setInnerRadiusRatio(innerRadiusRatio);
        setOuterRadiusRatio(outerRadiusRatio);
        setBlurType(blurType);
        setEraserMode(false);
        setInvertEffects(this.blurType != GPUImageBlurRadialFilter.BlurType.NONE && invertEffects);
    }

    /**
     * Frees the mask texture and resets the id to -1, so a later destroy or setMaskTexture does
     * not delete a stale texture name.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.foregroundMaskTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.foregroundMaskTextureId}, 0);
            this.foregroundMaskTextureId = -1;
        }
    }

    public void setARadius(float radius) {
        this.aRadius = radius;
        setFloat(this.aRadiusLocation, radius);

    }

    public void setOuterRadiusRatio(float outerRadiusRatio) {
        this.outerRadiusRatio = outerRadiusRatio;
        setFloat(this.outerRadiusRatioLocation, this.outerRadiusRatio);

    }

    public void setReferenceWidth(float cropSize) {
        this.referenceWidth = cropSize;
        setFloat(this.widthLocation, this.referenceWidth);
    }

    /**
     * The angle is in radians, and only its cosine and sine go to the shader, so each pixel's
     * rotation needs only multiplies and adds. The raw angle is kept for copyFor.
     */
    public void setAngle(float rotation) {
        this.angle = rotation;
        setFloat(this.cosThetaLocation, (float) Math.cos(rotation));
        setFloat(this.sinThetaLocation, (float) Math.sin(rotation));
    }
}
