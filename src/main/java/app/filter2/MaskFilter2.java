package app.filter2;

import app.model.ShaderLoader;

/** Shows the bitmap given to setBitmap where the mask (setMaskBitmap) is set, the input elsewhere. */
public class MaskFilter2 extends BaseBitmapFilter {
    public MaskFilter2() {
        super(ShaderLoader.loadShader(6));
    }
}
