package jp.co.cyberagent.android.gpuimage.util;

/**
 * Class to handle the computation for image translation and scale
 */
public class ScaleUtils {

  /**
   * The old* fields hold the last scale and translation that fix() found in bounds. The
   * getScaled*Translation methods pull back toward them.
   */
  private float mCurrentScale = 1.0f;
  private float oldScale = 1.0f;
  private int mViewHeight;
  private int mViewWidth;
  private float mRatio;
  private float mAccumulatedX = 0.0f;
  private float mAccumulatedY = 0.0f;
  private float oldAccumulatedX = 0.0f;
  private float oldAccumulatedY = 0.0f;
  private int mBitmapHeight;
  private int mBitmapWidth;

  public ScaleUtils() {
  }

  /**
   * Checks whether the current translation moves the scaled image beyond its bounds.
   * If it does not, the current translation and scale are stored as the last valid state.
   * @return true if the image is out of bounds
   */
  public boolean fix() {
    // Fits the bitmap to the view by its longer side. It then compares the translation in pixels
    // with the room the scaled image allows.
    int height = mBitmapHeight;
    int width = mBitmapWidth;
    int viewHeight = mViewHeight;
    int viewWidth = mViewWidth;
    int scaledWidth ;
    int scaledHeight;
    if(height > width) {
      // Fit to height
      scaledWidth = (int)(mRatio * viewHeight);
      scaledHeight = viewHeight;
    } else {
      // fit to width
      scaledHeight = (int)(viewWidth / mRatio);
      scaledWidth = viewWidth;
    }
    // Translation units span 2 per view, so 0.5 in a 1000 px wide view is 250 px.
    float scaledYTranslation = viewHeight * (mAccumulatedY / 2);
    float scaledXTranslation = viewWidth * (mAccumulatedX / 2);
    // The allowed shift is half the overflow. For example, a 1000 px image at scale 1.5 in a 1000
    // px view may move 250 px.
    boolean outOfBounds = (Math.abs(scaledYTranslation) > Math.abs((scaledHeight * mCurrentScale - viewHeight) / 2f))
            || (Math.abs(scaledXTranslation) > Math.abs((scaledWidth * mCurrentScale - viewWidth) / 2f));
    // The state is saved only when in bounds, so the old* fields always describe a valid position.
    if(!(outOfBounds)) {
      oldAccumulatedX = mAccumulatedX;
      oldAccumulatedY = mAccumulatedY;
      oldScale = mCurrentScale;
    }
    return outOfBounds;
  }

  /**
   * Getter for the x translation
   */
  public float getAccumulatedX() {
    return mAccumulatedX;
  }

  /**
   * Getter for the y translation
   */
  public float getAccumulatedY() {
    return mAccumulatedY;
  }

  /**
   * Getter for the current scale factor
   */
  public float getCurrentScale() {
    return mCurrentScale;
  }

  /**
   * Returns the x translation, pulled back toward the last valid one when zooming out
   * has moved the image out of bounds
   */
  public float getScaledXTranslation() {
    float scaledDeltaRatio;
    float scaledImageWidth;
    int height = mBitmapHeight;
    int width = mBitmapWidth;
    scaledImageWidth = height * Math.max(mViewWidth / (float) width, mViewHeight / (float)height);
    scaledImageWidth = Math.round(scaledImageWidth);
    scaledDeltaRatio = scaledImageWidth / mViewHeight;
    // A correction happens only when the scale has dropped since the last valid state and fix()
    // reports out of bounds.
    if(oldScale > mCurrentScale) {
      if(fix()) {
        // The translation moves back toward zero by the scale drop divided by the ratio, starting
        // from the last valid position.
        float delta = oldScale - mCurrentScale;
        float d = (delta / scaledDeltaRatio);
        if(oldAccumulatedX < 0) {
          mAccumulatedX = oldAccumulatedX + d;
        } else {
          mAccumulatedX = oldAccumulatedX - d;
        }
      }
    }
    return mAccumulatedX;
  }

  /**
   * Returns the y translation, pulled back toward the last valid one when zooming out
   * has moved the image out of bounds
   */
  public float getScaledYTranslation() {
    float scaledDeltaRatio;
    float scaledImageHeight;
    int height = mBitmapHeight;
    int width = mBitmapWidth;
    scaledImageHeight = width * Math.max(mViewWidth / (float)width, mViewHeight / (float)height);
    scaledImageHeight = Math.round(scaledImageHeight);
    scaledDeltaRatio = scaledImageHeight / mViewWidth;
    if(oldScale > mCurrentScale) {
      if(fix()) {
        float delta = oldScale - mCurrentScale;
        float d = (delta / scaledDeltaRatio);
        if(oldAccumulatedY < 0) {
          mAccumulatedY = oldAccumulatedY + d;
        } else {
          mAccumulatedY = oldAccumulatedY - d;
        }
      }
    }
    return mAccumulatedY;
  }

  /**
   * Compute the translated X factor from a pixel value
   */
  public float getXTranslation(float pixelX) {
    // Before setViewDimen, the view width is 0, and float division gives infinity rather than
    // throwing.
    float offset = pixelX / mViewWidth;
    return mAccumulatedX + (offset * 2);
  }

  /**
   * Compute the translated Y factor from a pixel value
   */
  public float getYTranslation(float pixelY) {
    float offset = pixelY / mViewHeight;
    return mAccumulatedY + (offset * 2);
  }

  /**
   * Resets the scale and translation factors
   */
  public void reset() {
    mCurrentScale = 1.0f;
    oldScale = 1.0f;
    mAccumulatedX = 0.0f;
    mAccumulatedY = 0.0f;
    oldAccumulatedX = mAccumulatedX;
    oldAccumulatedY = mAccumulatedY;
  }

  /**
   * Set the current scale factor
   */
  public void setCurrentFactor(float scaleFactor) {
    mCurrentScale = scaleFactor;
  }

  /**
   * Set the current translation factor
   */
  public void setCurrentTranslation(float x, float y) {
    mAccumulatedX = x;
    // A new translation, together with the current scale, also becomes the last valid state.
    oldAccumulatedX = mAccumulatedX;
    mAccumulatedY = y;
    oldAccumulatedY = mAccumulatedY;
    oldScale = mCurrentScale;
  }

  /**
   * Sets the view dimensions and the dimensions of the bitmap to draw
   */
  public void setViewDimen(int view_width, int view_height, int bitmap_width, int bitmap_height) {
    mViewWidth = view_width;
    mViewHeight = view_height;
    mBitmapHeight = bitmap_height;
    mBitmapWidth = bitmap_width;
    // A zero bitmap height gives an infinite ratio instead of an exception.
    mRatio = bitmap_width / (float)bitmap_height;
  }

  /**
   * Multiplies the current scale by the given factor, capping it at 4
   * @return false if the scale was capped
   */
  public boolean updateScaleFactor(float scaleFactor) {
    // The scale is multiplicative and capped only from above; no lower bound is applied.
    mCurrentScale *= scaleFactor;
    if(mCurrentScale > 4.0f) {
      mCurrentScale = 4.0f;
      return false;
    }
    return true;
  }

}
