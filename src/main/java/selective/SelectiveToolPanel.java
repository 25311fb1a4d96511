/*
 * A tool panel that hosts the selective-point overlay and a radio strip of adjustment types, and
 * sends slider movement to SelectivePointView setters. setBitmap and setGPUImageView must run
 * before getOverlappingView, which creates the point view and builds its filter. getPopulatedView
 * then wires the shared editor slider and builds the radio menu, and onToolOpened reinstalls the
 * filter. Values arrive by two paths. The shared slider goes through applySliderValue, which
 * stores an int per type and converts it. The per-type sliders from SliderFactory call the point
 * view directly with their own mappings. finishWithCallback restores the original image and, if
 * asked, hands the filter on for saving.
 */
package selective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.SaveCallback2;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.PointMenuBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.feed.Enums.SliderType;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.protools.view.TwoWaySlider;
import com.altarel.photo.filter.editor.tutorials.TutorialsManager;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class SelectiveToolPanel extends BaseToolView2 implements ViewHolderAdapter, RadioGroup.OnCheckedChangeListener,
    SliderCallback {

  private GPUImageView gpuImageView;

  // tools
  private FilterCreater.FilterType filterType;
  /**
   * Scratch value shared by the getters below; each call overwrites it.
   */
  private float scaledValue;
  /**
   * Width over height, set by setBitmap; 0 until then, which makes onMeasure leave the measure
   * specs unchanged. Note the inverse of SelectivePointView's height-over-width ratio.
   */
  private float aspectRatio;

  // filters
  private Filters filters;

  // bitmap
  private SelectivePointView pointView;
  private Bitmap originalBitmap;
  private Bitmap previewBitmap;

  // slider
  private TwoWaySlider slider;
  private int brightnessValue;
  private int contrastValue;
  private int exposureValue;
  private int saturationValue;
  private int currentProgress;

  // view
  private LinearLayout filterContainer;
  private View brightnessSliderView;
  private View contrastSliderView;
  private View exposureSliderView;
  private View saturationSliderView;
  private View hueSliderView;

  public SelectiveToolPanel(Context context, ToolFragment fragment) {
    super(context, fragment);

    aspectRatio = 0f;
    filterType = FilterCreater.FilterType.SELECTIVE_BRIGHTNESS;
    currentProgress = 0;
  }

  /**
   * Divides by 100, so 50 gives 0.5 and -100 gives -1.0.
   */
  public float progressToValue(int progress) {
    return progress / 100.0f;
  }

  /**
   * Halves the range: a stored 50 becomes 0.25.
   */
  private float getBrightness() {
    scaledValue = progressToValue(brightnessValue);
    scaledValue *= 0.5f;

    return scaledValue;
  }

  /**
   * Negative progress is halved around 1 and positive progress is added to 1: -100 gives 0.5, 0
   * gives 1.0 and 100 gives 2.0.
   */
  private float getContrast() {
    scaledValue = progressToValue(contrastValue);

    if (scaledValue < 0.0f) {
      scaledValue = 1.0f + (0.5f * scaledValue);
    } else {
      scaledValue += 1.0f;
    }

    return scaledValue;
  }

  private float getExposure() {
    return progressToValue(exposureValue);
  }

  /**
   * Equals (value + 100) / 100: -100 gives 0, 0 gives 1 and 100 gives 2.
   */
  private float getSaturation() {
    return ((float)saturationValue + 100.0f) * 2.0f / 200.0f;
  }

  /**
   * Hue has no case, so currentProgress keeps its previous value while hue is selected.
   */
  private void syncCurrentProgress() {
    switch (filterType) {
      case SELECTIVE_BRIGHTNESS:
        currentProgress = brightnessValue;
        break;

      case SELECTIVE_CONTRAST:
        currentProgress = contrastValue;
        break;

      case SELECTIVE_EXPOSURE:
        currentProgress = exposureValue;
        break;

      case SELECTIVE_SATURATION:
        currentProgress = saturationValue;
        break;
    }
  }

  private View createFilterView() {
    PointMenuBinding viewBinding = PointMenuBinding.inflate(LayoutInflater.from(activity), null, false);

    LinearLayout layout = new LinearLayout(activity);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(params);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    layout.setBackgroundColor(activity.getResources().getColor(R.color.app_default));

    // define image option container reference
    filterContainer = viewBinding.imageOption;

    // radio
    RadioGroup radioGroup = viewBinding.radioGroup;
    RadioGroup.LayoutParams radioItemParams =
        new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    radioItemParams.weight = 1;

    // item.getIndex() is used as a drawable resource for the icon. Each radio id is the list
    // index, so check(0) selects the first item.
    ArrayList<Filters.Filter> items = filters.getItems();

    for (int index = 0; index < items.size(); index++) {
      Filters.Filter item = items.get(index);

      View view = inflater.inflate(R.layout.view_radio_item, null);

      Drawable drawable = ContextCompat.getDrawable(activity, item.getIndex());

      RadioButton radioItem = view.findViewById(R.id.radioItem);

      radioItem.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
      radioItem.setText(item.getName());
      FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioItem);
      radioItem.setId(index);

      view.setTag(item);
      view.setLayoutParams(radioItemParams);

      radioGroup.addView(view);
    }

    radioGroup.check(0);
    // The listener is registered after check(0), so the initial selection does not fire
    // onCheckedChanged.
    radioGroup.setOnCheckedChangeListener(this);

    FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, radioGroup);

    syncCurrentProgress();

    if (slider != null) {
      slider.setProgress(currentProgress);
    }

    // done
    viewBinding.getRoot().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    return viewBinding.getRoot();
  }

  // slider
  private void updateSliderView() {
    // Only one slider is shown at a time. Sliders are created once per type and cached in their
    // fields, so switching back reuses the same view.
    filterContainer.removeAllViews();

    int containerPadding = getResources().getDimensionPixelSize(R.dimen.edit_image_option_top_bottom_padding);

    switch (filterType) {
      case SELECTIVE_BRIGHTNESS: {
        if (brightnessSliderView == null) {
          brightnessSliderView = SliderFactory.createSliderByType(activity, SliderType.TWOWAY, 0, new SliderCallback() {
            @Override
            public void onSliderValueChanged(SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderDragged(SliderType sliderType, int sliderId, int sliderValue) {
              pointView.setBrightness(sliderValue / 100.0f);
            }

            @Override
            public void onSliderReleased(SliderType sliderType, int sliderId) {
            }
          }, "", 100);
        }

        brightnessSliderView.setPadding(0, containerPadding, 0, containerPadding);

        filterContainer.addView(brightnessSliderView);
        break;
      }

      case SELECTIVE_CONTRAST: {
        if (contrastSliderView == null) {
          contrastSliderView = SliderFactory.createSliderByType(activity, SliderType.TWOWAY, 0, new SliderCallback() {
            @Override
            public void onSliderValueChanged(SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderDragged(SliderType sliderType, int sliderId, int sliderValue) {
              // Contrast and saturation sliders map to 1 plus value/100: 0 gives the neutral 1.0
              // and 50 gives 1.5.
              pointView.setContrast((sliderValue / 100.0f) + 1.0f);
            }

            @Override
            public void onSliderReleased(SliderType sliderType, int sliderId) {
            }
          },"", 0);
        }

        contrastSliderView.setPadding(0, containerPadding, 0, containerPadding);

        filterContainer.addView(contrastSliderView);
        break;
      }

      case SELECTIVE_EXPOSURE: {
        if (exposureSliderView == null) {
          exposureSliderView = SliderFactory.createSliderByType(activity, SliderType.TWOWAY, 0, new SliderCallback() {
            @Override
            public void onSliderValueChanged(SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderDragged(SliderType sliderType, int sliderId, int sliderValue) {
              pointView.setExposure(sliderValue / 100.0f);
            }

            @Override
            public void onSliderReleased(SliderType sliderType, int sliderId) {
            }
          }, "", 0);
        }

        exposureSliderView.setPadding(0, containerPadding, 0, containerPadding);

        filterContainer.addView(exposureSliderView);
        break;
      }

      case SELECTIVE_SATURATION: {
        if (saturationSliderView == null) {
          saturationSliderView = SliderFactory.createSliderByType(activity, SliderType.TWOWAY, 0, new SliderCallback() {
            @Override
            public void onSliderValueChanged(SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderDragged(SliderType sliderType, int sliderId, int sliderValue) {
              pointView.setSaturation((sliderValue / 100.0f) + 1.0f);
            }

            @Override
            public void onSliderReleased(SliderType sliderType, int sliderId) {
            }
          },"", 0);
        }

        saturationSliderView.setPadding(0, containerPadding, 0, containerPadding);

        filterContainer.addView(saturationSliderView);
        break;
      }

      case SELECTIVE_HUE: {
        if (hueSliderView == null) {
          hueSliderView = SliderFactory.createSliderByType(activity, SliderType.HUE, 0, new SliderCallback() {
            @Override
            public void onSliderValueChanged(SliderType sliderType, int sliderId) {
            }

            @Override
            public void onSliderDragged(SliderType sliderType, int sliderId, int sliderValue) {
              // Hue is scaled by 3.6, so 50 gives 180 and 100 gives 360.
              pointView.setHue(sliderValue * 3.6f);
            }

            @Override
            public void onSliderReleased(SliderType sliderType, int sliderId) {
            }
          },"", 0);
        }

        hueSliderView.setPadding(0, containerPadding, 0, containerPadding);

        filterContainer.addView(hueSliderView);
        break;
      }
    }
  }

  /**
   * Stores the raw int so syncCurrentProgress can restore the shared slider later, then pushes the
   * converted value. Hue has no case, so the shared slider does nothing for hue.
   */
  private void applySliderValue(int value) {
    switch (filterType) {
      case SELECTIVE_BRIGHTNESS:
        brightnessValue = value;
        pointView.setBrightness(getBrightness());
        break;

      case SELECTIVE_CONTRAST:
        contrastValue = value;
        pointView.setContrast(getContrast());
        break;

      case SELECTIVE_EXPOSURE:
        exposureValue = value;
        pointView.setExposure(getExposure());
        break;

      case SELECTIVE_SATURATION:
        saturationValue = value;
        pointView.setSaturation(getSaturation());
        break;
    }
  }
  // callbacks
  @Override
  public void onSliderValueChanged(SliderType type, int value) {
  }

  @Override
  public void onSliderReleased(SliderType type, int value) {
  }

  @Override
  public void onSliderDragged(SliderType type, int value, int pos) {
    applySliderValue(pos);
  }

  // interfaces
  @Override
  public void resetFilter(GPUImageView gpuImageView) {
    // A plain GPUImageFilter replaces the selective one on the view; attachFilter puts it back.
    gpuImageView.setFilter(new GPUImageFilter());
    pointView.hideRing();
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
    final FilterViewHolder frameViewHolder = (FilterViewHolder) viewHolder;
    final Filters.Filter item = filters.getItems().get(position);

    frameViewHolder.titleView.setText(item.getName());
    frameViewHolder.thumbnail.setImageResource(item.getIndex());

    // Marks only the item whose filter type matches the current one.
    if (filterType != null && item.getFilterType() == filterType) {
      frameViewHolder.selectedMarker.setVisibility(View.VISIBLE);
    } else {
      frameViewHolder.selectedMarker.setVisibility(View.INVISIBLE);
    }

    frameViewHolder.itemView.setTag(filters.getItems().get(position));
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.view_frame_item, parent, false);
    view.setOnClickListener(this);
    return new FilterViewHolder(view);
  }

  @Override
  public void finishWithCallback(boolean apply, SaveCallback2 callback) {
    // reset original image
    gpuImageView.resetImage(originalBitmap);

    if (apply) {
      // update filter
      gpuImageView.updateSaveFilter(pointView.getAppliedFilter());
    }

    if (callback != null) {
      callback.onComplete();
    }
  }

  @Override
  public View getOverlappingView() {
    pointView = new SelectivePointView(activity, null);

    // Brightness is set before setBitmap, so imageSource is still null and the value is only
    // stored; the first filter build in setBitmap then uses it.
    pointView.setBrightness(getBrightness());

    // Must come before setBitmap, whose first updateFilter call installs the filter on this
    // GPUImageView.
    pointView.setGPUImageView(gpuImageView);
    pointView.setBitmap(previewBitmap);

    addView(pointView);

    return this;
  }

  // view cycle
  @Override
  public View getPopulatedView() {
    filters = FilterCatalog.getSelectiveFilters(activity);

    // Assumes the hosting fragment is an EditorFragment; the shared slider then reports drags to
    // onSliderDragged here.
    slider = ((EditorFragment) fragment).getTwoWaySlider();
    slider.setVisibility(VISIBLE);
    ((EditorFragment) fragment).setSeekbarContainerVisible(true);
    slider.setOnProgressUpdateListener(this);

    // createFilterView assigns filterContainer, which updateSliderView needs, so this order
    // matters.
    contentView = createFilterView();

    updateSliderView();

    return contentView;
  }

  @Override
  public String getScreenName() {
    return activity.getString(R.string.ga_selective_point);
  }

  @Override
  public void onToolOpened() {
    // Relies on pointView, which getOverlappingView creates.
    pointView.attachFilter();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Radio ids are list indexes set in createFilterView. The tag gives the new filter type, and
    // the shared slider then moves to that type's stored value.
    int selectedId = group.getCheckedRadioButtonId();
    View radioView = group.findViewById(selectedId);
    Object tag = ((RadioButton) radioView).getTag();

    if (tag instanceof Filters.Filter) {
      filterType = ((Filters.Filter) tag).getFilterType();
      updateSliderView();
    }

    syncCurrentProgress();

    if (slider != null) {
      slider.setProgress(currentProgress);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (aspectRatio != 0f) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);

      // Fits the image ratio inside the given size: ratio 1.5 in 1080x1920 gives 1080 / 1.5 = 720
      // < 1920, so the size becomes 1080x720. Otherwise the width shrinks to height times the
      // ratio.
      if (width / aspectRatio < height) {
        height = Math.round(width / aspectRatio);
      } else {
        width = Math.round(height * aspectRatio);
      }

      final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
      final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

      super.onMeasure(widthSpec, heightSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void setBitmap(Bitmap bitmap) {
    // set original image
    originalBitmap = bitmap;

    // set new bitmap
    previewBitmap = applyFilterToBitmap(bitmap);

    // Width over height, e.g. a 3000x2000 bitmap gives 1.5; the preview is built from the bitmap
    // before the ratio is stored.
    aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
  }

  // gpu source
  @Override
  public void setGPUImageView(GPUImageView gpuImageView) {
    this.gpuImageView = gpuImageView;
  }

  // tutorial
  @Override
  public void onRestore() {
    super.onRestore();
    // Opens the tutorial for this tool each time the panel is restored.
    TutorialsManager.getInstance().openTutorial(activity, TutorialsManager.Type.POINT);
  }

  // binding
  public class FilterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Binds the thumbnail, title and selection marker views of one filter item, with the custom
     * regular font on the title.
     */
    private ImageView thumbnail;
    private TextView titleView;
    private View selectedMarker;

    public FilterViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.imgFilter);
      titleView = itemView.findViewById(R.id.titleFilter);
      selectedMarker = itemView.findViewById(R.id.selectorView);

      FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
    }
  }
}
