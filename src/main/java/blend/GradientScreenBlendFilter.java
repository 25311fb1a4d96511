package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in screen mode: the blend shader of that mode (ScreenBlendFilter, as MaskBrushView pairs them). */
public class GradientScreenBlendFilter extends GradientEffectFilter {
    public GradientScreenBlendFilter() {
        super(ShaderLoader.loadShader(5));
    }
}
