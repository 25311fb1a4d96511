/*
 * Shows a horizontal strip of blend modes for the host's current layer and lets the user pick one
 * and set that layer's opacity. The menu is its own row adapter: CountedAdapter asks it for
 * holders, binds each row by position, and its click handler reads the row's position tag and
 * calls selectBlendMode. Selecting a mode reports it to blendListener, rebinds the rows, and wires
 * the editor fragment's shared seek bar so progress writes the layer's opacity and calls
 * host.onBlendChanged. setBlendListener and createBlendView must run before any selection or
 * refreshBlendList, since those use blendListener, blendAdapter and blendList.
 */
package com.altarel.photo.filter.editor.view;

import app.adapter.CountedAdapter;
import app.callback.BlendModeListener;
import app.callback.OpacityCallback;
import app.callback.ViewHolderAdapter;
import app.filter2.LayerList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import animation.ViewAnimations;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

/**
 * 图层处理合成模式的相关处理
 */

public class BlendFilterMenu implements View.OnClickListener, ViewHolderAdapter<RecyclerView.ViewHolder> {

    private EditorBaseActivity activity;
    private BlendHost host;

    private BlendModeListener blendListener;
    /**
     * Filled once in the constructor; a row's position, its index here and a layer's blend index
     * all use the same numbering.
     */
    private ArrayList<FilterCreater.BlendModes> blendModes;
    /**
     * Created in createBlendView and null until then.
     */
    private CountedAdapter blendAdapter;
    private RecyclerView blendList;

    private View sliderView;

    // 为true时拖动SeekBar不修改图层透明度
    public void setSuppressProgress(boolean isSuppress) {
        this.suppressProgress = isSuppress;
    }

    /**
     * Read on every seek bar change, so setting it true stops slider moves from changing opacity
     * or calling onBlendChanged.
     */
    private boolean suppressProgress = false;

    // Blend host interface
    public interface BlendHost {

        // Event

        void onBlendChanged();

        void editOrAddLayer(boolean editCurrent);

        void selectLayer(int index);

        void duplicateCurrentLayer();

        void onBlendHide();

        void onBlendReset();

        void deleteCurrentLayer();

        void loadStickerLayer(Metadata metadata);

        void onLayerMoved(int fromPosition, int toPosition);

        // State
        ToolFragment getFragment();

        /**
         * A null or empty list stops selectBlendMode from showing the opacity slider.
         */
        ArrayList<LayerList.Layer> getLayerList();

        LayerList.Item getCurrentLayer();
    }

    public BlendFilterMenu(final Context context, BlendHost host) {
        // The context must be an EditorBaseActivity, or this cast throws ClassCastException.
        this.activity = (EditorBaseActivity) context;
        this.host = host;
        this.blendModes = FilterCreater.getAllBlendModes();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type covers the list.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_blend_filter, parent, false);
        // The menu handles every row's clicks, and the tag set in bindViewHolder tells onClick
        // which position was tapped.
        view.setOnClickListener(this);
        return new BlendViewHolder(view);
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // Holders come only from createViewHolder, which always builds a BlendViewHolder.
        BlendViewHolder blendHolder = (BlendViewHolder) holder;

        // Set thumbnail
        Drawable filterDrawable = getBlendDrawable(position);
        blendHolder.thumbView.setImageDrawable(filterDrawable);

        // Set title
        blendHolder.titleView.setText(blendModes.get(position).getName());

        // A row is highlighted when its position equals the current layer's blend index; with no
        // current layer, no row is highlighted.
        if (host.getCurrentLayer() != null && host.getCurrentLayer().getBlendIndex() == position) {
            // Selected state
            blendHolder.backgroundView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent_alpha_70));
            blendHolder.sliderIcon.setVisibility(View.GONE);
            blendHolder.alphaView.setVisibility(View.VISIBLE);
            blendHolder.titleView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, blendHolder.titleView);
        } else {
            // Deselected state
            blendHolder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
            blendHolder.sliderIcon.setVisibility(View.GONE);
            blendHolder.alphaView.setVisibility(View.GONE);
            blendHolder.titleView.setBackgroundColor(activity.getResources().getColor(R.color.generic_color_pro));
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, blendHolder.titleView);
        }

        // Set holder tag (for clicks)
        holder.itemView.setTag(position);
    }

    // 当前图层的合成模式索引
    public float getLayerAlpha() {
        if (host.getCurrentLayer() != null) {
            // Returns the blend index, not an opacity; for index 3 it gives 3.0f, and
            // createBlendView casts it back to select position 3.
            return host.getCurrentLayer().getBlendIndex();
        } else {
            // With no current layer the first mode, position 0, is selected.
            return 0;
        }
    }

    public int getOpacityProgress() {
        if (host != null && host.getCurrentLayer() != null) {
            // Opacity is held as 0 to 1 and scaled to seek bar progress with truncation, e.g.
            // 0.357 becomes 35.
            return (int) (host.getCurrentLayer().opacity.getValue() * 100f);
        } else {
            // With no host or layer the slider starts at its midpoint.
            return 50;
        }
    }

    // 需要显示合成选项列表
    public View createBlendView() {

        // 合成模式背景
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(lp2);
        layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));

        // 合成列表
        blendList = new RecyclerView(activity);
        int padding = Utils.dpToPixelsWithContext(activity, 1);
        blendList.setPadding(padding, padding, padding, padding);

        // Add layout manager for horizontal scrolling
        blendList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        blendList.setBackgroundColor(ContextCompat.getColor(activity, R.color.app_default));

        // Create adapter for blend mode list
        blendAdapter = new CountedAdapter();
        // The adapter gets a row count of blendModes.size(), and this menu supplies the holders
        // and bindings for those rows.
        blendAdapter.setData(blendModes.size(), this);
        blendList.setAdapter(blendAdapter);

        layout.addView(blendList);
        // addView has already given blendList parameters generated by the LinearLayout, so the
        // cast finds LinearLayout.LayoutParams.
        LinearLayout.LayoutParams blendListPar = (LinearLayout.LayoutParams) blendList.getLayoutParams();
        blendListPar.gravity = Gravity.CENTER;

        if (host.getCurrentLayer() != null) {
            // Brings the current layer's mode into view before the deferred selection runs.
            blendList.smoothScrollToPosition(host.getCurrentLayer().getBlendIndex());
        }

        // Handler() binds to the calling thread's looper, so this must run on the main thread.
        // The current layer's mode (or 0) is selected on a later loop pass, after the layout has
        // been returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                selectBlendMode((int) getLayerAlpha());
            }
        });

        return layout;
    }

    public Drawable getBlendDrawable(int position) {
        // Positions 1 to 7 get their own thumbnails; position 0 and any other value fall back to
        // the normal thumbnail.
        int drawableId = R.drawable.thumb_blend_normal;
        switch (position) {
            case 1:
                drawableId = R.drawable.thumb_blend_screen;
                break;
            case 2:
                drawableId = R.drawable.thumb_blend_multiply;
                break;
            case 3:
                drawableId = R.drawable.thumb_blend_overlay;
                break;
            case 4:
                drawableId = R.drawable.thumb_blend_softlight;
                break;
            case 5:
                drawableId = R.drawable.thumb_blend_hardlight;
                break;
            case 6:
                drawableId = R.drawable.thumb_blend_lighten;
                break;
            case 7:
                drawableId = R.drawable.thumb_blend_darken;
                break;
            default:
                break;
        }

        return ContextCompat.getDrawable(activity, drawableId);
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed Integer stored by bindViewHolder, unboxed here to the row position.
        selectBlendMode((int) v.getTag());
    }

    public void closeBlendPanel() {
        ViewAnimations.hideLeftPanel(host.getFragment());
    }

    public void selectBlendMode(int position) {
        // Select mode and notify views

        blendListener.onBlendModeSelected(blendModes.get(position));
        // Rebinding all rows recomputes which row matches the current layer's blend index.
        blendAdapter.notifyDataSetChanged();

        sliderView = LayoutInflater.from(activity).inflate(R.layout.view_seekbar_normal_with_cancel, null);
        sliderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPixelsApp(112)));
        int opacity = 0;
        // Opacity stays 0 when layers exist but none is current, and the slider is shown only when
        // the layer list has at least one entry.
        if (host != null) {
            if (host.getLayerList() != null && host.getLayerList().size() > 0) {
                if (host.getCurrentLayer() != null) {
                    opacity = (int) (host.getCurrentLayer().opacity.getValue() * 100f);
                }
                showOpacitySlider(null, opacity, true);
            }
        }
    }

    public void setBlendListener(BlendModeListener listener) {
        blendListener = listener;
    }

    public class BlendViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private View backgroundView;
        private TextView titleView;
        private View alphaView;
        private ImageView sliderIcon;

        public BlendViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.imgFilter);
            backgroundView = itemView.findViewById(R.id.viewBg);
            titleView = itemView.findViewById(R.id.titleFilter);
            alphaView = itemView.findViewById(R.id.alphaView);
            sliderIcon = itemView.findViewById(R.id.imgSlider);

            if (titleView != null) {
                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
            }
        }
    }

    public void showOpacitySlider(OpacityCallback listener, int progress, final boolean notify) {

        ((LightxActivity) activity).setBrushRadius(progress);

        // The activity's current fragment must be an EditorFragment; its seek bar is shared, so
        // setting a listener here replaces any earlier one.
        final SeekBar seekBar = ((EditorFragment) activity.getCurrentFragment()).getSeekBar();
        seekBar.setProgress(progress);

        // 有图层时才显示SeekBar
        ((EditorFragment) activity.getCurrentFragment()).setSeekbarContainerVisible(host != null && host.getLayerList() != null && host.getLayerList().size() > 0);

        RelativeLayout.LayoutParams alphaParams = (RelativeLayout.LayoutParams) ((EditorFragment) activity.getCurrentFragment()).getSliderContainer().getLayoutParams();
        // Adds 20dp on the right of the slider container and none on the left.
        alphaParams.setMargins(Utils.dpToPixelsApp(0), 0, Utils.dpToPixelsApp(20), 0);

        //此处需要显示Slider
        ((EditorFragment) activity.getCurrentFragment()).setSeekbarContainerVisible(true);

        // Add slider listener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic changes also write opacity, e.g.
                // progress 70 sets 0.7.
                if (host != null && !suppressProgress) {

                    // Without a current layer or opacity nothing is written, but onBlendChanged is
                    // still called.
                    if (host.getCurrentLayer() != null && host.getCurrentLayer().opacity != null)
                        host.getCurrentLayer().opacity.setValue(progress / 100f);

                    // 通知刷新
                    host.onBlendChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    public void refreshBlendList() {
        // Needs createBlendView to have run and a current layer, since both blendList and the
        // layer's blend index are used.
        blendAdapter.notifyDataSetChanged();
        blendList.smoothScrollToPosition(host.getCurrentLayer().getBlendIndex());
    }
}
