/*
 * Passes ShaderLoader's shader 9 to RotationFilter and adds no other behavior.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class MultiplyBlendFilter extends RotationFilter {
    public MultiplyBlendFilter() {
        super(ShaderLoader.loadShader(9));

    }
}
