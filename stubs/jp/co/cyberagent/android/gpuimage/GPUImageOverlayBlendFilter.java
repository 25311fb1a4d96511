/*
 * Stand-in for GPUImageOverlayBlendFilter of the customised GPUImage fork (flat package), which no registry serves:
 * a two-input filter whose shader passes the first image through, since nothing is drawn here.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {
    public GPUImageOverlayBlendFilter() {
        super(NO_FILTER_FRAGMENT_SHADER);
    }
}
