/*
 * Stand-in for Rotation of the customised GPUImage fork (flat package), which no registry serves.
 */
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
