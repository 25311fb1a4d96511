/*
 * Shared resolution limits and a process-wide OpenGL configuration holder for the GPU image
 * filters. Pixel-count constants are width × height products. The MAX_SUPPORTED and STANDARD
 * resolution fields are non-final, so they can be reassigned at runtime. setOpenGlConfig stores
 * the configuration in a static field and getConfig reads it back, returning null until it has
 * been set.
 */
package jp.co.cyberagent.android.gpuimage.util;

import android.content.Context;
import android.graphics.Bitmap;

public class IFilterConfig {

  public static final int MEGAPIXEL_EIGHT_WIDTH  = 3264;
  public static final int MEGAPIXEL_EIGHT_HEIGHT = 2448;
  /**
   * 3264 × 2448 = 7,990,272 pixels.
   */
  public static final int MEGAPIXEL_EIGHT        = MEGAPIXEL_EIGHT_WIDTH * MEGAPIXEL_EIGHT_HEIGHT;
  
  public static int MAX_SUPPORTED_RESOLUTION_WIDTH = 6000;
  public static int MAX_SUPPORTED_RESOLUTION_HEIGHT = 4000;

  public static final int MEGAPIXEL_24_WIDTH  = 6000;
  public static final int MEGAPIXEL_24_HEIGHT = 4000;
  public static final int MEGAPIXEL_24        = MEGAPIXEL_24_WIDTH * MEGAPIXEL_24_HEIGHT;

  public static final int MEGAPIXEL_48_WIDTH  = 8000;
  public static final int MEGAPIXEL_48_HEIGHT = 6000;
  /**
   * 8000 × 6000 = 48,000,000 pixels, far below the int maximum of about 2.1 billion, so the
   * product does not overflow.
   */
  public static final int MEGAPIXEL_48        = MEGAPIXEL_48_WIDTH * MEGAPIXEL_48_HEIGHT;
  
  public static final int MEGAPIXEL_FIVE_WIDTH  = 2560;
  public static final int MEGAPIXEL_FIVE_HEIGHT = 1920;
  public static final int MEGAPIXEL_FIVE        = MEGAPIXEL_FIVE_WIDTH * MEGAPIXEL_FIVE_HEIGHT;

  public static final int MEGAPIXEL_TWO_WIDTH  = 1920;
  public static final int MEGAPIXEL_TWO_HEIGHT = 1080;
  public static final int MEGAPIXEL_TWO        = MEGAPIXEL_TWO_WIDTH * MEGAPIXEL_TWO_HEIGHT;

  public static final int MEGAPIXEL_1_POINT_25_WIDTH  = 1280;
  public static final int MEGAPIXEL_1_POINT_25_HEIGHT = 960;
  public static final int MEGAPIXEL_1_POINT_25        = MEGAPIXEL_1_POINT_25_WIDTH * MEGAPIXEL_1_POINT_25_HEIGHT;

  /**
   * 2097152 is 2 × 1024 × 1024, a byte count distinct from MEGAPIXEL_TWO's 1920 × 1080 = 2,073,600
   * pixels.
   */
  public static final long MEGAPIXEL_TWO_BYTES = 2097152L;

  public static final int FHD_WIDTH  = 1920;
  public static final int FHD_HEIGHT = 1080;
  public static final int HD_WIDTH   = 1080;
  public static final int HD_HEIGHT  = 720;

  public static int STANDARD_RESOLUTION_WIDTH = FHD_WIDTH;
  public static int STANDARD_RESOLUTION_HEIGHT = FHD_HEIGHT;

  private static IOpenGlConfig _config;

  public static final int LOWER_PERMISSIBLE_RESOLUTION = 691200;
  /**
   * Reuses the 1280 × 960 = 1,228,800 pixel count.
   */
  public static final int MASK_RESOLUTION = MEGAPIXEL_1_POINT_25;


  public static IOpenGlConfig getConfig() {
    return _config;
  }
  
  public static void setOpenGlConfig(IOpenGlConfig config) {
    _config = config;
  }
  
  public interface IOpenGlConfig {
    int getMaxResolution();
    int getMaxResolutionWidth();
    int getMaxResolutionHeight();
    boolean isRelease();
    Context getAppContext();
    float getRendererColor(int index);
    Bitmap getCurrentBitmap();
  }
}
