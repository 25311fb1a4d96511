/*
 * Bitmap filter that only runs ShaderLoader fragment shader 4 and has no uniforms of its own.
 */
package app.filter2;

import app.model.ShaderLoader;

public class PassthroughFilter  extends BaseBitmapFilter {
    public PassthroughFilter() {
        super(ShaderLoader.loadShader(4));
    }
}
