package app.gpu.blend;

import app.filter2.RotationFilter;
import app.model.ShaderLoader;

public class UnitSeparatorKey extends RotationFilter {
    public UnitSeparatorKey() {
        // Differs from its sibling filters only in shader index 31.
        super(ShaderLoader.loadShader(31));

    }
}
