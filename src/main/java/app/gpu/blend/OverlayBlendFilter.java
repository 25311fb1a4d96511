/*
 * Passes ShaderLoader's shader 56 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class OverlayBlendFilter extends RotationFilter {
    public OverlayBlendFilter() {
        super(ShaderLoader.loadShader(56));

    }
}
