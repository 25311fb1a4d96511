package app.gpu.effect;

import app.filter2.RotationFilter;

/**
 * Lays the bitmap given to setBitmap over the whole image at the given opacity: the normal-mode
 * blend of RotationFilter with its placement left at full size.
 */
public class BitmapOverlayFilter extends RotationFilter {
}
