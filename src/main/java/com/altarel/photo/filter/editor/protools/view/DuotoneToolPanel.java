/*
 * Drives the duotone option panel for the current layer. It switches between a color mode, where a
 * hue slider and a saturation/value square edit one of the layer's two duotone colors, and a blend
 * mode, where a horizontal list picks the blend filter and a seek bar sets intensity. The color
 * being edited lives in the hsv array and alpha field: refreshColorUi loads it from the layer, the
 * touch and slider handlers change it, and applyColor writes it back through the EditorController
 * singleton. Each gesture is bracketed by beginOption on press and notifyOptionChanged on release.
 * createView must run first, since it inflates every binding the other methods use.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.lantania.export.EditorController;
import app.lantania.export.FilterResources;
import app.databinding.DuoColorOptionsBinding;
import app.databinding.DuoOptionsBinding;
import app.databinding.ProDuoBlendOptionsBinding;
import app.databinding.ProLayoutFilterBinding;
import app.design.SpaceItemDecoration;
import app.editor.LayerItem;
import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.request.RequestOptions;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DuotoneToolPanel extends FilterPanel implements RadioGroup.OnCheckedChangeListener, SliderCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private DuoOptionsBinding panelBinding;

    /**
     * Current color in the layout Color.colorToHSV fills: hue in degrees from 0 to 360, then
     * saturation and value from 0 to 1.
     */
    private float[] hsv = new float[3];
    /**
     * Alpha byte used by currentColor; setColor forces the color opaque, so after any setColor
     * call this is 255.
     */
    private int alpha = 255;

    private DuoColorOptionsBinding colorBinding;
    private ProDuoBlendOptionsBinding blendBinding;
    private CountedAdapter filterAdapter;
    private Context context;
    /**
     * Which swatch the picker edits; applyColor passes true to setDuoColor only for tvColor1, and
     * reset returns the selection to tvColor1.
     */
    private int selectedColorId = R.id.tvColor1;
    /**
     * Checked radio id; showPanel, updateFonts and refresh each choose their branch by comparing
     * it with duoColor.
     */
    private int selectedMode = R.id.duoColor;

    /**
     * Blend filter highlighted in the list; replaced by the layer's own type when the list is
     * built, refreshed or reset, and by a row's tag when a row is clicked.
     */
    private FilterCreater.FilterType filterType = FilterCreater.FilterType.BLEND_NORMAL;

    private void setHue(float hue) {
        hsv[0] = hue;
    }

    private void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    private void setValue(float value) {
        hsv[2] = value;
    }

    /**
     * Needs colorBinding inflated by createView, and ends with refreshColorUi so the picker starts
     * on the layer's stored color.
     */
    private void bindListeners() {

        colorBinding.huePickerSquare.setOnProgressUpdateListener(this);
        colorBinding.resetButton.setOnClickListener(this);
        colorBinding.satPickerSquare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    // Pressing starts an option edit in the controller; returning true keeps the
                    // MOVE and UP events of this gesture coming to this listener.
                    case MotionEvent.ACTION_DOWN:
                        colorBinding.huePickerSquare.requestFocus();
                        EditorController.getInstance().beginOption(FilterCreater.OptionType.DUO);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();

                        // Clamps the touch into the square so saturation and value stay within 0
                        // to 1 when the finger slides past an edge.
                        if (x < 0) {
                            x = 0;
                        }

                        if (x > colorBinding.satPickerSquare.getMeasuredWidth()) {
                            x = colorBinding.satPickerSquare.getMeasuredWidth();
                        }

                        if (y < 0) {
                            y = 0;
                        }
                        if (y > colorBinding.satPickerSquare.getMeasuredHeight()) {
                            y = colorBinding.satPickerSquare.getMeasuredHeight();
                        }
                        // x maps to saturation and y, inverted, to value: in a 200 by 100 square a
                        // touch at (50, 25) gives saturation 0.25 and value 0.75. The color is
                        // pushed live on every move.
                        DuotoneToolPanel.this.setSaturation(1f / (colorBinding.satPickerSquare.getMeasuredWidth()) * x);
                        DuotoneToolPanel.this.setValue(1f - (1f / colorBinding.satPickerSquare.getMeasuredHeight() * y));
                        updateThumbPosition();
                        applyColor();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Release commits the edit begun on ACTION_DOWN.
                        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.DUO);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed, and this handler sends
                // no notifyOptionChanged for them.
                return false;
            }
        });

        // Measured sizes are zero before the first layout, so the thumb is placed again once
        // layout has run; the listener removes itself so this happens only once.
        colorBinding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateThumbPosition();
                colorBinding.getRoot().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });


        colorBinding.tvColor1.setOnClickListener(this);
        colorBinding.tvColor2.setOnClickListener(this);
        refreshColorUi();
    }

    private void updateFonts() {
        if (selectedMode == R.id.duoColor) {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_BOLD, panelBinding.duoColor);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, panelBinding.duoBlend);
        } else {
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, panelBinding.duoColor);
            FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_BOLD, panelBinding.duoBlend);
        }
    }

    /**
     * Parses the layer's two stored hex strings with Color.parseColor and loads the selected one
     * into hsv. It then moves the thumb and hue slider to match and tints both swatches with their
     * colors.
     */
    private void refreshColorUi() {
        colorBinding.tvColor1.setSelected(selectedColorId == R.id.tvColor1);
        colorBinding.tvColor2.setSelected(selectedColorId == R.id.tvColor2);

        LayerItem layerItem = getImageEditor();
        int color1 = Color.parseColor(layerItem.getDuo().getColor1());
        int color2 = Color.parseColor(layerItem.getDuo().getColor2());
        setColor(selectedColorId == R.id.tvColor1 ? color1 : color2);
        updateThumbPosition();
        colorBinding.huePickerSquare.setHue(getHue());

        colorBinding.tvColor1.setBackgroundTintList(ColorStateList.valueOf(color1));
        colorBinding.tvColor2.setBackgroundTintList(ColorStateList.valueOf(color2));
    }

    /**
     * Empties the option container and adds either the color or the blend layout. The blend list
     * is built only the first time blend mode is shown, while filterAdapter is still null, taking
     * the filter type and intensity from the layer. Later visits reuse it, and refresh keeps it
     * current.
     */
    private void showPanel() {
        panelBinding.llOptionLayout.removeAllViews();
        if (selectedMode == R.id.duoColor) {
            panelBinding.llOptionLayout.addView(colorBinding.getRoot());
        } else {
            if (filterAdapter == null) {

                filterType = getImageEditor().getDuo().getFilterType();
                // Progress is set before the listener is attached, so this initial load does not
                // reach onProgressChanged.
                blendBinding.seekBar.setProgress(getImageEditor().getDuo().getIntensity());
                blendBinding.seekBar.setOnSeekBarChangeListener(this);
                Filters filters = FilterCatalog.getBasicBlendFilters(context);

                filterAdapter = new CountedAdapter();

                filterAdapter.setData(filters.getItems().size(), new ViewHolderAdapter() {
                    @Override
                    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
                        Filters.Filter filter = filters.getItems().get(position);

                        filterViewHolder.binding.txtOptions.setText(filter.getName());
                        filterViewHolder.binding.txtOptions.setBackground(null);
                        loadThumbnail(filterViewHolder.binding.imgOptions, filter.getIndex());
                        // Row state is derived from filterType alone, so changing that field and
                        // calling notifyDataSetChanged is enough to move the highlight.
                        filterViewHolder.itemView.setSelected(filter.getFilterType() == filterType);

                        if (filter.getFilterType() == filterType) {
                            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, filterViewHolder.binding.txtOptions);
                        } else {
                            FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, filterViewHolder.binding.txtOptions);
                        }
                        filterViewHolder.binding.txtOptions.setBackground(null);
                        filterViewHolder.binding.viewTransparency.setSelected(filter.getFilterType() == filterType);
                        filterViewHolder.binding.txtOptionsViewBg.setSelected(filter.getFilterType() == filterType);
                        filterViewHolder.binding.txtOptionsViewBg.setVisibility(View.VISIBLE);
                        // The tag carries the row's filter type to onClick, whose default branch
                        // reads it back.
                        filterViewHolder.itemView.setTag(filter.getFilterType());

                    }

                    @Override
                    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        FilterViewHolder filterViewHolder = new FilterViewHolder(ProLayoutFilterBinding.inflate(LayoutInflater.from(context)));
                        // Rows report clicks to the panel's onClick, where the default branch
                        // treats the clicked view's tag as a filter type.
                        filterViewHolder.itemView.setOnClickListener(DuotoneToolPanel.this);
                        return filterViewHolder;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return 0;
                    }
                });

                blendBinding.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                blendBinding.recyclerView.addItemDecoration(new SpaceItemDecoration(Utils.dpToPixelsApp(0), 0, Utils.dpToPixelsApp(2), 0));
                blendBinding.recyclerView.setClipToPadding(false);
                blendBinding.recyclerView.setAdapter(filterAdapter);
            }
            panelBinding.llOptionLayout.addView(blendBinding.getRoot());
        }
    }

    /**
     * The int argument goes to Glide's load(Integer), which takes it as a drawable resource id.
     * The image is center-cropped, then rounded with the half horizontal margin as the corner
     * radius, and cached on disk in both source and transformed forms.
     */
    private void loadThumbnail(ImageView filterPreview, int filterType) {
        Glide.with(context)
                .load(filterType)
                .apply(new RequestOptions().transform(
                        new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))
                ))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(filterPreview);
    }

    /**
     * Packs alpha into the top byte over the RGB of hsv; the low 24 bits of the shifted alpha are
     * zero, so the addition acts as a bitwise OR. With alpha 255 and hsv (0, 1, 1) it gives
     * 0xFFFF0000, pure red.
     */
    private int currentColor() {
        return (alpha << 24) + (Color.HSVToColor(hsv) & 0x00FFFFFF);
    }

    private float getHue() {
        return hsv[0];
    }

    private float getSaturation() {
        return hsv[1];
    }

    private float getValue() {
        return hsv[2];
    }


    /**
     * Drops alpha and formats the rest as six uppercase hex digits, so pure red becomes "#FF0000".
     * It then stores the string as the first or second duotone color and tints only the swatch
     * being edited.
     */
    private void applyColor() {
        String hexColor = String.format("#%06X", (0xFFFFFF & currentColor()));
        EditorController.getInstance().setDuoColor(hexColor, selectedColorId == R.id.tvColor1);
        if (selectedColorId == R.id.tvColor1) {
            colorBinding.tvColor1.setBackgroundTintList(ColorStateList.valueOf(currentColor()));
        } else {
            colorBinding.tvColor2.setBackgroundTintList(ColorStateList.valueOf(currentColor()));
        }
    }


    /**
     * The hue slider's progress is used directly as the hue in degrees. The saturation square is
     * recolored to the new hue and the color is pushed live; the commit happens in
     * onSliderReleased.
     */
    @Override
    public void onSliderDragged(Enums.SliderType sliderType, int id, int progress) {
        setHue(progress);
        colorBinding.satPickerSquare.setHue(getHue());
        applyColor();
        colorBinding.huePickerSquare.requestFocus();
    }

    /**
     * Loads a color into hsv after forcing it opaque, so any alpha in the argument is ignored and
     * alpha becomes 255. Only the square's hue is updated here; callers move the thumb themselves,
     * as refreshColorUi does.
     */
    public void setColor(int color) {
        int opaque = 0xff000000 | color;
        Color.colorToHSV(opaque, hsv);
        alpha = Color.alpha(opaque);
        colorBinding.satPickerSquare.setHue(getHue());
    }


    @Override
    public void onSliderReleased(Enums.SliderType sliderType, int enumType) {
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.DUO);
    }

    /**
     * Stores the activity as context and inflates all three layouts. The unavailable overlay shows
     * when the layer is none or a mask, or uses a point mask. showPanel runs before bindListeners,
     * and color mode is the default, so the color layout is already attached when its listeners
     * are bound.
     */
    @Override
    public View createView(PhotoEditorBaseActivity editorBaseActivity, int color) {
        context = editorBaseActivity;
        panelBinding = DuoOptionsBinding.inflate(LayoutInflater.from(editorBaseActivity));
        panelBinding.maskNotAvailable.setVisibility(getImageEditor().isNone() || getImageEditor().isMask() || getImageEditor().getMaskParams().getMaskType() == Project.MaskType.POINT ? View.VISIBLE : View.GONE);
        panelBinding.maskNotAvailableTv.setText(editorBaseActivity.getResources().getString(R.string.mask_cannot_be_applied, editorBaseActivity.getResources().getString(FilterResources.getMaskNameRes(getImageEditor().getMaskParams().getMaskType()))));

        panelBinding.radioGroup.setOnCheckedChangeListener(this);
        colorBinding = DuoColorOptionsBinding.inflate(LayoutInflater.from(editorBaseActivity));
        blendBinding = ProDuoBlendOptionsBinding.inflate(LayoutInflater.from(editorBaseActivity));
        showPanel();
        bindListeners();
        updateFonts();
        return panelBinding.getRoot();
    }

    /**
     * Reloads the visible controls from the layer after an outside change. The blend branch relies
     * on filterAdapter having been built by showPanel, which onCheckedChanged calls when blend
     * mode is selected.
     */
    @Override
    public void refresh() {
        if (selectedMode == R.id.duoColor && panelBinding != null) {
            refreshColorUi();
        } else if (selectedMode == R.id.duoBlend && blendBinding != null) {
            filterType = getImageEditor().getDuo().getFilterType();
            blendBinding.seekBar.setProgress(getImageEditor().getDuo().getIntensity());
            filterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Switching mode rebuilds the option container and swaps which tab label is bold.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectedMode = checkedId;
        showPanel();
        updateFonts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reset applies the pair, then resets DUO in the controller. The blend controls are
            // reloaded only if the list was ever built, and editing returns to the first color.
            case R.id.reset_button:
                EditorController.getInstance().applyOptionPair(FilterCreater.OptionType.DUO, FilterCreater.OptionType.RESET);
                EditorController.getInstance().resetOption(FilterCreater.OptionType.DUO);
                if (filterAdapter != null) {
                    filterType = getImageEditor().getDuo().getFilterType();
                    blendBinding.seekBar.setProgress(getImageEditor().getDuo().getIntensity());
                    filterAdapter.notifyDataSetChanged();
                }
                selectedColorId = R.id.tvColor1;
                refreshColorUi();
                break;
            case R.id.tvColor1:
            case R.id.tvColor2:
                selectedColorId = view.getId();
                refreshColorUi();
                break;
            default:
                // Any other clicked view is a blend row. The change is wrapped in beginOption and
                // notifyOptionChanged like a drag, so the controller sees one complete edit.
                filterType = (FilterCreater.FilterType) view.getTag();
                EditorController.getInstance().beginOption(FilterCreater.OptionType.DUO);
                EditorController.getInstance().setFilterType(filterType);
                EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.DUO);
                filterAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach the controller, so the setProgress calls in refresh and reset do
        // not write intensity back.
        if (fromUser) {
            EditorController.getInstance().setIntensity(progress);
        }
    }

    /**
     * Tracking start and stop bracket the intensity drag as one DUO option edit.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        EditorController.getInstance().beginOption(FilterCreater.OptionType.DUO);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        EditorController.getInstance().notifyOptionChanged(FilterCreater.OptionType.DUO);
    }

    @Override
    public void onSliderValueChanged(Enums.SliderType sliderType, int enumType) {
        EditorController.getInstance().beginOption(FilterCreater.OptionType.DUO);
    }

    /**
     * Holds the inflated row binding so bindViewHolder can reach the row's views.
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private ProLayoutFilterBinding binding;

        public FilterViewHolder(ProLayoutFilterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Centers the cursor on the point for the current saturation and value. x is saturation times
     * width and y is one minus value times height; both are offset by the square's position and
     * reduced by half the cursor size. In a 200-wide square at left 0, with saturation 0.5 and a
     * 20-wide cursor, leftMargin is 100 - 10 = 90. The cursor's parent must use FrameLayout params
     * for the cast to hold.
     */
    protected void updateThumbPosition() {
        float saturation = getSaturation();
        float value = getValue();


        float satX = saturation * colorBinding.satPickerSquare.getMeasuredWidth();
        float satY = colorBinding.satPickerSquare.getMeasuredHeight() * (1.f - value);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) colorBinding.viewSatCursor.getLayoutParams();
        int left = (int) (colorBinding.satPickerSquare.getLeft() + satX - Math.floor(colorBinding.viewSatCursor.getMeasuredWidth() / 2));
        int top = (int) (colorBinding.satPickerSquare.getTop() + satY - Math.floor(colorBinding.viewSatCursor.getMeasuredHeight() / 2));

        params.leftMargin = left;
        params.topMargin = top;

        this.colorBinding.viewSatCursor.setLayoutParams(params);
    }
}
