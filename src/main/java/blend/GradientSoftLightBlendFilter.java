package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in softlight mode: the blend shader of that mode (SoftLightBlendFilter, as MaskBrushView pairs them). */
public class GradientSoftLightBlendFilter extends GradientEffectFilter {
    public GradientSoftLightBlendFilter() {
        super(ShaderLoader.loadShader(41));
    }
}
