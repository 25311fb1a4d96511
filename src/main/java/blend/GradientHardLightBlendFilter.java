package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in hardlight mode: the blend shader of that mode (HardLightBlendFilter, as MaskBrushView pairs them). */
public class GradientHardLightBlendFilter extends GradientEffectFilter {
    public GradientHardLightBlendFilter() {
        super(ShaderLoader.loadShader(64));
    }
}
