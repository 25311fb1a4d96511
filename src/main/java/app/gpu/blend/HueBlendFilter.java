/*
 * Hands ShaderLoader's shader 60 to RotationFilter; adds nothing else.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class HueBlendFilter extends RotationFilter {
    public HueBlendFilter() {
        super(ShaderLoader.loadShader(60));

    }
}
