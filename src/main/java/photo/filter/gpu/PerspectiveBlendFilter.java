/*
 * Composites two perspective-warped layers onto a white background in one fragment pass. The first
 * layer is the input image, placed by the base matrix and cut out by a mask; the second is an
 * overlay image, placed by a second matrix and mixed in with one of eight blend formulas. The
 * matrices and the overlay texture come from PerspectiveOverlayFilter, and this class adds the
 * opacity and blend-mode uniforms. The parent's onDrawArraysPre calls updateUniforms, which
 * reaches this override, so model changes reach the shader on those draws.
 */
package photo.filter.gpu;

import android.opengl.GLES30;

import filter.OverlayFilter;

/**
 * The shader's getPerspectiveTransform treats each 9-float uniform as a row-major 3x3 matrix
 * applied to (x, y, 1) of the output coordinate, then divides by the third component. With the
 * identity matrix the coordinate comes back unchanged. A result outside 0..1 on either axis means
 * the pixel lies outside that layer, and the layer is skipped there.
 */
public class PerspectiveBlendFilter extends PerspectiveOverlayFilter {

    /**
     * Uniform locations are filled by onInit and hold 0 until then.
     */
    private int blendModeLocation;
    private int opacityLocation;

    /**
     * Pixels whose base coordinate falls outside the unit square keep mask (0,0,0,1) and a
     * transparent texture, so they end as plain white. Inside, the input is partly greyed by
     * opacity and has its exposure halved, among fixed tone steps. It is then mixed with white by
     * mask red and laid over the background by its alpha; mask red 1 with opaque input yields the
     * adjusted input. The overlay, sampled through perspectiveMat, is mixed with that result by
     * the same base-pass mask red. topMaskWeight of 1 makes its mix a no-op.
     */
    public static String fragmentShader = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D maskImageTexture;\n" +
            "uniform sampler2D overlayImageTexture;\n" +
            " uniform lowp float perspectiveMat[9];\n" +
            " uniform lowp float perspectiveMatBase[9];\n" +
            " uniform lowp float opacity;\n" +
            " uniform mediump float blendMode;\n" +

            " lowp vec2 getPerspectiveTransform(lowp float perspectiveMat[9]){" +
            "       lowp vec2 textureCoordinateToUse;\n" +
            "       lowp float xtrans = (perspectiveMat[0] * textureCoordinate.x + perspectiveMat[1] * textureCoordinate.y + perspectiveMat[2]);\n" +
            "       lowp float ytrans = (perspectiveMat[3] * textureCoordinate.x + perspectiveMat[4] * textureCoordinate.y + perspectiveMat[5]);\n" +
            "       lowp float wtrans = (perspectiveMat[6] * textureCoordinate.x + perspectiveMat[7] * textureCoordinate.y + perspectiveMat[8]);\n" +
            "       textureCoordinateToUse.x = xtrans/wtrans; \n" +
            "       textureCoordinateToUse.y = ytrans/wtrans; \n" +
            "       return textureCoordinateToUse;" +
            "}\n" +

            "lowp vec4 blend(lowp vec4 overlayer, lowp vec4 textureColor, mediump float blendMode, lowp float opacity) {\n" +
            "     lowp vec4 currentColor = overlayer;\n" +
            "     /*Mix current color and base color based on blending mode.. Assume 0.0 to be normal, 1.0 to be multiply blend, 2.0 to be screen blend mode */\n" +
            "     /*Removed premultiplied alpha */\n" +
            "     if(overlayer.a > 0.0) \n" +
            "         overlayer.rgb = overlayer.rgb / overlayer.a; \n" +
            "     lowp float weight = opacity * overlayer.a;\n" +
            "     // Normal blend mode\n" +
            "     if(blendMode == 0.0) {\n" +
            "         lowp vec4 outputColor = vec4((textureColor.rgb * (1.0 - weight) + (overlayer.rgb * weight)), (overlayer.a * weight + textureColor.a * (1.0 - weight)));\n" +
            "         outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "         return outputColor;\n" +
            "     }\n" +
            "     // overlayer to be update for other blend modes\n" +
            "      overlayer = vec4(overlayer.rgb * vec3(weight), weight);\n" +
            "      //Screen blend mode\n" +
            "      if(blendMode == 1.0) {\n" +
            "          lowp vec4 whiteColor = vec4(1.0);\n" +
            "          lowp vec4 outputColor = whiteColor - ((whiteColor - overlayer) * (whiteColor - textureColor));\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      //Multiply blend mode\n" +
            "      if(blendMode == 2.0) {\n" +
            "          lowp vec4 outputColor  = overlayer * textureColor + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      //Overlay blend mode\n" +
            "      if(blendMode == 3.0) {\n" +
            "          lowp float ra;\n" +
            "          if (2.0 * textureColor.r < textureColor.a) {\n" +
            "              ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ga;\n" +
            "          if (2.0 * textureColor.g < textureColor.a) {\n" +
            "              ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ba;\n" +
            "          if (2.0 * textureColor.b < textureColor.a) {\n" +
            "               ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "               ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Softlight blend mode\n" +
            "      if(blendMode == 4.0) {\n" +
            "          lowp float alphaDivisor = textureColor.a + step(textureColor.a, 0.0);\n" +
            "          mediump vec4 outputColor = textureColor * (overlayer.a * (textureColor / alphaDivisor) + (2.0 * overlayer * (1.0 - (textureColor / alphaDivisor)))) + overlayer * (1.0 - textureColor.a) + textureColor * (1.0 - overlayer.a);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Hardlight blend mode\n" +
            "      if(blendMode == 5.0) {\n" +
            "          lowp float ra;\n" +
            "          if (2.0 * overlayer.r < overlayer.a) {\n" +
            "              ra = 2.0 * overlayer.r * textureColor.r + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ra = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.r) * (overlayer.a - overlayer.r) + overlayer.r * (1.0 - textureColor.a) + textureColor.r * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ga;\n" +
            "          if (2.0 * overlayer.g < overlayer.a) {\n" +
            "              ga = 2.0 * overlayer.g * textureColor.g + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ga = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.g) * (overlayer.a - overlayer.g) + overlayer.g * (1.0 - textureColor.a) + textureColor.g * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp float ba;\n" +
            "          if (2.0 * overlayer.b < overlayer.a) {\n" +
            "              ba = 2.0 * overlayer.b * textureColor.b + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          } else {\n" +
            "              ba = overlayer.a * textureColor.a - 2.0 * (textureColor.a - textureColor.b) * (overlayer.a - overlayer.b) + overlayer.b * (1.0 - textureColor.a) + textureColor.b * (1.0 - overlayer.a);\n" +
            "          }\n" +
            "          lowp vec4 outputColor = vec4(ra, ga, ba, 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Lighten blend mode\n" +
            "      if(blendMode == 6.0) {\n" +
            "          lowp vec4 outputColor = max(textureColor, overlayer);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "      // Darken blend mode\n" +
            "      if(blendMode == 7.0) {\n" +
            "          lowp vec4 outputColor = vec4(min(overlayer.rgb * textureColor.a, textureColor.rgb * overlayer.a) + overlayer.rgb * (1.0 - textureColor.a) + textureColor.rgb * (1.0 - overlayer.a), 1.0);\n" +
            "          outputColor = vec4(outputColor.rgb, textureColor.a);\n" +
            "          return outputColor;\n" +
            "      }\n" +
            "     // End of blend function\n" +
            " return textureColor;\n" +
            "}\n" +

            "void main()\n" +
            "{\n" +
            "   highp vec4 maskColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "   highp vec4 textureColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "   highp vec4 bgColor = vec4(1.0, 1.0, 1.0, 1.0);" +
            "   highp vec4 finalRGBA = bgColor;" +
            "   lowp vec2 textureCoordinateBase = getPerspectiveTransform(perspectiveMatBase);" +
            "   if(textureCoordinateBase.x >= 0.0 && textureCoordinateBase.x <= 1.0 && textureCoordinateBase.y >= 0.0 && textureCoordinateBase.y <= 1.0){" +
            "      maskColor = texture2D(maskImageTexture, textureCoordinateBase);\n" +
            "      textureColor = texture2D(inputImageTexture, textureCoordinateBase);\n" +
            "      highp vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "      highp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
            "      highp vec3 greyScaleColor = vec3(luminance);\n" +
            "      highp vec4 outColor = vec4( mix(greyScaleColor, textureColor.rgb, (1.0- opacity)), textureColor.w);\n" +
            "      highp vec4 brightnessFrag = vec4(vec3(0.0)+outColor.rgb,outColor.a);\n" +
            "      highp vec4 contrastFrag = vec4(((brightnessFrag.rgb - vec3(0.5)) * 1.0 + vec3(0.5)), brightnessFrag.w);\n" +
            "      highp vec4 exposureFrag = vec4(contrastFrag.rgb * pow(2.0, -1.0), contrastFrag.w);\n" +
            "      highp float luminanceShadows = dot(exposureFrag.rgb, vec3(0.3, 0.3, 0.3));\n" +
            "      highp float shadow = clamp((pow(luminanceShadows, 1.0/(-1.0+1.0)) + (-0.76)*pow(luminanceShadows, 2.0/(-1.0+1.0))) - luminanceShadows, 0.0, 1.0);\n" +
            "      highp float highlight = clamp((1.0 - (pow(1.0-luminanceShadows, 1.0/(2.0-1.0)) + (-0.8)*pow(1.0-luminanceShadows, 2.0/(2.0-1.0)))) - luminanceShadows, -1.0, 0.0);\n" +
            "      highp vec3 result = vec3(0.0, 0.0, 0.0) + ((luminanceShadows + shadow + highlight) - 0.0) * ((exposureFrag.rgb - vec3(0.0, 0.0, 0.0))/(luminanceShadows - 0.0));\n" +
            "      highp vec4 shadowFrag = vec4 (result.rgb,exposureFrag.a);\n" +
            "      textureColor = shadowFrag;\n" +
            "   }" +
            "  highp vec4 overlayColor  = textureColor * maskColor.r + bgColor*(1.0 - maskColor.r);\n" +
            "  finalRGBA = finalRGBA*(1.0 - overlayColor.a) + overlayColor * overlayColor.a;\n" +
            "   lowp vec2 textureCoordinateToUse = getPerspectiveTransform(perspectiveMat);" +
            "   lowp float topMaskWeight = 1.0;" +
            "   if(textureCoordinateToUse.x >= 0.0 && textureCoordinateToUse.x <= 1.0 && textureCoordinateToUse.y >= 0.0 && textureCoordinateToUse.y <= 1.0){" +
            "       highp vec4 firstColor = texture2D(overlayImageTexture, textureCoordinateToUse);" +
            "       overlayColor = firstColor * maskColor.r + finalRGBA * (1.0 - maskColor.r);\n" +
            "       overlayColor = overlayColor * topMaskWeight + finalRGBA*(1.0 - topMaskWeight);\n" +
            "       finalRGBA = blend(overlayColor, finalRGBA, blendMode, opacity);" +
            "    }" +
            "   gl_FragColor = finalRGBA;" +
            "}";

    /**
     * The vertex shader passes positions straight through and forwards inputTextureCoordinate as
     * textureCoordinate, the coordinate that both perspective transforms start from.
     */
    public PerspectiveBlendFilter(OverlayFilter filter) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader, filter);
    }

    @Override
    public void onInit() {
        // super.onInit must come first, because it finds the overlay texture and matrix locations
        // that the updateUniforms call below uploads to.
        super.onInit();
        opacityLocation = GLES30.glGetUniformLocation(getProgram(), "opacity");
        // Inside blend, the overlay rgb is first divided by its alpha whenever that alpha is above
        // zero. For every mode except 0, the overlay is then rebuilt as rgb times weight with
        // alpha equal to weight. Those formulas therefore receive a premultiplied overlay whose
        // strength is opacity times the overlay's own alpha.
        blendModeLocation = GLES30.glGetUniformLocation(getProgram(), "blendMode");
        // Pushing values right after the lookups means the first draw already sees the model's
        // opacity, blend mode and both matrices.
        updateUniforms();
    }

    @Override
    public void updateUniforms () {
        // The call up refreshes both perspective matrices from the config before opacity and blend
        // mode are written.
        super.updateUniforms();
        // Opacity does two jobs in the shader. First, it sets how far the base image is pulled to
        // greyscale, because mix moves toward the original colour by 1 - opacity. Second, it
        // scales the overlay alpha into the blend weight. A model value of 60 gives 0.6: the base
        // becomes 60% grey and 40% original, and an overlay pixel with alpha 0.5 gets weight 0.3.
        setFloat(opacityLocation, getConfig().getModel().getOpacity() / 100f);
        // blend compares this float with 0.0 through 7.0, so the enum constant order decides the
        // formula. 0 mixes rgb by weight, 1 is screen, 2 multiply, 3 overlay, 4 soft light, 5 hard
        // light, 6 lighten and 7 darken. Any other ordinal returns the base colour untouched.
        // Every case keeps the base alpha. Reordering or inserting enum constants therefore
        // changes which formula runs.
        setFloat(blendModeLocation, (float) getConfig().getModel().getBlendModeType().ordinal());
    }
}
