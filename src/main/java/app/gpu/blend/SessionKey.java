package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class SessionKey extends RotationFilter {
    public SessionKey() {
        // Differs from its sibling filters only in shader index 47.
        super(ShaderLoader.loadShader(47));

    }
}
