package app.editor.options;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import animation.ViewAnimations;
import app.callback.StateCallback;

import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.util.SliderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom panel of slider rows under a header with the title, a cancel button (reset) and a done
 * button (release). The rows are built elsewhere and handed to configure.
 */
public class SliderBoxView extends LinearLayout {
    protected final ToolFragment fragment;
    private final List<View> sliderViews = new ArrayList<>();
    private String title;
    private StateCallback callback;
    private boolean cancelVisible = true;
    private boolean notifyEditor;
    private int paddingVertical;
    private int paddingTop = -1;
    private int paddingBottom = -1;
    private LinearLayout bottomView;

    public SliderBoxView(Context context, ToolFragment fragment) {
        super(context);
        this.fragment = fragment;
        setOrientation(VERTICAL);
    }

    public void configure(String title, List<View> views, StateCallback callback) {
        this.title = title;
        this.callback = callback;
        sliderViews.clear();
        sliderViews.addAll(views);
    }

    /** One slider row (title shown in the header) starting at value. */
    public void configureSlider(String title, int value, SeekBar.OnSeekBarChangeListener listener, StateCallback callback) {
        List<View> views = new ArrayList<>(1);
        views.add(SliderFactory.createSliderLayout(getContext(), listener, null, value));
        configure(title, views, callback);
    }

    public List<View> getmSliderViews() {
        return sliderViews;
    }

    public void hideCancelButton() {
        cancelVisible = false;
    }

    public void setPaddingVertical(int padding) {
        paddingVertical = padding;
    }

    public void setPadding(int padding) {
        setPadding(padding, padding, padding, padding);
    }

    /** Top and bottom apart; the panel built later keeps them. */
    public void setPaddingTop(int padding) {
        paddingTop = padding;
    }

    public void setPaddingBottom(int padding) {
        paddingBottom = padding;
    }

    /** Kept for the editor; no caller in the app reads it back. */
    public void setNotifyEditor(boolean notifyEditor) {
        this.notifyEditor = notifyEditor;
    }

    /** Content below the sliders, shown or hidden by setBottomViewVisible. */
    protected LinearLayout getBottomView() {
        return bottomView;
    }

    public void setBottomViewVisible(boolean visible) {
        if (bottomView != null) {
            bottomView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Builds the panel from what configure gave it. */
    public View getPopulatedView() {
        removeAllViews();
        LinearLayout header = buildHeader();
        addView(header);
        for (View view : sliderViews) {
            if (view.getParent() != null) {
                ((LinearLayout) view.getParent()).removeView(view);
            }
            addView(view);
        }
        bottomView = new LinearLayout(getContext());
        bottomView.setOrientation(VERTICAL);
        addView(bottomView);
        return this;
    }

    /** The title row: cancel (reset), title, done (release). */
    protected LinearLayout buildHeader() {
        setPadding(getPaddingLeft(), paddingTop >= 0 ? paddingTop : paddingVertical, getPaddingRight(),
                paddingBottom >= 0 ? paddingBottom : paddingVertical);
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(android.R.string.cancel);
        cancel.setVisibility(cancelVisible ? VISIBLE : INVISIBLE);
        cancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onReset();
            }
        });
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        TextView done = button(android.R.string.ok);
        done.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRelease();
            }
        });
        header.addView(cancel);
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(done);
        return header;
    }

    protected TextView button(int text) {
        TextView button = new TextView(getContext());
        if (text != 0) {
            button.setText(text);
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /** Slides the panel holding this box out, e.g. once the user starts drawing on the image. */
    public void hide() {
        ViewAnimations.hideLeftPanel(fragment);
    }

    /** While loading, the sliders take no input. */
    public void onLoadingChanged(boolean loading) {
        for (View view : sliderViews) {
            view.setEnabled(!loading);
        }
    }
}
