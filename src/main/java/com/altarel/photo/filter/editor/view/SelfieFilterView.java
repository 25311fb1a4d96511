/*
 * Runs the selfie retouch screen. It shows a horizontal list of selfie options, and once one is
 * picked it opens a single child tool view (teeth, spot, smooth, sharpen, hair or auto) that edits
 * the shared GPUImageView. The filterType field switches between two modes: selfie means the
 * option list is shown, and any other value means toolView holds the open tool; many callbacks
 * branch on that split. A tool is opened through setDefaultPage or a list tap, and both end in
 * showTool, which builds the tool, fills the fragment's bottom container and installs an
 * OkCancelActionBar whose button clicks come back to onClick. setBitmap and getPopulatedView must
 * run before a tool opens or back is pressed, because the tools read currentBitmap and the return
 * path re-adds contentView.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.BottomToolBarListener;
import app.callback.DoneCallback;
import app.callback.EndCallback;
import app.callback.FirstActionListener;
import app.callback.LoadCallback;
import app.callback.SaveCallback2;
import app.callback.ShowHideCallback;
import app.callback.TickCallback;
import app.callback.ViewHolderAdapter;
import app.editor.smooth.MaskBrushView;
import app.editor.smooth.SelfieSmoothView;
import app.editor.smooth.SelfieTeethView;
import app.editor.smooth.SmartSelectView;
import app.editor.smooth.SmoothToolView;
import app.ui.OkCancelActionBar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.enums.TouchMode;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.LightxNotificationReceiver;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.selfieviews.HealingView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Acts as the slider listener and as the end, first-action, load, done and tick callback for
 * whichever tool is open, so each callback below first checks the runtime class of toolView.
 */
public class SelfieFilterView extends BaseToolView2 implements SeekBar.OnSeekBarChangeListener,
    EndCallback, FirstActionListener, LoadCallback, DoneCallback, TickCallback {

  /**
   * Starts as selfie, meaning list mode. isFilterMode is simply this field differing from selfie.
   */
  private FilterCreater.FilterType filterType = FilterCreater.FilterType.selfie;
  /**
   * The tool built by the last showTool call. It is replaced on the next showTool and is not
   * cleared when the screen returns to the list, so instanceof checks can still match the previous
   * tool.
   */
  private View toolView;

  /**
   * Filled by setupFilterList and null until then, in which case selectCurrentFilter returns
   * without doing anything.
   */
  private ArrayList<Filters.Filter> filterList;
  private CountedAdapter filterAdapter;
  private RecyclerView optionsRecycler;
  /**
   * The list entry whose type matches filterType. It is set by a list tap or by
   * selectCurrentFilter.
   */
  private Filters.Filter selectedFilter;
  private Filters filterManager;
  private GPUImageView gpuImageView;
  private OkCancelActionBar actionBar;
  /**
   * Passed to setPrimaryDoubleTick in the constructor while it is still false. Tick and cancel set
   * it to true.
   */
  private boolean confirmed = false;
  private boolean resetPending = false;

  /**
   * The bitmap handed to setBitmap. Resets and hides in list mode return the preview to it.
   */
  private Bitmap originalBitmap;
  /**
   * The working image that tools receive. It begins as the same object as originalBitmap and is
   * replaced by a tick capture or by an async bitmap fetch.
   */
  private Bitmap currentBitmap;

  public SelfieFilterView(Context context, ToolFragment fragment) {
    super(context, fragment);
    // A ViewGroup skips onDraw by default, so this is needed for the view to draw itself.
    setWillNotDraw(false);
    isZoom = false;
    LightxNotificationReceiver.recordUsedTool(2);
    ((EditorFragment) this.fragment).setPrimaryDoubleTick(confirmed);
  }

  /**
   * Linear scan where the first entry with a matching type wins. If nothing matches,
   * selectedFilter keeps its previous value.
   */
  private void selectCurrentFilter() {
    if (filterType == null || filterList == null) return;
    for (Filters.Filter filter : filterList) {
      if (filter.getFilterType() == filterType) {
        selectedFilter = filter;
        break;
      }
    }
  }

  /**
   * Hides apply, compare and zoom first, then each case swaps in a new tool child, wires this
   * class as its listener, and hands it gpuImageView and currentBitmap. The common tail builds a
   * new action bar. For example, hair gives tutorialType HAIR and hides compare, while a filter
   * with no case (such as selfie) leaves the title empty and adds no tool.
   */
  private void showTool(FilterCreater.FilterType filter) {
    ((EditorFragment) fragment).setApplyEnabled(false);
    ((EditorFragment) fragment).setCompareControlsVisible(false);
    ((EditorFragment) fragment).setZoomButtonVisible(false);
    // Clears the top controls so nothing from an earlier tool stays on screen.
    fragment.getTopContainer().removeAllViews();
    String title = "";
    // Stays null for auto, which has no tutorial mapping.
    TutorialsManager.Type tutorialType = null;
    switch (filter) {
      case teeth:
        tutorialType = TutorialsManager.Type.TEETH;
        // Removing the children first keeps exactly one tool child inside this view.
        removeAllViews();
        toolView = new SelfieTeethView(activity, fragment, null);
        ((MaskBrushView) toolView).setUndoCompleteListener(this);
        ((SelfieTeethView) toolView).setGPUImageView(gpuImageView);
        ((SelfieTeethView) toolView).setBitmap(currentBitmap);
        ((EditorFragment) fragment).showDefaultSlider(((SelfieTeethView) toolView), false, false);
        ((MaskBrushView) toolView).setMode(1);

        // The tool's own controls replace whatever was in the bottom container, for example the
        // option list.
        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((SelfieTeethView) toolView).getPopulatedView());
        fragment.getBottomContainer().setVisibility(View.VISIBLE);
        addView(toolView);

        title = activity.getResources().getString(R.string.string_selfie_teeth);
        ((EditorFragment) fragment).showVisitCoachmark("PREFF_TEETH_VISIT_COUNT");
        break;
      case spot:
        tutorialType = TutorialsManager.Type.SPOT;
        removeAllViews();
        // Spot is the only case that turns the zoom button back on after it was hidden at the top,
        // and it registers this class as the zoom-tap listener. Unlike the brush tools, it does
        // not set the bottom container to visible here.
        toolView = new HealingView(activity, fragment, null);
        ((HealingView) toolView).setFirstTouchListener(this);
        ((EditorFragment) fragment).setZoomButtonVisible(true);
        ((EditorFragment) this.fragment).setApplyEnabled(false);
        ((HealingView) toolView).setGPUImageView(gpuImageView);
        ((HealingView) toolView).setBitmap(currentBitmap);
        ((HealingView) toolView).setUndoCompleteListener(this);
        ((HealingView) toolView).setFirstActionListener(this);
        ((HealingView) toolView).setZoomTapActionListener(this);
        addView(toolView);
        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((HealingView) toolView).getPopulatedView());
        title = activity.getResources().getString(R.string.string_selfie_spot);
        ((EditorFragment) fragment).showVisitCoachmark("PREFF_SPOT_VISIT_COUNT");
        break;
      case smooth:
        tutorialType = TutorialsManager.Type.SMOOTH;
        removeAllViews();
        // Smooth uses mode 0, as sharpen does, while teeth uses mode 1. onEnd branches on that
        // mode value.
        toolView = new SelfieSmoothView(activity, fragment, null);
        ((MaskBrushView) toolView).setFirstTouchListener(this);
        ((MaskBrushView) toolView).setUndoCompleteListener(this);
        ((MaskBrushView) toolView).setTouchDownListener(this);
        ((SelfieSmoothView) toolView).setGPUImageView(gpuImageView);
        ((SelfieSmoothView) toolView).setBitmap(currentBitmap);
        ((EditorFragment) fragment).showDefaultSlider(((SelfieSmoothView) toolView), false, false);
        ((MaskBrushView) toolView).setMode(0);

        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((SelfieSmoothView) toolView).getPopulatedView());
        fragment.getBottomContainer().setVisibility(View.VISIBLE);
        addView(toolView);
        title = activity.getResources().getString(R.string.string_selfie_smooth);
        break;
      case sharpen:
        tutorialType = TutorialsManager.Type.SHARPEN;
        removeAllViews();
        // Sharpen reuses the SmoothToolView class with its own title and tutorial.
        toolView = new SmoothToolView(activity, fragment, null);
        ((MaskBrushView) toolView).setFirstTouchListener(this);
        ((MaskBrushView) toolView).setUndoCompleteListener(this);
        ((MaskBrushView) toolView).setTouchDownListener(this);
        ((SmoothToolView) toolView).setGPUImageView(gpuImageView);
        ((SmoothToolView) toolView).setBitmap(currentBitmap);
        ((EditorFragment) fragment).showDefaultSlider(((SmoothToolView) toolView), false, false);
        ((MaskBrushView) toolView).setMode(0);

        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((SmoothToolView) toolView).getPopulatedView());
        fragment.getBottomContainer().setVisibility(View.VISIBLE);
        addView(toolView);
        title = activity.getResources().getString(R.string.string_selfie_sharp);
        break;
      case hair:
        tutorialType = TutorialsManager.Type.HAIR;
        removeAllViews();
        // The hair tool is built without the fragment, and no undo or first-touch listener is
        // registered on it here.
        toolView = new SmartSelectView(activity, null);
        ((SmartSelectView) toolView).setGPUImageView(gpuImageView);
        ((SmartSelectView) toolView).setBitmap(currentBitmap);
        ((EditorFragment) fragment).showDefaultSlider(((SmartSelectView) toolView), false, false);
        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((SmartSelectView) toolView).getPopulatedView());
        fragment.getBottomContainer().setVisibility(View.VISIBLE);
        addView(toolView);
        ((EditorFragment) fragment).setApplyEnabled(false);
        ((EditorFragment) fragment).setCompareControlsVisible(false);
        title = activity.getResources().getString(R.string.string_selfie_hair);
        ((EditorFragment) fragment).showVisitCoachmark("PREFF_HAIR_VISIT_COUNT");
        break;
      case auto:
        removeAllViews();
        // Auto has no tutorial type and no visit coachmark.
        toolView = new FilterToolView(activity, this.fragment);
        ((FilterToolView) toolView).setGPUImageView(gpuImageView);
        ((FilterToolView) toolView).setBitmap(currentBitmap);
        ((FilterToolView) toolView).setFirstTouchListener(this);
        addView(toolView);
        fragment.getBottomContainer().removeAllViews();
        fragment.getBottomContainer().addView(((FilterToolView) toolView).getPopulatedView());
        title = activity.getResources().getString(R.string.string_auto);
        break;
    }
    ((EditorFragment) fragment).setToolTitle(title, true);
    // A new bar is made on every call, with this class as its click listener, so its buttons land
    // in onClick.
    actionBar = new OkCancelActionBar(activity, title, this);
    actionBar.setTutorialsVisibility(TutorialsManager.getInstance().hasTutorial(tutorialType) ? VISIBLE : GONE);

    // Compare is offered only for the auto, smooth and sharpen tools.
    if (filter == FilterCreater.FilterType.auto || filter == FilterCreater.FilterType.smooth
        || filter == FilterCreater.FilterType.sharpen) {
      actionBar.setCompareVisibility(true);
    } else {
      actionBar.setCompareVisibility(false);
    }
    // Forwards compare press and release to the fragment. The cast assumes the fragment implements
    // ShowHideCallback.
    actionBar.setCompareListener(new ShowHideCallback() {
      @Override
      public void onShow() {
        if (fragment != null) {
          ((ShowHideCallback) fragment).onShow();
        }
      }

      @Override
      public void onHide() {
        if (fragment != null) {
          ((ShowHideCallback) fragment).onHide();
        }
      }
    });
    ((EditorFragment) fragment).setSecondaryToolbar(actionBar);
    fragment.showActionBar(actionBar);

    // A newly opened tool always starts out of zoom.
    isZoom = false;
    ((EditorFragment) fragment).refreshToolbars();
  }

  /**
   * Shows the current action bar on the fragment again. It does nothing before any tool has
   * opened, or after isEdited has set actionBar to null.
   */
  public void dismissActionBar() {
    if (actionBar != null && fragment != null) {
      fragment.showActionBar(actionBar);
    }
  }

  public void releaseToolView() {
    releaseTool();
  }

  /**
   * Asks the open tool to commit its result into the GPU image. captureAndApply calls this before
   * capture so that the captured pixels include the tool's effect. HealingView has no branch here.
   */
  private void releaseTool() {
    if (toolView instanceof SelfieSmoothView) {
      ((SelfieSmoothView) toolView).saveFilter();
    } else if (toolView instanceof SmoothToolView) {
      ((SmoothToolView) toolView).applySaveFilter();
    } else if (toolView instanceof SelfieTeethView) {
      ((SelfieTeethView) toolView).saveFilter();
    } else if (toolView instanceof SmartSelectView) {
      ((SmartSelectView) toolView).applySaveFilter();
    } else if (toolView instanceof FilterToolView) {
      ((FilterToolView) toolView).applySaveFilter();
    }
  }

  @Override
  public void resetFilter(GPUImageView gpuImageView) {
    if (filterType == FilterCreater.FilterType.selfie) {
      gpuImageView.resetImage(originalBitmap);
    } else {
      gpuImageView.resetImage(currentBitmap);
    }
    gpuImageView.setFilter(new GPUImageFilter());
  }

  /**
   * Builds a full-size horizontal row holding one apply button. Its click casts toolView to
   * HealingView, so the row is only valid while the spot tool is open.
   */
  private View getBottomHealingView() {
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    linearLayout.setWeightSum(1.0f);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Weight 1 out of a weight sum of 1 gives the button the whole row width.
    params1.weight = 1;

    ImageView doneBtn = new ImageView(activity);
    doneBtn.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_action_spot_apply));
    doneBtn.setLayoutParams(params1);
    doneBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((HealingView) toolView).applySpot();
      }
    });
    linearLayout.addView(doneBtn);

    return linearLayout;
  }

  /**
   * Used by back press while hasToolEdits is true. Smooth reapplies its options and sharpen hides
   * them.
   */
  private void stopToolPreview() {
    if (toolView instanceof SelfieSmoothView) {
      ((SelfieSmoothView) toolView).reapplyOptions();
    } else if (toolView instanceof SmoothToolView) {
      ((SmoothToolView) toolView).hideOptions();
    }
  }

  /**
   * Same mapping as in showTool. Auto and selfie leave the type null, so no tutorial opens.
   */
  private void showTutorial() {
    TutorialsManager.Type tutorialType = null;
    switch (filterType) {
      case spot:
        tutorialType = TutorialsManager.Type.SPOT;
        break;
      case smooth:
        tutorialType = TutorialsManager.Type.SMOOTH;
        break;
      case hair:
        tutorialType = TutorialsManager.Type.HAIR;
        break;
      case sharpen:
        tutorialType = TutorialsManager.Type.SHARPEN;
        break;
      case teeth:
        tutorialType = TutorialsManager.Type.TEETH;
        break;
    }
    if (tutorialType != null) {
      TutorialsManager.getInstance().openTutorial(activity, tutorialType);
    }
  }

  /**
   * Loads the selfie catalog, inflates a row 95 dp high holding a horizontal RecyclerView, and
   * binds it through CountedAdapter. The item count is fixed at the list size at the time of this
   * call. Each call builds a new contentView.
   */
  private void setupFilterList() {
    filterManager = FilterCatalog.getSelfieFilters(activity);
    filterList = filterManager.getItems();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        Utils.dpToPixelsApp(95));
    contentView = inflater.inflate(R.layout.selfie_options_view, null, false);
    contentView.setLayoutParams(params);
    optionsRecycler = contentView.findViewById(R.id.selfie_options_recy);
    optionsRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
    filterAdapter = new CountedAdapter();
    filterAdapter.setData(filterList.size(), new ViewHolderAdapter() {
      @Override
      public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

        Filters.Filter filter = filterList.get(position);
        // An index of -1 means no icon, and the bind then leaves the icon and title alone.
        // Otherwise the index is used as a drawable resource id.
        if (filter != null && filter.getIndex() != -1) {

          Drawable icon = ContextCompat.getDrawable(activity, filter.getIndex());
          ((FilterItemHolder) holder).iconView.setImageDrawable(icon);
          ((FilterItemHolder) holder).titleView.setText(filter.getName());
        }
        // The tag is set even for skipped entries, because the holder's click handler reads the
        // Filter from it.
        holder.itemView.setTag(filterList.get(position));
      }

      @Override
      public int getItemViewType(int position) {

        // All rows share a single layout, so one view type is enough.
        return 0;
      }

      @Override
      public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_item_adjustment_filter_non_haptic, null, false);
        return new FilterItemHolder(v);
      }
    });
    optionsRecycler.setAdapter(filterAdapter);
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    this.originalBitmap = bitmap;
    this.currentBitmap = bitmap;
    bitmap.getWidth();
    bitmap.getHeight();
  }

  @Override
  public void setDefaultPage(String page) {
    if (!TextUtils.isEmpty(page)) {
      if (FilterCreater.FilterType.auto.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.auto;
      } else if (FilterCreater.FilterType.teeth.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.teeth;
      } else if (FilterCreater.FilterType.sharpen.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.sharpen;
      } else if (FilterCreater.FilterType.selfie.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.selfie;
      } else if (FilterCreater.FilterType.smooth.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.smooth;
      } else if (FilterCreater.FilterType.spot.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.spot;
      } else if (FilterCreater.FilterType.hair.name().equalsIgnoreCase(page)) {
        filterType = FilterCreater.FilterType.hair;
      }
      // Runs before showTool so that selectedFilter matches the tool being opened.
      selectCurrentFilter();
      showTool(filterType);
    }
  }

  @Override
  public void setGPUImageView(GPUImageView gpuImageView) {
    this.gpuImageView = gpuImageView;
  }

  @Override
  public boolean isEdited() {
    if (isFilterMode()) {
      // With actionBar null, dismissActionBar and the teeth undo/redo mirrors skip it until
      // showTool makes a new bar.
      actionBar = null;
      filterType = FilterCreater.FilterType.selfie;
      fragment.getTopContainer().removeAllViews();
      // The hair tool keeps an applied filter of its own that has to be cleared explicitly.
      if (toolView instanceof SmartSelectView) {
        ((SmartSelectView) toolView).clearFilterApplied();
      }
      ((EditorFragment) fragment).setBusy(false);
      ((EditorFragment) fragment).setSeekbarContainerVisible(false);
      ((EditorFragment) fragment).showDefaultToolbars();
      ((EditorFragment) fragment).resetActionBar();
      return true;
    }

    return false;

  }

  public void setBottomToolBarChangedListener(BottomToolBarListener bottomToolBarChangedListener) {

  }

  @Override
  public void onRestore() {
    super.onRestore();
    showTutorial();
  }

  /**
   * True when toolView is a hair tool with no suggestion active. Since toolView is not cleared on
   * return, this can still hold in list mode.
   */
  public boolean isHairToolBusy() {
    return toolView != null
        && toolView instanceof SmartSelectView
        && !((SmartSelectView) toolView).isSuggestionActive();
  }

  @Override
  public void onDone() {
    if (getIsZoom()) {
      ((EditorFragment) fragment).updateToolbarForPage();
    }
  }

  @Override
  public String getScreenName() {
    return activity.getResources().getString(R.string.ga_instant_selfie);
  }

  @Override
  public TouchMode getTouchMode() {
    if (toolView instanceof SelfieSmoothView) {
      return ((SelfieSmoothView) toolView).getTouchMode();
    } else if (toolView instanceof SmoothToolView) {
      return ((SmoothToolView) toolView).getTouchMode();
    } else if (toolView instanceof SelfieTeethView) {
      return ((SelfieTeethView) toolView).getTouchMode();
    } else if (toolView instanceof SmartSelectView) {
      return ((SmartSelectView) toolView).getTouchMode();
    } else if (toolView instanceof FilterToolView) {
      return ((FilterToolView) toolView).getTouchMode();
    }
    return null;
  }

  @Override
  public boolean hasChanges() {
    return false;
  }

  @Override
  public TouchMode getDefaultTouchMode() {
    if (toolView instanceof SelfieSmoothView) {
      return ((SelfieSmoothView) toolView).getDefaultTouchMode();
    } else if (toolView instanceof SmoothToolView) {
      return ((SmoothToolView) toolView).getDefaultTouchMode();
    } else if (toolView instanceof SelfieTeethView) {
      return ((SelfieTeethView) toolView).getDefaultTouchMode();
    } else if (toolView instanceof SmartSelectView) {
      return ((SmartSelectView) toolView).getDefaultTouchMode();
    } else if (toolView instanceof FilterToolView) {
      return ((FilterToolView) toolView).getDefaultTouchMode();
    }
    return TouchMode.TOUCH_BRUSH;
  }

  @Override
  public View getOverlappingView() {
    return this;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public OkCancelActionBar getmActionBar() {
    return actionBar;
  }

  @Override
  public View getPopulatedView() {
    setupFilterList();
    ((EditorFragment) fragment).showDefaultToolbars();
    return contentView;
  }

  public boolean isFilterMode() {
    return filterType != FilterCreater.FilterType.selfie;
  }

  /**
   * Unwinds one level per press and returns true only when nothing is left to unwind. The order is
   * a busy hair tool, then a visible options panel, then tool mode. For example, a hair tool with
   * an applied filter gets onReset and the method returns false, keeping the screen open.
   */
  public boolean handleBackPress() {
    if (isHairToolBusy()) {
      // An applied filter takes priority; the menu is toggled only when no filter is applied.
      if (((SmartSelectView) this.toolView).isFilterApplied()) {
        ((SmartSelectView) this.toolView).onReset();
      } else if (((SmartSelectView) this.toolView).isFilterMenuShown()) {
        ((SmartSelectView) this.toolView).toggleFilterMenu();
      }
      return false;
    } else if (this.hasToolEdits()) {
      stopToolPreview();
      return false;
    } else if (isFilterMode()) {
      isEdited();
      resetToSelfie();
      fragment.getBottomContainer().removeAllViews();
      // A View can have only one parent, and adding it while it is still attached throws
      // IllegalStateException, so contentView is detached first.
      if (contentView.getParent() != null) {
        ((ViewGroup) contentView.getParent()).removeView(contentView);
      }
      fragment.getBottomContainer().addView(contentView);
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onTick() {
    if (toolView instanceof SelfieSmoothView) {
      ((SelfieSmoothView) toolView).enableBrushMode();
    }
    if (toolView instanceof SelfieTeethView) {
      ((SelfieTeethView) toolView).beginStroke();
    }
    if (toolView instanceof SmoothToolView) {
      ((SmoothToolView) toolView).enableBrushMode();
    }
  }

  /**
   * True only while the smooth or sharpen options panel is visible. Other tools always report
   * false.
   */
  private boolean hasToolEdits() {
    if (toolView instanceof SelfieSmoothView) {
      return ((SelfieSmoothView) toolView).isOptionsVisible();
    } else if (toolView instanceof SmoothToolView) {
      return ((SmoothToolView) toolView).isOptionsVisible();
    }
    return false;
  }

  /**
   * filterType must already be selfie when onToolOpened runs, so that it takes the list-mode
   * branch. That branch reloads currentBitmap with an identity filter, which drops any uncommitted
   * tool preview.
   */
  private void resetToSelfie() {
    removeAllViews();
    filterType = FilterCreater.FilterType.selfie;
    gpuImageView.getGPUImage().resetZoomEffect();
    onToolOpened();
  }

  /**
   * Commits the tool, captures the GPU view into currentBitmap, saves it asynchronously and shows
   * it in list mode. If a step throws, the trace is printed; views and mode are already reset, and
   * currentBitmap keeps its last value.
   */
  private void captureAndApply() {
    removeAllViews();
    filterType = FilterCreater.FilterType.selfie;
    gpuImageView.getGPUImage().resetZoomEffect();
    try {
      releaseTool();
      currentBitmap = gpuImageView.capture();
      saveBitmapAsync(currentBitmap, null);
      onToolOpened();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onApply() {
    super.onApply();
    if (toolView instanceof SmartSelectView
        && ((SmartSelectView) toolView).isFilterMenuShown()) {
      ((SmartSelectView) toolView).toggleFilterMenu();
      ((EditorFragment) fragment).setOptionsVisible(((SmartSelectView) toolView).isFilterMenuShown());
    }
  }

  @Override
  public void onRedo() {
    if (filterType == FilterCreater.FilterType.selfie) {
      getBitmapAsync(new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          currentBitmap = bitmap;
          onToolOpened();
        }
      });
    } else
      if (toolView != null) {
        if (toolView instanceof SmartSelectView) {
          ((SmartSelectView) toolView).undoMask();
        } else if (toolView instanceof MaskBrushView) {
          ((MaskBrushView) toolView).undo();
        } else if (toolView instanceof SelfieSmoothView) {
          ((SelfieSmoothView) toolView).undo();
        } else if (toolView instanceof SmoothToolView) {
          ((SmoothToolView) toolView).undo();
        } else if (toolView instanceof SelfieTeethView) {
          ((SelfieTeethView) toolView).undo();
        } else {
          // resetPending lets only one performRedo run at a time. Further presses are ignored
          // until onComplete clears the flag.
          if (fragment != null && !resetPending) {
            resetPending = true;
            ((EditorFragment) fragment).redoWithCallback(new SaveCallback2() {
              @Override
              public void onComplete() {
                // The action bar is refreshed before the flag is released, so any later press sees
                // the updated undo and redo states.
                updateActionBar();
                resetPending = false;
              }
            });
          }
        }
      }
  }

  /**
   * Mask tools and the spot tool refresh their own UI. Any other tool reads canUndo and canRedo
   * from the fragment into actionBar, which showTool must have created.
   */
  public void updateActionBar() {
    if (fragment != null) {
      if (toolView instanceof MaskBrushView) {
        ((MaskBrushView) toolView).onSetupComplete();
      } else if (toolView instanceof HealingView) {
        ((HealingView) toolView).refreshFragment();
      } else {
        actionBar.setUndoState(((EditorFragment) fragment).canUndo());
        actionBar.setRedoState(((EditorFragment) fragment).canRedo());

      }
    }
  }

  @Override
  public void onEnd() {
    if (this.toolView instanceof MaskBrushView) {
      if (((MaskBrushView) this.toolView).getMode() == 0) {
        ((EditorFragment) fragment).setApplyEnabled(true);
      } else if (((MaskBrushView) this.toolView).getMode() == 1) {

        if (this.toolView instanceof SelfieTeethView) {
          ((SelfieTeethView) this.toolView).onEnd();
        }

        if (this.toolView instanceof SelfieSmoothView) {
          ((SelfieSmoothView) this.toolView).enableEraser();
        }

        if (this.toolView instanceof SmoothToolView) {
          ((SmoothToolView) this.toolView).enableManualMode();
        }
      }
    } else if (this.toolView instanceof HealingView) {
      ((EditorFragment) fragment).setApplyEnabled(true);
      ((EditorFragment) fragment).setCompareControlsVisible(true);
    } else if (this.toolView instanceof FilterToolView) {
      ((EditorFragment) fragment).setApplyEnabled(true);
    }
  }

  /**
   * With the teeth tool open, this also controls whether redo is shown.
   */
  @Override
  public void onRedoVisibilityChanged(boolean visible) {
    if (this.toolView != null && this.toolView instanceof MaskBrushView) {
      ((MaskBrushView) this.toolView).onRedoVisibilityChanged(visible);
    }

    if (this.toolView != null && this.toolView instanceof SelfieTeethView) {
      if (this.actionBar != null) {
        this.actionBar.setRedoVisibility(visible);
      }
    }

  }

  /**
   * Like the other three undo/redo callbacks, this forwards to mask tools and, only with the teeth
   * tool open, mirrors the value onto the action bar.
   */
  @Override
  public void onUndoVisibilityChanged(boolean enabled) {
    if (this.toolView != null && this.toolView instanceof MaskBrushView) {
      ((MaskBrushView) this.toolView).onUndoVisibilityChanged(enabled);
    }

    if (this.toolView != null && this.toolView instanceof SelfieTeethView) {
      if (this.actionBar != null) {
        this.actionBar.setUndoVisibility(enabled);
      }
    }


  }

  @Override
  public void onRedoEnabledChanged(boolean enabled) {
    if (this.toolView != null && this.toolView instanceof MaskBrushView) {
      ((MaskBrushView) this.toolView).onRedoEnabledChanged(enabled);
    }

    if (this.toolView != null && this.toolView instanceof SelfieTeethView) {
      if (this.actionBar != null) {
        this.actionBar.setRedoState(enabled);
      }
    }
  }

  @Override
  public void onUndoEnabledChanged(boolean enabled) {
    if (this.toolView != null && this.toolView instanceof MaskBrushView) {
      ((MaskBrushView) this.toolView).onUndoEnabledChanged(enabled);
    }

    if (this.toolView != null && this.toolView instanceof SelfieTeethView) {
      if (this.actionBar != null) {
        this.actionBar.setUndoState(enabled);
      }
    }

  }

  @Override
  public void toggleZoom() {
    super.toggleZoom();
    if (this.toolView != null && this.toolView instanceof SmartSelectView) {

      if (getIsZoom()) {
        ((SmartSelectView) this.toolView).setToolMode(TouchMode.TOUCH_ZOOM);
      } else {
        ((SmartSelectView) this.toolView).setToolMode(((SmartSelectView) this.toolView).getDefaultTouchMode());
      }
    } else if (this.toolView != null && this.toolView instanceof MaskBrushView) {

      if (getIsZoom()) {
        ((MaskBrushView) this.toolView).switchToZoom();
      } else {
        ((MaskBrushView) this.toolView).resetTouchMode();
      }

    } else if (this.toolView != null && this.toolView instanceof HealingView) {

      if (getIsZoom()) {
        ((HealingView) this.toolView).setZoomMode();
      } else {
        ((HealingView) this.toolView).setCircleMode();
      }

    }

    ((EditorFragment) fragment).refreshToolbars();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (this.toolView instanceof SelfieTeethView) {
      ((MaskBrushView) this.toolView).setLevel(seekBar.getProgress());
    }
  }

  @Override
  public void finishWithCallback(boolean apply, SaveCallback2 callback) {
    if (callback != null) {
      callback.onComplete();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The teeth tool is excluded because it already took the level during dragging.
    if (this.toolView instanceof MaskBrushView && !(this.toolView instanceof SelfieTeethView)) {
      ((MaskBrushView) this.toolView).setLevel(seekBar.getProgress());
    }
  }

  @Override
  public void onToolOpened() {
    if (this.filterType == FilterCreater.FilterType.selfie) {
      super.onToolOpened();
      gpuImageView.resetImage(currentBitmap);
      gpuImageView.setFilter(new GPUImageFilter());
    } else if (this.toolView != null) {

      if (this.toolView instanceof SmartSelectView) {
        ((SmartSelectView) this.toolView).restoreGroupFilter();
      } else if (this.toolView instanceof MaskBrushView) {
        ((MaskBrushView) this.toolView).resetState();
      } else if (this.toolView instanceof HealingView) {
        ((HealingView) this.toolView).reset();
      } else if (this.toolView instanceof FilterToolView) {
        ((FilterToolView) this.toolView).onToolOpened();
      }
    }
  }

  @Override
  public void onLoaded() {
    ((EditorFragment) fragment).setApplyEnabled(false);
    updateActionBar();
  }

  @Override
  public void onSaveComplete() {
    super.onSaveComplete();
    if (this.toolView != null && this.toolView instanceof MaskBrushView) {
      ((MaskBrushView) this.toolView).onDetach();
    } else if (this.toolView != null && this.toolView instanceof SmartSelectView) {
      ((SmartSelectView) this.toolView).toggleFilterMenu();
    }
  }

  @Override
  public void onScrollEnd() {
    super.onScrollEnd();

    if (this.toolView instanceof SmartSelectView) {
      ((SmartSelectView) this.toolView).hideControls();
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btnCancel:
        // Cancel drops the tool preview and puts the option list back in the bottom container
        // without capturing anything.
        resetToSelfie();
        this.fragment.resetActionBar();
        fragment.getTopContainer().removeAllViews();
        fragment.getTopContainer().setVisibility(View.GONE);
        fragment.getBottomContainer().removeAllViews();
        if (contentView.getParent() != null) {
          ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        fragment.getBottomContainer().addView(contentView);
        ((EditorFragment) this.fragment).showDefaultToolbars();

        // This is a reference comparison. Right after setBitmap both fields are the same object
        // and Apply is left as it is; after a tick capture they differ and Apply and compare are
        // enabled.
        if (currentBitmap != originalBitmap) {
          ((EditorFragment) fragment).setApplyEnabled(true);
          ((EditorFragment) fragment).setCompareControlsVisible(true);
        }
        confirmed = true;
        break;
      case R.id.btnTick:
        // Tick commits the tool into currentBitmap before restoring the option list.
        captureAndApply();
        this.fragment.resetActionBar();
        fragment.getTopContainer().removeAllViews();
        fragment.getTopContainer().setVisibility(View.GONE);
        fragment.getBottomContainer().removeAllViews();
        if (contentView.getParent() != null) {
          ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        fragment.getBottomContainer().addView(contentView);
        ((EditorFragment) this.fragment).showDefaultToolbars();
        confirmed = true;
        ((EditorFragment) fragment).setApplyEnabled(true);
        break;
      case R.id.btnDoubleTick:
        onApply();
        break;
      case R.id.btnInfo:
        showTutorial();
        break;

      // The undo button sends teeth to its redo method, and sends every other case to onTouchUp,
      // which in tool mode calls the tools' redo-named methods.
      case R.id.btnUndo:
        if (this.fragment != null) {

          if (this.toolView instanceof SelfieTeethView) {
            ((SelfieTeethView) this.toolView).redo();
          } else {

            onTouchUp();
          }
        }
        break;

      case R.id.btnRedo:
        onRedo();
        break;
    }

  }

  @Override
  public void onHide() {
    if (filterType == FilterCreater.FilterType.selfie) {
      gpuImageView.resetImage(originalBitmap);
    } else {
      gpuImageView.resetImage(currentBitmap);
    }
  }

  /**
   * Holds one option row. As an inner class its click can write the outer fields: it reads the
   * Filter from the row tag, switches filterType and opens that tool.
   */
  class FilterItemHolder extends RecyclerView.ViewHolder {
    ImageView iconView;
    TextView titleView;

    public FilterItemHolder(View view) {
      super(view);
      iconView = view.findViewById(R.id.toolImage);
      titleView = view.findViewById(R.id.toolTitle);
      itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          selectedFilter = (Filters.Filter) v.getTag();
          filterType = selectedFilter.getFilterType();
          showTool(filterType);
        }
      });
    }
  }

  @Override
  public void onTouchUp() {
    if (filterType == FilterCreater.FilterType.selfie) {
      getBitmapAsync(new BitmapCallback() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
          currentBitmap = bitmap;
          onToolOpened();
        }
      });
    } else
      if (toolView != null) {
        if (toolView instanceof SmartSelectView) {
          ((SmartSelectView) toolView).redoMask();
        } else if (toolView instanceof MaskBrushView) {
          ((MaskBrushView) toolView).redo();
        } else if (toolView instanceof HealingView) {
          ((HealingView) toolView).undo();
        } else if (toolView instanceof SelfieSmoothView) {
          ((SelfieSmoothView) toolView).redo();
        } else if (toolView instanceof SmoothToolView) {
          ((SmoothToolView) toolView).redo();
        } else if (toolView instanceof SelfieTeethView) {
          ((SelfieTeethView) toolView).redo();
        }
      }
  }
}
