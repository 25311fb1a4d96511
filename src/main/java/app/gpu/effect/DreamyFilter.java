package app.gpu.effect;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.managers.StackBlur;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;

/** Soft glow: a blurred copy of the image screen-blended over it. */
public class DreamyFilter extends GPUImageFilterGroup {
    public DreamyFilter(Bitmap bitmap) {
        GPUImageScreenBlendFilter screen = new GPUImageScreenBlendFilter();
        screen.setBitmap(StackBlur.quickBlur(bitmap));
        addFilter(screen);
    }
}
