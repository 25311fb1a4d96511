/*
 * Hands ShaderLoader's shader 73 to RotationFilter; adds nothing else.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class DodgeBlendFilter extends RotationFilter {
    public DodgeBlendFilter() {
        super(ShaderLoader.loadShader(73));

    }
}
