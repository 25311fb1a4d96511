package blend;

import app.blend.GradientEffectFilter;
import app.model.ShaderLoader;

/** Gradient effect in overlay mode: the blend shader of that mode (OverlayBlendFilter, as MaskBrushView pairs them). */
public class GradientOverlayBlendFilter extends GradientEffectFilter {
    public GradientOverlayBlendFilter() {
        super(ShaderLoader.loadShader(56));
    }
}
