/*
 * Hands ShaderLoader's shader 71 to RotationFilter; adds nothing else.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class BurnBlendFilter extends RotationFilter {
    public BurnBlendFilter() {
        super(ShaderLoader.loadShader(71));

    }
}
