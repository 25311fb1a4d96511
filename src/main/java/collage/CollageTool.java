/*
 * Builds and drives a collage editor around a CollageDrawingView. getOverlappingView creates that
 * view from the bitmap given to setBitmap; getPopulatedView loads the option, layout and aspect
 * catalogues and places the option menu in the fragment's container. Each menu choice goes to
 * selectFilter, which swaps in one panel: an aspect list, border controls bound to the fragment's
 * shared seek bar, a layout grid or a colour picker. The panels write back into the drawing view
 * through collageType, aspectType, selectedType, borderTarget and the seek-bar and colour
 * callbacks. getOverlappingView must run before getPopulatedView, because building the menu
 * selects its first option, and that touches collageView.
 */
package collage;

import app.adapter.CountedAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.BitmapCallback;
import app.callback.ProgressCallback;
import app.callback.ViewHolderAdapter;

import app.databinding.CollageOptionMenuBinding;
import app.databinding.GridBorderViewBinding;
import app.databinding.GridLayoutItemBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FillColorPicker;
import com.altarel.photo.filter.editor.view.collageview.CollageDrawingView;
import com.altarel.photo.filter.editor.view.customviews.UiControlButtons;
import com.altarel.photo.filter.editor.template.models.NamedKey;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Collage editing tool. It owns a CollageDrawingView and a bottom option menu whose buttons switch
 * between the aspect, border, layout and colour panels. It also serves as the listener for the
 * shared seek bar (border size) and for colour picks (onColorChanged).
 */
public class CollageTool extends BaseToolView2 implements View.OnTouchListener, ProgressCallback, SeekBar.OnSeekBarChangeListener {
    /**
     * Drawing surface for the collage. Each getOverlappingView call replaces it, and FilterAdapter
     * and FilterClickListener reach it directly. Several handlers here use it without a null
     * check.
     */
    CollageDrawingView collageView;
    private static final FilterCreater.FilterType defaultType = FilterCreater.FilterType.COLLAGE_TWO;
    private static final FilterCreater.FilterType defaultAspect = FilterCreater.FilterType.COLLAGE_1_1;
    /**
     * Layout in effect. createFilterList compares each tile's type against it at bind time to
     * choose the selected background.
     */
    private FilterCreater.FilterType collageType = defaultType;
    /**
     * Aspect in effect. Text items in createFilterList are coloured by it, and picking any layout
     * resets it to defaultAspect.
     */
    FilterCreater.FilterType aspectType = defaultAspect;
    /**
     * Aspect chip highlighted by FilterAdapter. getPopulatedView sets it to COLLAGE_1_1, and
     * FilterClickListener changes it on each chip tap.
     */
    FilterCreater.FilterType selectedType;
    private Filters mainFilters;
    private Filters.Filter currentFilter;
    private Filters layoutFilters;
    private Filters aspectFilters;
    private Bitmap bitmap;
    private CollageOptionMenuBinding binding;
    private FillColorPicker colorPicker;
    private GridBorderViewBinding borderBinding;
    /**
     * Holds a view id, not a view. It is compared with R.id.img_thickness or R.id.img_radious to
     * decide which border value the seek bar edits: thickness uses the range 0..40 and radius uses
     * 0..30.
     */
    private int borderTarget = R.id.img_thickness;
    private GPUImageView gpuView;
    /**
     * Size scale that FilterAdapter passes to FormatView when sizing and ratioing aspect chips.
     */
    double scale = 1;
    /**
     * Plain holder for FilterAdapter rows. It is an inner class, so FilterAdapter creates it with
     * collageTool.new.
     */
    class CollageViewHolder extends RecyclerView.ViewHolder {
        public CollageViewHolder(View itemView) {
            super(itemView);
        }
    }
    public CollageTool(Context context, ToolFragment callback) {
        super(context, callback);
    }
    /**
     * Marks the icon and label of the active border target as selected and retunes the shared seek
     * bar to that target. For example, with radius chosen and a current radius of 12, the maximum
     * becomes 30 and the thumb moves to 12.
     */
    private void updateBorderButtons(){
        borderBinding.thicknessIcon.setSelected  (borderTarget == R.id.img_thickness);
        borderBinding.thicknessText.setSelected  (borderTarget == R.id.img_thickness);
        borderBinding.radiusIcon   .setSelected  (borderTarget == R.id.img_radious  );
        borderBinding.radiusText   .setSelected  (borderTarget == R.id.img_radious  );
        SeekBar seekBar = ((EditorFragment) fragment).getSeekBar();
        // Detached while the range changes, so the old position is not written to the new target.
        seekBar.setOnSeekBarChangeListener(null);
        if(borderTarget == R.id.img_thickness){
            // The maximum is set before the progress because SeekBar clamps progress to its
            // maximum. A thickness of 35 set under a maximum of 30 would be cut to 30.
            seekBar.setMax(40);
            seekBar.setProgress(collageView.getBorderThickness());
        }else{
            seekBar.setMax(30);
            seekBar.setProgress(collageView.getBorderRadius());
        }
        // Reattached only after the new range and position are in place, so later user drags reach
        // onProgressChanged again.
        seekBar.setOnSeekBarChangeListener(this);
    }
    /**
     * Inflates the border panel, makes the fragment's seek bar visible and routes its changes to
     * this tool. Tapping either the icon or the label of a pair switches borderTarget to that pair
     * and refreshes the controls. Returns the panel root for selectFilter to add.
     */
    private View createBorderView() {
        borderBinding = GridBorderViewBinding.inflate(inflater);
        SeekBar seekBar = ((EditorFragment) fragment).getSeekBar();
        seekBar.setVisibility(View.VISIBLE);
        ((EditorFragment) fragment).setSeekbarContainerVisible(true);
        if(borderTarget == R.id.img_thickness){
            seekBar.setMax(40);
        }else{
            seekBar.setMax(30);
        }

        // Attached here so that updateBorderButtons, which detaches and reattaches it, finds this
        // tool as the listener.
        seekBar.setOnSeekBarChangeListener(this);

        updateBorderButtons();

        borderBinding.thicknessIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderTarget = R.id.img_thickness;
                updateBorderButtons();
            }
        });
        borderBinding.thicknessText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderTarget = R.id.img_thickness;
                updateBorderButtons();
            }
        });
        borderBinding.radiusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderTarget = R.id.img_radious;
                updateBorderButtons();
            }
        });
        borderBinding.radiusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderTarget = R.id.img_radious   ;
                updateBorderButtons();
            }
        });
        borderBinding.radiusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderTarget = R.id.img_radious   ;
                updateBorderButtons();
            }
        });

        // Sets the thumb to the drawing view's current value for the target. While the listener is
        // attached, a changed position is written straight back into the same border property.
        if(borderTarget == R.id.img_thickness){
            seekBar.setProgress(collageView.getBorderThickness());
        }else{
            seekBar.setProgress(collageView.getBorderRadius());
        }

        return borderBinding.getRoot();
    }

    /**
     * Inflates the option menu and wires its bottom buttons. The checked id is used directly as an
     * index into mainFilters, so button ids must match list positions; an id past the end throws
     * IndexOutOfBoundsException.
     */
    private View createMainView() {
        binding = CollageOptionMenuBinding.inflate(LayoutInflater.from(activity), null, false);
        binding.bottomButtons.setOnCheckedChangeListener(new UiControlButtons.ButtonCheckListener() {
            @Override
            public void onButtonChecked(int checkedId) {
                selectFilter(mainFilters.getItems().get(checkedId));
            }
        });
        // Opens the first option's panel at once. This needs binding, assigned just above, and a
        // non-null collageView.
        selectFilter(mainFilters.getItems().get(0));
        return binding.getRoot();
    }
    /**
     * Wraps the aspect list in a full-width horizontal LinearLayout so it can be added to
     * moreOptions as a single child.
     */
    private View createAspectPanel(ArrayList<Filters.Filter> aspectFilters) {
        LinearLayout frameLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setOrientation(LinearLayout.HORIZONTAL);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(createAspectList(aspectFilters));
        return frameLayout;
    }

    /**
     * Horizontal list of aspect chips with 12dp side padding. CountedAdapter gets the row count
     * and a FilterAdapter, and that FilterAdapter keeps the same CountedAdapter so a tap can
     * rebind every row.
     */
    private View createAspectList(ArrayList<Filters.Filter> filters) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setPadding(Utils.dpToPixelsWithContext(activity, 12), 0, Utils.dpToPixelsWithContext(activity, 12), 0);
        CountedAdapter countedAdapter = new CountedAdapter();
        countedAdapter.setData(filters.size(), new FilterAdapter(this, filters, countedAdapter));
        recyclerView.setAdapter(countedAdapter);
        return recyclerView;
    }

    /**
     * Horizontal list in one of two forms. With showText true, each item is a 71dp square TextView
     * showing the filter name. Otherwise each item is an inflated grid tile showing the filter's
     * drawable. Highlights are computed from collageType or aspectType at bind time, so a tap only
     * updates state and then rebinds.
     */
    private View createFilterList(ArrayList<Filters.Filter> filters, boolean showText) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int padding = Utils.dpToPixelsWithContext(activity, 11);
        recyclerView.setPadding(padding, 0, padding, 0);
        CountedAdapter countedAdapter = new CountedAdapter();
        countedAdapter.setData(filters.size(), new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int i) {
                return 0;
            }

            @Override
            public void bindViewHolder(int index, RecyclerView.ViewHolder viewHolder) {
                final Filters.Filter filter = filters.get(index);
                // Binding branches on the item view's class, not on showText, so the inflated
                // tile's root must be a ConstraintLayout for its image and background to be set.
                if (viewHolder.itemView instanceof ConstraintLayout) {
                    // The filter's index is used as a drawable resource id.
                    Drawable drawable = ContextCompat.getDrawable(activity, filter.getIndex());
                    ((ImageView) viewHolder.itemView.findViewById(R.id.image)).setImageDrawable(drawable);
                    if(filter.getFilterType()==collageType) {
                        viewHolder.itemView.findViewById(R.id.image).setSelected(true);
                        viewHolder.itemView.findViewById(R.id.background).setBackgroundResource(R.drawable.rounded_color_bg_selected_stroke_2dp);
                    }else{
                        viewHolder.itemView.findViewById(R.id.image).setSelected(false);
                        viewHolder.itemView.findViewById(R.id.background).setBackgroundResource(R.drawable.rounded_color_bg_selected_8dp);
                    }
                } else if ((viewHolder.itemView instanceof TextView)) {
                    ((TextView)viewHolder.itemView).setText(filter.getName());
                    FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, (TextView)viewHolder.itemView);

                    if(filter.getFilterType()==aspectType) {
                        ((TextView) viewHolder.itemView).setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    }else{
                        ((TextView) viewHolder.itemView).setTextColor(activity.getResources().getColor(R.color.white));
                    }


                }
                // The click handler reads the filter back from this tag.
                viewHolder.itemView.setTag(filters.get(index));
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                View view = null;
                if (showText) {
                    TextView textView = new TextView(activity);
                    view = textView;
                    textView.setGravity(Gravity.CENTER);
                    int pixels = Utils.dpToPixelsWithContext(activity, 71);
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(pixels, pixels);
                    int dpToPixelsWithContext = Utils.dpToPixelsWithContext(activity, 1);
                    params.setMargins(dpToPixelsWithContext, 0, dpToPixelsWithContext, 0);
                    view.setLayoutParams(params);
                } else {
                    view = GridLayoutItemBinding.inflate(LayoutInflater.from(activity), null, false).getRoot();
                }
                // Layout types set collageType, reset aspectType to the default and push the
                // layout to the drawing view. Aspect types set aspectType and a width:height
                // ratio; for example, COLLAGE_16_9 calls setAspectRatio(16, 9). Any other type
                // matches no case and only triggers the rebind.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final FilterCreater.FilterType type = ((Filters.Filter) v.getTag()).getFilterType();
                        switch (type) {
                            case COLLAGE_TWO:
                                collageType = FilterCreater.FilterType.COLLAGE_TWO;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_THREE_ONE_2_TWO:
                                collageType = FilterCreater.FilterType.COLLAGE_THREE_ONE_2_TWO;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_THREE_VERTICAL:
                                collageType = FilterCreater.FilterType.COLLAGE_THREE_VERTICAL;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_FOUR_ONE_2_THREE:
                                collageType = FilterCreater.FilterType.COLLAGE_FOUR_ONE_2_THREE;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_FOUR_EQUAL:
                                collageType = FilterCreater.FilterType.COLLAGE_FOUR_EQUAL;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_FIVE_TWO_2_THREE:
                                collageType = FilterCreater.FilterType.COLLAGE_FIVE_TWO_2_THREE;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_SIX:
                                collageType = FilterCreater.FilterType.COLLAGE_SIX;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_SIX_ONE_2_FIVE:
                                collageType = FilterCreater.FilterType.COLLAGE_SIX_ONE_2_FIVE;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_FIVE_ONE_2_FOUR:
                                collageType = FilterCreater.FilterType.COLLAGE_FIVE_ONE_2_FOUR;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;
                            case COLLAGE_FIVE_ONE_THREE_ONE:
                                collageType = FilterCreater.FilterType.COLLAGE_FIVE_ONE_THREE_ONE;
                                aspectType = defaultAspect;
                                collageView.setCollageType(collageType);
                                break;

                            // Aspect cases leave collageType as it is, so the current layout
                            // survives a ratio change.
                            case COLLAGE_1_1:
                                aspectType = FilterCreater.FilterType.COLLAGE_1_1;
                                collageView.setAspectRatio(1, 1);
                                break;
                            case COLLAGE_5_4:
                                aspectType = FilterCreater.FilterType.COLLAGE_5_4;
                                collageView.setAspectRatio(5, 4);
                                break;
                            case COLLAGE_4_3:
                                aspectType = FilterCreater.FilterType.COLLAGE_4_3;
                                collageView.setAspectRatio(4, 3);
                                break;
                            case COLLAGE_3_2:
                                aspectType = FilterCreater.FilterType.COLLAGE_3_2;
                                collageView.setAspectRatio(3, 2);
                                break;
                            case COLLAGE_7_4:
                                aspectType = FilterCreater.FilterType.COLLAGE_7_4;
                                collageView.setAspectRatio(7, 4);
                                break;
                            case COLLAGE_16_9:
                                aspectType = FilterCreater.FilterType.COLLAGE_16_9;
                                collageView.setAspectRatio(16, 9);
                                break;
                            case COLLAGE_FB:
                                aspectType = FilterCreater.FilterType.COLLAGE_FB;
                                collageView.setAspectRatio(47, 20);
                                break;
                        }
                        // Rebinding every row moves the highlight to the newly chosen type.
                        countedAdapter.notifyDataSetChanged();
                    }
                });
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // view.
                return new RecyclerView.ViewHolder(view) {
                };
            }
        });
        recyclerView.setAdapter(countedAdapter);
        return recyclerView;
    }

    /**
     * Clears the panel area and hides the drawing view's handles, then adds the panel for the
     * chosen option and sets the fragment's bars and seek-bar container to suit it. The handles
     * stay visible only for the aspect panel. An unlisted type leaves the area empty.
     */
    private void selectFilter(Filters.Filter filter) {
        currentFilter = filter;
        binding.moreOptions.removeAllViews();
        collageView.setHandlesVisible(false);
        switch (currentFilter.getFilterType()) {
            case COLLAGE_ASPECT:
                collageView.setHandlesVisible(true);
                binding.moreOptions.addView(createAspectPanel(aspectFilters.getItems()));
                ((EditorFragment) fragment).hideOptionsBar();
                ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                break;
            case COLLAGE_BORDER:
                binding.moreOptions.addView(createBorderView());
                ((EditorFragment) fragment).hideOptionsBar();
                ((EditorFragment) fragment).setSeekbarContainerVisible(true);
                break;
            case COLLAGE_LAYOUT:
                binding.moreOptions.addView(createFilterList(layoutFilters.getItems(), false));
                ((EditorFragment) fragment).setHeaderVisible(true);
                ((EditorFragment) fragment).setBottomBarVisible(true);
                ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                break;
            case COLLAGE_COLOR:
                // The picker opens with the drawing view's current border colour selected and uses
                // the activity's frame container as its host.
                colorPicker.setLeadingItemsHidden(false);
                colorPicker.setSelectedColor(collageView.getmBorderColor());
                colorPicker.setContainer(((LightxActivity) activity).getFrameLayoutContainer());
                binding.moreOptions.addView(colorPicker.bind(new FillColorPicker.ColorSelectListener() {
                    @Override
                    public void onColorSelected(NamedKey color) {
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse. The resulting colour int is passed to onColorChanged as the border
                        // colour.
                        onColorChanged(Color.parseColor(color.value));
                    }
                }, collageView.getmBorderColor()));
                ((EditorFragment) fragment).hideOptionsBar();
                ((EditorFragment) fragment).setSeekbarContainerVisible(false);
                break;
        }
    }
    /**
     * Every branch, including default, calls getOverlappingView. That builds a new
     * CollageDrawingView from the stored bitmap, points collageView at it and adds it as a further
     * child of this tool.
     */
    final void refreshCollage(FilterCreater.FilterType type) {
        switch (type) {
            case TRANSFORM_ROTATE: {
                getOverlappingView();
                break;
            }
            case TRANSFORM_FLIP: {
                getOverlappingView();
                break;
            }
            default: {
                getOverlappingView();
            }
        }
    }
    /**
     * Passes π/2, about 1.5708, as a float to the drawing view. Nothing happens while no drawing
     * view exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (collageView != null) {
            collageView.setCollageOrientation((float) (Math.PI / 2));
        }
    }
    /**
     * Lets the export step ask for the collage size. collageView is read at each call, not
     * captured, so a replaced drawing view is still the one measured. Nothing is registered when
     * ExportManager has no instance.
     */
    public void registerSizeProvider() {
        if (ExportManager.getInstance() == null) {
            return;
        }
        ExportManager.getInstance().setSizeProvider(new ExportManager.SizeProvider() {
            @Override
            public int getWidth() {
                return collageView.getCollageViewWidth();
            }

            @Override
            public int getHeight() {
                return collageView.getCollageViewHeight();
            }
        });
    }

    /**
     * Despite the parameter name, the value is a colour int and becomes the border colour. Calls
     * made before a drawing view exists are dropped.
     */
    @Override
    public void onColorChanged(int progress) {
        if(collageView != null) {
            collageView.setBorderColor(progress);
        }
    }

    /**
     * No null check, so getOverlappingView must have run first.
     */
    @Override
    public Bitmap getCombinedBitmap() {
        return collageView.getProcessedBitmap();
    }

    /**
     * Returns this tool, not the drawing view, with the new CollageDrawingView added as a child.
     * The bitmap comes from setBitmap, so that call must come first for the view to have content.
     */
    @Override
    public View getOverlappingView() {
        collageView = new CollageDrawingView(activity, null);

        ((EditorFragment)fragment).setHeaderVisible(true);
        ((EditorFragment)fragment).setBottomBarVisible(true);

        collageView.setBitmap(bitmap);
        addView(collageView);
        return this;
    }
    /**
     * Loads the three filter catalogues and builds the option menu. It then clears the fragment's
     * container, gives it a translucent background and shows the menu in it. The returned value is
     * a 120px-tall placeholder with Toolbar layout params, not the menu.
     */
    @Override
    public View getPopulatedView() {

        mainFilters = FilterCatalog.getCollageOptionFilters(activity);
        layoutFilters = FilterCatalog.getCollageLayoutFilters(activity);
        aspectFilters = FilterCatalog.getCollageAspectFilters(activity);

        selectedType = FilterCreater.FilterType.COLLAGE_1_1;

        contentView = createMainView();

        fragment.getContainer().removeAllViews();
        fragment.getContainer().setBackgroundColor(activity.getResources().getColor(R.color.black_alpha_50));
        fragment.getContainer().addView(contentView);
        fragment.getContainer().setVisibility(View.VISIBLE);

        View view = new View(activity);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(0, 120);
        view.setBackgroundColor(activity.getResources().getColor(R.color.app_default));
        view.setLayoutParams(layoutParams);

        // The colour picker is created only after createMainView has already run selectFilter for
        // the first option.
        colorPicker = new FillColorPicker(activity);


        if(collageView!=null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },1);
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return activity.getResources().getString(R.string.ga_collage);
    }
    /**
     * Clears the drawing view's selected cell before the tool is prepared, if a drawing view
     * exists.
     */
    @Override
    public void onPrepare() {
        super.onPrepare();
        if (collageView != null) {
            collageView.clearSelectedCell();
        }
    }
    /**
     * Views tagged with a Filters.Filter open that option's panel; other taps go only to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Object tag = v.getTag();
        if (tag instanceof Filters.Filter) {
            selectFilter((Filters.Filter) tag);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Writes to the current target whether or not fromUser is set. Programmatic setProgress calls
     * therefore also change the drawing view while this listener is attached.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(borderTarget == R.id.img_thickness){
            collageView.setBorderThickness(progress);
        }else{
            collageView.setBorderRadius(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Delivers the rendered collage synchronously, at once, in the same call; a null callback is
     * ignored.
     */
    @Override
    public void setResultListener(final BitmapCallback callback) {
        if(callback!=null){
            callback.onBitmapReady(getCombinedBitmap());
        }
    }


    @Override
    public void setBitmap(Bitmap sourceBitmap) {
        this.bitmap = sourceBitmap;
    }
    /**
     * Keeps the GPU preview view but sets its alpha to 0, making it fully transparent.
     */
    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        gpuView = gpuImageView;
        gpuView.setAlpha(0f);
    }
    /**
     * Opens the collage tutorial each time the tool is restored.
     */
    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.COLLAGE);
    }
    @Override
    public boolean canApply() {
        return true;
    }
    /**
     * Returning false leaves touch events unconsumed, so they continue to other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
