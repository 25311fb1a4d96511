package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class AtKey extends RotationFilter {
    public AtKey() {
        // Differs from its sibling filters only in shader index 64.
        super(ShaderLoader.loadShader(64));

    }
}
