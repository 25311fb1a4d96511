/*
 * Hands ShaderLoader's shader 5 to RotationFilter; adds nothing else.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class ScreenBlendFilter extends RotationFilter {
    public ScreenBlendFilter() {
        super(ShaderLoader.loadShader(5));

    }
}
