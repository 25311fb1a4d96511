/*
 * Filter group with one blend filter fed by two resource images, each decoded and scaled to the
 * size of the current bitmap from IFilterConfig. The texture image becomes the filter's bitmap and
 * the vintage image its mask. The color values passed in are kept and applied as the retro color
 * on every setParameters call.
 */
package app.gpu.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.filter2.VintageFilter2;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

public class DualTextureGroup extends GPUImageFilterGroup {

    private VintageFilter2 blendFilter = new VintageFilter2();
    private Context context;
    private float[] values;

    public DualTextureGroup(Context context, int vintageResId, int textureResId, float[] values) {
        this.context = context;
        // A current bitmap must already be set, because its width and height size both decoded
        // images; the true argument to createScaledBitmap enables filtering while scaling.
        Bitmap baseImage = IFilterConfig.getConfig().getCurrentBitmap();
        Bitmap vintageImage = BitmapFactory.decodeResource(this.context.getResources(), vintageResId);
        vintageImage = Bitmap.createScaledBitmap(vintageImage, baseImage.getWidth(), baseImage.getHeight(), true);
        Bitmap texturedImage = BitmapFactory.decodeResource(this.context.getResources(), textureResId);
        texturedImage = Bitmap.createScaledBitmap(texturedImage, baseImage.getWidth(), baseImage.getHeight(), true);
        this.blendFilter.setBitmap(texturedImage);
        this.blendFilter.setMaskBitmap(vintageImage);
        this.values = values;
        addFilter(blendFilter);
    }

    public void setParameters(float retroStrength, float washFactor, float leakFactor, float scratchFactor) {
        this.blendFilter.setWashFactor(washFactor);
        this.blendFilter.setRetroColor(this.values);
        this.blendFilter.setRetroStrength(retroStrength);
        this.blendFilter.setScratchFactor(scratchFactor);
        this.blendFilter.setLeakFactor(leakFactor);
    }
}
