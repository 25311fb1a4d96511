/*
 * Passes ShaderLoader's shader 32 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class ExclusionBlendFilter extends RotationFilter {
    public ExclusionBlendFilter() {
        super(ShaderLoader.loadShader(32));

    }
}
