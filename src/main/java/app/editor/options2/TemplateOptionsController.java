/*
 * Runs the option toolbars of the template editor screen and turns toolbar taps and slider moves
 * into calls on the shared TemplateEditor. A change of the editor's selected item opens the
 * element's default option row in the tick panel, or a background list in the single drawer.
 * Tapping an option fills the double drawer with a tab row and a control area, either through
 * showSubOptions or, when there are no tabs, through showTypePanel. Slider moves then reach
 * onProgressChanged, which picks a setter from selectedOption first and selectedSubOption second.
 * The selected element, those two option fields, spacingMode and one reused slider layout are
 * shared by every panel. openOptionPanel must run before any slider panel is shown, because it
 * inflates that slider layout.
 */
package app.editor.options2;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.BooleanCallback;
import app.callback.DoneCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.LayoutTabToolsBinding;
import app.databinding.MenuOptionsBinding;
import app.databinding.TemplateBackgroundOptionsBinding;
import app.databinding.TemplateOptionsBinding;
import app.databinding.TemplateSliderBinding;
import app.databinding.TemplateTabBinding;
import app.databinding.TextSpacingBinding;
import app.databinding.DividerViewBinding;
import app.design.CacheFiles;
import app.design.ColorUtils;
import app.editor.ui.FontManager;
import app.editor.ui.ProgressToolView;
import app.filter.layers.BaseLayer;
import app.filter.layers.DesignGroupNode;
import app.filter.layers.LayerBase;
import app.filter.layers.SvgBoxRenderer;
import app.manager.TemplateEditor;
import app.template.TemplateController;
import animation.ViewAnimations;
import ralnonix.FilterPanel;
import ralnonix.OptionViewFactory;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.colorpicker.TwoWayTemplateSlider;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.utils.UniqueColorList;
import com.altarel.photo.filter.editor.template.view.FontCategoryPanel;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.template.view.TemplateColorPanel;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.TemplatePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click listener for drawer handles, nudge, rotate and flip buttons, and as the
 * listener for the reused slider. The same instance is also handed to OptionViewFactory, so views
 * built there report to these methods too.
 */
public class TemplateOptionsController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final TemplateActivity activity;
    /**
     * Holds the main option row built from mainBinding. Its empty click listener stops taps from
     * reaching the views underneath.
     */
    private final ViewGroup tickPanel;
    /**
     * Hosts panelBinding, which holds the tab row and control area of the chosen option.
     */
    private final ViewGroup doubleDrawerPanel;
    /**
     * Hosts listBinding, the option list used only for background image and background color
     * types.
     */
    private final ViewGroup singleDrawerPanel;
    /**
     * Adapter for the background option list. It is created once and afterwards only told the new
     * count. It reads optionItems, the same list the main row reads.
     */
    private CountedAdapter secondaryAdapter;


    /**
     * Tabs of the chosen option, as returned by OptionFactory.getEditOptions. A null or empty
     * result hides the tab row.
     */
    private List<FilterOption> subOptionItems;

    private MenuOptionsBinding mainBinding;
    /**
     * Shared by both option adapters. Whichever of showOptionList or showOptionRecycler ran last
     * decides what both rows read.
     */
    private List<FilterOption> optionItems;
    private TemplateBackgroundOptionsBinding listBinding;
    private CountedAdapter optionAdapter;
    private CountedAdapter subOptionAdapter;

    /**
     * The option last tapped, or the first enabled item of a freshly loaded list. It is checked
     * first in onProgressChanged.
     */
    private FilterCreater.OptionType selectedOption;
    /**
     * The default option of the element, as passed to openOptionPanel. REFINE, CUTOUT, REPLACE and
     * the template callbacks branch on it.
     */
    private FilterCreater.OptionType templateType;
    /**
     * The tab in force inside the double drawer. It is NONE when the option has no tabs, and null
     * until the first option opens.
     */
    private FilterCreater.OptionType selectedSubOption;
    /**
     * Mirrors the editor's selected item. Most methods dereference it with no null check, so they
     * may only run while something is selected.
     */
    private BaseLayer selectedElement;

    private LayoutTabToolsBinding panelBinding;
    /**
     * The adjustment tab whose progress mirrors the slider. It is reassigned whenever the selected
     * adjustment tab is bound.
     */
    private ProgressToolView activeAdjustmentView;
    private OptionViewFactory controlFactory;
    /**
     * The label onProgressChanged writes to. It is repointed by showSeekBarPanel, showSeekPanel
     * and the factory view of case 69.
     */
    private TextView progressText;
    /**
     * Built on first use and kept, so later openings reuse the same picker.
     */
    private TemplatePicker templatePicker;
    /**
     * Distance moved per nudge tap. The button decides the sign and axis, for example -5 on y for
     * the top button.
     */
    private float nudgeStep = 5.0f;
    /**
     * One slider layout reused by every slider panel. Each show method detaches it from its old
     * parent first, because Android throws when a view with a parent is added again.
     */
    private TemplateSliderBinding seekBarPanel;
    /**
     * Kept so unbindEditorCallbacks can take them off the editor's observables.
     */
    private Observable.OnPropertyChangedCallback selectedItemCallback, transformCounterCallback;

    /**
     * Shared by every cell of both option rows. The cell tag holds the OptionType set at bind
     * time. Action cases run once; the default case opens the option's detail drawer.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Floating controls are hidden on every tap. Among the action cases, only LOCK shows
            // them again.
            activity.updateFloatingVisibility(selectedElement, false);
            switch ((FilterCreater.OptionType) v.getTag()) {
                case REFINE:
                    ((TemplateActivity) v.getContext()).showDefaultLoadingDialog(false);
                    if (templateType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                        // Only the first image of the box is edited. get(0) throws when the box
                        // has no images.
                        Image image = ((DesignItem) selectedElement.getBaseModel()).getBox().getImages().get(0);
                        // Remote names are mapped to a cached asset file. Any other name is opened
                        // as a linked image, with its image type turned into a string.
                        if (image.getImgName().startsWith("http")) {

                            File fileForType = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.teplateAssets, image.getImgName());
                            if (fileForType.exists()) {
                                openImageEditor(fileForType.getPath());
                            } else {
                                // Before downloading again, the local copy recorded on the image
                                // is deleted.
                                if (image.getLocalPath() != null) {
                                    new File(image.getLocalPath()).delete();
                                }
                                ArrayList<String> cachefiles = new ArrayList<>();
                                cachefiles.add(image.getImgName());
                                // The download callback ignores its result flag and checks whether
                                // the file exists. If the file is still missing, no editor opens.
                                CacheFiles.downloadAllWithFonts(cachefiles, new ArrayList<>(), new BooleanCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        File templateFile = CacheFiles.templateFile(image.getImgName());
                                        if (templateFile.exists()) {
                                            openImageEditor(templateFile.getPath());
                                        }
                                    }
                                });
                            }
                        } else
                            openLinkedImage(image.getLocalPath(), image.getImageType() + "");
                    }
                    break;
                // Unlike REFINE, a non-empty local path is opened at once and nothing is deleted.
                // The cache and download path is used only when the local path is empty.
                case CUTOUT:
                    if (templateType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                        if (TextUtils.isEmpty(((DesignItem) selectedElement.getBaseModel()).getBox().getImages().get(0).getLocalPath())) {
                            String imageUrl = ((DesignItem) selectedElement.getBaseModel()).getBox().getImages().get(0).getImgName();
                            // A name without http, together with an empty local path, is handed to
                            // the editor as it is.
                            if (imageUrl.startsWith("http")) {


                                File fileForType = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.teplateAssets, imageUrl);
                                if (fileForType.exists()) {
                                    openImageEditor(fileForType.getPath());
                                } else {
                                    ArrayList<String> cachefiles = new ArrayList<>();
                                    cachefiles.add(imageUrl);
                                    CacheFiles.downloadAllWithFonts(cachefiles, new ArrayList<>(), new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            File templateFile = CacheFiles.templateFile(imageUrl);
                                            if (templateFile.exists()) {
                                                openImageEditor(templateFile.getPath());
                                            }
                                        }
                                    });
                                }
                            } else openImageEditor(imageUrl);
                        } else {
                            openImageEditor(((DesignItem) selectedElement.getBaseModel()).getBox().getImages().get(0).getLocalPath());
                        }
                    }
                    break;
                // Image and background types go to the gallery picker, while text, shape,
                // illustration and sticker types go to the template store. Any other type makes
                // the tap do nothing.
                case REPLACE:
                    if (templateType == FilterCreater.OptionType.TEMPLATE_IMAGE || templateType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE || templateType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
                        openTemplateChooser();
                    } else if (templateType == FilterCreater.OptionType.TEMPLATE_TEXT ||
                            templateType == FilterCreater.OptionType.TEMPLATE_SHAPE ||
                            templateType == FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS ||
                            templateType == FilterCreater.OptionType.TEMPLATE_STICKER) {

                        openTemplateOption(templateType);
                    }
                    break;
                case EDIT:
                    activity.selectElement(selectedElement);
                    break;
                // The element and its currently selected child are handed over together. A null
                // element skips the call.
                case UNGROUP:
                    if (selectedElement != null) TemplateEditor.getInstance().replaceWithLayers(selectedElement, selectedElement.getSelectedChild());
                    break;
                // This only opens the element menu. The menu decides what happens next.
                case DELETE:
                    if (selectedElement != null) activity.getEditorView().showElementMenu(selectedElement);
                    break;
                case DUPLICATE:
                    if(selectedElement != null) TemplateEditor.getInstance().duplicateItem(selectedElement);
                    break;
                // LOCK starts an edit and shows the floating controls again. It then redraws two
                // cells counted from the end of the list: size-6 when rotation is supported,
                // otherwise size-5, plus size-3. For example, 12 items with rotation give cells 6
                // and 9. These offsets must follow any change to the list order.
                case LOCK:
                    if (selectedElement != null) {
                        TemplateEditor.getInstance().startItemEdit(selectedElement);
                        selectedOption = (FilterCreater.OptionType) v.getTag();
                        activity.updateFloatingVisibility(selectedElement, true);
                        optionAdapter.notifyItemChanged(selectedElement.supportsRotate() ? optionItems.size() - 6 : optionItems.size() - 5);
                        optionAdapter.notifyItemChanged(optionItems.size() - 3);
                    }
                    break;
                // Any other option becomes selectedOption and is drawn selected in both rows. Its
                // detail panel then replaces the content of the double drawer.
                default:
                    selectedOption = (FilterCreater.OptionType) v.getTag();
                    if (optionAdapter != null) optionAdapter.notifyDataSetChanged();
                    if (secondaryAdapter != null) secondaryAdapter.notifyDataSetChanged();
                    // The double-drawer handle is shown only when an element exists and supports
                    // editing. Otherwise the drop-down handle is shown.
                    showOptionDetails(templateType, selectedOption, selectedElement != null && selectedElement.supportsEdit());
                    // removeAllViews empties the whole previous parent, not just the panel root,
                    // so the drawer never holds two copies.
                    if (panelBinding.getRoot().getParent() != null)
                        ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
                    doubleDrawerPanel.addView(panelBinding.getRoot())
                    ;
                    // OPACITY gets its own slide-in values. Every other option uses 192 and 300,
                    // the same values the slide-outs in this class use.
                    if (selectedOption == FilterCreater.OptionType.OPACITY)
                        ViewAnimations.slideInWithDuration(doubleDrawerPanel, 160, false, 200);
                    else
                        ViewAnimations.slideInWithDuration(doubleDrawerPanel, 192, false, 300);
                    break;

            }
        }
    };

    /**
     * Passed to the cutout editor, the gallery picker and the template store. Results come back
     * through these overrides and are applied to selectedElement through TemplateEditor. Most
     * overrides cast the selection to DesignGroupNode or SvgBoxRenderer, and they throw
     * ClassCastException if it is another kind of layer.
     */
    private TemplateController templateCallback = new TemplateController() {
        // The loaded flag is ignored, and the template is added as a sticker in every case.
        private void addSticker(Template template, boolean b) {
            TemplateEditor.getInstance().addWithOptionType(template, (DesignGroupNode) selectedElement, FilterCreater.OptionType.TEMPLATE_STICKER);
        }

        @Override
        public void onPathChanged(String path) {
            // For background types the path string is parsed as a color, set as the background,
            // and the editor's selection moves on. Other types only get the base behaviour.
            super.onPathChanged(path);
            if (templateType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE ||
                    templateType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
                TemplateEditor.getInstance().setBackgroundColor(ColorUtils.parseColorString(path));
                TemplateEditor.getInstance().advanceSelection();
            }

        }

        @Override
        public void applyTemplate(BaseModel model) {
            // Adds the chosen template to the selected group as an illustration.
            TemplateEditor.getInstance().addWithOptionType((Template) model, (DesignGroupNode) selectedElement, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS);
        }

        @Override
        public void loadTemplateFromUri(Uri uri, boolean event) {
            // A URI counts as online when its text contains http and does not use the file scheme.
            // A file URI with http somewhere in its path is therefore local, and uri.getPath()
            // passes it without the scheme.
            boolean online = uri.toString().contains("http") && !uri.toString().startsWith("file:");
            // For an image layer, the file is loaded into the selected box and the editor view is
            // redrawn. For background types, the whole project is opened from the location
            // instead.
            if (templateType == FilterCreater.OptionType.TEMPLATE_IMAGE) {
                if (online)
                    TemplateEditor.getInstance().openProjectFromPath(uri.toString(), ((SvgBoxRenderer) selectedElement), event);
                else
                    TemplateEditor.getInstance().openProjectFromPath(uri.getPath(), ((SvgBoxRenderer) selectedElement), event);
                activity.getEditorView().invalidate();
            } else if (templateType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE ||
                    templateType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
                if (online)
                    TemplateEditor.getInstance().openProject(uri.toString());
                else
                    TemplateEditor.getInstance().openProject(uri.getPath());

            }
        }

        @Override
        public void deleteTemplate(BaseModel model) {
            TemplateEditor.getInstance().addFromTemplateOption(((Template) model), (DesignGroupNode) selectedElement, FilterCreater.OptionType.TEMPLATE_SHAPE);

        }

        @Override
        public void removeTemplate(BaseModel model) {
            TemplateEditor.getInstance().addFromTemplateOption(((Template) model), (DesignGroupNode) selectedElement, FilterCreater.OptionType.TEMPLATE_TEXT);

        }

        @Override
        public void applyTemplateWithLoading(PhotoEditorBaseActivity activity, BaseModel model) {
            Template template = (Template) model;
            ArrayList<String> cachefiles = new ArrayList<>();
            cachefiles.add(template.getImgUrl());
            TemplateEditor.getInstance().getProject().loadBitmapsAsync(cachefiles, b -> addSticker(template, b));
        }

        @Override
        public void release() {

        }
    };

    /**
     * A cell of the option rows, sized to a quarter of the screen width left after a 52dp margin
     * and 62dp tall. For example, a 1080px screen at 3x density gives (1080 - 156) / 4 = 231px,
     * and integer division drops any remainder.
     */
    public class FontItemHolder extends RecyclerView.ViewHolder {

        /**
         * Read directly by the adapters in this class when binding icon and label.
         */
        private TemplateOptionsBinding binding;

        public FontItemHolder(TemplateOptionsBinding binding) {
            super(binding.getRoot());
            Resources resources = PhotoApplication.getInstance().getResources();
            int width = (Utils.getScreenWidth(activity) - resources.getDimensionPixelSize(R.dimen.dimen_52dp)) / 4;
            int height = resources.getDimensionPixelSize(R.dimen.dimen_62dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            binding.getRoot().setLayoutParams(params);
            this.binding = binding;
        }
    }

    /**
     * A separator cell with wrap-content width and 60dp height. It gets no click listener and is
     * never bound.
     */
    private class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(DividerViewBinding binding) {
            super(binding.getRoot());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, activity.getResources().getDimensionPixelSize(R.dimen.dimen_60dp));
            binding.getRoot().setLayoutParams(params);
        }
    }

    /**
     * Takes this controller's callbacks off the shared editor, which outlives the activity.
     */
    public void unbindEditorCallbacks() {
        TemplateEditor editor = TemplateEditor.getInstance();
        if (editor != null) {
            // Each removal needs both the stored callback and the editor's current observable. If
            // either is null, that removal is skipped.
            if (selectedItemCallback != null && editor.getSelectedItem() != null) editor.getSelectedItem().removeOnPropertyChangedCallback(selectedItemCallback);
            if (transformCounterCallback != null && editor.getTransformCounter() != null) editor.getTransformCounter().removeOnPropertyChangedCallback(transformCounterCallback);
        }
        // Clearing both fields makes a second call do nothing.
        selectedItemCallback = transformCounterCallback = null;
    }

    /**
     * Hides both drawers, inflates the three bindings once for the controller's lifetime, and
     * subscribes to the editor's selection and transform observables. Everything else is driven by
     * those two subscriptions.
     */
    public TemplateOptionsController(TemplateActivity activity, ViewGroup tickPanel, ViewGroup doubleDrawerPanel, ViewGroup singleDrawerPanel) {
        this.activity = activity;
        this.tickPanel = tickPanel;
        this.doubleDrawerPanel = doubleDrawerPanel;
        this.singleDrawerPanel = singleDrawerPanel;

        this.doubleDrawerPanel.setVisibility(View.GONE);
        this.singleDrawerPanel.setVisibility(View.GONE);

        mainBinding = MenuOptionsBinding.inflate(LayoutInflater.from(activity));
        listBinding = TemplateBackgroundOptionsBinding.inflate(LayoutInflater.from(activity));
        panelBinding = LayoutTabToolsBinding.inflate(LayoutInflater.from(activity));
        // This controller is passed twice, once as click listener and once as slider listener, so
        // factory-built controls route into onClick and onProgressChanged.
        controlFactory = new OptionViewFactory(activity, this, this);
        // The selection callback is registered only if the editor and its selected-item observable
        // exist when the controller is built. Otherwise this controller never reacts to selection.
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getSelectedItem() != null)
            TemplateEditor.getInstance().getSelectedItem().addOnPropertyChangedCallback(selectedItemCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    // On each selection change the add options are hidden and the new item is
                    // cached. Pending edits are then cancelled and the item's default option panel
                    // opens. A null selection clears the panels instead.
                    activity.hideAddOptions();
                    selectedElement = TemplateEditor.getInstance().getSelectedItem().get();
                    if (selectedElement != null) {
                        TemplateEditor.getInstance().cancelPendingEdits();
                        openOptionPanel(selectedElement.getDefaultOption());
                    } else {
                        clearPanels();
                    }
                }
            });
        // Any transform change, such as a gesture on the canvas, pushes the new rotation or scale
        // back into the open slider. This happens only while an element is selected.
        if (TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getTransformCounter() != null)
            TemplateEditor.getInstance().getTransformCounter().addOnPropertyChangedCallback(transformCounterCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (selectedElement != null) {
                        syncSliderProgress();
                    }
                }
            });
        // The three empty listeners consume taps so they do not fall through to views behind the
        // panels.
        tickPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume
            }
        });
        doubleDrawerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume
            }
        });
        singleDrawerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume
            }
        });
    }

    /**
     * Used for background types: wires the close icon, sets toolbar height 2, and fills the
     * background option list.
     */
    private void showTemplateOptions(FilterCreater.OptionType type) {
        listBinding.iconSingleDrawer.setOnClickListener(this);
        activity.setToolbarHeight(2);
        showOptionRecycler(listBinding.recyclerBackgrounds, type);
    }

    /**
     * Holds the option passed to showOptionDetails. The tab adapter reads it to choose cell types.
     */
    FilterCreater.OptionType currentSubOption = null;

    /**
     * Sets the title and reloads optionItems for the element. The first enabled item becomes
     * selectedOption; if none is enabled, the previous value stays.
     */
    private void showOptionList(FilterCreater.OptionType type) {
        mainBinding.toolTitle.setText(OptionFactory.getCategoryTitle(type));
        optionItems = OptionFactory.getTemplateOptions(type, selectedElement);
        mainBinding.icSingleTick.setOnClickListener(this);
        int count = optionItems != null ? optionItems.size() : 0;
        if (count > 0) {
            for (FilterOption item : optionItems) {
                if (item.enabled) {
                    this.selectedOption = item.getType();
                    break;
                }
            }
        }
        // The adapter is created once. Later calls only refresh the count, because binding always
        // reads the current optionItems field.
        if (optionAdapter == null) {
            optionAdapter = new CountedAdapter();
            optionAdapter.setData(count, new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    if (holder instanceof FontItemHolder) {
                        FontItemHolder fontHolder = (FontItemHolder) holder;
                        FilterOption item = optionItems.get(position);
                        fontHolder.binding.optionIcon.setImageResource(item.value);
                        fontHolder.binding.optionText.setText(item.name);
                        fontHolder.binding.optionText.setText(item.name);
                        fontHolder.itemView.setClickable(true);
                        // TRANSFORM is greyed out and not clickable while the element is editable.
                        // LOCK is drawn selected, semibold and white with the unlock label at that
                        // time, so LOCK shows the opposite state of TRANSFORM.
                        if (item.type == FilterCreater.OptionType.TRANSFORM) {
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, fontHolder.binding.optionText);
                            fontHolder.itemView.setSelected(selectedElement.isEditable());
                            fontHolder.binding.optionText.setTextColor(activity.getResources().getColor(selectedElement.isEditable() ? R.color.color_inactive : R.color.color_default));
                            fontHolder.itemView.setClickable(!selectedElement.isEditable());
                        } else if (item.type == FilterCreater.OptionType.LOCK) {
                            FontUtils.applyFont(activity, selectedElement.isEditable() ? FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD : FontUtils.Fonts.CUSTOM_FONT_REGULAR, fontHolder.binding.optionText);
                            fontHolder.itemView.setSelected(selectedElement.isEditable());
                            fontHolder.binding.optionText.setTextColor(selectedElement.isEditable() ? activity.getResources().getColor(R.color.pure_white) : activity.getResources().getColor(R.color.color_default));
                            fontHolder.binding.optionText.setText(selectedElement.isEditable() ? activity.getResources().getString(R.string.unlock) : activity.getResources().getString(R.string.lock));
                        } else {
                            // Every other item is drawn unselected, with regular font and default
                            // color.
                            fontHolder.itemView.setSelected(false);
                            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, fontHolder.binding.optionText);
                            fontHolder.binding.optionText.setTextColor(activity.getResources().getColor(R.color.color_default));
                        }
                        // The tag is set on every bind because holders are recycled.
                        // itemClickListener reads it to learn the option.
                        fontHolder.itemView.setTag(item.type);
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // View type 1 builds a divider with no click listener. Every other type builds
                    // a clickable option cell.
                    if (viewType == 1) {
                        return new DividerHolder(DividerViewBinding.inflate(LayoutInflater.from(activity)));
                    }
                    RecyclerView.ViewHolder holder = new FontItemHolder(TemplateOptionsBinding.inflate(LayoutInflater.from(activity)));
                    holder.itemView.setOnClickListener(itemClickListener);
                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    // DIVIDER_VIEW items get type 1 and everything else gets 2. The row never
                    // mixes in other types.
                    if (optionItems.get(position).type == FilterCreater.OptionType.DIVIDER_VIEW) {
                        return 1;
                    }
                    return 2;
                }
            });
            mainBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            mainBinding.recyclerView.setAdapter(optionAdapter);
        } else {
            optionAdapter.refreshCount(count);
        }
    }

    /**
     * Used when an option has no tabs. The cases compare OptionType ordinals, so reordering that
     * enum changes which panel opens. Any other ordinal leaves the cleared area empty.
     */
    private void showTypePanel(FilterCreater.OptionType type) {
        panelBinding.editOptions.removeAllViews();
        // cases are OptionType ordinals
        switch (type.ordinal()) {
            case 64:
                showSeekBarPanel(selectedElement.getOptionValue(type), type, false);
                break;
            case 58:
                showSeekBarPanel(selectedElement.getOptionValue(type), type, false);
                break;
            case 48:
                showColorPicker();
                break;
            case 19:
            // An element that supports scale gets the two-mode spacing panel. Any other element
            // gets the single opacity bar.
            case 0:
                if (selectedElement.supportsScale()) {
                    showSpacingPanel(false);
                } else {
                    showSpacingPanel(true);
                }

                break;
            case 55:
                showFilterPanel();
                break;
            case 49:
                showOutlineColors();
                break;
        }
    }

    /**
     * View to edit the alignment of lines of text.
     */
    private View createAlignmentView() {

        // A fresh layout is inflated on each opening. Each button stores an alignment number (left
        // 0, center 1, right 2) and then redraws the buttons from the element's state.
        View alignmentView = LayoutInflater.from(activity).inflate(R.layout.template_font_item_alignment, null, false);
        updateAlignmentButtons(alignmentView);
        alignmentView.findViewById(R.id.leftAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplateEditor.getInstance().setItemAlignment(selectedElement, 0);
                updateAlignmentButtons(alignmentView);
            }
        });
        alignmentView.findViewById(R.id.rightAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplateEditor.getInstance().setItemAlignment(selectedElement, 2);
                updateAlignmentButtons(alignmentView);
            }
        });
        alignmentView.findViewById(R.id.centerAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemplateEditor.getInstance().setItemAlignment(selectedElement, 1);
                updateAlignmentButtons(alignmentView);
            }
        });
        // The fit button only redraws the buttons. It stores no alignment.
        alignmentView.findViewById(R.id.fitAlign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAlignmentButtons(alignmentView);
            }
        });
        return alignmentView;
    }

    public static NamedKey createColorItem(final String colorName, final String colorKey) {
        return new NamedKey(colorName, colorKey);
    }

    public static NamedKey createColorItemWithFlag(final String colorName, final String colorKey, boolean selected) {
        return new NamedKey(colorName, colorKey, selected);
    }

    /**
     * Marks the key flagged and stores the given length as its rank. Flagged keys sort to the
     * front in showColorPicker.
     */
    public static NamedKey createSelectedColorItem(String colorName, String colorKey, int length) {
        NamedKey key = new NamedKey(colorName, colorKey);
        key.flag = true;
        key.rank = length;
        return key;
    }

    /**
     * Stores the color value in rank rather than a length.
     */
    public static NamedKey createColorItemWithColor(String colorName, String colorKey, int color) {
        NamedKey key = new NamedKey(colorName, colorKey);
        key.rank = color;
        return key;
    }

    /**
     * The color list holds decoration colors first and shadow colors after. The highlight starts
     * at the last decoration position and becomes -1 when no shadow entry was added. For example,
     * 4 decorations and 2 shadows give highlight 3 in a list of 6, while 4 decorations and no
     * shadows give -1.
     */
    private void showColorPicker() {
        TemplateColorPanel colorOption = new TemplateColorPanel(activity);
        List<NamedKey> fillList = new UniqueColorList();
        // Clearing every selection flag on the element comes first, so the collected keys describe
        // a fresh state.
        selectedElement.setSelectedAll(false);
        selectedElement.fillDecorations(fillList);
        int total = fillList.size();
        colorOption.setHighlightIndex(fillList.size() - 1);
        // Flagged keys come first. Collections.sort is stable, so order inside each group is kept.
        // Only the decoration part is sorted, because shadows are added afterwards.
        Collections.sort(fillList, new Comparator<NamedKey>() {
            @Override
            public int compare(NamedKey o1, NamedKey o2) {
                return Boolean.compare(o2.flag, o1.flag);
            }
        });
        selectedElement.fillShadows(fillList);
        if (total == fillList.size()) {
            colorOption.setHighlightIndex(-1);
        }
        colorOption.setLayer(selectedElement);
        colorOption.setTemplates(fillList, TemplateEditor.getInstance().getProject().getTemplate().getUsedStrings());
        panelBinding.editOptions.addView(colorOption.createView(new TemplateColorPanel.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(NamedKey key) {
                TemplateEditor.getInstance().setItemColor(selectedElement, key);
            }
        }));
    }

    /**
     * The filter panel is self-contained; its view is simply added below the tabs.
     */
    private void showFilterPanel() {
        FilterPanel filterPanel = new FilterPanel(activity);
        panelBinding.editOptions.addView(filterPanel.createView());
    }

    /**
     * Syncs templates asynchronously before building the view. On success, the picker view for the
     * selected box is added to the control area. On failure, an error message is shown.
     */
    private void showTemplatePicker() {
        if (templatePicker == null) {
            templatePicker = new TemplatePicker(activity);
        }
        templatePicker.syncTemplates(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    View view = templatePicker.createView((SvgBoxRenderer) selectedElement, new TemplatePicker.OnTemplateSelectedListener() {
                        @Override
                        public void onTemplateSelected(Template template) {
                            activity.showDefaultLoadingDialog(false);
                            // The loading dialog stays up until replaceTemplate reports done.
                            TemplateEditor.getInstance().replaceTemplate(selectedElement, template, new DoneCallback() {
                                @Override
                                public void onDone() {
                                    activity.dismissLoadingDialog();
                                }
                            });
                        }
                    });
                    // A view that still has a parent is detached first, so adding it cannot throw.
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                    panelBinding.editOptions.addView(view);
                } else {
                    activity.showErrorResource(R.string.something_went_wrong_please_try_again);
                }
            }
        });
    }

    /**
     * Lists label colors and applies the picked one through setItemFilter. An element with no
     * label colors still gets one black entry, so the panel is never empty.
     */
    private void showLabelColors() {
        TemplateColorPanel colorOption = new TemplateColorPanel(activity);
        List<NamedKey> fillList = new UniqueColorList();
        selectedElement.fillLabels(fillList);
        if (fillList.size() == 0) {
            fillList.add(new NamedKey("#000000", "#000000"));
        }
        colorOption.setTemplates(fillList, TemplateEditor.getInstance().getProject().getTemplate().getUsedStrings());
        colorOption.setVisible(false);
        panelBinding.editOptions.addView(colorOption.createView(new TemplateColorPanel.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(NamedKey key) {
                TemplateEditor.getInstance().setItemFilter(selectedElement, key);
            }
        }));
    }

    /**
     * spacingMode is 0 for opacity and 1 for shape alpha in the spacing bar and the OPACITY routing.
     * updateSpacingSelection treats -1 as 0. The value is kept between openings, except that
     * single mode forces 0.
     */
    private int spacingMode = 0;

    /**
     * The bar starts at the element's opacity in both branches. Single mode hides both mode
     * buttons and forces mode 0. Two-mode keeps spacingMode from earlier and marks it with
     * updateSpacingSelection.
     */
    private View showSpacingView(boolean single) {
        View option = LayoutInflater.from(activity).inflate(R.layout.layout_template_item_spacing, null, false);
        ImageView itemIconLeft = (ImageView) option.findViewById(R.id.itemIconLeft);
        ImageView itemIconCenter = (ImageView) option.findViewById(R.id.itemIconCenter);
        itemIconLeft.setImageResource(R.drawable.ic_text_outline);
        itemIconCenter.setImageResource(R.drawable.ic_complete_opacity);
        ((LinearLayout) option).setGravity(Gravity.CENTER_VERTICAL);
        if (single) {
            option.findViewById(R.id.horizontalSpacing).setVisibility(View.GONE);
            option.findViewById(R.id.verticalSpacing).setVisibility(View.GONE);
            spacingMode = 0;
            // The opacity is truncated to int. The bar's 0 to 100 range clamps anything outside
            // it.
            bindSpacingSeekBar((int) selectedElement.getOpacity(), option);
        } else {
            option.findViewById(R.id.horizontalSpacing).setVisibility(View.VISIBLE);
            option.findViewById(R.id.verticalSpacing).setVisibility(View.VISIBLE);
            bindSpacingSeekBar((int) selectedElement.getOpacity(), option);
            updateSpacingSelection(option);
            option.findViewById(R.id.horizontalSpacing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to mode 0 redraws the markers and rebinds the bar to the current
                    // opacity.
                    spacingMode = 0;
                    updateSpacingSelection(option);
                    bindSpacingSeekBar((int) selectedElement.getOpacity(), option);
                }
            });
            option.findViewById(R.id.verticalSpacing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spacingMode = 1;
                    updateSpacingSelection(option);
                    // The bar is rebound only for a DesignGroupNode. Otherwise it keeps the
                    // previous value, but later moves still go to setItemBgShapeAlpha.
                    if (selectedElement != null && selectedElement instanceof DesignGroupNode) {
                        bindSpacingSeekBar((((DesignGroupNode) selectedElement).getMaxAlpha()), option);
                    }
                }
            });
        }
        return option;
    }

    /**
     * Each call replaces the listener. spacingMode is read on each move, so switching mode changes
     * the target setter without rebinding. Only user moves write to the editor and update the
     * label.
     */
    private void bindSpacingSeekBar(int value, View option) {
        SeekBar seekBar = (SeekBar) option.findViewById(R.id.seekBar);
        TextView progressView = (TextView) option.findViewById(R.id.tvProgress);
        seekBar.setMax(100);
        seekBar.setProgress(value);
        progressView.setText(String.valueOf(value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (spacingMode == 0) {
                        TemplateEditor.getInstance().setItemOpacity(selectedElement, progress);
                    } else if (spacingMode == 1) {
                        TemplateEditor.getInstance().setItemBgShapeAlpha(selectedElement, progress);
                    }
                    progressView.setText(String.valueOf(progress));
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

    /**
     * Lists border colors and applies the pick through setItemBorder, with a single black entry
     * when the element has none.
     */
    private void showBorderColors() {
        TemplateColorPanel colorOption = new TemplateColorPanel(activity);
        List<NamedKey> fillList = new UniqueColorList();
        selectedElement.fillBorders(fillList);
        if (fillList.size() == 0) {
            fillList.add(new NamedKey("#000000", "#000000"));
        }
        colorOption.setTemplates(fillList, TemplateEditor.getInstance().getProject().getTemplate().getUsedStrings());
        colorOption.setVisible(false);
        panelBinding.editOptions.addView(colorOption.createView(new TemplateColorPanel.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(NamedKey key) {
                TemplateEditor.getInstance().setItemBorder(selectedElement, key);
            }
        }));
    }

    /**
     * Uses the same source and setter as showBorderColors but has no black fallback. An element
     * with no border colors gets an empty panel.
     */
    private void showColorPalette() {
        TemplateColorPanel colorOption = new TemplateColorPanel(activity);
        List<NamedKey> fillList = new UniqueColorList();
        selectedElement.fillBorders(fillList);
        colorOption.setVisible(false);
        colorOption.setTemplates(fillList, TemplateEditor.getInstance().getProject().getTemplate().getUsedStrings());
        panelBinding.editOptions.addView(colorOption.createView(new TemplateColorPanel.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(NamedKey key) {
                TemplateEditor.getInstance().setItemBorder(selectedElement, key);
            }
        }));
    }

    /**
     * Clears selection flags, lists shadow colors, and applies the pick through setItemColor.
     */
    private void showOutlineColors() {
        TemplateColorPanel colorOption = new TemplateColorPanel(activity);
        List<NamedKey> fillList = new UniqueColorList();
        selectedElement.setSelectedAll(false);
        selectedElement.fillShadows(fillList);
        colorOption.setTemplates(fillList, TemplateEditor.getInstance().getProject().getTemplate().getUsedStrings());
        panelBinding.editOptions.addView(colorOption.createView(new TemplateColorPanel.TemplateSelectListener() {
            @Override
            public void onTemplateSelected(NamedKey key) {
                TemplateEditor.getInstance().setItemColor(selectedElement, key);
            }
        }));
    }

    /**
     * Read only by the FONT_SPACING branch of onProgressChanged. Nothing in this class assigns it,
     * so that branch sets letter spacing.
     */
    private int sizeMode = 0;

    /**
     * Mode 0 drives letter spacing and mode 1 line height; the mode is captured per bar. Progress
     * is a scale times 100, and moves divide by 100. For example, a canvas x-scale of 1.25 starts
     * the letter bar at 125, and moving it to 150 sets spacing 1.5. The letter bar's max comes
     * from the first y-scale, while the line bar is capped at 500.
     */
    private void bindSizeSeekBar(SeekBar seekBar, int mode) {
        int value;
        if (mode == 0) {
            value = (int) (selectedElement.getCanvasScaleX() * 100.0);
            seekBar.setMax((int) (selectedElement.getFirstScaleY() * 100));
        } else {
            value = (int) (selectedElement.getCanvasScaleY() * 100.0);
            seekBar.setMax(500);
        }
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mode == 0) {
                        TemplateEditor.getInstance().setItemLetterSpacing(selectedElement, progress / 100f);
                    } else if (mode == 1) {
                        TemplateEditor.getInstance().setItemLineSpacing(selectedElement, progress / 100f);
                    }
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

    /**
     * Both spacing bars live in one layout, each bound to its own mode.
     */
    private View createSizeView() {
        TextSpacingBinding binding = TextSpacingBinding.inflate(LayoutInflater.from(activity));
        bindSizeSeekBar(binding.letterSpacingSeekBar, 0);
        bindSizeSeekBar(binding.lineHeightSeekBar, 1);
        return binding.getRoot();
    }

    /**
     * Opens the cutout editor with no link flag and no format.
     */
    private void openImageEditor(String imgUrl) {
        activity.openCutoutEditor(templateCallback, imgUrl, false, null);

    }

    /**
     * Opens the cutout editor in linked mode, passing the image type as its format.
     */
    private void openLinkedImage(String path, String formatType) {
        activity.openCutoutEditor(templateCallback, path, true, formatType);
    }

    /**
     * The picker flag is true only for background types.
     */
    private void openTemplateChooser() {
        activity.openGalleryPicker(templateCallback, templateType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE || templateType == FilterCreater.OptionType.TEMPLATE_BG_COLOR, false);
    }

    private void openTemplateOption(FilterCreater.OptionType template) {
        activity.openTemplateStore(template, templateCallback);
    }

    /**
     * Mirrors showOptionList for the background list: it loads the same optionItems field and
     * picks the first enabled item. Cells get no LOCK or TRANSFORM styling.
     */
    private void showOptionRecycler(RecyclerView recyclerView, FilterCreater.OptionType type) {
        optionItems = OptionFactory.getTemplateOptions(type, (selectedElement));
        int count = optionItems != null ? optionItems.size() : 0;
        if (count > 0) {
            for (FilterOption item : optionItems) {
                if (item.enabled) {
                    this.selectedOption = item.getType();
                    break;
                }
            }
        }
        if (secondaryAdapter == null) {
            secondaryAdapter = new CountedAdapter();
            secondaryAdapter.setData(count, new ViewHolderAdapter() {
                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    FontItemHolder fontHolder = (FontItemHolder) holder;
                    FilterOption item = optionItems.get(position);
                    fontHolder.binding.optionIcon.setImageResource(item.value);
                    fontHolder.binding.optionText.setText(item.name);
                    fontHolder.binding.optionText.setText(item.name);
                    fontHolder.itemView.setTag(item.type);
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder = new FontItemHolder(TemplateOptionsBinding.inflate(LayoutInflater.from(activity)));
                    holder.itemView.setOnClickListener(itemClickListener);
                    return holder;
                }

                @Override
                public int getItemViewType(int position) {
                    // Every cell uses type 0, so each is built as an option cell. A divider item
                    // here is drawn like any other option.
                    return 0;
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(secondaryAdapter);
        } else {
            secondaryAdapter.refreshCount(count);
        }
    }

    /**
     * Hides the bottom title for five OptionType ordinals and shows it for all others. Reordering
     * the enum shifts which titles hide.
     */
    private boolean isVisibleOption(FilterCreater.OptionType subOption) {
        // cases are OptionType ordinals
        switch (subOption.ordinal()) {
            case 19:
            case 57:
            case 53:
            case 50:
            case 51:
                return false;
            default:
                return true;
        }
    }

    /**
     * A text tab cell for the tab row, used whenever the chosen option is not ADJUSTMENT.
     */
    public class AdjustmentHolder extends RecyclerView.ViewHolder {

        private TemplateTabBinding binding;

        public AdjustmentHolder(TemplateTabBinding binding) {
            super(binding.getRoot());
            PhotoApplication.getInstance().getResources();
            this.binding = binding;
        }
    }

    /**
     * Detaching the slider empties its old parent frame. Then the control area is cleared and the
     * alignment view added.
     */
    private void showAlignmentPanel() {
        if (seekBarPanel.getRoot().getParent() != null)
            ((ViewGroup) seekBarPanel.getRoot().getParent()).removeAllViews();
        panelBinding.editOptions.removeAllViews();
        panelBinding.editOptions.addView(createAlignmentView());
    }

    /**
     * The control area is not cleared here; the category panel fills it through showCustomView
     * when an item is tapped. Clearing the selection opens the font store, and when the store
     * releases, the gallery reopens.
     */
    private void showTemplateGallery() {
        if (seekBarPanel.getRoot().getParent() != null)
            ((ViewGroup) seekBarPanel.getRoot().getParent()).removeAllViews();
        FontCategoryPanel categoryPanel = new FontCategoryPanel(activity);
        categoryPanel.bind(selectedElement, new FontManager.FontSelectionListener() {
            @Override
            public void onItemClick(View view) {
                showCustomView(view);
            }

            @Override
            public void onItemChanged(int position) {
            }

            @Override
            public void onSelectionCleared() {

                TemplateOptions.openFontStore(activity, new TemplateController() {
                    @Override
                    public void release() {
                        showTemplateGallery();
                    }
                });
            }
        });
    }

    /**
     * Wraps the spacing view in a full-width frame so it stretches across the control area.
     */
    private void showSpacingPanel(boolean single) {
        if (seekBarPanel.getRoot().getParent() != null)
            ((ViewGroup) seekBarPanel.getRoot().getParent()).removeAllViews();
        panelBinding.editOptions.removeAllViews();
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(showSpacingView(single));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        panelBinding.editOptions.addView(frameLayout);
    }

    /**
     * The max is the element's first x-scale times 100, for example 200 for 2.0. The listener is
     * removed before setMax so that clamping the old progress does not reach onProgressChanged.
     * The none button resets to 0 as a program change.
     */
    private void showSeekPanel(int value, boolean fullSeek) {
        float max = selectedElement.getFirstScaleX();
        if (seekBarPanel.getRoot().getParent() != null)
            ((ViewGroup) seekBarPanel.getRoot().getParent()).removeAllViews();
        panelBinding.editOptions.addView(seekBarPanel.getRoot());
        progressText = seekBarPanel.tvProgress;
        seekBarPanel.twoWaySlider.setVisibility(View.GONE);
        seekBarPanel.twoWaySliderProtool.setVisibility(View.GONE);
        seekBarPanel.seekBar.setVisibility(View.VISIBLE);
        seekBarPanel.seekBar.setOnSeekBarChangeListener(null);
        seekBarPanel.seekBar.setMax((int) (max * 100));
        seekBarPanel.seekBar.setOnSeekBarChangeListener(TemplateOptionsController.this);
        seekBarPanel.seekBar.setProgress(value);
        seekBarPanel.noneSlider.setVisibility(fullSeek ? View.VISIBLE : View.GONE);
        seekBarPanel.tvProgress.setVisibility(fullSeek ? View.VISIBLE : View.GONE);
        seekBarPanel.noneSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBarPanel.seekBar.setProgress(0);
            }
        });

        // The spacer follows the tab row's visibility, so the slider sits at the same height with
        // or without tabs.
        seekBarPanel.dummyView.setVisibility(panelBinding.tabLayout.getVisibility());
    }

    /**
     * Wraps the two spacing bars in a full-width frame after clearing the control area.
     */
    private void showSizePanel() {
        if (seekBarPanel.getRoot().getParent() != null)
            ((ViewGroup) seekBarPanel.getRoot().getParent()).removeAllViews();
        panelBinding.editOptions.removeAllViews();
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(createSizeView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        panelBinding.editOptions.addView(frameLayout);
    }

    /**
     * The alignment is read back through getAlpha and truncated to int. The values 0, 1 and 2
     * select the left, center or right label, icon and frame. Any other value leaves all three
     * labels unselected and keeps the icons as they were.
     */
    private void updateAlignmentButtons(View alignmentView) {
        int align = (int) selectedElement.getAlpha();
        alignmentView.findViewById(R.id.tv_left).setSelected(align == 0);
        alignmentView.findViewById(R.id.tv_center).setSelected(align == 1);
        alignmentView.findViewById(R.id.tv_right).setSelected(align == 2);
        if (align == 0) {
            alignmentView.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align);
            alignmentView.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align_disabled);
            alignmentView.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align_disabled);
            alignmentView.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_bg);
            alignmentView.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_default);
            alignmentView.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_default);
        } else if (align == 1) {
            alignmentView.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align_disabled);
            alignmentView.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align);
            alignmentView.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align_disabled);
            alignmentView.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_bg);
            alignmentView.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_default);
            alignmentView.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_default);
        } else if (align == 2) {
            alignmentView.findViewById(R.id.leftSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.rightSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.centerSelection).setVisibility(View.VISIBLE);
            alignmentView.findViewById(R.id.itemIconLeft).setBackgroundResource(R.drawable.ic_left_align_disabled);
            alignmentView.findViewById(R.id.itemIconCenter).setBackgroundResource(R.drawable.ic_center_align_disabled);
            alignmentView.findViewById(R.id.itemIconRight).setBackgroundResource(R.drawable.ic_right_align);
            alignmentView.findViewById(R.id.rightSelection).setBackgroundResource(R.drawable.font_item_bg);
            alignmentView.findViewById(R.id.leftSelection).setBackgroundResource(R.drawable.font_item_default);
            alignmentView.findViewById(R.id.centerSelection).setBackgroundResource(R.drawable.font_item_default);
        }
    }

    /**
     * A value of -1 becomes 0. Mode 0 marks the first button, and any other value marks the
     * second.
     */
    private void updateSpacingSelection(View option) {
        if (spacingMode == -1) spacingMode = 0;
        if (spacingMode == 0) {
            option.findViewById(R.id.horizontalSelection).setVisibility(View.VISIBLE);
            option.findViewById(R.id.verticalSelection).setVisibility(View.GONE);
        } else {
            option.findViewById(R.id.horizontalSelection).setVisibility(View.GONE);
            option.findViewById(R.id.verticalSelection).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the transform counter changes. ROTATE updates the two-way slider and its label
     * when they exist, and SCALE sets the reused slider. Other tabs ignore the change.
     */
    private void syncSliderProgress() {
        if (selectedSubOption != null) {
            switch (selectedSubOption) {
                case ROTATE:
                    int prog = selectedElement.getOptionValue(this.selectedSubOption);
                    TwoWayTemplateSlider seekBar = (TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider);
                    if (seekBar != null) {
                        seekBar.setProgress(normalizeAngle(prog));
                        TextView progress = (TextView) panelBinding.editOptions.findViewById(R.id.tvProgress);
                        // The label shows the wrapped angle truncated to int. For example, a raw
                        // value of 200 shows -160.
                        progress.setText("" + (int) normalizeAngle(prog));
                    }
                    break;
                case SCALE:
                    if (seekBarPanel != null && seekBarPanel.seekBar != null)
                        seekBarPanel.seekBar.setProgress(selectedElement.getOptionValue(selectedSubOption));
                    break;
            }
        }
    }

    /**
     * Replaces everything in the control area with the given view.
     */
    public void showCustomView(View alignmentView) {
        panelBinding.editOptions.removeAllViews();
        panelBinding.editOptions.addView(alignmentView);
    }

    /**
     * ADJUSTMENT returns early after picking the active adjustment and showing the two-way slider
     * at its default. The outline branch does not return, so the ordinal switch below also runs
     * for the same subOption.
     */
    public void showSubOptions(FilterCreater.OptionType subOption) {
        panelBinding.editOptions.removeAllViews();
        if (selectedOption == FilterCreater.OptionType.ADJUSTMENT) {
            ((LayerBase) selectedElement).setActiveAdjustment(subOption);
            // selectedOption is passed as the type here, and it is ADJUSTMENT, which makes
            // showSeekBarPanel choose the two-way slider.
            showSeekBarPanel(selectedElement.getOptionDefault(subOption), selectedOption, false);
            return;
        } else if (selectedOption == FilterCreater.OptionType.TEXT_OUTLINE || selectedOption == FilterCreater.OptionType.SHAPE_OUTLINE) {
            switch (subOption) {
                case OUTLINE_COLOR:
                    if (selectedOption == FilterCreater.OptionType.TEXT_OUTLINE) {
                        showColorPalette();
                    } else {
                        showBorderColors();
                    }
                    break;
                // THICKNESS shows the none button, which lets the outline be switched off.
                case THICKNESS:
                    showSeekBarPanel(selectedElement.getOptionValue(subOption), subOption, true);
                    break;
                case OUTLINE_OPACITY:
                    showSeekBarPanel(selectedElement.getOptionValue(subOption), subOption, false);
                    break;
            }
        }
        // cases are OptionType ordinals
        switch (subOption.ordinal()) {
            case 68:
                showSeekBarPanel(selectedElement.getOptionValue(subOption), subOption, false);
                break;
            case 58:
            case 59:
                showSeekPanel(selectedElement.getOptionValue(subOption), false);
                break;
            case 61:
                showSizePanel();
                break;
            case 60:
                showAlignmentPanel();
                break;
            case 48:
                showLabelColors();
                break;
            case 62:
                showTemplateGallery();
                break;
            case 46:
                // This tab becomes selectedOption, so later slider moves route through the first
                // switch of onProgressChanged.
                selectedOption = subOption;
                showTemplatePicker();
                break;
            case 67:
                panelBinding.editOptions.addView(this.controlFactory.createView(subOption));
                break;
            case 63:
                showSeekBarPanel(selectedElement.getOptionValue(subOption), subOption, true);
                break;
            case 69:
                // The factory view reports to this controller. Its label becomes progressText, so
                // onProgressChanged updates it.
                View view = this.controlFactory.createViewWithValue(subOption, selectedElement.getOptionValue(subOption));
                progressText = (TextView) view.findViewById(R.id.tvProgress);
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                frameLayout.addView(view);
                panelBinding.editOptions.addView(frameLayout);
                break;
            case 70:
                // Uses the element when it is a LayerBase, otherwise its selected child.
                panelBinding.editOptions.addView(this.controlFactory.createLayerView(selectedElement instanceof LayerBase ? (LayerBase) selectedElement : (LayerBase) selectedElement.getSelectedChild()));
                break;
        }
    }


    /**
     * Sets the drawer height to 160dp for OPACITY and 192dp otherwise. It chooses between the
     * drawer handle and the drop-down and loads the tabs. With tabs, the first one is selected and
     * shown; without tabs, the row hides and showTypePanel fills the area.
     */
    public void showOptionDetails(FilterCreater.OptionType optionType, FilterCreater.OptionType subOption, boolean showCloseHandle) {
        currentSubOption = subOption;
        boolean hideTabs = currentSubOption == FilterCreater.OptionType.OPACITY;
        activity.setToolbarHeight(hideTabs ? 1 : 2);
        // Existing params are assumed to be FrameLayout params. On the first call the root has
        // none, so new ones are created.
        if (panelBinding.getRoot().getLayoutParams() != null)
            ((FrameLayout.LayoutParams) panelBinding.getRoot().getLayoutParams()).height = activity.getResources().getDimensionPixelSize(hideTabs ? R.dimen.dimen_160dp : R.dimen.dimen_192dp);
        else
            panelBinding.getRoot().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(hideTabs ? R.dimen.dimen_160dp : R.dimen.dimen_192dp)));
        panelBinding.imgDoubleDrawer.setVisibility(showCloseHandle ? View.VISIBLE : View.GONE);
        panelBinding.imgDropDown.setVisibility(showCloseHandle ? View.GONE : View.VISIBLE);
        panelBinding.imgDropDown.setOnClickListener(this);
        panelBinding.imgDoubleDrawer.setOnClickListener(this);
        panelBinding.bottomTitle.setVisibility(isVisibleOption(subOption) ? View.VISIBLE : View.GONE);
        // The enum constant's name is used as the title text.
        panelBinding.bottomTitle.setText(currentSubOption.name());
        subOptionItems = OptionFactory.getEditOptions(selectedElement, currentSubOption);
        int count = subOptionItems != null ? subOptionItems.size() : 0;
        if (count > 0) {
            panelBinding.tabLayout.setVisibility(View.VISIBLE);
            // Each opening selects the first tab, so the previous tab choice is not kept.
            selectedSubOption = subOptionItems.get(0).getType();
            if (subOptionAdapter == null) {
                subOptionAdapter = new CountedAdapter();
                subOptionAdapter.setData(count, new ViewHolderAdapter() {
                    @Override
                    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                        if (holder instanceof AdjustmentHolder) {
                            AdjustmentHolder itemHolder = (AdjustmentHolder) holder;
                            // Positions past the current list are skipped, which covers binding
                            // shortly after the list shrank.
                            if (position >= subOptionItems.size()) {
                                return;
                            }
                            FilterOption item = subOptionItems.get(position);
                            itemHolder.binding.optionsText.setText(item.name);
                            // The selected tab is drawn semibold and marked selected, and the
                            // others regular.
                            if (item.getType() == selectedSubOption) {
                                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, itemHolder.binding.optionsText);
                            } else {
                                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, itemHolder.binding.optionsText);
                            }
                            itemHolder.itemView.setSelected(item.getType() == selectedSubOption);
                            itemHolder.itemView.setTag(position);
                        } else {
                            // Adjustment tabs show an icon and a progress value. The selected one
                            // is remembered so slider moves update its value.
                            FilterOption item = subOptionItems.get(position);
                            ProgressToolView itemView = (ProgressToolView) holder.itemView;
                            itemView.setTitle(item.getName());
                            if (item.getType() == selectedSubOption)
                                activeAdjustmentView = itemView;
                            itemView.applyState(item.getType() == selectedSubOption, false);
                            itemView.setImageResource(item.getValue());
                            itemView.setProgressValue(selectedElement.getOptionDefault(item.getType()));
                            itemView.setEnableProgress(item.getType() == selectedSubOption);
                            itemView.setTag(position);
                        }
                    }

                    @Override
                    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag holds the adapter position set at bind. A tap selects
                                // that tab, redraws the row, scrolls to it, and rebuilds the
                                // control area.
                                int position = ((Integer) v.getTag());
                                FilterOption item = subOptionItems.get(position);
                                selectedSubOption = item.getType();
                                subOptionAdapter.notifyDataSetChanged();
                                panelBinding.tabLayout.smoothScrollToPosition(position);
                                showSubOptions(selectedSubOption);
                            }
                        };
                        // Type 2 builds a ProgressToolView for adjustments. Other types build the
                        // text tab.
                        if (viewType == 2) {
                            ProgressToolView itemView = new ProgressToolView(parent.getContext());
                            itemView.setEnabled(true);
                            itemView.setOnClickListener(listener);
                            return new CountedAdapter.CountedViewHolder(itemView);
                        } else {
                            RecyclerView.ViewHolder holder = new AdjustmentHolder(TemplateTabBinding.inflate(LayoutInflater.from(activity)));
                            holder.itemView.setOnClickListener(listener);
                            return holder;
                        }
                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Cell type depends on the option open at bind time. ADJUSTMENT gets
                        // progress cells and every other option gets text tabs.
                        if (currentSubOption == FilterCreater.OptionType.ADJUSTMENT)
                            return 2;
                        return 0;
                    }
                });
                panelBinding.tabLayout.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                panelBinding.tabLayout.setAdapter(subOptionAdapter);
            } else {
                subOptionAdapter.refreshCount(count);
            }
            showSubOptions(selectedSubOption);
        } else {
            // With no tabs the count drops to zero and the row hides, and selectedSubOption
            // becomes NONE so onProgressChanged's inner switch matches nothing.
            if (subOptionAdapter != null) subOptionAdapter.refreshCount(0);
            panelBinding.tabLayout.setVisibility(View.GONE);
            selectedSubOption = FilterCreater.OptionType.NONE;
            showTypePanel(currentSubOption);
        }
    }

    /**
     * Empties the tick panel and hides it, and empties the option row, tab row and control area.
     * The drawers' visibility is left to the caller.
     */
    public void clearPanels() {
        tickPanel.removeAllViews();
        tickPanel.setVisibility(View.GONE);
        mainBinding.recyclerView.removeAllViews();
        panelBinding.editOptions.removeAllViews();
        panelBinding.tabLayout.removeAllViews();
    }

    /**
     * Redraws the same two cells as LOCK, counted from the end of optionItems. It needs
     * optionItems and a selected element to be non-null.
     */
    public void refreshCurrentOption() {
        if (optionAdapter != null) {
            optionAdapter.notifyItemChanged(optionItems.size() - 3);
            optionAdapter.notifyItemChanged(selectedElement.supportsRotate() ? optionItems.size() - 6 : optionItems.size() - 5);
        }
    }

    /**
     * Entry point from the selection observer. It clears the panels and records the type, then
     * inflates the reused slider once. Background types get a 192dp list in the single drawer.
     * Every other type gets the option row in the tick panel. In both cases the double drawer
     * slides out.
     */
    public void openOptionPanel(FilterCreater.OptionType optionType) {
        clearPanels();
        mainBinding.menuOptionsGroup.setVisibility(View.VISIBLE);
        templateType = optionType;
        if (seekBarPanel == null) {
            seekBarPanel = TemplateSliderBinding.inflate(LayoutInflater.from(activity));
            // Registered once here. Each slider panel removes and sets the listener again around
            // its own setup.
            seekBarPanel.seekBar.setOnSeekBarChangeListener(this);
        }
        if (optionType == FilterCreater.OptionType.TEMPLATE_BG_IMAGE || optionType == FilterCreater.OptionType.TEMPLATE_BG_COLOR) {
            showTemplateOptions(optionType);
            if (panelBinding.getRoot().getParent() != null)
                ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
            ViewAnimations.slideOutWithDuration(doubleDrawerPanel, 192, false, 300);
            if (listBinding.getRoot().getParent() != null)
                ((ViewGroup) listBinding.getRoot().getParent()).removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.dimen_192dp));
            listBinding.getRoot().setLayoutParams(params);
            singleDrawerPanel.addView(listBinding.getRoot());
            ViewAnimations.slideInWithDuration(singleDrawerPanel, 192, false, 300);
        } else {
            showOptionList(optionType);
            if (panelBinding.getRoot().getParent() != null)
                ((ViewGroup) panelBinding.getRoot().getParent()).removeAllViews();
            ViewAnimations.slideOutWithDuration(doubleDrawerPanel, 192, false, 300);
            if (listBinding.getRoot().getParent() != null)
                ((ViewGroup) listBinding.getRoot().getParent()).removeAllViews();
            ViewAnimations.slideOutWithDuration(singleDrawerPanel, 192, false, 300);
            if (mainBinding.getRoot().getParent() != null)
                ((ViewGroup) mainBinding.getRoot().getParent()).removeAllViews();
            tickPanel.addView(mainBinding.getRoot());
            ViewAnimations.slideInWithDuration(tickPanel, 144, false, 200);
        }
    }

    @Override
    public void onClick(View v) {
        // The drop-down and the single-drawer close also reset the toolbar height to 0, while the
        // double-drawer handle keeps it. The single-drawer close and the tick both cancel editing.
        switch (v.getId()) {
            case R.id.img_drop_down:
                activity.setToolbarHeight(0);
                doubleDrawerPanel.removeAllViews();
                ViewAnimations.slideOutWithDuration(doubleDrawerPanel, 192, false, 300);
                activity.updateFloatingVisibility(selectedElement, true);
                break;
            case R.id.img_double_drawer:
                doubleDrawerPanel.removeAllViews();
                ViewAnimations.slideOutWithDuration(doubleDrawerPanel, 192, false, 300);
                activity.updateFloatingVisibility(selectedElement, true);
                break;
            case R.id.ic_singleDrawer:
                activity.setToolbarHeight(0);
                singleDrawerPanel.removeAllViews();
                ViewAnimations.slideOutWithDuration(singleDrawerPanel, 192, false, 300);
                activity.updateFloatingVisibility(selectedElement, true);
                activity.cancelEditing();
                break;
            case R.id.ic_single_tick:
                ViewAnimations.slideOutWithDuration(tickPanel, 144, false, 200);
                activity.cancelEditing();
                break;
            // Works on the element, or on its selected child when the element is not a LayerBase.
            // The button's selected state then follows the layer's horizontal flip flag.
            case R.id.imgHFlip:
                LayerBase item = (LayerBase) (selectedElement instanceof LayerBase ? selectedElement : selectedElement.getSelectedChild());
                TemplateEditor.getInstance().moveLayerUp(item);
                v.setSelected(item.isFlippedHorizontal());
                break;
            case R.id.imgVFlip:
                LayerBase vitem = (LayerBase) (selectedElement instanceof LayerBase ? selectedElement : selectedElement.getSelectedChild());
                TemplateEditor.getInstance().moveLayerDown(vitem);
                v.setSelected(vitem.isFlippedVertical());
                break;
            // Negative y moves up and negative x moves left, by nudgeStep each tap.
            case R.id.imgNudgeTop:
                TemplateEditor.getInstance().setItemPosition(selectedElement, 0, -nudgeStep);
                break;
            case R.id.imgNudgeLeft:
                TemplateEditor.getInstance().setItemPosition(selectedElement, -nudgeStep, 0);
                break;
            case R.id.imgNudgeRight:
                TemplateEditor.getInstance().setItemPosition(selectedElement, nudgeStep, 0);
                break;
            case R.id.imgNudgeBottom:
                TemplateEditor.getInstance().setItemPosition(selectedElement, 0, nudgeStep);
                break;
            // Radians become whole degrees, 90 is subtracted, and the angle is wrapped and turned
            // back into radians. For example, 30 becomes -60, and -120 becomes -210, which wraps
            // to 150. The slider and label are then read back from the element.
            case R.id.imgRotateCounterClock:
                int rotation1 = (int) (selectedElement.getRotation() * 180 / Math.PI);
                float newRot1 = normalizeAngle(rotation1 - 90);
                TemplateEditor.getInstance().setItemRotation(selectedElement,
                        (float) (newRot1 * Math.PI / 180));
                if (panelBinding.editOptions.findViewById(R.id.twoWaySlider) != null) {
                    ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider)).setProgress(selectedElement.getRotation() * 180.0 / Math.PI);
                    ((TextView) panelBinding.editOptions.findViewById(R.id.tvProgress)).setText("" + (int) (selectedElement.getRotation() * 180.0 / Math.PI));
                }
                break;
            case R.id.imgRotateClock:
                // Same path but adding 90. For example, 120 becomes 210, which wraps to -150.
                float rotation = (int) (selectedElement.getRotation() * 180 / Math.PI);
                float newRot = normalizeAngle(rotation + 90);
                TemplateEditor.getInstance().setItemRotation(selectedElement, newRot * Math.PI / 180);
                if (panelBinding.editOptions.findViewById(R.id.twoWaySlider) != null) {
                    ((TwoWayTemplateSlider) panelBinding.editOptions.findViewById(R.id.twoWaySlider)).setProgress(selectedElement.getRotation() * 180.0 / Math.PI);
                    ((TextView) panelBinding.editOptions.findViewById(R.id.tvProgress)).setText("" + (int) (selectedElement.getRotation() * 180.0 / Math.PI));
                }
                break;
        }
    }

    /**
     * selectedOption is matched first; only other options fall through to selectedSubOption.
     * ADJUSTMENT, BLUR, FILTER and OPACITY write even when fromUser is false, so a programmatic
     * setProgress during panel setup writes that value back. The label shows the progress after
     * any adjustment below.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (selectedOption) {
            case ADJUSTMENT:
                if (activeAdjustmentView != null)
                    activeAdjustmentView.setProgressValue(progress);
                // The adjustment value goes to setLayerBorder on the selection cast to LayerBase.
                TemplateEditor.getInstance().setLayerBorder((LayerBase) selectedElement, progress);
                break;
            case BLUR:
                TemplateEditor.getInstance().setLayerShadow(((LayerBase) selectedElement), progress);
                break;
            case FILTER:
                TemplateEditor.getInstance().setLayerBlend(((LayerBase) selectedElement), progress);
                break;
            case OPACITY:
                // Both spacing modes send the value to setItemOpacity here.
                if (spacingMode == 0)
                    TemplateEditor.getInstance().setItemOpacity(selectedElement, progress);
                else if (spacingMode == 1)
                    TemplateEditor.getInstance().setItemOpacity(selectedElement, progress);
                break;
            case THICKNESS:
                if (fromUser) {
                    // User moves are shifted up by one before writing, so bar values 0 to 9 become
                    // thickness 1 to 10, and the label shows the shifted value.
                    progress++;
                    TemplateEditor.getInstance().setItemOutlineThickness(selectedElement, progress);
                }
                break;
            default:
                switch (selectedSubOption) {
                    case ROTATE:
                        if (fromUser)
                            TemplateEditor.getInstance().setItemRotation(selectedElement, (float) (progress * Math.PI / 180));
                        break;

                    case SCALE:
                        // The 5 is added before the fromUser check, so the label shows the shifted
                        // value too. With the max of 195 from showSeekBarPanel, the bar spans
                        // widths 0.05 to 2.0; for example, progress 95 sets 1.0.
                        progress += 5;
                        if (fromUser)
                            TemplateEditor.getInstance().setItemWidthTo(selectedElement, progress / 100f);
                        break;
                    case OPACITY:
                        TemplateEditor.getInstance().setItemOpacity(selectedElement, progress);
                        break;
                    case BORDER_THICKNESS:
                        if (fromUser)
                            TemplateEditor.getInstance().setItemSizeProgress(selectedElement, progress);
                        break;
                    // Each user move sends the value to both the outline thickness and the size
                    // progress.
                    case THICKNESS:
                        if (fromUser)
                            TemplateEditor.getInstance().setItemOutlineThickness(selectedElement, progress);
                        // thickness also applies the border-thickness update
                        if (fromUser)
                            TemplateEditor.getInstance().setItemSizeProgress(selectedElement, progress);
                        break;
                    case OUTLINE_OPACITY:
                        if (fromUser)
                            TemplateEditor.getInstance().setItemOutlineOpacity(selectedElement, progress);
                        break;
                    case FONT_SPACING:
                        if (fromUser) {
                            if (sizeMode == 0)
                                TemplateEditor.getInstance().setItemLetterSpacing(selectedElement, progress / 100f);
                            else if (sizeMode == 1)
                                TemplateEditor.getInstance().setItemLineSpacing(selectedElement, progress / 100f);
                        }
                        break;
                    // Zero is never written. The label shows 1 instead.
                    case FONT_SIZE:
                        if (fromUser) {
                            if (progress > 0)
                                TemplateEditor.getInstance().setItemFontSize(selectedElement, progress);
                            else progress = 1;
                        }
                        break;
                }
                break;
        }
        // progressText may belong to whichever panel last set it, not necessarily the bar that
        // moved.
        if (progressText != null) progressText.setText(String.valueOf(progress));
    }

    /**
     * Wraps by 360 only once, so inputs from -540 to 540 land in -180 to 180. For example, -200
     * becomes 160 and 190 becomes -170, while 180 and -180 stay.
     */
    private float normalizeAngle(float rotateAng) {
        if (rotateAng < -180)
            rotateAng += 360;
        else if (rotateAng > 180)
            rotateAng -= 360;
        return rotateAng;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Any drag marks the none button off and restores the normal thumb and track, even before
        // a value is written.
        if (seekBarPanel.noneSlider != null) {
            seekBarPanel.noneSlider.setSelected(false);
            seekBarPanel.seekBar.setThumb(activity.getResources().getDrawable(R.drawable.ic_thumb_seekbar));
            seekBarPanel.seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.rounded_bg_normal_seekbar));
        }
    }

    /**
     * The slider is wrapped in a new full-width frame on each call. Label visibility is on only
     * for BLUR and OUTLINE_OPACITY. ADJUSTMENT uses the two-way slider and THICKNESS a 9 or 10
     * step bar. A BORDER_THICKNESS tab gets a 100 step bar, and every other case gets 195 for
     * SCALE or 100.
     */
    public void showSeekBarPanel(int value, FilterCreater.OptionType optionType, boolean fullSeek) {

        if (seekBarPanel.getRoot().getParent() != null) {
            ViewGroup group = (ViewGroup) seekBarPanel.getRoot().getParent();
            group.removeAllViews();
            // The previous wrapper frame is removed together with everything beside it in its
            // container, so the slider never appears twice.
            if (group.getParent() !=null) ((ViewGroup) group.getParent()).removeAllViews();
        }
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(seekBarPanel.getRoot());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        panelBinding.editOptions.addView(frameLayout);
        progressText = seekBarPanel.tvProgress;
        seekBarPanel.seekBar.setVisibility(View.VISIBLE);
        seekBarPanel.tvProgress.setVisibility(optionType == FilterCreater.OptionType.BLUR || optionType == FilterCreater.OptionType.OUTLINE_OPACITY ? View.VISIBLE : View.GONE);
        seekBarPanel.twoWaySlider.setVisibility(View.GONE);
        if (optionType == FilterCreater.OptionType.ADJUSTMENT) {
            seekBarPanel.twoWaySlider.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) null);
            seekBarPanel.twoWaySlider.setVisibility(View.VISIBLE);
            seekBarPanel.seekBar.setVisibility(View.GONE);
            seekBarPanel.twoWaySlider.setOnSeekBarChangeListener(TemplateOptionsController.this);
            seekBarPanel.twoWaySlider.setProgress(value);
            seekBarPanel.tvProgress.setText(String.valueOf(value));
        } else if (optionType == FilterCreater.OptionType.THICKNESS) {
            seekBarPanel.seekBar.setOnSeekBarChangeListener(null);
            // A visible element gets max 10 and the raw label. Otherwise the max is 9 and the
            // label adds 1, matching the shift onProgressChanged applies to THICKNESS. For
            // example, value 4 shows 5.
            if (selectedElement.isVisible()){
                seekBarPanel.seekBar.setMax(10);
            } else {
                seekBarPanel.seekBar.setMax(9);
            }
            seekBarPanel.seekBar.setOnSeekBarChangeListener(TemplateOptionsController.this);
            seekBarPanel.seekBar.setProgress(value);
            if (selectedElement.isVisible()){
                seekBarPanel.tvProgress.setText(String.valueOf(value));
            } else {
                seekBarPanel.tvProgress.setText(String.valueOf(value + 1));
            }
        } else if (selectedSubOption == FilterCreater.OptionType.BORDER_THICKNESS) {
            seekBarPanel.seekBar.setOnSeekBarChangeListener(null);
            seekBarPanel.seekBar.setMax(100);
            seekBarPanel.seekBar.setOnSeekBarChangeListener(TemplateOptionsController.this);
            seekBarPanel.seekBar.setProgress(value);
            seekBarPanel.tvProgress.setText(String.valueOf(value));
        } else {
            seekBarPanel.seekBar.setOnSeekBarChangeListener(null);
            // 195 pairs with the +5 in the SCALE branch of onProgressChanged, which gives an
            // effective range of 5 to 200.
            seekBarPanel.seekBar.setMax(optionType == FilterCreater.OptionType.SCALE ? 195 : 100);
            seekBarPanel.seekBar.setOnSeekBarChangeListener(TemplateOptionsController.this);
            seekBarPanel.seekBar.setProgress(value);
        }
        seekBarPanel.noneSlider.setVisibility(fullSeek ? View.VISIBLE : View.GONE);

        seekBarPanel.noneSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyOptionToItem reports whether the option is now on. The none button is
                // marked selected when it is off, and the thumb and track switch to their disabled
                // drawables.
                boolean selected = TemplateEditor.getInstance().applyOptionToItem(selectedElement, optionType);
                seekBarPanel.noneSlider.setSelected(!selected);
                seekBarPanel.seekBar.setThumb(activity.getResources().getDrawable(selected ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                seekBarPanel.seekBar.setProgressDrawable(activity.getResources().getDrawable(selected ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
            }
        });
        if (fullSeek) {
            // The initial none state comes from the box's hide-border flag for border thickness on
            // a box. Otherwise it comes from isChildSelected of the selected child, or of the
            // element when there is no child.
            if (selectedElement instanceof SvgBoxRenderer && selectedSubOption == FilterCreater.OptionType.BORDER_THICKNESS) {

                boolean select = ((SvgBoxRenderer) selectedElement).getItem().getBox().isHideBorder();
                seekBarPanel.noneSlider.setSelected(select);
                seekBarPanel.seekBar.setThumb(activity.getResources().getDrawable(select ? R.drawable.ic_thumb_disable_seekbar : R.drawable.ic_thumb_seekbar));
                seekBarPanel.seekBar.setProgressDrawable(activity.getResources().getDrawable(select ? R.drawable.rounded_bg_disable_seekbar : R.drawable.rounded_bg_normal_seekbar));
            } else {
                if (selectedElement.getSelectedChild() != null) {
                    boolean b = selectedElement.getSelectedChild().isChildSelected();
                    seekBarPanel.noneSlider.setSelected(!b);
                    seekBarPanel.seekBar.setThumb(activity.getResources().getDrawable(b ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                    seekBarPanel.seekBar.setProgressDrawable(activity.getResources().getDrawable(b ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
                } else {
                    boolean b = selectedElement.isChildSelected();
                    seekBarPanel.noneSlider.setSelected(!b);
                    seekBarPanel.seekBar.setThumb(activity.getResources().getDrawable(b ? R.drawable.ic_thumb_seekbar : R.drawable.ic_thumb_disable_seekbar));
                    seekBarPanel.seekBar.setProgressDrawable(activity.getResources().getDrawable(b ? R.drawable.rounded_bg_normal_seekbar : R.drawable.rounded_bg_disable_seekbar));
                }

            }
        }
        // Keeps the spacer in step with the tab row, as showSeekPanel does.
        seekBarPanel.dummyView.setVisibility(panelBinding.tabLayout.getVisibility());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
