package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class EightKey extends RotationFilter {
    public EightKey() {
        // Differs from its sibling filters only in shader index 56.
        super(ShaderLoader.loadShader(56));

    }
}
