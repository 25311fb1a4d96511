/*
 * Shows a black frame holding a centered spinner and a centered white message, with methods that
 * show one, the other or neither. Measurement keeps a 16:9 shape: whichever side the parent fixes
 * or bounds decides the other side. The result is then imposed on the children as exact sizes.
 */
package app.youtube;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingOverlayView extends FrameLayout {
    private final TextView messageView;
    private final ProgressBar progressBar;

    public LoadingOverlayView(Context context) {
        super(context, null, PlayerStyles.getDefStyleAttr(context));
        PlayerMessageText stringResolver = new PlayerMessageText(context);

        setBackgroundColor(Color.BLACK);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // The spinner sits centered at its natural size.
        addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Ten density-independent pixels rounded to the nearest pixel; at density 2.0 this gives
        // 20.5, truncated to 20.
        int padding = (int) ((context.getResources().getDisplayMetrics().density * 10.0f) + 0.5f);
        messageView = new TextView(context);
        messageView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        messageView.setTextColor(Color.WHITE);
        messageView.setVisibility(View.GONE);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(stringResolver.message);
        addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Each of the three visibility methods sets both children, so the spinner and the message are
     * never visible together.
     */
    public final void hideAll() {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public final void showMessage() {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // both dimensions are fixed, keep them as given
        } else if (widthMode == MeasureSpec.EXACTLY || (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.UNSPECIFIED)) {
            // A fixed width, or a bounded width with a free height, decides the height. For
            // example, an exact width of 1280 gives 1280 / 1.777 = 720.3, truncated to 720.
            heightSize = (int) (((float) widthSize) / 1.777f);
        } else if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.UNSPECIFIED)) {
            // The mirror of the case above: a fixed height of 720 gives a width of 1279.
            widthSize = (int) (((float) heightSize) * 1.777f);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // When both sides are bounded, the side that would overflow is shrunk. With 1000 by
            // 500, 500 is below 562.7, so the width becomes 888 and the height stays 500.
            if (((float) heightSize) < ((float) widthSize) / 1.777f) {
                widthSize = (int) (((float) heightSize) * 1.777f);
            } else {
                heightSize = (int) (((float) widthSize) / 1.777f);
            }
        } else {
            // Only the case where both dimensions are unspecified reaches this branch, so the view
            // asks for zero size.
            widthSize = 0;
            heightSize = 0;
        }
        // resolveSize caps the wanted size at an AT_MOST limit and replaces it with an EXACTLY
        // one. Passing the result on as EXACTLY makes the children measure against the final box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(resolveSize(widthSize, widthSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(heightSize, heightSpec), MeasureSpec.EXACTLY));
    }
}
