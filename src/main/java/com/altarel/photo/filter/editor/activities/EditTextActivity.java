/*
 * Hosts a text-overlay editor on top of the current photo and returns the styled result to the
 * caller. onCreate wraps the current bitmap in an EditTextView, restores any Metadata passed in
 * under "param", and builds a tabbed bottom panel from the text filter catalog. Each tab swaps a
 * control strip (font, style, shape, colour and slider lists) whose callbacks write straight into
 * the shared EditTextView. On Next, the rendered text bitmap is stored as the working bitmap and
 * the view's TextInfo is copied back into the Metadata, which is returned with RESULT_OK. Back
 * returns RESULT_CANCELED with no data.
 */
package com.altarel.photo.filter.editor.activities;

import app.adapter.CountedAdapter;
import app.callback.ProgressCallback;
import app.callback.SliderCallback;
import app.callback.ViewHolderAdapter;
import app.ui.EditTextActionBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.colorpicker.ColorOptionsPanel;
import com.altarel.photo.filter.editor.feed.Enums;
import com.altarel.photo.filter.editor.managers.SystemFontScanner;
import com.altarel.photo.filter.editor.models.Filters;
import com.altarel.photo.filter.editor.models.InstaModes.InstaMode;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.util.FilterCatalog;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.SliderFactory;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.EditTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for the text tool; it is the click listener for the action bar buttons, and the
 * EditTextView created in onCreate holds all text state that the panels read and change.
 */
public class EditTextActivity extends EditorBaseActivity implements View.OnClickListener {
	private Toolbar toolbar;
	private Toolbar bottomToolbar;
	private Toolbar bottomToolbarSlider;
	private LinearLayout overlapView;
	private LinearLayout controlsContainer;
	/**
	 * Created in onCreate before the bottom panel is built, because showFilterControls and every
	 * adapter callback use it without a null check.
	 */
	private EditTextView editView;
	/**
	 * Null when the caller passed no "param" extra; the posted runnable in onCreate then replaces
	 * it with a fresh Metadata, and btnNext writes into whichever object is held.
	 */
	private Metadata metadata;
	/**
	 * Only used as the starting text when no Metadata arrives with the intent.
	 */
	private String defaultText = "Double tap here to enter text";
	/**
	 * Cache of font name to font path, filled lazily on the first visit to the font tab so the
	 * system fonts are scanned once per activity instance.
	 */
	private HashMap<String, String> fontMap;

	@Override
	public void onClick(View v) {
		// The ids come from the EditTextActionBar that onCreate builds with this activity as its
		// listener.
		switch (v.getId()) {
			case R.id.btnFont:
				if (editView != null) {
					editView.resetTransformMode();
				}
				break;
			case R.id.btnNext:
				// The rendered text bitmap becomes the application's working bitmap, while the
				// serialized Metadata carries only the values needed to rebuild the text later.
				Bitmap b = editView.getTextBitmap();
				PhotoApplication.getInstance2().setWorkingBitmap(b);
				Intent i = new Intent();
				EditTextView.TextInfo info = editView.getTextInfo();
				metadata.bgStyleType = info.bgStyleType;
				metadata.color = info.color;
				metadata.textStyleType = info.styleType;
				metadata.textCustomStyleType = info.customStyleType;
				// The four edges of info.bounds are copied one to one into offsetY, boxHeight,
				// boxWidth and offsetX.
				metadata.offsetY = info.bounds.top;
				metadata.boxHeight = info.bounds.bottom;
				metadata.boxWidth = info.bounds.right;
				metadata.offsetX = info.bounds.left;
				metadata.fontFamily = info.fontPath;
				// The same Metadata that was read from the launching intent (or created by the
				// runnable) is sent back under the same "param" key.
				i.putExtra("param", metadata);
				setResult(RESULT_OK, i);
				finish();
				break;
			case R.id.btnSubText:
				this.editView.addSubText();
				break;
			case R.id.btnBack:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_typo);
		// Assigns the inherited layoutInflater; buildBottomView and the list adapters inflate
		// through it, so this must happen before buildBottomView runs.
		layoutInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		toolbar = findViewById(R.id.toolbar);
		bottomToolbar = findViewById(R.id.bottomToolbar);
		bottomToolbarSlider = findViewById(R.id.bottomToolbarSlider);
		overlapView = findViewById(R.id.overlap_view);
		// Cast of a Serializable extra; returns null when the extra is absent, a case the posted
		// runnable handles.
		metadata = (Metadata) getIntent().getSerializableExtra("param");
		editView = new EditTextView(this);
		// The text view is drawn over the application's current bitmap, fetched through
		// getInstance, whereas Next stores its result through getInstance2.
		editView.setBitmap(PhotoApplication.getInstance().getCurrentBitmap());
		overlapView.setGravity(Gravity.CENTER);
		overlapView.addView(editView);
		// Apply the metadata once the view has been laid out
		editView.post(new Runnable() {
			@Override
			public void run() {
				if (metadata == null) {
					metadata = new Metadata();
					metadata.text = defaultText;
				}
				// Runs after the sizes are known, so metadata bounds can be applied; before this
				// runs the view holds no restored text.
				editView.restoreFromMetadata(metadata);
			}
		});
		toolbar.setContentInsetsAbsolute(0, 0);
		bottomToolbar.setContentInsetsAbsolute(0, 0);
		bottomToolbarSlider.setContentInsetsAbsolute(0, 0);
		String title = getResources().getString(R.string.string_tools_text);
		// A non-empty "title" extra replaces the default tool title; null or "" keeps the string
		// resource.
		if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			title = getIntent().getStringExtra("title");
		}
		EditTextActionBar actionBar = new EditTextActionBar(this, title, this);
		toolbar.addView(actionBar);
		setSupportActionBar(toolbar);
		openLeftDrawerAnimated();
		openRightDrawer();
		// Must follow the editView setup, since building the panel immediately calls
		// showFilterControls, which touches editView.
		bottomToolbarSlider.addView(buildBottomView());
		bottomToolbarSlider.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the bottom panel and fills its tab strip with one tab per text filter, each tab
	 * tagged with its Filter. It sets controlsContainer, which showFilterControls then fills. The
	 * catalog must return at least one filter, otherwise getTabAt(0) is null.
	 */
	private View buildBottomView(){
		View fontPanel = layoutInflater.inflate(R.layout.shape_edit_bottom_view, null);
		TabLayout tabLayout = fontPanel.findViewById(R.id.tabLayout);
		controlsContainer = fontPanel.findViewById(R.id.controlOptions);
		ArrayList<Filters.Filter> filterArray = FilterCatalog.getTextFilters(this).getItems();
		for (Filters.Filter filter: filterArray) {
			tabLayout.addTab(tabLayout.newTab().setText(filter.getName()).setTag(filter));
		}
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				Filters.Filter filter = (Filters.Filter) tab.getTag();
				// The tag set when the tab was added is cast back to Filter; its type picks the
				// control strip.
				showFilterControls(filter.getFilterType());
			}


			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});
		tabLayout.setVisibility(View.VISIBLE);
		// The first tab added to an empty TabLayout is already selected before the listener
		// existed, so this call is a reselect, which the listener ignores.
		tabLayout.getTabAt(0).select();
		// Fills the strip directly so the panel opens with the style list whatever filter tab 0
		// carries.
		showFilterControls(FilterCreater.FilterType.TEXT_STYLE);
		return fontPanel;
	}

	/**
	 * Replaces the contents of controlsContainer with the controls for one filter type and puts
	 * the text view back into resize mode. Only the removal is null-guarded; every case adds to
	 * controlsContainer, so buildBottomView must have set it first.
	 */
	private void showFilterControls(FilterCreater.FilterType filterType) {
		if (controlsContainer != null)
			controlsContainer.removeAllViews();
		editView.setTransformMode(LayerEnums.TextTransformMode.TEXT_RESIZE_MODE);
		switch (filterType) {
			case TEXT_FONT:
				controlsContainer.addView(buildFontList());
				break;
			case TEXT_STYLE:
				controlsContainer.addView(buildStyleList());
				break;
			case TEXT_SHAPE:
				controlsContainer.addView(buildShapeList());
				break;
			case TEXT_FONT_COLOR:
				// Each colour pick is passed as an int colour to setFontColor, so the text updates
				// live.
				ColorOptionsPanel panel = new ColorOptionsPanel(this,controlsContainer);
				View optionsView = panel.createPicker(new ProgressCallback() {
					@Override
					public void onColorChanged(int progress) {
						editView.setFontColor(progress);
					}
				});
				controlsContainer.addView(optionsView);
				break;
			case TEXT_SHADOW:
				// Same picker as the font colour case but built with its first item disabled.
				ColorOptionsPanel shadowColorPanel = new ColorOptionsPanel(this,controlsContainer).setFirstItemEnabled(false);
				optionsView = shadowColorPanel.createPicker(new ProgressCallback() {
					@Override
					public void onColorChanged(int progress) {
					}
				});
				controlsContainer.addView(optionsView);
				LinearLayout.LayoutParams sliderLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Width 0 with weight 1 in a row whose weight sum is 2 makes each slider take half
				// the row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				LinearLayout sliderContainer = null;
				String[] sliders = {getString(R.string.string_opacity), getString(R.string.string_blurr)};
				// Opacity and blur sliders, laid out two per row
				for (int i = 0; i < sliders.length; i++){
					View brushSliderView = SliderFactory.createSeekBarLayout(this, new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}
					},sliders[i], 100);
					brushSliderView.setLayoutParams(lp);

					// sliderContainer is null until i = 0 opens a row; with the two sliders here,
					// i = 0 creates the row and i = 1 joins it, so exactly one row is added.
					if (i % 2 == 0){
						sliderContainer = new LinearLayout(this);
						sliderContainer.setWeightSum(2);
						sliderContainer.setOrientation(LinearLayout.HORIZONTAL);
						sliderContainer.setLayoutParams(sliderLp);
						controlsContainer.addView(sliderContainer);
					}
					// The index tag lets a slider view be told apart from the other slider in its
					// row.
					brushSliderView.setTag(i);
					sliderContainer.addView(brushSliderView);
				}
				break;
			case TEXT_GRADIENT:
				// Handles are computed before the picker appears; the picker then passes each
				// chosen colour to setFontColor, as in the font colour case.
				editView.computeGradientHandles();
				ColorOptionsPanel gradientColorPanel = new ColorOptionsPanel(this,controlsContainer);
				optionsView = gradientColorPanel.createPicker(new ProgressCallback() {
					@Override
					public void onColorChanged(int progress) {
						editView.setFontColor(progress);
					}
				});
				controlsContainer.addView(optionsView);
				break;
			case TEXT_FONT_SPACING:

				// Starts a NORMAL slider at 0 for letter spacing.
				controlsContainer.addView(SliderFactory.createSlider(this, Enums.SliderType.NORMAL, 0, new SliderCallback() {
					@Override
					public void onSliderDragged(Enums.SliderType sliderType, int id, int value) {

					}

					@Override
					public void onSliderValueChanged(Enums.SliderType sliderType, int val) {
					}

					@Override
					public void onSliderReleased(Enums.SliderType sliderType, int finalVal) {

					}
				}, null));
				break;
			case TEXT_LINE_SPACING:

				// Starts a NORMAL slider at 0 for line spacing.
				controlsContainer.addView(SliderFactory.createSlider(this, Enums.SliderType.NORMAL, 0, new SliderCallback() {
					@Override
					public void onSliderDragged(Enums.SliderType sliderType, int id, int value) {

					}

					@Override
					public void onSliderValueChanged(Enums.SliderType sliderType, int val) {
					}

					@Override
					public void onSliderReleased(Enums.SliderType sliderType, int finalVal) {

					}
				}, null));
				break;
		}
	}

	/**
	 * Builds a horizontal list of background shape modes. A tap sets the tagged mode as the text
	 * background and rebinds every row so the highlight follows the selection.
	 */
	private View buildShapeList() {
		RecyclerView recyclerView = new RecyclerView(this);
		final List<InstaMode> shapeModes = FilterCatalog.getBackgroundShapeModes(this, false).getModes();

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		final CountedAdapter adapter = new CountedAdapter();
		adapter.setData(shapeModes.size(), new ViewHolderAdapter() {
			@Override
			public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
				View v = layoutInflater.inflate(R.layout.view_item_textshape, parent, false);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						InstaMode info = (InstaMode) view.getTag();
						// The mode is cast to BgStyleType, so the catalog's shape modes must carry
						// values of that enum.
						editView.setShapeBg((LayerEnums.BgStyleType) info.getMode());
						adapter.notifyDataSetChanged();

					}
				});

				return new ToolViewHolder(EditTextActivity.this, v);
			}

			@Override
			public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
				ToolViewHolder tolViewHolder = (ToolViewHolder) viewHolder;
				InstaMode toolModeItem = shapeModes.get(position);
				tolViewHolder.titleView.setText(toolModeItem.getLabel());
				// The mode's position value is passed to getDrawable and so is used as a drawable
				// resource id.
				tolViewHolder.toolImage.setImageDrawable(ContextCompat.getDrawable(EditTextActivity.this, toolModeItem.getPosition()));
				tolViewHolder.itemView.setTag(toolModeItem);
				// A row is highlighted when its enum name equals the view's selected background
				// style string; a null selection leaves every row in the normal colour.
				if(getSelectedBgStyle()!=null && getSelectedBgStyle().equals(toolModeItem.getMode().name())){

					tolViewHolder.titleView.setTextColor(getResources().getColor(R.color.colorAccent));
				}else{
					tolViewHolder.titleView.setTextColor(getResources().getColor(R.color.generic_text_color));
				}
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}
		});
		recyclerView.setAdapter(adapter);
		return recyclerView;
	}


	public String getSelectedFont(){
		return editView.getSelectedFont();
	}

	/**
	 * Builds a horizontal list of "Abc" previews, one per scanned font, each drawn in its own
	 * typeface. Row order follows the HashMap's key iteration order, not alphabetical order.
	 */
	private View buildFontList(){
		if(fontMap == null){
			fontMap = SystemFontScanner.findSystemFonts();
		}
		final ArrayList<String> fontNames = new ArrayList<>();
		fontNames.addAll(fontMap.keySet());
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		final CountedAdapter adapter = new CountedAdapter();

		adapter.setData(fontNames.size(), new ViewHolderAdapter() {
			@Override
			public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
				TextView textView = new TextView(EditTextActivity.this);
				textView.setText("Abc");
				textView.setTextSize(30);
				// A fixed height of 100 raw pixels, while the margins are converted from 5 dp.
				int itemHeight = 100;
				RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, itemHeight);
				int margin = Utils.dpToPixelsWithContext(EditTextActivity.this, 5);
				textView.setGravity(Gravity.CENTER);
				lp.setMargins(margin, margin, margin, margin);
				textView.setLayoutParams(lp);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The item tag holds the font name; the map resolves it to the font path
						String font = fontMap.get(view.getTag());
						editView.setSelectedFont(font);
						// Rebinds all rows so that only the row whose path matches the new
						// selection turns white.
						adapter.notifyDataSetChanged();
					}
				});

				RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(textView) {

				};
				return viewHolder;
			}

			@Override
			public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
				TextView tv = (TextView) viewHolder.itemView;

				// Rows are tagged with the font name but compared by path, because getSelectedFont
				// returns what setSelectedFont received, which is the path.
				String fontPath = fontMap.get(fontNames.get(position));
				Utils.setTextViewFont(fontPath, tv);
				viewHolder.itemView.setTag(fontNames.get(position));
				if (!TextUtils.isEmpty(getSelectedFont())&&getSelectedFont().equals(fontPath)) {
					tv.setTextColor(getResources().getColor(R.color.white));
				} else {
					tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
					tv.invalidate();
				}
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}
		});
		recyclerView.setAdapter(adapter);
		return recyclerView;
	}

	/**
	 * Builds a horizontal list of text style modes; the selected row gets the accent background
	 * and shows its shuffle and alpha overlays.
	 */
	private View buildStyleList() {
		RecyclerView recyclerView = new RecyclerView(this);
		final List<InstaMode> modes = FilterCatalog.getTextStyleModes(this).getModes();

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		final CountedAdapter adapter = new CountedAdapter();
		adapter.setData(modes.size(), new ViewHolderAdapter() {
			@Override
			public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
				View v = layoutInflater.inflate(R.layout.view_item_textstyle, parent, false);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						InstaMode info = (InstaMode) view.getTag();
						// A tap on a different style first switches the parent style type; any
						// tap, including one on the current style, then shuffles, so tapping the
						// selected row again cycles its variants.
						if (!info.getMode().name().equals(getSelectedStyle())){
							editView.setParentStyleType((LayerEnums.TextCustomStyleType) info.getMode());
						}

						editView.shuffleStyle();
						adapter.notifyDataSetChanged();

					}
				});

				return new ToolViewHolder(EditTextActivity.this, v);
			}

			@Override
			public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
				ToolViewHolder tolViewHolder = (ToolViewHolder) viewHolder;
				InstaMode mode = modes.get(position);
				tolViewHolder.titleView.setText(mode.getLabel());
				tolViewHolder.itemView.setTag(mode);
				if (getSelectedStyle() != null && getSelectedStyle().equals(mode.getMode().name())) {
					tolViewHolder.bgView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
					tolViewHolder.shuffleImage.setVisibility(View.VISIBLE);
					tolViewHolder.alphaView.setVisibility(View.VISIBLE);
				} else {
					tolViewHolder.bgView.setBackgroundColor(Color.TRANSPARENT);
					tolViewHolder.shuffleImage.setVisibility(View.GONE);
					tolViewHolder.alphaView.setVisibility(View.GONE);
				}
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}
		});
		recyclerView.setAdapter(adapter);
		return recyclerView;
	}

	/**
	 * Delegates to editView; the shape adapter compares this string with each mode's enum name.
	 */
	public String getSelectedBgStyle(){
		return editView.getSelectedBgStyle();
	}

	public String getSelectedStyle(){
		return editView.getSelectedStyle();
	}



	/**
	 * Holds the views of one row in the shape and style lists. findViewById returns null for ids
	 * that the inflated layout lacks; only titleView is guarded before use here.
	 */
	public class ToolViewHolder extends RecyclerView.ViewHolder {
		public ImageView toolImage;
		public ImageView shuffleImage;
		public TextView titleView;
		public View bgView;
		public View alphaView;

		public ToolViewHolder(Context context, View itemView) {
			super(itemView);
			toolImage = (ImageView) itemView.findViewById(R.id.toolImage);
			shuffleImage = (ImageView) itemView.findViewById(R.id.imgShuffle);
			titleView = (TextView) itemView.findViewById(R.id.toolTitle);
			bgView = itemView.findViewById(R.id.viewBg);
			alphaView = itemView.findViewById(R.id.alphaView);
			if(titleView!=null) {
				// Applies the app's regular custom font to the title once, when the holder is
				// created, not on every bind.
				FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, titleView);
			}
		}
	}
}
