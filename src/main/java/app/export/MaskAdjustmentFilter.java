/*
 * Drives the uniforms of a GLSL mask that limits an adjustment to one region of the image.
 * getMaskShader returns the fragment-shader snippet for a mask type. initLocations looks up the
 * uniform locations in the linked program, and apply and setParams copy the MaskFilter2 values
 * into them through syncUniforms. Each setter forwards one value to the wrapped GPUImageFilter, so
 * the locations must be looked up first; until then every location field is 0. For the POINT type,
 * setPointColor then replaces the target colour, the radii and the inversion.
 */
package app.export;

import android.graphics.PointF;
import android.opengl.GLES20;

import androidx.core.graphics.ColorUtils;

import app.editor.tools.BaseEditor;
import app.editor.tools.MaskFilter2;

import com.altarel.photo.filter.editor.protools.project.Project;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class MaskAdjustmentFilter extends ToneProcessor {
    /**
     * Uniform locations for the target colour l, a and bl, which only the default,
     * colour-similarity shader branch reads.
     */
    private int labLightnessLocation;
    private int labALocation;
    private int labBLocation;
    public int widthLocation;
    public int heightLocation;
    public int ellipseWidthLocation;
    public int ellipseHeightLocation;
    public int cosOrientationLocation;
    public int sinOrientationLocation;
    public int innerRadiusLocation;
    public int outerRadiusLocation;
    public int centrePointLocation;
    public int isInvertedLocation;

    public MaskAdjustmentFilter(GPUImageFilter filter, MaskFilter2 params) {
        super(filter, params);
    }

    // Builds the GLSL snippet that blends adjustedColor with the original textureColor
    // according to the shape of the mask.
    public static String getMaskShader(Project.MaskType maskType) {
        // Converts the texture coordinate and centre to pixel units with the width and height
        // uniforms, then rotates the offset from the centre so that x runs along the mask and y
        // across it, with y growing upward. When isInverted equals 1.0 the original and adjusted
        // colours swap roles, so every branch below blends the other way. overlayer starts as the
        // adjusted colour, and pixels keep it when no branch replaces it.
        String common = "   // MaskAdjustment changes\n" +
                "   mediump float xPos = textureCoordinate.x*width;\n" +
                "   mediump float yPos = textureCoordinate.y*height;\n" +
                "   mediump float xCenter = centrePoint.x*width;\n" +
                "   mediump float yCenter = centrePoint.y*height;\n" +
                "   if(isInverted == 1.0) {\n" +
                "       mediump vec4 tempTexture = adjustedColor;\n" +
                "       adjustedColor = textureColor;\n" +
                "       textureColor = tempTexture;\n" +
                "   }\n" +
                "   mediump vec4 overlayer = adjustedColor;" +
                "   highp vec4 startColor = textureColor;\n" +
                "   highp vec4 endColor = adjustedColor;\n" +
                "   mediump float x = (xPos-xCenter)*cosOrientation+(yCenter-yPos)*sinOrientation;\n" +
                "   mediump float y = (yCenter - yPos)*cosOrientation - (xPos-xCenter)*sinOrientation;\n";
        // Elliptical falloff for RADIAL and LENS: ellipseSum is the squared normalised distance,
        // so it is compared with squared radii. Example: a pixel half an ellipse width from the
        // centre on the x axis gives 0.25, below an inner radius of 0.6 squared (0.36), so it
        // keeps startColor. Past outerRadius squared, overlayer stays the adjusted colour.
        String get_ellip_sum = "       mediump float xbya = x/ellipseWidth;\n" +
                "       mediump float ybyb = y/ellipseHeight;\n" +
                "       mediump float ellipseSum = xbya*xbya+ " +
                "ybyb*ybyb;\n" +
                "       mediump float innerDistanceFactor = innerRadius*innerRadius;\n" +
                "       mediump float outerDistanceFactor = outerRadius*outerRadius;\n" +
                "       mediump vec4  mixColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, ellipseSum));\n" +
                "       if(ellipseSum < innerDistanceFactor)\n" +
                "           overlayer = startColor;\n" +
                "       else if(ellipseSum >= innerDistanceFactor && ellipseSum < outerDistanceFactor)\n" +
                "           overlayer = mixColor;\n";
        // Every branch ends by assigning overlayer to adjustedColor, so the surrounding shader
        // receives the masked result in that variable.
        switch (maskType) {
            // Pixels above +innerRadius*ellipseHeight on the rotated y axis keep startColor and
            // pixels below -innerRadius*ellipseHeight get endColor. The band between them is a
            // smoothstep blend.
            case LINEAR:
                return common +
                        "       mediump float innerDistanceFactor = innerRadius*ellipseHeight;\n" +
                        "       mediump float outerDistanceFactor = outerRadius*ellipseHeight;\n" +
                        "       mediump vec4  mixedColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, -innerDistanceFactor, y));\n" +
                        "       if(y > innerDistanceFactor)\n" +
                        "           overlayer = startColor;\n" +
                        "       else if(y <= innerDistanceFactor && y>= -innerDistanceFactor)\n" +
                        "           overlayer = mixedColor;\n" +
                        "       else\n" +
                        "           overlayer = endColor;\n"
                        + "adjustedColor = overlayer;";
            case RADIAL:
                return common + get_ellip_sum + "adjustedColor = overlayer;";
            // Uses abs(y), so the band is symmetric about the centre line: startColor inside
            // innerRadius*ellipseHeight, endColor beyond outerRadius*ellipseHeight, and a blend
            // between. With ellipseHeight 100, inner 0.2 and outer 0.5, y=-30 lies between 20 and
            // 50 and is blended.
            case MIRROR:
                return common +
                        "       mediump float innerDistanceFactor = innerRadius*ellipseHeight;\n" +
                        "       mediump float outerDistanceFactor = outerRadius*ellipseHeight;\n" +
                        "       mediump vec4  mixedColor = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, abs(y)));\n" +
                        "       if(abs(y) > outerDistanceFactor)\n" +
                        "           overlayer = endColor;\n" +
                        "       else if( abs(y) <=outerDistanceFactor  && abs(y)>=innerDistanceFactor)\n" +
                        "           overlayer = mixedColor;\n" +
                        "       else\n" +
                        "           overlayer = startColor;\n"
                        + "adjustedColor = overlayer;";
            // Produces the same code as RADIAL.
            case LENS:
                return common + get_ellip_sum + "adjustedColor = overlayer;";
            // (|u+v|+|u-v|)/2 equals max(|u|,|v|), which gives square contours in the normalised
            // axes; for example u=0.3 and v=-0.8 give (0.5+1.1)/2 = 0.8. Here the radii are
            // compared unsquared.
            case RECTANGLE:
                return common +
                        "        mediump float innerDistanceFactor = innerRadius;\n" +
                        "        mediump float outerDistanceFactor = outerRadius;\n" +
                        "        mediump float xbya = x/ellipseWidth;\n" +
                        "        mediump float ybyb = y/ellipseHeight;\n" +
                        "        mediump float rectSum = (abs(xbya + ybyb) + abs(xbya - ybyb)) / 2.0;\n" +
                        "        if(rectSum < innerDistanceFactor)\n" +
                        "            overlayer = startColor;\n" +
                        "        else if(rectSum >= innerDistanceFactor && rectSum < outerDistanceFactor)\n" +
                        "            overlayer = mix(startColor, endColor, smoothstep(innerDistanceFactor, outerDistanceFactor, rectSum));\n" +
                        "        else\n" +
                        "            overlayer = endColor;\n"
                        + "adjustedColor = overlayer;";
            // Weights startColor by the red channel of the foregroundMask sampler and endColor by
            // the rest; BACKGROUND swaps the two weights.
            case FOREGROUND: {
                return common +
                        "         overlayer = startColor * foregroundMask.r + endColor * (1.0-foregroundMask.r) ;\n"
                        + "adjustedColor = overlayer;";
            }
            case BACKGROUND: {
                return common +
                        "         overlayer = endColor * foregroundMask.r + startColor * (1.0-foregroundMask.r) ;\n"
                        + "adjustedColor = overlayer;";
            }
            // Any other type, POINT included, gets a colour-range mask. The start colour is
            // linearised from sRGB, converted to XYZ scaled by the D65 white point and then to
            // Lab; x and y from the prologue are reused here as X and Y. The target colour comes
            // from uniforms l, a and bl in the 0..1 form written by setPointColor, and is scaled
            // back to Lab ranges.
            default:
                // The colour distance divides chroma and hue differences by 1+0.045*c1 and
                // 1+0.015*c1. Below similarityFactor the adjusted colour is mixed in by 1 -
                // similarity/similarityFactor, so similarity 5 with factor 20 gives 0.75. That mix
                // then fades back to startColor as the distance from the centre goes from
                // outerRadius-innerRadius to outerRadius; less similar pixels keep startColor.
                return common + "    lowp vec4 textureColorRGB = startColor;\n" +
                        "    lowp float r = textureColorRGB.r;\n" +
                        "    lowp float g = textureColorRGB.g;\n" +
                        "    lowp float b = textureColorRGB.b;\n" +
                        "    lowp float z = 0.0;\n" +
                        "    lowp float delta = 0.0;\n" +
                "    r = (r > 0.04045) ? pow((r + 0.055) / 1.055, 2.4) : r / 12.92;\n" +
                "    g = (g > 0.04045) ? pow((g + 0.055) / 1.055, 2.4) : g / 12.92;\n" +
                "    b = (b > 0.04045) ? pow((b + 0.055) / 1.055, 2.4) : b / 12.92;\n    \n" +
                "    x = (r * 0.4124 + g * 0.3576 + b * 0.1805) / 0.95047;\n" +
                "    y = (r * 0.2126 + g * 0.7152 + b * 0.0722) / 1.00000;\n" +
                "    z = (r * 0.0193 + g * 0.1192 + b * 0.9505) / 1.08883;\n" +
                "    \n" +
                "    delta = 16.0/116.0;\n" +
                "    x = (x > 0.008856) ? pow(x, 0.3333) : (7.787 * x) + delta;\n" +
                "    y = (y > 0.008856) ? pow(y, 0.3333) : (7.787 * y) + delta;\n" +
                "    z = (z > 0.008856) ? pow(z, 0.3333) : (7.787 * z) + delta;\n" +
                "    lowp float l1 = (116.0 * y) - 16.0;\n" +
                "    lowp float a1 = 500.0 * (x - y);\n" +
                "    lowp float b1 = 200.0 * (y - z);\n" +
                "    lowp vec4 outColorRGB = vec4(l1/100.0, (a1 + 128.0)/255.0, (b1 + 128.0)/255.0, 1.0);\n" +
               "    lowp vec4 textureColor1 = outColorRGB;\n" +
               "    lowp vec4 updatedtTextureColor2 = startColor;\n" +
               "    lowp vec4 centerTextureColor = vec4(l, a, bl, 1.0);" +
               "    lowp float aspectRatio = 1.0;" +
               "    mediump vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
               "    mediump vec2 ptCenterToUse = vec2(centrePoint.x, (centrePoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
               "    lowp float distanceFromCenter = distance(ptCenterToUse, textureCoordinateToUse);\n" +
               "    lowp vec4 labTextureColor = vec4(textureColor1.r * 100.0, textureColor1.g * 255.0-128.0, textureColor1.b * 255.0-128.0, 1.0);\n" +
               "    lowp vec4 centerLabTextureColor = vec4(centerTextureColor.r * 100.0, centerTextureColor.g * 255.0 - 128.0, centerTextureColor.b * 255.0 - 128.0, 1.0);\n" +
               "    // Find out similarity from centerTextureColor..\n" +
               "    lowp float deltaL = labTextureColor.r - centerLabTextureColor.r;\n" +
               "    lowp float deltaA = labTextureColor.g - centerLabTextureColor.g;\n" +
               "    lowp float deltaB =  labTextureColor.b - centerLabTextureColor.b;\n" +
               "    lowp float c1 = sqrt(labTextureColor.g * labTextureColor.g + labTextureColor.b * labTextureColor.b);\n" +
               "    lowp float c2 = sqrt(centerLabTextureColor.g * centerLabTextureColor.g + centerLabTextureColor.b * centerLabTextureColor.b);\n" +
               "    lowp float deltaC = c1 - c2;\n" +
               "    lowp float deltaH = deltaA * deltaA + deltaB * deltaB - deltaC * deltaC;\n" +
               "    deltaH = deltaH < 0.0 ? 0.0 : sqrt(deltaH);\n" +
               "    lowp float sc = 1.0 + 0.045 * c1;\n" +
               "    lowp float sh = 1.0 + 0.015 * c1;\n" +
               "    lowp float deltaLKlsl = deltaL / (1.0);\n" +
               "    lowp float deltaCkcsc = deltaC / (sc);\n" +
               "    lowp float deltaHkhsh = deltaH / (sh);\n" +
               "    lowp float i = (deltaLKlsl * deltaLKlsl) + (deltaCkcsc * deltaCkcsc) + (deltaHkhsh * deltaHkhsh);\n" +
               "    lowp float similarity = sqrt(i);\n" +
               "    if(similarity < similarityFactor)\n" +
               "    {\n" +
               "       highp float similarityMultiplier = 1.0 - similarity/similarityFactor;\n" +
               "        updatedtTextureColor2 = startColor * (1.0 - similarityMultiplier) + endColor * similarityMultiplier;\n" +
               "        overlayer = mix(updatedtTextureColor2, startColor, smoothstep(outerRadius - innerRadius, outerRadius, distanceFromCenter));\n" +
               "    }\n" +
               "    else{\n" +
               "        overlayer = startColor;\n" +
               "    }\n" + "adjustedColor = overlayer;";
        }
    }

    /**
     * Acts only for the POINT type: converts the packed colour int to Lab with ColorUtils and
     * writes it to l, a and bl. It then overwrites the radii and inversion that syncUniforms set
     * just before, taking the radii from softness and height. setInverted(true) writes 0, so the
     * prologue does not swap the colours.
     */
    private void setPointColor(int pointAdjustable) {
        if (getMaskParams().getMaskType() == Project.MaskType.POINT) {
            double[] lab = new double[3];
            ColorUtils.colorToLAB(pointAdjustable, lab);
            // Normalize L*a*b* into the 0..1 range expected by the shader
            lab[0] = lab[0] / 100.0;
            // a and b are shifted by 128 and divided by 255, so a = 0 becomes about 0.502 and a =
            // -128 becomes 0.
            lab[1] = (lab[1] + 128.0) / 255.0;
            lab[2] = (lab[2] + 128.0) / 255.0;
            filter.setFloat(this.labLightnessLocation, (float) lab[0]);
            filter.setFloat(this.labALocation, (float) lab[1]);
            filter.setFloat(this.labBLocation, (float) lab[2]);
            setInnerRadius(getMaskParams().getSoftness());
            setOuterRadius(getMaskParams().getHeight());
            setInverted(true);
        }
    }

    /**
     * Copies the editor values into the uniforms using exactly the pairing written here, for
     * example getRadius into width and getOpacity into ellipseWidth. setPointColor must run last
     * because, for POINT, it overrides the radius and inversion values set above it.
     */
    private void syncUniforms() {
        setCentrePoint(getMaskParams().getCenter());
        setWidth(getMaskParams().getRadius());
        setHeight(getMaskParams().getCurvature());
        setOrientation(getMaskParams().getAngle());
        setEllipseWidth(getMaskParams().getOpacity());
        setEllipseHeight(getMaskParams().getStyle());
        setInnerRadius(getMaskParams().getOffset());
        setOuterRadius(getMaskParams().getRotation());
        setInverted(getMaskParams().isInverted());
        setPointColor(getMaskParams().getBlendMode());
    }

    /**
     * Looks up each uniform by the name the shader uses; glGetUniformLocation returns -1 for a
     * name the linked program does not contain.
     */
    @Override
    public void initLocations(int programId) {
        centrePointLocation = GLES20.glGetUniformLocation(programId, "centrePoint");
        widthLocation = GLES20.glGetUniformLocation(programId, "width");
        heightLocation = GLES20.glGetUniformLocation(programId, "height");
        ellipseWidthLocation = GLES20.glGetUniformLocation(programId, "ellipseWidth");
        ellipseHeightLocation = GLES20.glGetUniformLocation(programId, "ellipseHeight");
        cosOrientationLocation = GLES20.glGetUniformLocation(programId, "cosOrientation");
        sinOrientationLocation = GLES20.glGetUniformLocation(programId, "sinOrientation");
        innerRadiusLocation = GLES20.glGetUniformLocation(programId, "innerRadius");
        outerRadiusLocation = GLES20.glGetUniformLocation(programId, "outerRadius");
        isInvertedLocation = GLES20.glGetUniformLocation(programId, "isInverted");
        labLightnessLocation = GLES20.glGetUniformLocation(programId, "l");
        labALocation = GLES20.glGetUniformLocation(programId, "a");
        labBLocation = GLES20.glGetUniformLocation(programId, "bl");
    }

    /**
     * Re-sends every uniform from the current parameters.
     */
    @Override
    public void apply() {
        syncUniforms();
    }

    @Override
    public void setParams(BaseEditor p) {
        super.setParams(p);
        syncUniforms();
    }

    /**
     * The cast throws ClassCastException if the stored parameters are not a MaskFilter2.
     */
    public MaskFilter2 getMaskParams() {
        return (MaskFilter2) super.getParams();
    }

    /**
     * The angle is in radians and is negated, so cos is unchanged and sin flips sign: an
     * orientation of pi/2 writes cos 0 and sin -1. The prologue uses this pair to rotate the pixel
     * offset into the mask's frame.
     */
    public void setOrientation(float orientation) {
        filter.setFloat(this.cosOrientationLocation, (float) Math.cos(-orientation));
        filter.setFloat(this.sinOrientationLocation, (float) Math.sin(-orientation));
    }

    public void setCentrePoint(PointF pt) {
        filter.setPoint(this.centrePointLocation, pt);
    }

    public void setHeight(float height) {
        filter.setFloat(this.heightLocation, height);
    }

    public void setInnerRadius(float ibya) {
        filter.setFloat(this.innerRadiusLocation, ibya);
    }

    /**
     * Writes 0 when isInverted is true and 1 when it is false; the prologue swaps the colours only
     * when the uniform equals 1.0.
     */
    public void setInverted(boolean isInverted) {
        filter.setFloat(this.isInvertedLocation, isInverted ? 0 : 1);
    }

    public void setEllipseHeight(float h) {
        filter.setFloat(this.ellipseHeightLocation, h);
    }

    public void setEllipseWidth(float w) {
        filter.setFloat(this.ellipseWidthLocation, w);
    }

    public void setOuterRadius(float obya) {
        filter.setFloat(this.outerRadiusLocation, obya);
    }

    public void setWidth(float w) {
        filter.setFloat(this.widthLocation, w);
    }

    /**
     * Creates no GL objects of its own, so there is nothing to free here.
     */
    @Override
    public void release() {
    }
}
