/*
 * Hands the listener the GPUImageFilter that has been applied.
 */
package app.callback;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface FilterCallback {
    void onFilterApplied(GPUImageFilter gpuImageFilter);
}
