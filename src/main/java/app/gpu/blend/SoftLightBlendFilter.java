/*
 * Passes ShaderLoader's shader 41 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class SoftLightBlendFilter extends RotationFilter {
    public SoftLightBlendFilter() {
        super(ShaderLoader.loadShader(41));

    }
}
