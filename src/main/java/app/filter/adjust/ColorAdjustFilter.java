/*
 * Applies a chain of colour adjustments to an image in one GPU pass. A vertex shader places the
 * quad, and a fragment shader, built as text from the registry's adjustments, grades each pixel
 * and can limit the change to the subject mask or its inverse. The shader source is generated in
 * the constructor and again in rebuildProgram, so its optional sections match the registry state
 * at those two points only. Configuration calls copy the vignette settings into the mask filter
 * and queue a rebuild of the input filter list on the draw thread. onInit initialises that mask
 * filter after the base class.
 */
package app.filter.adjust;

import app.editor.AdjustmentRegistry;
import app.editor.tools.BaseEditor;

import com.altarel.photo.filter.editor.protools.project.Project;

/**
 * Keeps its own mask filter next to the inherited curveFilter, hsvFilter and filters list;
 * refreshInputs decides which of them are in the list, going by each one's editor dirty flag.
 */
public class ColorAdjustFilter extends ForegroundBaseFilter {

    /**
     * Scales each vertex and then offsets it, for example xScale 0.5 with xTranslate 0.25 moves x
     * = -1 to -0.25 and x = 1 to 0.75, while the texture coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform float xScale;\n" +
                    "uniform float yScale;\n" +
                    "uniform float xTranslate;\n" +
                    "uniform float yTranslate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";

    /**
     * Built from the registry's vignette adjustment, updated again on every configure call, added
     * to filters only while its editor is dirty, and initialised in onInit.
     */
    private ExcludeCircleFilter foregroundMaskFilter;

    /**
     * The registry is read twice: once to pick the shader's optional sections and once for the
     * vignette settings given to the mask filter.
     */
    public ColorAdjustFilter(AdjustmentRegistry registry) {
        // buildFragmentShader has to be static because it runs inside the super call, before the
        // instance exists. The text it returns reflects the dirty flags and mask type at this
        // moment.
        super(VERTEX_SHADER, buildFragmentShader(registry), registry);
        // The field is set only after super returns, so until then it is null; the overrides below
        // check for null before they use it.
        foregroundMaskFilter = new ExcludeCircleFilter(registry.getVignetteAdjust());
    }

    /**
     * Build fragment shader
     *
     * @return the fragment shader as a string
     */
    private static String buildFragmentShader(AdjustmentRegistry registry) {

        // Assembles GLSL in three parts: declarations, optional HSL helpers, then main. Each
        // optional block is chosen by the same isDirty call in the declarations and in main, so a
        // uniform is declared exactly where main reads it; if those checks drift apart, the shader
        // will not compile. main applies the curve, two-stage levels, balance, shadows and
        // highlights, brightness, exposure, contrast, base levels, tint, temperature, colour
        // matrix, HSL, then the mask blend. For example, exposure 1 doubles a channel through
        // pow(2.0, 1.0), and contrast 1.5 turns 0.7 into (0.7-0.5)*1.5+0.5 = 0.8.
        String fragmentShader =

                "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D foregroundMaskTexture;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "const highp mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);\n" +
                        " const highp mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);\n" +
                        " uniform highp float temperature;\n" +
                        " uniform highp float tint;\n" +
                        " const highp vec3 warmFilter = vec3(0.93, 0.54, 0.0);\n" +
                        " uniform highp float exposure;\n" +
                        " uniform highp float brightness;\n" +
                        " uniform highp float contrast;\n" +
                        " uniform highp vec3 levelMinimum;\n" +
                        " uniform highp vec3 levelMiddle;\n" +
                        " uniform highp vec3 levelMaximum;\n" +
                        " uniform highp vec3 minOutput;\n" +
                        " uniform highp vec3 maxOutput;\n" +
                        " uniform highp float shadows;\n" +
                        " uniform highp float highlights;\n" +
                        " const highp vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n" +
                        " uniform highp mat4 colorMatrix;\n" +
                        " uniform highp float intensity;\n" +

                        ((registry.getCurveAdjust().isDirty()) ? " uniform sampler2D toneCurveTexture;\n" : "")
                        +

                        ((registry.getLevelAdjust().isDirty()) ?
                                "uniform mediump vec3 levelMinimumL;\n" +
                                        "uniform mediump vec3 levelMiddleL;\n" +
                                        "uniform mediump vec3 levelMaximumL;\n" +
                                        "uniform mediump vec3 minOutputL;\n" +
                                        "uniform mediump vec3 maxOutputL;\n" +
                                        "uniform mediump vec3 grayLevelMinimumL;\n" +
                                        "uniform mediump vec3 grayLevelMiddleL;\n" +
                                        "uniform mediump vec3 grayLevelMaximumL;\n" +
                                        "uniform mediump vec3 grayMinOutputL;\n" +
                                        "uniform mediump vec3 grayMaxOutputL;\n" : "")
                        +

                        ((registry.getBalanceAdjust().isDirty()) ? " uniform sampler2D toneCurveTextureBalance;\n" : "")
                        +
                        ((registry.getHslAdjust().isDirty()) ?
                                "    uniform highp float hsvArray[6];" +
                                        "    uniform highp float satArray[6];" +
                                        "    uniform highp float lumArray[6];" +
                                        "const highp float hueRange = 50.0;\n" +

                                        "const highp  vec4  kRGBToYPrime = vec4 (0.299, 0.587, 0.114, 0.0);\n" +
                                        "const highp  vec4  kRGBToI     = vec4 (0.595716, -0.274453, -0.321263, 0.0);\n" +
                                        "const highp  vec4  kRGBToQ     = vec4 (0.211456, -0.522591, 0.31135, 0.0);\n" +
                                        "const highp  vec4  kYIQToR   = vec4 (1.0, 0.9563, 0.6210, 0.0);\n" +
                                        "const highp  vec4  kYIQToG   = vec4 (1.0, -0.2721, -0.6474, 0.0);\n" +
                                        "const highp  vec4  kYIQToB   = vec4 (1.0, -1.1070, 1.7046, 0.0);\n" +

                                        "highp vec3 RGB2HSVColor(highp float r, highp float g, highp float b){\n" +
                                        "   highp float minRGB = r < g ? (r < b ? r : b):(g < b ? g : b);\n" +
                                        "   highp float maxRGB = r > g ? (r >b ? r : b) : (g > b ? g : b);\n" +
                                        "   highp float diff = maxRGB - minRGB;\n" +
                                        "   highp float brightness = maxRGB*100.0;\n" +
                                        "   highp float saturation = (diff/maxRGB)*100.0;\n" +
                                        "   highp float hue = 0.0;\n" +
                                        "    if(minRGB == maxRGB)\n" +
                                        "        hue = 0.0;\n" +
                                        "    else{\n" +
                                        "        if(r == maxRGB)\n" +
                                        "            hue = (g-b)/diff;\n" +
                                        "        else if(b == maxRGB)\n" +
                                        "            hue = 4.0 + (r-g)/diff;\n" +
                                        "        else\n" +
                                        "            hue = 2.0 + (b-r)/diff;\n" +
                                        "    }\n" +
                                        "    \n" +
                                        "    hue = hue*60.0;\n" +
                                        "    hue = hue < 0.0 ? hue + 360.0 : hue;\n" +
                                        "    highp vec3 hsvValue = vec3(hue,saturation,brightness);\n" +
                                        "    return hsvValue;\n" +
                                        "}\n" +
                                        " highp vec4 getColor(highp float currentHColor, highp float refHColor, highp vec3 hsl, highp vec4 inputColor){" +
                                        "        highp float hDiff = min(abs(currentHColor - refHColor), 360.0 - abs(currentHColor - refHColor));\n" +
                                        "        if(hDiff < hueRange){\n" +
                                        "            highp float hVar = hsl.r;\n" +
                                        "            highp float sVar = hsl.g;\n" +
                                        "            highp float lVar = hsl.b;\n" +
                                        "            highp float similarityFactor = 1.0 - (hDiff/hueRange);\n" +
                                        "            //Luminance\n" +
                                        "            highp vec4 brightnessFrag = vec4((inputColor.rgb + vec3((lVar*0.25)*similarityFactor)), inputColor.a);\n" +
                                        "            //saturation\n" +
                                        "            highp float luminance = dot(inputColor.rgb, luminanceWeighting);\n" +
                                        "            highp vec3 greyScaleColor = vec3(luminance);\n" +
                                        "            highp float updatedSaturation = (sVar + 1.0)*similarityFactor;\n" +
                                        "            highp vec4 saturationFrag = vec4(mix(greyScaleColor, brightnessFrag.rgb, updatedSaturation), inputColor.a);\n" +
                                        "            //HSL\n" +
                                        "            //Now rotate the hue by some degree\n" +
                                        "            // Convert to YIQ\n" +
                                        "            highp float   YPrime  = dot (saturationFrag, kRGBToYPrime);\n" +
                                        "            highp float   I       = dot (saturationFrag, kRGBToI);\n" +
                                        "            highp float   Q       = dot (saturationFrag, kRGBToQ);\n" +
                                        "            // Calculate the hue and chroma\n" +
                                        "            highp float   hue     = atan(Q, I);\n" +
                                        "            highp float   chroma  = sqrt (I * I + Q * Q);\n" +
                                        "            \n" +
                                        "            // Make the user's adjustments\n" +
                                        "            hue += (-hVar*3.14); //why negative rotation?\n" +
                                        "            \n" +
                                        "            // Convert back to YIQ \\n\" +\n" +
                                        "            Q = chroma * sin (hue);\n" +
                                        "            I = chroma * cos (hue);\n" +
                                        "            \n" +
                                        "            // Convert back to RGB \\n\"+\n" +
                                        "            highp vec4    yIQ   = vec4 (YPrime, I, Q, 0.0);\n" +
                                        "            highp vec4 hueFrag = vec4(dot (yIQ, kYIQToR),dot (yIQ, kYIQToG),dot (yIQ, kYIQToB),inputColor.a);\n" +
                                        "            \n" +
                                        "            return vec4(mix(inputColor.rgb,hueFrag.rgb, similarityFactor), inputColor.a);\n" +
                                        "        }\n" +
                                        "   return inputColor;}" : "")


                        +


                        "void main()\n" +
                        "{\n" +

                        "  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "   highp vec4 foregroundMask = texture2D(foregroundMaskTexture, textureCoordinate);\n" +
                        "  highp vec4 adjustedColor = textureColor;\n" +

                        ((registry.getCurveAdjust().isDirty()) ?
                                "           highp float redCurveValue = texture2D(toneCurveTexture, vec2(adjustedColor.r, 0.0)).r;\n" +
                                "           highp float greenCurveValue = texture2D(toneCurveTexture, vec2(adjustedColor.g, 0.0)).g;\n" +
                                "           highp float blueCurveValue = texture2D(toneCurveTexture, vec2(adjustedColor.b, 0.0)).b;\n" +

                                "           adjustedColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, adjustedColor.a);\n" : "")
                        + (

                        (registry.getLevelAdjust().isDirty()) ? "  mediump vec4 levelsTexture = vec4( mix(grayMinOutputL, grayMaxOutputL, pow(min(max(adjustedColor.rgb - grayLevelMinimumL, vec3(0.0)) / (grayLevelMaximumL - grayLevelMinimumL  ), vec3(1.0)), 1.0 /grayLevelMiddleL)) , adjustedColor.a);\n" +
                                "  adjustedColor = vec4( mix(minOutputL, maxOutputL, pow(min(max(levelsTexture.rgb - levelMinimumL, vec3(0.0)) / (levelMaximumL - levelMinimumL  ), vec3(1.0)), 1.0 /levelMiddleL)) , levelsTexture.a);\n"

                                : "")


                        + ((registry.getBalanceAdjust().isDirty()) ?
                        "           highp float redCurveValueBalance = texture2D(toneCurveTextureBalance, vec2(adjustedColor.r, 0.0)).r;\n" +
                        "           highp float greenCurveValueBalance = texture2D(toneCurveTextureBalance, vec2(adjustedColor.g, 0.0)).g;\n" +
                        "           highp float blueCurveValueBalance = texture2D(toneCurveTextureBalance, vec2(adjustedColor.b, 0.0)).b;\n" +

                        "           adjustedColor = vec4(redCurveValueBalance, greenCurveValueBalance, blueCurveValueBalance, adjustedColor.a);\n"
                        : "")

                        + (

                        " \thighp float luminance = dot(adjustedColor.rgb, luminanceWeighting);\n" +
                                " \thighp float shadow = clamp((pow(luminance, 1.0/(shadows+1.0)) + (-0.76)*pow(luminance, 2.0/(shadows+1.0))) - luminance, 0.0, 1.0);\n" +
                                " \thighp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlights)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlights)))) - luminance, -1.0, 0.0);\n" +
                                " \thighp vec3 result = vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((adjustedColor.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0));\n" +
                                "   adjustedColor = vec4(result.rgb, adjustedColor.a);" +

                                "           if(adjustedColor.a != 0.0)\n" +
                                "               adjustedColor = vec4((adjustedColor.rgb + vec3(brightness)), adjustedColor.w);\n" +

                                "           adjustedColor = vec4(adjustedColor.rgb * pow(2.0, exposure), adjustedColor.w);\n" +

                                "           if(adjustedColor.a != 0.0)\n" +
                                "               adjustedColor = vec4(((adjustedColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), adjustedColor.w);\n" +

                                "           adjustedColor = vec4( mix(minOutput, maxOutput, pow(min(max(adjustedColor.rgb -levelMinimum, vec3(0.0)) / (levelMaximum - levelMinimum  ), vec3(1.0)), 1.0 /levelMiddle)), textureColor.a);\n" +


                                "\t        highp vec3 yiq = RGBtoYIQ * adjustedColor.rgb; // adjusting tint\n" +
                                "\t        yiq.b = clamp(yiq.b + tint*0.5226*0.1, -0.5226, 0.5226);\n" +
                                "\t        highp vec3 rgb = YIQtoRGB * yiq;\n" +
                                "\t        highp vec3 processed = vec3(\n" +
                                "\t\t        (rgb.r < 0.5 ? (2.0 * rgb.r * warmFilter.r) : (1.0 - 2.0 * (1.0 - rgb.r) * (1.0 - warmFilter.r))), " +
                                "\t\t            (rgb.g < 0.5 ? (2.0 * rgb.g * warmFilter.g) : (1.0 - 2.0 * (1.0 - rgb.g) * (1.0 - warmFilter.g))), \n" +
                                "\t\t                (rgb.b < 0.5 ? (2.0 * rgb.b * warmFilter.b) : (1.0 - 2.0 * (1.0 - rgb.b) * (1.0 - warmFilter.b))));\n" +
                                "\t        adjustedColor = vec4(mix(rgb, processed, temperature), adjustedColor.a);\n" +


                                "           highp vec4 outputColor = adjustedColor * colorMatrix;\n" +
                                "           adjustedColor = (intensity * outputColor) + ((1.0 - intensity) * adjustedColor);\n"

                        ) + ((registry.getHslAdjust().isDirty()) ?
                        "    highp vec3 hsvColor = RGB2HSVColor(adjustedColor.r, adjustedColor.g, adjustedColor.b);\n" +
                                "    highp float currentHColor = hsvColor.r;\n" +
                                "    highp vec4 inputColor = adjustedColor;\n" +
                                "    inputColor = getColor(currentHColor, 359.0, vec3(hsvArray[0], satArray[0], lumArray[0]), inputColor);\n" +
                                "    inputColor = getColor(currentHColor, 27.0, vec3(hsvArray[1], satArray[1], lumArray[1]), inputColor);\n" +
                                "    inputColor = getColor(currentHColor, 57.0, vec3(hsvArray[2], satArray[2], lumArray[2]), inputColor);\n" +
                                "    inputColor = getColor(currentHColor, 121.0, vec3(hsvArray[3], satArray[3], lumArray[3]), inputColor);\n" +
                                "    inputColor = getColor(currentHColor, 222.0, vec3(hsvArray[4], satArray[4], lumArray[4]), inputColor);\n" +
                                "    inputColor = getColor(currentHColor, 283.0, vec3(hsvArray[5], satArray[5], lumArray[5]), inputColor);\n" +
                                "    adjustedColor = inputColor;"


                        : "")


                        // A foreground layer adjusts where the subject mask is red, a background
                        // layer where it is not.
                        + ((registry.getMaskParams().getMaskType() == Project.MaskType.FOREGROUND) ?
                        "  adjustedColor = mix(textureColor, adjustedColor, foregroundMask.r);\n" : "")
                        + ((registry.getMaskParams().getMaskType() == Project.MaskType.BACKGROUND) ?
                        "  adjustedColor = mix(adjustedColor, textureColor, foregroundMask.r);\n" : "")


                        + " gl_FragColor = vec4(adjustedColor.rgb, textureColor.a);\n" +
                        "}\n";

        // In the HSL pass, RGB2HSVColor returns hue in degrees and saturation and value on 0..100;
        // for (1.0, 0.5, 0.0) the red branch gives (0.5/1.0)*60 = 30. getColor then runs six
        // times, each time against the first hue but on the colour the previous call left. A
        // reference hue within 50 degrees round the circle takes effect with weight 1 -
        // distance/50, so hue 10 against 359 gives distance 11 and weight 0.78. Lightness adds
        // lumArray*0.25*weight, saturation mixes out from grey, and hue turns by -hsvArray*3.14
        // radians in YIQ.
        return fragmentShader;
    }

    /**
     * Rebuilds the list of input filters from the adjustments that are dirty.
     */
    private void refreshInputs() {
        // The list change is queued with runOnDraw instead of being made right away, so filters is
        // changed on the draw side, before a later draw, not on the thread that calls configure.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes repeated calls rebuild the list rather than append to it;
                // without it, two configure calls with curves dirty would add curveFilter twice.
                // Entries go in as curve, mask, then hsv, skipping any whose editor is not dirty.
                filters.clear();
                if (curveFilter.editor.isDirty())
                    filters.add(curveFilter);
                if (foregroundMaskFilter.editor.isDirty())
                    filters.add(foregroundMaskFilter);
                if (hsvFilter.editor.isDirty())
                    filters.add(hsvFilter);

            }
        });
    }

    /**
     * Rebuild the program from the current adjustments
     * @param registry the adjustment registry
     */
    @Override
    public void rebuildProgram(AdjustmentRegistry registry) {


        // Generates fresh fragment text so that newly dirty adjustments or a changed mask type get
        // their uniforms and code; the vertex shader stays the same.
        super.buildProgram(VERTEX_SHADER, buildFragmentShader(registry), registry);
    }

    @Override
    public void onConfigure(AdjustmentRegistry registry) {
        // The base class is configured first; then the mask filter gets the current vignette
        // settings, and the input list is rebuilt on the next draw.
        super.onConfigure(registry);
        if(foregroundMaskFilter != null)
            foregroundMaskFilter.setSettings(registry.getVignetteAdjust());
        refreshInputs();
    }

    @Override
    public void onConfigureFrame(AdjustmentRegistry registry, BaseEditor editor) {
        // Same steps as onConfigure, with the editor passed through to the base class only.
        super.onConfigureFrame(registry, editor);
        if(foregroundMaskFilter != null)
            foregroundMaskFilter.setSettings(registry.getVignetteAdjust());
        refreshInputs();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Initialises the mask filter only on the first onInit call that finds it uninitialised,
        // so later calls do not initialise it again.
        if(foregroundMaskFilter != null && !foregroundMaskFilter.isInitialized())
            foregroundMaskFilter.init();
    }
}
