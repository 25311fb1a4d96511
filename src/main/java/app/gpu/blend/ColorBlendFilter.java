/*
 * Hands ShaderLoader's shader 47 to RotationFilter; adds nothing else.
 */
package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class ColorBlendFilter extends RotationFilter {
    public ColorBlendFilter() {
        super(ShaderLoader.loadShader(47));

    }
}
