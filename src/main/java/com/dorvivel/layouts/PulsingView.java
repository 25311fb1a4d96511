/*
 * A plain View that creates one RippleEffect for itself and draws that effect after its own
 * content on every draw pass.
 */
package com.dorvivel.layouts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.ripple.RippleEffect;

public class PulsingView extends View {

  private RippleEffect pulseController;

  public PulsingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    pulseController = new RippleEffect(this);
    // Clears the will-not-draw flag so the framework does not skip drawing this view.
    setWillNotDraw(false);
  }

  public RippleEffect attachPulse(Activity activity, View provideCornerView) {
    return pulseController.start(activity, provideCornerView);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // Running after super places the effect's output over everything the view has already drawn.
    pulseController.draw(canvas);
  }

  public RippleEffect getPulseController() {
    return pulseController;
  }
}
