/*
 * Passes ShaderLoader's shader 20 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class LightenBlendFilter extends RotationFilter {
    public LightenBlendFilter() {
        super(ShaderLoader.loadShader(20));

    }
}
