package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class CookieKey extends RotationFilter {
    public CookieKey() {
        // Differs from its sibling filters only in shader index 73.
        super(ShaderLoader.loadShader(73));

    }
}
