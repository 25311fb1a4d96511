package app.filter.adjust;

import android.graphics.Color;

import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCreater;

/**
 * Shader helpers of the masked filters: a colour as a vec4 uniform, and the GLSL lines that mix
 * startColor into endColor by the shape of a mask.
 */
public class MaskBlendFilter {

    /** An ARGB colour as r, g, b, a in 0..1. */
    public static float[] colorToVec4(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }

    /**
     * GLSL statements for the body of applyMaskHelper: they read x and y (the pixel's offset from
     * the mask centre, turned by the mask angle), the ellipse size, innerRadius and outerRadius
     * (the soft edge, as fractions of the shape) and set overlayer to startColor inside the shape
     * and endColor outside. FOREGROUND and BACKGROUND read foregroundMaskTexture; POINT compares
     * the pixel's Lab colour with the picked one (l, a, bl). The option type names the tool that
     * asks; every tool gets the same shapes.
     */
    public static String buildMaskSnippet(Project.MaskType maskType, FilterCreater.OptionType optionType) {
        String weight;
        switch (maskType) {
            case LENS:
            case RADIAL:
            case VIGNETTE:
                weight = "smoothstep(innerRadius, outerRadius, length(vec2(x / ellipseWidth, y / ellipseHeight)))";
                break;
            case RECTANGLE:
                weight = "smoothstep(innerRadius, outerRadius, max(abs(x) / ellipseWidth, abs(y) / ellipseHeight))";
                break;
            case MIRROR:
                weight = "smoothstep(innerRadius, outerRadius, abs(y) / ellipseHeight)";
                break;
            case LINEAR:
                weight = "smoothstep(-outerRadius, outerRadius, y / ellipseHeight)";
                break;
            case FOREGROUND:
                weight = "1.0 - texture2D(foregroundMaskTexture, textureCoordinate).r";
                break;
            case BACKGROUND:
                weight = "texture2D(foregroundMaskTexture, textureCoordinate).r";
                break;
            case POINT:
                return "    highp vec3 lin = pow(startColor.rgb, vec3(2.2));\n" +
                        "    highp vec3 xyz = mat3(0.4124, 0.2126, 0.0193, 0.3576, 0.7152, 0.1192, 0.1805, 0.0722, 0.9505) * lin;\n" +
                        "    xyz = xyz / vec3(0.9505, 1.0, 1.089);\n" +
                        "    highp vec3 f = mix(7.787 * xyz + vec3(16.0 / 116.0), pow(xyz, vec3(1.0 / 3.0)), step(vec3(0.008856), xyz));\n" +
                        "    highp vec3 lab = vec3((116.0 * f.y - 16.0) / 100.0, (500.0 * (f.x - f.y) + 128.0) / 255.0, (200.0 * (f.y - f.z) + 128.0) / 255.0);\n" +
                        "    highp float distance = length(lab - vec3(l, a, bl)) * similarityFactor / 100.0;\n" +
                        "    overlayer = mix(startColor, endColor, smoothstep(innerRadius, outerRadius + innerRadius, distance));\n";
            default:
                weight = "1.0";
                break;
        }
        return "    overlayer = mix(startColor, endColor, " + weight + ");\n";
    }
}
