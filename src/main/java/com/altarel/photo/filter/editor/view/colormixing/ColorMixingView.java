/*
 * Puts a gradient blend effect over the photo and lets the user shape where it applies, either by
 * painting or erasing a grey mask or by dragging, zooming and rotating the gradient. Touches are
 * turned into image pixels and sent to a native Gaussian mask filter. The result is copied into
 * maskBitmap and handed to the current GradientEffectFilter. Colours, stops, opacity and transform
 * values are stored in fields and pushed into the filter by updateFilterParams before each render.
 * setGPUImageView must run before setBitmap, because setBitmap calls resetState, which installs
 * the filter on the GPU view.
 */
package com.altarel.photo.filter.editor.view.colormixing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.callback.GestureListener;
import app.callback.OpacityCallback;
import app.callback.ViewHolderAdapter;

import com.lightx.jni.GaussianMaskFilter;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.FilterListView;
import com.altarel.photo.filter.editor.view.FilterViewHolder;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import blend.GradientBurnBlendFilter;
import blend.GradientColorBlendFilter;
import blend.GradientDarkenBlendFilter;
import blend.GradientDodgeBlendFilter;
import app.blend.GradientEffectFilter;
import blend.GradientExclusionBlendFilter;
import blend.GradientHardLightBlendFilter;
import blend.GradientHueBlendFilter;
import blend.GradientLightenBlendFilter;
import blend.GradientLuminosityBlendFilter;
import blend.GradientMultiplyBlendFilter;
import blend.GradientNormalBlendFilter;
import blend.GradientOverlayBlendFilter;
import blend.GradientScreenBlendFilter;
import blend.GradientSoftLightBlendFilter;

import app.auth.TwoFingerGestureDetector;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ColorMixingView extends BaseToolView2 implements GestureListener, View.OnTouchListener, OpacityCallback {
    private ColorSelectionView colorSelectionView;
    protected Bitmap maskBitmap;
    private GradientEffectFilter currentFilter;
    private GPUImageView gpuImageView;
    private int sourceHeight;
    private Bitmap sourceBitmap;
    private int sourceWidth;
    private float imageAspectRatio;
    private ArrayList<Filters.Filter> filterList;
    private PointF normalizedOrigin;
    private float scaleX;
    private float scaleY;
    private LinearLayout blendSelectionView;
    private FilterCreater.FilterType filterType;
    private int startColor;
    private int endColor;
    private float startPoint;
    private float endPoint;
    private float rotation;
    private float opacity;
    private float baseScaleX;
    private float baseScaleY;
    private float viewScaleX;
    private float viewScaleY;
    private float zoom;
    private float panX;
    private float panY;
    private PointF originPoint;
    private PointF imageCenter;
    private TouchMode touchMode;
    private float lastTouchX;
    private float lastTouchY;
    private float dragDx;
    private float dragDy;
    private PointF imageOffset;
    private float imageToViewX;
    private float imageToViewY;
    private Mat maskMat;
    private Mat displayMat;
    private float brushSize;
    private float maskSigma;
    private float angleOffset;
    private int brushRadius;
    private int eraseRadius;
    private float aspectRatio;
    private TwoFingerGestureDetector twoFingerGestureDetector;
    private int activePointerId;
    private float extraAngle;
    private GaussianMaskFilter gaussianMaskFilter;


    private Filters filtersHolder;
    private Bitmap previewBitmap;

    /**
     * Builds a thumbnail filter for the blend list. It uses the shared mask, an identity
     * transform, half opacity and a blue-to-yellow gradient over the full 0..1 range, so each
     * thumbnail shows only how its blend mode differs.
     */
    private GradientEffectFilter createConfiguredFilter(FilterCreater.FilterType type) {
        GradientEffectFilter config = createBlendFilter(type);
        config.setBitmap(maskBitmap);
        config.setAspectRatio(1);
        config.setXScale(1);
        config.setYScale(1);
        config.setWidth(1);
        config.setHeight(1);
        config.setAngle(0);

        config.setOpacity((float) 0.5);

        config.setOrigin(new PointF(0.0f, 0.0f));
        config.setRotation(0);
        // Each channel is scaled from 0..255 to 0..1 for the shader; blue becomes {0, 0, 1}.
        config.setStartColor(new float[]{Color.red(Color.BLUE) / 255f, Color.green(Color.BLUE) / 255f, Color.blue(Color.BLUE) / 255f});
        config.setEndColor(new float[]{Color.red(Color.YELLOW) / 255f, Color.green(Color.YELLOW) / 255f, Color.blue(Color.YELLOW) / 255f});
        config.setStartPoint(0);
        config.setEndPoint(1);
        config.setRotation(0);

        return config;
    }

    /**
     * Order matters: filterList must be loaded before createControlView tags the radio buttons
     * with it, and createControlView assigns colorSelectionView before the listener is attached.
     */
    private void setupControls() {
        filtersHolder = FilterCatalog.getColorMixOptions(activity);
        filterList = filtersHolder.getItems();
        contentView = createControlView();
        colorSelectionView.setColorChangeListener(this);
        setupFilterList();
    }

    /**
     * Builds the strip of blend-mode thumbnails with an opacity seek bar under it and places it in
     * blendSelectionView; thumbnails are rendered from previewBitmap through
     * createConfiguredFilter.
     */
    private void setupFilterList() {
        final FilterListView filterListView = new FilterListView(activity, fragment);
        Filters list = FilterCatalog.getColorMixBlendFilters(activity);
        filterListView.setFilterList(list);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Filters.Filter) {
                    Filters.Filter filter = (Filters.Filter) tag;
                    // Tapping the mode that is already selected does nothing; any other mode
                    // rebuilds the live filter and refreshes the list so the highlight moves.
                    if (filter.getFilterType() != filterType) {
                        filterType = filter.getFilterType();
                        applyCurrentFilter();
                        filterListView.notifyDataChanged();
                    }
                }
            }
        };
        ViewHolderAdapter<FilterViewHolder> adapter = new ViewHolderAdapter<FilterViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public FilterViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
                View view = inflater.inflate(R.layout.view_mini_filter_brush, viewGroup, false);
                view.setOnClickListener(onClickListener);
                return new FilterViewHolder(activity, view);
            }

            @Override
            public void bindViewHolder(int position, FilterViewHolder holderBase) {
                filterListView.bindViewHolder(position, holderBase);
                Filters.Filter filter = (Filters.Filter) holderBase.itemView.getTag();
                // An item with no filter tag, or the one matching the current filterType, gets the
                // accent background; the slider icon is hidden in both cases.
                if (filter == null || filter.getFilterType() == filterType) {
                    holderBase.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    holderBase.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
                } else {
                    holderBase.itemView.findViewById(R.id.viewBg).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    holderBase.itemView.findViewById(R.id.imgSlider).setVisibility(View.GONE);
                }
            }
        };
        filterListView.setIAddListItemView(adapter);
        filterListView.setHandleSeekBarVisibility(true);
        filterListView.setSeekBarProgress(50);


        filterListView.setOnSeekBarChangedListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0..100 and maps straight to opacity 0..1, so 50 gives 0.5.
                opacity = progress / 100.0f;
                if (currentFilter != null && gpuImageView != null)  {
                    currentFilter.setOpacity(opacity);
                    gpuImageView.requestRender();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        filterListView.setThumbGenerationLogic(new FilterListView.ThumbGenerationLogic() {

            @Override
            public GPUImageFilter generateThumbnail(FilterCreater.FilterType filterType) {
                return createConfiguredFilter(filterType);
            }
        });

        filterListView.setGPUImageView(gpuImageView);

        // Thumbnails are made from the scaled-down preview rather than the full source bitmap.
        View viewControl = filterListView.createFilterView(previewBitmap);
        blendSelectionView.addView(viewControl);
    }

    /**
     * Swaps in a fresh filter for the chosen blend mode and copies the mask, transform, colours
     * and opacity into it, so switching modes keeps the user's settings.
     */
    private void applyCurrentFilter() {
        currentFilter = createBlendFilter(filterType);
        currentFilter.setBitmap(maskBitmap);
        updateFilterParams();
        currentFilter.setOpacity(opacity);
        gpuImageView.setFilter(currentFilter);
    }

    /**
     * Switches the panel between the blend list and the colour picker; for color and angle the
     * picker is also put into the matching ColorSelectionMode.
     */
    private void updateControlsForType(FilterCreater.FilterType type) {
        switch (type) {
            case COLORMIX_COLOR:
                this.blendSelectionView.setVisibility(View.GONE);
                this.colorSelectionView.setVisibility(View.VISIBLE);
                colorSelectionView.setSelectionMode(ColorSelectionMode.COLOR_SELECT);
                break;
            case COLORMIX_BLEND:
                this.blendSelectionView.setVisibility(View.VISIBLE);
                this.colorSelectionView.setVisibility(View.GONE);
                break;
            case COLORMIX_ANGLE:
                this.blendSelectionView.setVisibility(View.GONE);
                this.colorSelectionView.setVisibility(View.VISIBLE);
                colorSelectionView.setSelectionMode(ColorSelectionMode.COLOR_ANGLE);
                break;
            default:
                break;
        }

    }

    /**
     * Turns a view touch into mask coordinates: it scales by the image-to-view ratio, subtracts
     * the gradient offset, rotates by the current rotation and divides by zoom, then paints at
     * that point.
     */
    private void mapTouchToImage(float rawX, float rawY) {
        float x = rawX * imageToViewX - imageOffset.x;
        float y = rawY * imageToViewY - imageOffset.y;

        // With rotation 0, cos is 1 and sin is 0, so the point is only scaled, shifted and divided
        // by zoom.
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);

        float rotatedX = cos * x + sin * y;
        float rotatedY = cos * y - sin * x;

        Point point = new Point(rotatedX / zoom, rotatedY / zoom);
        applyBrushAt(point);
    }

    /**
     * Recomputes the gradient transform from the base scale, zoom, committed pan plus the live
     * drag, and rotation. The result is stored both as a pixel offset for brush mapping and as a
     * normalised origin for the filter.
     */
    private void updateDragTransform() {
        // 1 forward scale
        viewScaleX = baseScaleX * zoom;
        viewScaleY = baseScaleY * zoom;

        // 1′ inverse scale
        scaleX = 1f / viewScaleX;
        scaleY = 1f / viewScaleY;

        // 2 base translation + drag + pan
        float totalDx = panX + dragDx;
        // dragDx is the distance from the touch-down point, so the pan already committed is added
        // here and the sum is not counted twice during a drag.
        float totalDy = panY + dragDy;

        // original origin point and image center, then apply drag+pan
        PointF origin = new PointF(originPoint.x + totalDx, originPoint.y + totalDy);
        PointF centerT = new PointF(imageCenter.x + totalDx, imageCenter.y + totalDy);

        // 3 shift into center-relative coords
        float ox = origin.x - centerT.x;
        float oy = origin.y - centerT.y;

        // 4 inverse rotation + scale
        float radInv = -(rotation + extraAngle);
        float rx = (ox * (float) Math.cos(radInv) + oy * (float) Math.sin(radInv)) * zoom;
        float ry = (-ox * (float) Math.sin(radInv) + oy * (float) Math.cos(radInv)) * zoom;

        // 5 translate back to absolute pixels
        float absX = rx + centerT.x;
        float absY = ry + centerT.y;

        // 6 store imageOffset for brush mapping
        imageOffset = new PointF(absX, absY);

        // 7 finally apply normalized origin to the filter
        normalizedOrigin = new PointF(absX / sourceBitmap.getWidth(), absY / sourceBitmap.getWidth());
        // Both origin components are divided by the bitmap width, as in resetState.
        refreshFilter();
    }

    /**
     * Outside zoom mode the filter is reset and the mask bitmap rebound before the parameters are
     * applied. In zoom mode only the parameters change, which is enough while dragging.
     */
    private void refreshFilter() {
        if (touchMode != TouchMode.TOUCH_ZOOM) {
            currentFilter.reset();
            currentFilter.setBitmap(maskBitmap);
        }
        updateFilterParams();
        gpuImageView.requestRender();
    }

    /**
     * Pulls the current mask from the native filter into maskMat, copies it into maskBitmap and
     * rerenders; every brush, erase and undo step goes through here.
     */
    private void updateMask() {
        gaussianMaskFilter.getMask(maskMat);

        displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
        // maskBitmap keeps the size set in resetState, so maskMat must match that size for the
        // copy.
        Utils.matToBitmap(maskMat, maskBitmap);


        refreshFilter();
    }

    /**
     * Only brush and erase modes change the mask; in any other mode the mask is still re-read and
     * the view rerendered.
     */
    private void applyBrushAt(Point pt) {
        switch (touchMode) {
            case TOUCH_BRUSH:
                gaussianMaskFilter.brush((float) pt.x, (float) pt.y, brushSize);
                break;
            case TOUCH_ERASE:
                gaussianMaskFilter.erase((float) pt.x, (float) pt.y, brushSize);
                break;
        }
        updateMask();
    }

    public void onTouchRelease() {

    }

    /**
     * Copies every stored field into the filter; all callers run this after creating or resetting
     * a filter so no value is left at its default.
     */
    private void updateFilterParams() {
        currentFilter.setAspectRatio(imageAspectRatio);
        currentFilter.setXScale(scaleX);
        currentFilter.setYScale(scaleY);
        currentFilter.setWidth(viewScaleX);
        currentFilter.setHeight(viewScaleY);
        currentFilter.setAngle(rotation + extraAngle);
        currentFilter.setOpacity(opacity);

        currentFilter.setOrigin(normalizedOrigin);
        currentFilter.setRotation(0);
        int red = Color.red(startColor);
        int green = Color.green(startColor);
        int blue = Color.blue(startColor);
        // Colours go to the shader as 0..1 floats, so yellow (255, 255, 0) becomes {1, 1, 0}.
        currentFilter.setStartColor(new float[]{red / 255f, green / 255f, blue / 255f});

        red = Color.red(endColor);
        green = Color.green(endColor);
        blue = Color.blue(endColor);
        currentFilter.setEndColor(new float[]{red / 255f, green / 255f, blue / 255f});
        currentFilter.setStartPoint(startPoint);
        currentFilter.setEndPoint(endPoint);
        // This second setRotation overrides the 0 set above, so the filter ends up with
        // angleOffset from the colour picker.
        currentFilter.setRotation(angleOffset);
    }

    @Override
    public View getOverlappingView() {
        return this;
    }

    /**
     * Rebuilds the whole control panel and blend list on every call.
     */
    @Override
    public View getPopulatedView() {
        setupControls();
        return contentView;
    }

    @Override
    public String getScreenName() {
        return this.activity.getResources().getString(R.string.ga_creative_colormix);
    }

    @Override
    public void setGPUImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;

    }

    @Override
    public void onSingleColorChanged(int i) {

    }

    /**
     * Inflates the tool panel. The three radio buttons are tagged with the first three entries of
     * filterList, so that list needs at least three items.
     */
    private View createControlView() {
        View root = this.inflater.inflate(R.layout.view_color_mix, null);
        this.colorSelectionView = root.findViewById(R.id.colorselectionView);
        blendSelectionView = root.findViewById(R.id.blendSelectionView);
        RadioGroup radioGroup = root.findViewById(R.id.llBlendSliderList);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);

        RadioButton color = radioGroup.findViewById(R.id.color);
        RadioButton blend = radioGroup.findViewById(R.id.blend);
        RadioButton angle = radioGroup.findViewById(R.id.angle);

        color.setTag(filterList.get(0).getFilterType());
        blend.setTag(filterList.get(1).getFilterType());
        angle.setTag(filterList.get(2).getFilterType());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown checked id falls back to index 0, the colour entry.
                int index = 0;
                switch (checkedId) {
                    case R.id.color:
                        index = 0;
                        break;
                    case R.id.blend:
                        index = 1;
                        break;
                    case R.id.angle:
                        index = 2;
                        break;
                }
                FilterCreater.FilterType filterType = filterList.get(index).getFilterType();
                updateControlsForType(filterType);
            }
        });
        return root;
    }

    /**
     * Replaces the effect with a plain GPUImageFilter, which passes the photo through unchanged.
     */
    @Override
    public void resetFilter(GPUImageView gpuImageView) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(new GPUImageFilter());
        }
    }

    /**
     * Leaving zoom always returns to erase mode, not brush mode.
     */
    @Override
    public void toggleZoom() {
        super.toggleZoom();
        if (getIsZoom()) {
            touchMode = TouchMode.TOUCH_ZOOM;
        } else {
            touchMode = TouchMode.TOUCH_ERASE;
        }
    }

    /**
     * Steps the mask back one stroke. Once no undo is left the mask is refilled to fully white and
     * the editor's redo state is cleared.
     */
    @Override
    public void onTouchUp() {
        if (gaussianMaskFilter.canUndo()) {
            gaussianMaskFilter.undo();
            if (!gaussianMaskFilter.canUndo()) {
                gaussianMaskFilter.fillMask(255);

                ((EditorFragment) fragment).setRedoState(false);
            }
            updateMask();
        }
    }

    /**
     * The single slider value sets both the brush radius and the erase radius.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        setBrushRadius(opacity);
        setEraseRadius(opacity);
    }


    @Override
    public TouchMode getTouchMode() {
        return touchMode;
    }


    public enum ColorSelectionMode {
        COLOR_SELECT, COLOR_BLEND, COLOR_ANGLE;
    }

    /**
     * Passes null to the base class for both arguments.
     */
    protected ColorMixingView() {
        super(null, null);
    }

    /**
     * Reinstalls the last filter when the tool reopens, as another tool may have replaced it on
     * the shared GPU view.
     */
    @Override
    public void onToolOpened() {
        if (currentFilter != null && gpuImageView != null) {
            gpuImageView.setFilter(currentFilter);
        }
    }

    /**
     * Called by the colour picker; stores the gradient colours, stop positions and angle, then
     * rerenders.
     */
    @Override
    public void onGradientChanged(int startColor, int endColor, float startPoint, float endPoint, float angleOffset) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.angleOffset = angleOffset;
        refreshFilter();
    }

    /**
     * Shrinks one side so the view matches the photo's width-to-height ratio. For example, with a
     * ratio of 1.5 and 900x900 available, 900 / 1.5 = 600 < 900, so the height becomes 600 and the
     * width stays 900. Before any bitmap is set the ratio is 0 and the specs pass through
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

            if ((float) availableWidth / aspectRatio < (float) availableHeight) {
                availableHeight = Math.round(availableWidth / aspectRatio);
            } else {
                availableWidth = Math.round(availableHeight * aspectRatio);
            }
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float paddedViewWidth = w - (getPaddingLeft() + getPaddingRight());
        float paddedViewHeight = h - (getPaddingTop() + getPaddingBottom());

        // Image pixels per view pixel; a 2000 px wide photo in a 500 px padded view gives 4, which
        // mapTouchToImage multiplies touch coordinates by.
        imageToViewX = (float) sourceWidth / (int) paddedViewWidth;
        imageToViewY = (float) sourceHeight / (int) paddedViewHeight;
    }

    /**
     * In zoom mode, one finger drags the gradient and two fingers go to the gesture detector. In
     * other modes, one finger paints or erases the mask. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchMode == TouchMode.TOUCH_ZOOM) {
            // The detector sees every event, including multi-finger ones, before the single-finger
            // handling below runs.
            twoFingerGestureDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                // when two fingers → bail (prevent drawing/dragging)
                return true;
            }
            final int action = event.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN: {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                    break;
                }
                // Only the pointer that started the drag is followed; if it is gone, the move is
                // ignored.
                case MotionEvent.ACTION_MOVE: {
                    final int idx = event.findPointerIndex(activePointerId);
                    if (idx != -1) {
                        float x = event.getX(idx);
                        float y = event.getY(idx);
                        if (touchMode == TouchMode.TOUCH_ZOOM) {
                            // The offset is measured from the touch-down point, not from the
                            // previous move, and is added to the committed pan inside
                            // updateDragTransform.
                            dragDx = x - lastTouchX;
                            dragDy = y - lastTouchY;
                            updateDragTransform();
                        } else {
                            mapTouchToImage(event.getX(), event.getY());
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    activePointerId = -1;
                    if (touchMode == TouchMode.TOUCH_ZOOM) {
                        // On release the drag is folded into the committed pan. For example, a pan
                        // of 10 plus a 25 px drag gives 35 for the next gesture.
                        panX += dragDx;
                        panY += dragDy;
                    } else {
                        gaussianMaskFilter.endStroke();
                    }
                    break;
                }
                // The pointer index is taken from the packed action bits. If the lifted finger was
                // the tracked one, tracking moves to the other finger and its position becomes the
                // new anchor.
                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // Select a new active pointer
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    break;
                }
            }
        } else {
            if (event.getPointerCount() > 1) {
                // when two fingers → bail (prevent drawing/dragging)
                return true;
            }
            // Coordinates are cut to whole view pixels before mapping.
            final int viewX = (int) event.getX();
            final int viewY = (int) event.getY();
            Point point = new Point(viewX, viewY);

            int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
            switch (actionMask) {
                case MotionEvent.ACTION_DOWN:
                    mapTouchToImage(viewX, viewY);
                    onTouchRelease();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mapTouchToImage(viewX, viewY);
                    break;
                // Lifting the finger ends the stroke in the native filter and clears the editor's
                // redo state.
                case MotionEvent.ACTION_UP:
                    ((EditorFragment) fragment).setRedoState(false);
                    gaussianMaskFilter.endStroke();
                    break;
            }
            invalidate();
        }
        return true;
    }

    /**
     * The preview copy is used only for the blend thumbnails; the full-size source drives the mask
     * size, aspect ratio and transforms.
     */
    @Override
    public void setBitmap(Bitmap original) {
        sourceBitmap = original;
        previewBitmap = BitmapHelper.scaleToDefaultSize(sourceBitmap);
        sourceWidth = original.getWidth();
        sourceHeight = original.getHeight();

        aspectRatio = (float) original.getWidth() / original.getHeight();
        currentFilter = new GradientOverlayBlendFilter();
        // Starts each new photo from an overlay filter and a fresh, fully white mask.
        resetState();
    }

    /**
     * The radius is stored even before the native filter exists, so resetState can pass it on when
     * it creates the filter.
     */
    public void setBrushRadius(int brushRadius) {
        this.brushRadius = brushRadius;
        if (gaussianMaskFilter != null) {
            gaussianMaskFilter.setBrushParams(brushRadius, (float) Math.sqrt(this.maskSigma));
        }
    }

    /**
     * Like setBrushRadius, this stores the radius first so a filter created later receives it.
     */
    public void setEraseRadius(int eraseRadius) {
        this.eraseRadius = eraseRadius;
        if (gaussianMaskFilter != null) {
            gaussianMaskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(this.maskSigma));
        }
    }

    @Override
    public void onRestore() {
        super.onRestore();
        TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.COLORMIX);
    }


    /**
     * Sets the transform back to identity for the current bitmap and rebuilds the mask at its
     * size. For a 3000x2000 photo, viewScaleY is 2000 / 3000 ≈ 0.667 and scaleY is its inverse,
     * 1.5.
     */
    public void resetState() {
        viewScaleX = 1;
        viewScaleY = (float) sourceBitmap.getHeight() / (sourceBitmap.getWidth());
        baseScaleX = viewScaleX;
        baseScaleY = viewScaleY;

        zoom = 1.0f;
        panX = 0;
        panY = 0;

        rotation = 0;
        new PointF(0.5f, 0.5f);

        scaleX = 1 / viewScaleX;
        scaleY = 1 / viewScaleY;

        // This is the height-to-width ratio, the inverse of the aspectRatio field used for
        // measuring.
        imageAspectRatio = (float) sourceHeight / (sourceWidth);

        originPoint = new PointF(0, 0);
        imageOffset = new PointF(0, 0);
        imageCenter = new PointF(sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        normalizedOrigin = new PointF(originPoint.x / sourceBitmap.getWidth(), originPoint.y / sourceBitmap.getWidth());

        // New Mat objects are created on each reset, sized below to match the new bitmap.
        maskMat = new Mat();
        displayMat = new Mat();

        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The native mask filter is created only once, and later calls resize and refill it.
        // maskMat and maskBitmap are likewise rebuilt at the new bitmap size.
        if (gaussianMaskFilter == null) {
            gaussianMaskFilter = new GaussianMaskFilter();
            gaussianMaskFilter.setSize(sourceWidth, sourceHeight);
            gaussianMaskFilter.setBrushParams(brushRadius, (float) Math.sqrt(this.maskSigma));
            gaussianMaskFilter.setEraseParams(eraseRadius, (float) Math.sqrt(this.maskSigma));
            gaussianMaskFilter.fillMask(255);
        } else {
            gaussianMaskFilter.setSize(sourceWidth, sourceHeight);
            gaussianMaskFilter.fillMask(255);
        }

        // A single-channel mask filled with 255 means the effect covers the whole image before any
        // erasing.
        maskMat.create(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC1);
        maskMat.setTo(new Scalar(255));

        displayMat.create(maskMat.rows(), maskMat.cols(), CvType.CV_8UC4);
        Imgproc.cvtColor(maskMat, displayMat, Imgproc.COLOR_GRAY2RGBA);
        Utils.matToBitmap(maskMat, maskBitmap);
        currentFilter.setBitmap(maskBitmap);
        updateFilterParams();
        // The filter is installed on the GPU view here, so gpuImageView must already be set.
        gpuImageView.setFilter(currentFilter);
    }

    /**
     * Maps each blend type to its filter class; any type not listed, including the three panel
     * types, falls back to overlay.
     */
    public GradientEffectFilter createBlendFilter(FilterCreater.FilterType type) {
        switch (type) {
            case COLORMIX_BLEND_NORMAL: {
                return new GradientNormalBlendFilter();
            }
            case COLORMIX_BLEND_MULTIPLY: {
                return new GradientMultiplyBlendFilter();
            }
            case COLORMIX_BLEND_SCREEN: {
                return new GradientScreenBlendFilter();
            }
            case COLORMIX_BLEND_OVERLAY: {
                return new GradientOverlayBlendFilter();
            }
            case COLORMIX_BLEND_SOFTLIGHT: {
                return new GradientSoftLightBlendFilter();
            }
            case COLORMIX_BLEND_HARDLIGHT: {
                return new GradientHardLightBlendFilter();
            }
            case COLORMIX_BLEND_DARKEN: {
                return new GradientDarkenBlendFilter();
            }
            case COLORMIX_BLEND_LIGHTEN: {
                return new GradientLightenBlendFilter();
            }
            case COLORMIX_BLEND_DODGE: {
                return new GradientDodgeBlendFilter();
            }
            case COLORMIX_BLEND_BURN: {
                return new GradientBurnBlendFilter();
            }
            case COLORMIX_BLEND_EXCLUSION: {
                return new GradientExclusionBlendFilter();
            }
            case COLORMIX_BLEND_LUMINOSITY: {
                return new GradientLuminosityBlendFilter();
            }
            case COLORMIX_BLEND_COLOR: {
                return new GradientColorBlendFilter();
            }
            case COLORMIX_BLEND_HUE: {
                return new GradientHueBlendFilter();
            }
            default:
                return new GradientOverlayBlendFilter();
        }
    }
}
