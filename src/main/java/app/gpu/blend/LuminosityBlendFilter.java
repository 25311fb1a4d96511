/*
 * Passes ShaderLoader's shader 31 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class LuminosityBlendFilter extends RotationFilter {
    public LuminosityBlendFilter() {
        super(ShaderLoader.loadShader(31));

    }
}
