/*
 * Builds a horizontal strip of color swatches and, on demand, a larger color panel, and reports
 * chosen colors through a ProgressCallback. createPicker stores the callback and builds the strip.
 * During binding each item gets its position as its tag. On a tap that position is mapped to a
 * color by colorForIndex, except position 0, which opens the panel when the first item is enabled.
 * showPanel places a freshly built panel in the editor activity's slider host, or in the given
 * container otherwise, and the panel's own buttons slide it back out. createPicker must run before
 * any tap, since onClick calls the stored callback directly.
 */
package com.altarel.photo.filter.editor.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.GestureListener;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;
import app.design.ColorUtils;
import app.design.SpaceItemDecoration;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.template.view.TemplateColorPanel;
import com.altarel.photo.filter.editor.view.colormixing.SingleColorSelectionView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ColorOptionsPanel implements View.OnClickListener {

    private ViewGroup container;
    private Context context;

    private List<String> presetColorNames;
    private List<String> customColorNames = Collections.emptyList();

    /**
     * Position from which taps yield generated hues instead of the fixed grays, white and black;
     * setFirstItemEnabled lowers it to 4.
     */
    private int hueStartIndex = 5;
    /**
     * When true, tapping position 0 opens the full panel instead of reporting a color.
     */
    private boolean firstItemOpensPanel = true;

    private ProgressCallback colorListener;
    /**
     * Adapter position drawn with its highlight backgrounds; -1 matches no position, so nothing is
     * highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Chooses the panel kind: 1 builds the hue/saturation picker, any other value builds the
     * single-color selection view.
     */
    private int mode = 0;

    /**
     * Hidden whenever a panel is shown, and made visible again by the hue/saturation accept button
     * when not null.
     */
    private View panelView = null;


    public ColorOptionsPanel(Context context, ViewGroup container) {
        this.container = container;
        this.context = context;
    }

    /**
     * Creates the strip, loads the preset names from resources, sizes the adapter and binds each
     * position either as the panel-opening entry or as a tinted swatch. It must run before
     * getNameAt, because presetColorNames is only filled here.
     */
    private View buildScroller() {
        RecyclerView view = new RecyclerView(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.app_default));
        view.addItemDecoration(new SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.dp12), 0, context.getResources().getDimensionPixelSize(R.dimen.dp12), 0));

        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        CountedAdapter adapter = new CountedAdapter();

        presetColorNames = Arrays.asList(context.getResources().getStringArray(R.array.fill_color_options));

        adapter = new CountedAdapter();
        // two leading items, plus one separator slot after the custom colors
        int size = presetColorNames.size() + (customColorNames != null ? customColorNames.size() : 0) + 2;

        // For example, 20 presets and no custom names give 22 items, while 20 presets and 3 custom
        // names give 20 + 3 + 2 + 1 = 26.
        size = customColorNames.size() > 0 ? size + 1 : size;

        adapter.setData(size, new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int i) {
                return 0;
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
                View v = LayoutInflater.from(context).inflate(R.layout.color_scroller_item, parent, false);
                v.setOnClickListener(ColorOptionsPanel.this);
                return new ColorItemViewHolder(v);
            }

            @Override
            public void bindViewHolder(int i, RecyclerView.ViewHolder holder) {
                if (holder instanceof ColorItemViewHolder) {
                    ColorItemViewHolder colorItemHolder = (ColorItemViewHolder) holder;
                    // Positions from 2 on are swatches. The name index is shifted back by the two
                    // leading items, and the highlight backgrounds show only on the selected
                    // position.
                    if (i > 1) {
                        colorItemHolder.bgView.setVisibility(selectedIndex == i ? View.VISIBLE : View.INVISIBLE);
                        colorItemHolder.bgViewSecond.setVisibility(selectedIndex == i ? View.VISIBLE : View.INVISIBLE);
                        colorItemHolder.selectionImage.setVisibility(View.GONE);
                        colorItemHolder.filterImage.setVisibility(View.VISIBLE);

                        String color = getNameAt(i - 2);
                        // SRC_ATOP tints the item's background drawable with the parsed color
                        // while keeping the drawable's shape.
                        colorItemHolder.filterImage.getBackground().setColorFilter(ColorUtils.parseColorString(color), PorterDuff.Mode.SRC_ATOP);
                    } else if (i == 0) {
                        colorItemHolder.bgView.setVisibility(View.GONE);
                        colorItemHolder.bgViewSecond.setVisibility(View.GONE);
                        colorItemHolder.selectionImage.setVisibility(View.VISIBLE);
                        colorItemHolder.filterImage.setVisibility(View.GONE);
                    }
                }
                // onClick reads this tag back as the position, so every bound view must carry it.
                holder.itemView.setTag(i);
            }
        });
        view.setAdapter(adapter);
        return view;
    }

    /**
     * Maps a tapped position, not the swatch name bound there, to a color. Positions at or past
     * hueStartIndex step around the hue circle in 28 equal parts at full saturation and value. For
     * example, with hueStartIndex 5, position 12 gives hue (12 - 5) * 360 / 28 ≈ 90 degrees.
     * Positions 1 to 3 give dark gray, light gray and white, and any other position below the
     * start, such as 0 or 4, gives black.
     */
    private int colorForIndex(int position) {
        int color;
        if (position >= hueStartIndex) {
            float hue = 360f / 28f;
            float[] hsv = new float[]{(position - hueStartIndex) * hue, 1, 1};
            color = Color.HSVToColor(hsv);
        } else if (position == 1) {
            color = ContextCompat.getColor(context, R.color.darker_gray);
        } else if (position == 2) {
            color = ContextCompat.getColor(context, R.color.lighter_gray);
        } else if (position == 3) {
            color = ContextCompat.getColor(context, android.R.color.white);
        } else {
            color = ContextCompat.getColor(context, android.R.color.black);
        }
        return color;
    }

    /**
     * Builds the view placed in the slider host: the hue/saturation picker when mode is 1,
     * otherwise the inflated options layout. In that layout the cancel button slides the host away
     * and the selection view forwards single colors to the listener, while gradient changes are
     * ignored.
     */
    private View buildOptionsPanel(final ProgressCallback listener) {
        if (mode == 1) {
            return buildHueSatPanel(listener);
        }
        View parent = LayoutInflater.from(context).inflate(R.layout.view_color_options, null);

        View btnCancel = parent.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the editor activity the panel lives in its toolbar slider, so that slider
                // is animated away; elsewhere the container itself slides out.
                if (context instanceof EditorBaseActivity) {
                    ViewAnimations.hideToolbarSlider((EditorBaseActivity) context);
                } else {
                    hideView(container);
                }
            }
        });

        SingleColorSelectionView selectionView = parent.findViewById(R.id.colorselectionView);
        selectionView.setColorChangeListener(new GestureListener() {
            @Override
            public void onGradientChanged(int startColor, int endColor, float startStop, float endStop, float angle) {

            }

            @Override
            public void onSingleColorChanged(int value) {
                listener.onColorChanged(value);
            }
        });
        return parent;
    }

    /**
     * Maps a swatch index into the custom names first, then into the presets. When custom names
     * exist, the preset offset grows by one; with 2 custom names, index 5 reads preset 2 (5 - 2 -
     * 1).
     */
    private String getNameAt(int i) {
        if (i < customColorNames.size()) {
            return customColorNames.get(i);
        } else {
            if (customColorNames.size() > 0) {
                return presetColorNames.get(i - customColorNames.size() - 1);
            } else {
                return presetColorNames.get(i - customColorNames.size());
            }
        }
    }

    /**
     * Wraps a HueSatColorPicker that starts at white and passes its colors to the listener when
     * one is given. Its accept button restores panelView, when set, and hides the host the same
     * way the cancel button does.
     */
    private View buildHueSatPanel(final ProgressCallback listener) {
        HueSatColorPicker picker = new HueSatColorPicker(context, 0xffffffff, new ProgressCallback() {
            @Override
            public void onColorChanged(int value) {
                if (listener != null) {
                    listener.onColorChanged(value);
                }
            }
        });

        picker.getAcceptButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelView != null) {
                    panelView.setVisibility(View.VISIBLE);
                }
                if (context instanceof EditorBaseActivity) {
                    ViewAnimations.hideToolbarSlider((EditorBaseActivity) context);
                } else {
                    hideView(container);
                }
            }
        });
        return picker.getRootView();
    }

    /**
     * Skips the slide-out animation when the view is already GONE.
     */
    public static void hideView(View errorView) {
        if (errorView.getVisibility() != View.GONE) {
            ViewAnimations.slideOut(errorView);
        }
    }

    /**
     * Skips the slide-in animation when the view is already VISIBLE.
     */
    public static void showView(View errorView) {
        if (errorView.getVisibility() != View.VISIBLE) {
            ViewAnimations.slideIn(errorView);
        }
    }

    /**
     * Stores the listener that taps and the panel report to, then returns a newly built strip.
     */
    public View createPicker(ProgressCallback listener) {
        colorListener = listener;
        return buildScroller();
    }

    /**
     * The flag takes the given value, but hueStartIndex drops to 4 either way, so each generated
     * hue starts one position earlier.
     */
    public ColorOptionsPanel setFirstItemEnabled(boolean enabled) {
        firstItemOpensPanel = enabled;
        hueStartIndex = 4;
        return this;
    }

    /**
     * Empties the chosen host and fills it with a new panel, so only one panel is shown at a time.
     * In the editor activity the host is the tool fragment's slider container, or the
     * bottomToolbarSlider2 toolbar when there is no fragment; elsewhere it is the container passed
     * to the constructor.
     */
    public void showPanel(final ProgressCallback listener) {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }

        ViewGroup panes = container;
        if (context instanceof EditorBaseActivity) {
            ToolFragment fragment = ((EditorBaseActivity) context).getToolFragment();
            if (fragment != null) {
                panes = fragment.getSliderContainer();
            } else {
                // The cast requires bottomToolbarSlider2 to be a Toolbar in the activity's layout.
                panes = (Toolbar) ((EditorBaseActivity) context).findViewById(R.id.bottomToolbarSlider2);
            }

            panes.removeAllViews();
            panes.addView(buildOptionsPanel(listener));
            ViewAnimations.showToolbarSlider((EditorBaseActivity) context);
        } else {
            panes.removeAllViews();
            panes.addView(buildOptionsPanel(listener));
            showView(container);
        }

    }


    @Override
    public void onClick(View v) {
        // The tag is the adapter position set in bindViewHolder.
        int i = (Integer) v.getTag();

        // Only position 0 can open the panel; when opening is disabled, that position falls
        // through to colorForIndex, which returns black for it.
        if (i <= 0 && firstItemOpensPanel) {
            showPanel(colorListener);
        } else {
            colorListener.onColorChanged(colorForIndex(i));
        }
    }

    /**
     * Holds the four child views of color_scroller_item; both highlight backgrounds start hidden
     * until binding decides otherwise.
     */
    public static class ColorItemViewHolder extends RecyclerView.ViewHolder {
        public View bgView;
        public View bgViewSecond;
        public ImageView filterImage;
        public ImageView selectionImage;

        public ColorItemViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.imgFilter);
            selectionImage = itemView.findViewById(R.id.imgFilterSelection);
            bgView = itemView.findViewById(R.id.bgView);
            bgViewSecond = itemView.findViewById(R.id.bgView1);
            bgView.setVisibility(View.GONE);
            bgViewSecond.setVisibility(View.GONE);
        }
    }
}
