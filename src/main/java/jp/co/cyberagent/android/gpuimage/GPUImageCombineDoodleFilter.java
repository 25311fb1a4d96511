/*
 * Two-input GPU filter whose shader source comes from the application's ShaderLoader.
 */
package jp.co.cyberagent.android.gpuimage;

import app.model.ShaderLoader;

public class GPUImageCombineDoodleFilter extends GPUImageTwoInputFilter{
    public GPUImageCombineDoodleFilter() {
        super(ShaderLoader.loadShader(63));
    }

}
