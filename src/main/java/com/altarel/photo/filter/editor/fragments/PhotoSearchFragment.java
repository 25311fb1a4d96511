/*
 * Lets the user browse and search Pixabay photos or videos in a two-column staggered grid and
 * passes the chosen item's local file to the hosting activity. onCreateView builds the views once
 * and starts either a default listing through registerTabListener or a preset "Portrait" search.
 * Tab clicks and keyboard search actions go through requestSearch. Every request reports back to
 * this fragment's onResponse and onErrorResponse, which store the hits in items and size the
 * CountedAdapter whose rows bindViewHolder draws. selectedTab chooses both which request is sent
 * and how each row is drawn, and the three setters only take effect if called before the view is
 * first created.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.CountedAdapter;
import app.callback.BitmapErrorCallback;
import app.callback.ResponseCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.SearchPhotoFragmentBinding;
import app.lantania.export.ExportConfig;
import popups.MediaTypeMenu;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.lantania_video.models.Videos;
import com.altarel.photo.filter.editor.managers.PixabayManager;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class PhotoSearchFragment extends ToolFragment implements Response.ErrorListener,
		Response.Listener<Object>, ViewHolderAdapter, View.OnClickListener {

	private SearchPhotoFragmentBinding binding;

	/**
	 * Holds whichever list the last response returned, either Category hits or Video entries, so
	 * bindViewHolder checks each element's type rather than trusting selectedTab.
	 */
	private ArrayList<?> items;
	private CountedAdapter adapter;
	/**
	 * Last query sent; performSearch skips an identical one, and onErrorResponse clears it so the
	 * same text can be retried.
	 */
	private String currentQuery = "";
	/**
	 * Stores a view id, R.id.tv_photo or R.id.tv_video, used as the current media mode.
	 */
	private int selectedTab = R.id.tv_photo;
	private boolean showPickerButton;
	private boolean videoBackground;
	/**
	 * Read from the "isActionBarCenter" argument and passed to binding.setLoading.
	 */
	private boolean actionBarCenter = false;
	private boolean presetPortrait;

	/**
	 * Hides the keyboard as soon as the user starts dragging the grid, and moves focus off the
	 * search input.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				Utils.hideKeyboard(activity, rootView);
				binding.resultsList.requestFocus();
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	/**
	 * Hides the keyboard, then ignores a query equal to the last one ignoring case, so "cat"
	 * followed by "CAT" sends nothing. When offline it only updates the connection views and
	 * leaves currentQuery unchanged, so the same query can be sent once the network returns.
	 */
	private void performSearch(String query, int selectedTabId) {
		Utils.hideKeyboard(activity, rootView);
		if (!TextUtils.isEmpty(currentQuery) && currentQuery.equalsIgnoreCase(query)) {
			return;
		}
		if (Utils.isNetworkConnected()) {
			showResults();
			binding.emptyText.setVisibility(View.GONE);
			currentQuery = query;
			showLoading();
			// Empties the grid so old rows are not shown under the new results.
			adapter.resetCount(0);
			requestSearch(query, selectedTabId);
		} else {
			updateConnectionState();
		}
	}

	/**
	 * Loads the default content for a tab with no query: categories for the photo tab and videos
	 * for any other tab.
	 */
	private void registerTabListener(int selectedTab) {
		if (selectedTab == R.id.tv_photo) {
			PixabayManager.getInstance().fetchCategories(this, this);
		} else {
			PixabayManager.getInstance().fetchVideos(this, this);
		}
	}

	@Override
	public String getScreenName2() {
		return activity.getResources().getString(R.string.ga_gallery_search_screen);
	}


	/**
	 * Hides the play icon only on the photo tab. A row whose element fits neither branch gets only
	 * the play icon and the click listener.
	 */
	@Override
	public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
		SearchFragment2.SearchResultViewHolder resultViewHolder = (SearchFragment2.SearchResultViewHolder) holder;
		resultViewHolder.playIcon.setVisibility((selectedTab == R.id.tv_photo) ? View.GONE : View.VISIBLE);
		if (selectedTab == R.id.tv_photo && items.get(position) instanceof Categories.Category) {
			final Categories.Category category = (Categories.Category) items.get(position);
			// The float cast avoids integer division; a 640x427 preview gives a ratio of about
			// 1.5.
			resultViewHolder.imageView.setAspectRatio(((float) category.getPreviewWidth())/category.getPreviewHeight());
			activity.loadImage(resultViewHolder.imageView, category.getWebformatUrl());
			// The item is stored under tagImageUri on the image and as the plain tag on the row;
			// clicks arrive on the row, so onClick falls back to the plain tag.
			resultViewHolder.imageView.setTag(R.id.tagImageUri, category);
			resultViewHolder.itemView.setTag(category);
		} else {
			if (items.get(position) instanceof Videos.Video) {
				Videos.Video video = (Videos.Video) items.get(position);
				// Videos with no preview size keep whatever aspect ratio the recycled view already
				// had.
				if(video.getVideoSizes() != null && video.getVideoSizes().getPreviewSize() != null) {
					Videos.Tag tag = video.getVideoSizes().getPreviewSize();
					resultViewHolder.imageView.setAspectRatio(((float) tag.getWidth()) / tag.getHeight());
				}
				activity.loadImage(resultViewHolder.imageView, video.getThumbnailUrl());
				resultViewHolder.imageView.setTag(R.id.tagImageUri, video);
				resultViewHolder.itemView.setTag(video);
			}
		}
		resultViewHolder.itemView.setOnClickListener(this);
	}


	/**
	 * In both cases the grid is hidden. Online shows resultsLayout and offline shows
	 * loadingLayout.
	 */
	public void updateConnectionState() {
		if (Utils.isNetworkConnected()) {
			binding.resultsLayout.setVisibility(View.VISIBLE);
			binding.loadingLayout.setVisibility(View.GONE);
			binding.resultsList.setVisibility(View.GONE);
		} else {
			binding.resultsLayout.setVisibility(View.GONE);
			binding.loadingLayout.setVisibility(View.VISIBLE);
			binding.resultsList.setVisibility(View.GONE);
		}
	}


	private void showResults() {
		binding.resultsLayout.setVisibility(View.GONE);
		binding.loadingLayout.setVisibility(View.GONE);
		binding.resultsList.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		binding.progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		binding.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Always requests page 1 of results.
	 */
	private void requestSearch(String query, int selectedTab) {
		if (selectedTab == R.id.tv_photo) {
			PixabayManager.getInstance().searchImages(query, 1, this, this);
		} else {
			PixabayManager.getInstance().searchVideos(query, 1, this, this);
		}
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.layout_search_results, parent, false);
		return new SearchFragment2.SearchResultViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Shared handler for the back and cancel buttons, the photo and video tab ids, and result
	 * rows, which reach the default case.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionBarBack:
			case R.id.actionBarCancel:
				Utils.hideKeyboard(activity, view);
				getActivity().onBackPressed();
				break;
			// Switching tabs re-sends the current text under the new mode. currentQuery is set
			// directly so performSearch's duplicate check is bypassed, since the same text must be
			// searched again for the other media type.
			case R.id.tv_photo:
				if (selectedTab != R.id.tv_photo) {
					binding.loadingIcon.setBackgroundResource(R.drawable.ic_photo_28dp);
					binding.subtitleText.setText(R.string.select_a_photo);
					selectedTab = view.getId();
					if (Utils.isNetworkConnected()) {
						showResults();
						showLoading();
						String query = binding.searchInput.getText().toString();
						// With no text, the tab's default listing is loaded and the hint is
						// changed to match the tab.
						if (query == null || query.length() == 0) {
							binding.searchInput.setHint(R.string.search_an_image);
							registerTabListener(selectedTab);
						} else {
							currentQuery = query;
							adapter.resetCount(0);
							requestSearch(query, selectedTab);
						}
					} else {
						updateConnectionState();
					}
				}
				break;
			case R.id.tv_video:
				if (selectedTab != R.id.tv_video) {
					binding.loadingIcon.setBackgroundResource(R.drawable.ic_video_28dp);
					binding.subtitleText.setText(R.string.select_a_video);
					selectedTab = view.getId();
					String query = binding.searchInput.getText().toString();
					if (Utils.isNetworkConnected()) {
						showResults();
						showLoading();
						if (query == null || query.length() == 0) {
							binding.searchInput.setHint(R.string.search_a_video);
							registerTabListener(selectedTab);
						} else {
							currentQuery = query;
							adapter.setItemCount(0);
							requestSearch(query, selectedTab);
						}
					} else {
						updateConnectionState();
					}
				}
				break;
			default:

				// Result rows carry only the plain tag, so the second lookup is the one that finds
				// their item.
				Object selected = view.getTag(R.id.tagImageUri);
				if (selected == null) {
					selected = view.getTag();
				}
				if (selected != null) {
					if(selected instanceof Categories.Category) {
						final Categories.Category selectedCategory = (Categories.Category) selected;

						// Downloads the photo as a frame-type image. On success it resolves the
						// stored file for the same type and URL and passes its absolute path with
						// 0 to the activity. The loading dialog is dismissed on both success and
						// error.
						activity.loadFeedImage(selectedCategory.getThumbUrl(), UrlTypes.TYPE.frame, new BitmapErrorCallback() {
							@Override
							public void onBitmapResponse(Bitmap bitmap) {
								activity.dismissLoadingDialog();
								File file = StoragePaths.getInstance().getFileForType(UrlTypes.TYPE.frame, selectedCategory.getThumbUrl());
								activity.onMessageShown(file.getAbsolutePath(), file.getAbsolutePath(), 0);
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								activity.dismissLoadingDialog();
							}
						});
					} else {
						// Any selection that is not a Category is treated as a Video.
						Videos.Video selectedVideo = (Videos.Video) selected;
						Videos.Tag tag = selectedVideo.getDownloadSize();
						// Accepts the download size only if its pixel count is within
						// (maxHeight+100)*maxWidth. For example, were those 1080 and 1920, the
						// limit would be 2,265,600, so 1920x1080 (2,073,600) passes and 2560x1440
						// (3,686,400) shows the max-resolution error. A missing size also shows
						// the error.
						if (tag != null && (tag.getWidth() * tag.getHeight()) <= (ExportConfig.maxHeight+100)*ExportConfig.maxWidth) {
							// Downloads the clip to a file named after the video id plus ".mp4"
							// and hands its path to the activity with 1, where the photo case
							// passes 0.
							activity.requestFeedItem(new ResponseCallback() {
								@Override
								public void onResponse2(String filePath2) {
									activity.dismissLoadingDialog();
									Log.d("CODE", "" + Uri.parse(filePath2));
									activity.onMessageShown(Uri.parse(filePath2).getPath(), Uri.parse(filePath2).getPath(), 1);
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									activity.dismissLoadingDialog();
								}
							}, ((Videos.Video) selected).getDownloadSize().getUrl(), ((Videos.Video) selected).getId() + ".mp4");
						} else {
							activity.showErrorResource(R.string.video_max_res_message);
						}
					}
				}
				break;
		}

	}

	/**
	 * The view is built only once. Later calls reuse rootView and first detach it from any earlier
	 * parent, since a view cannot have two parents.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			if (getArguments() != null) {
				actionBarCenter = getArguments().getBoolean("isActionBarCenter");
			}
			binding = SearchPhotoFragmentBinding.inflate(inflater);
			binding.setLoading(actionBarCenter);
			rootView = binding.getRoot();
			// A video background forces the video tab and hides the media-type picker.
			// showPickerButton shows the picker, which opens MediaTypeMenu.
			if (videoBackground) {
				selectedTab = R.id.tv_video;
				binding.contentLayout.setVisibility(View.GONE);
				binding.subtitleText.setText(R.string.select_a_background);
				binding.searchInput.setHint(R.string.select_a_video);
			} else if (showPickerButton) {
				binding.contentLayout.setVisibility(View.VISIBLE);
				binding.loadingIcon.setBackgroundResource(R.drawable.ic_photo_28dp);
				binding.contentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.hideKeyboard(activity, view);
						(new MediaTypeMenu()).show(view, PhotoSearchFragment.this);
					}
				});
			} else {
				binding.contentLayout.setVisibility(View.GONE);
			}
			// Two staggered columns let each row keep its own aspect ratio.
			binding.resultsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
			binding.filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the Pixabay site in an external browser.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"));
					startActivity(browserIntent);
				}
			});
			binding.searchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text triggers the TextWatcher, which then hides this icon and
					// restores the hint.
					binding.searchInput.setText("");
				}
			});

			binding.backButton.setOnClickListener(this);
			binding.clearButton.setOnClickListener(this);

			binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Returns true for every editor action, so all of them are consumed, but only
					// the search action runs a search.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						performSearch("" + binding.searchInput.getText(), selectedTab);
					}
					return true;
				}
			});

			binding.searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
					// Empty text restores the hint for the current tab and hides the clear icon.
					if (TextUtils.isEmpty(charSequence)) {
						binding.searchInput.setHint((selectedTab == R.id.tv_photo) ?
								R.string.search_an_image : R.string.search_a_video);
						binding.searchIcon.setVisibility(View.GONE);
					} else {
						binding.searchIcon.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable editable) {

				}
			});
			binding.searchInput.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returns false so the key is still passed on after the search starts.
					if (keyCode == KeyEvent.KEYCODE_HOME) {
						performSearch("" + binding.searchInput.getText(), selectedTab);
					}
					return false;
				}
			});


			// The adapter is attached to the list only in onResponse, once results arrive.
			adapter = new CountedAdapter();
			binding.resultsList.setOnScrollListener(scrollListener);

			if (Utils.isNetworkConnected()) {
				showResults();
				// currentQuery is still empty here, so the preset search is never skipped as a
				// duplicate.
				if (presetPortrait) {
					binding.searchInput.setText("Portrait");
					performSearch(binding.searchInput.getText().toString(), selectedTab);
				} else {
					showLoading();
					registerTabListener(selectedTab);
				}

			} else {
				updateConnectionState();
			}
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}


	/**
	 * Clears currentQuery so the user can resend the same text, and shows the empty and connection
	 * views.
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		currentQuery = "";
		binding.emptyText.setVisibility(View.VISIBLE);
		updateConnectionState();
	}

	/**
	 * Responses of any other type keep the previous items. A non-empty list re-sizes the adapter
	 * and re-attaches it, and an empty one shows the empty text. A null response is treated like a
	 * connection failure.
	 */
	@Override
	public void onResponse(Object object) {
		hideLoading();
		if (object != null) {
			if (object instanceof Categories) {
				items = ((Categories) object).getHits();
			} else if (object instanceof Videos) {
				items = ((Videos) object).getVideos();
			}
			if (items != null && items.size() > 0) {
				adapter.setData(items.size(), this);
				binding.resultsList.setAdapter(adapter);
				binding.emptyText.setVisibility(View.GONE);
			} else {
				binding.emptyText.setVisibility(View.VISIBLE);
			}
			showResults();
		} else {
			updateConnectionState();
			binding.emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This and the next two setters are read only during the first onCreateView.
	 */
	public void setShowPickerButton(boolean b) {
		showPickerButton = b;
	}

	public void setVideoBackground(boolean b) {
		videoBackground = b;
	}

	public void setPresetPortrait(boolean b) {
		presetPortrait = b;
	}
}
