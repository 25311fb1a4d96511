/*
 * Passes ShaderLoader's shader 43 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class DarkenBlendFilter extends RotationFilter {
    public DarkenBlendFilter() {
        super(ShaderLoader.loadShader(43));

    }
}
