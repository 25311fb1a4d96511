package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in color mode: the blend shader of that mode (ColorBlendFilter, as MaskBrushView pairs them). */
public class GradientColorBlendFilter extends GradientEffectFilter {
    public GradientColorBlendFilter() {
        super(ShaderLoader.loadShader(47));
    }
}
