package app.ripple;

import com.altarel.photo.filter.editor.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;


/**
 * Spawns a series of ripples around an anchor view, drawn on a host view, with a snapshot of the
 * anchor painted over them.
 */
public class RippleEffect {
    protected RippleAnimationThread animationThread;
    protected Bitmap snapshot;
    protected int computedStrokeWidth;
    protected View hostView;
    protected View anchorView;
    protected Rect bounds = new Rect();
    protected List<RippleShape> ripples;
    protected Interpolator alphaInterpolator;
    protected Interpolator scaleInterpolator;
    protected long duration;
    protected long rippleDuration = 900;
    protected long minInterval;
    protected float maxScaleFactor;
    protected long startTime;
    protected long lastSpawnTime;
    protected OnRippleFinishedListener finishListener;
    protected int color;
    protected boolean circular;
    protected int strokeWidth;

    public RippleEffect(View v) {
        this.ripples = new ArrayList<RippleShape>();
        this.alphaInterpolator = new AccelerateInterpolator();
        this.scaleInterpolator = new LinearInterpolator();
        this.duration = 1500;
        this.rippleDuration = 900;
        this.minInterval = 300;
        this.maxScaleFactor = 3F;
        this.circular = true;
        this.lastSpawnTime = 0;
        this.strokeWidth = -1;
        this.computedStrokeWidth = 1;
        this.hostView = v;
        this.startTime = 0;
        this.circular = this.hostView.getContext().getResources().getBoolean(R.bool.rippleeffect_circular);
        // The resource holds the factor in hundredths: 300 gives 3.0.
        this.maxScaleFactor = this.hostView.getContext().getResources().getInteger(R.integer.rippleeffect_maxscalefactor) / 100f;
        this.duration = this.hostView.getContext().getResources().getInteger(R.integer.rippleeffect_duration);
        this.rippleDuration = this.hostView.getContext().getResources().getInteger(R.integer.rippleeffect_rippleduration);
        this.minInterval = this.hostView.getContext().getResources().getInteger(R.integer.rippleeffect_mininterval);
        this.color = this.hostView.getContext().getResources().getColor(R.color.rippleeffect_color);
    }

    protected void spawnRipple() {
        if (this.shouldSpawn()) {
            this.lastSpawnTime = System.currentTimeMillis();
            this.ripples.add(this.createRipple());
        }
    }

    /**
     * anchorView has to be set before computeBounds, which reads it rather than its view
     * parameter. Existing ripples are kept.
     */
    public RippleEffect start(Activity activity, View view) {
        this.anchorView = view;

        Rect bounds = this.computeBounds(activity, view);
        this.bounds = bounds;
        this.snapshot = this.captureSnapshot(view);
        // 6.5% of the width, at least 5: 200 px gives 13, 60 px gives 5.
        this.computedStrokeWidth = (int) Math.max(5, (double) (Math.abs(bounds.right - bounds.left)) * 0.065);
        this.startTime = System.currentTimeMillis();

        // The old thread is cancelled first so its finish action does not run for this start.
        this.stopThread();
        this.animationThread = new RippleAnimationThread(this).setFinishAction(new Runnable() {
            public void run() {
                RippleEffect.this.onAnimationFinished();
            }
        });
        this.animationThread.start();
        return this;
    }

    protected RippleShape createRipple() {
        RippleShape ripple = new RippleShape(this.bounds, this.circular)
                .setColor(this.color);
        // A strokeWidth below 1, the default -1, means the computed width is used.
        ripple.setStrokeWidth(this.strokeWidth < 1 ? this.computedStrokeWidth : this.strokeWidth)
                .setAlphaInterpolator(this.alphaInterpolator)
                .setScaleInterpolator(scaleInterpolator)
                .setDuration(this.rippleDuration)
                .setMaxScale(this.maxScaleFactor);
        return ripple;
    }

    protected void stopThread() {
        if (this.animationThread != null)
            this.animationThread.cancel();
        this.animationThread = null;
    }

    /**
     * The snapshot is drawn last so the anchor stays above the rings; it is null after the
     * animation finishes.
     */
    public void draw(Canvas canvas) {

        for (RippleShape shape : this.ripples) {
            shape.draw(canvas);
        }

        if (this.snapshot == null) return;

        canvas.drawBitmap(this.snapshot, this.bounds.left, this.bounds.top, null);
    }

    protected Rect computeBounds(Activity activity, View view) {
        Rect rect = this.getViewRectInWindow(activity, this.anchorView);
        this.offsetToWindow(activity, rect);

        return rect;
    }

    /**
     * The listener is called before anchorView is cleared, so it still receives the view.
     */
    protected void onAnimationFinished() {
        this.stopThread();
        this.snapshot = null;
        if (this.finishListener != null) this.finishListener.onRippleFinished(this.anchorView);
        this.anchorView = null;
    }

    /**
     * The cache bitmap is copied before the cache is turned off, because turning it off releases
     * the cached bitmap. Returns null when there is no cache.
     */
    protected Bitmap captureSnapshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap original = view.getDrawingCache();
        original = original != null ? Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight()) : original;

        view.setDrawingCacheEnabled(false);

        return original;
    }

    public View getHostView() {
        return this.hostView;
    }

    /**
     * The top is moved up by the visible frame height. offsetToWindow applies the same shift to
     * the host, so it cancels out.
     */
    protected Rect getViewRectInWindow(Activity activity, View v) {
        int[] location = new int[2];
        Rect windowVisibleRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleRect);
        v.getLocationInWindow(location);
        location[1] -= windowVisibleRect.height();

        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + v.getWidth();
        rect.bottom = location[1] + v.getHeight();

        return rect;
    }

    protected boolean shouldSpawn() {
        // lastSpawnTime starts at 0, so the first update spawns. Spawning stops after duration:
        // 1500 ms with a 300 ms interval gives about five ripples.
        return (System.currentTimeMillis() - this.startTime < this.duration) && (this.minInterval < System.currentTimeMillis() - this.lastSpawnTime);
    }

    /**
     * Stays true after duration until the last ripple dies, up to roughly duration plus
     * rippleDuration.
     */
    public boolean isRunning() {
        return (System.currentTimeMillis() - this.startTime < this.duration) || (this.ripples.size() > 0);
    }

    /**
     * Makes rect relative to the host: an anchor at (100, 400) in a host at (0, 200) gives (100,
     * 200).
     */
    protected void offsetToWindow(Activity activity, Rect rect) {
        Rect offsetRect = getViewRectInWindow(activity, hostView);
        rect.left = rect.left - offsetRect.left;
        rect.top = rect.top - offsetRect.top;
        rect.right = rect.right - offsetRect.left;
        rect.bottom = rect.bottom - offsetRect.top;
    }

    public RippleEffect setAlphaInterpolator(Interpolator alphaInterpolator) {
        this.alphaInterpolator = alphaInterpolator;
        return this;
    }

    public RippleEffect setCircular(boolean circular) {
        this.circular = circular;
        return this;
    }

    public RippleEffect setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RippleEffect setFinishListener(OnRippleFinishedListener listener) {
        this.finishListener = listener;
        return this;
    }

    public RippleEffect setRippleDuration(long duration) {
        this.rippleDuration = duration;
        return this;
    }

    public RippleEffect setColor(int color) {
        this.color = color;
        return this;
    }

    public RippleEffect setStrokeWidth(int width) {
        this.strokeWidth = width;
        return this;
    }

    public RippleEffect setMinInterval(long minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    public RippleEffect setScaleInterpolator(Interpolator scaleInterpolator) {
        this.scaleInterpolator = scaleInterpolator;
        return this;
    }

    /**
     * Stopping by cancel skips the finish action; the snapshot and anchor are left as they are.
     */
    public RippleEffect clear() {
        this.stopThread();
        this.ripples = new ArrayList<RippleShape>();
        return this;
    }

    public void update() {
        if (!this.isRunning()) return;

        this.spawnRipple();

        for (RippleShape ripple : this.ripples) {
            ripple.update();
        }

        // Removal runs backwards so indices still to be visited do not shift.
        for (int i = this.ripples.size() - 1; i >= 0; i--) {
            if (!this.ripples.get(i).isAlive())
                this.ripples.remove(i);
        }

        this.hostView.invalidate();
    }

    public interface OnRippleFinishedListener {

        void onRippleFinished(View v);
    }

}
