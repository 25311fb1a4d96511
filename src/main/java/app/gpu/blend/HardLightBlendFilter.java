/*
 * Passes ShaderLoader's shader 64 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class HardLightBlendFilter extends RotationFilter {
    public HardLightBlendFilter() {
        super(ShaderLoader.loadShader(64));

    }
}
