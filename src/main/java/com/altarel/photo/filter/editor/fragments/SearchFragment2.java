/*
 * Lets the user search images through PixabayManager and pick one. On first creation it fetches
 * categories, and each submitted query replaces the grid with new results. The fragment is also
 * the Volley listener, the error listener, the CountedAdapter's binder and the click handler for
 * every result, so the results list set in onResponse is the one bindViewHolder reads. Tapping a
 * result returns its Categories.Category to the calling activity and finishes that activity. The
 * background is a blurred copy of the app's current bitmap when one exists, and a fixed drawable
 * otherwise.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.CountedAdapter;
import app.analytics.AnalyticsTracker;
import app.callback.ViewHolderAdapter;
import app.ui.SearchActionBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.SearchActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.PixabayManager;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import java.util.ArrayList;

public class SearchFragment2 extends SettingsBaseFragment implements Response.Listener<Object>, Response.ErrorListener, ViewHolderAdapter, View.OnClickListener {

    private RecyclerView resultsRecycler;
    private ProgressBar progressBar;
    private EditText searchInput;
    private CountedAdapter adapter;
    /**
     * Hits from the latest successful response. bindViewHolder indexes into this list, so its size
     * must match the adapter count that is set with it.
     */
    private ArrayList<?> results;
    private ImageView clearButton;
    private TextView emptyText;
    /**
     * Last submitted query. An empty value means no query is stored or the last one failed, so any
     * text may be searched.
     */
    private String query = "";
    /**
     * When a drag starts, the keyboard is hidden and focus moves to the list so the search field
     * stops taking input.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Utils.hideKeyboard(activity, contentView);
                resultsRecycler.requestFocus();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    private TextView logoView;

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Skips a repeat of the stored query, ignoring case, so "Cats" after "cats" does nothing; an
     * empty stored query never blocks a search. Otherwise the grid is emptied and page 1 of the
     * new query is requested, with the reply going to onResponse or onErrorResponse.
     */
    private void search(String query) {

        Utils.hideKeyboard(activity, contentView);

        if (!TextUtils.isEmpty(this.query) && this.query.equalsIgnoreCase(query)) {
            return;
        }

        emptyText.setVisibility(View.GONE);
        this.query = query;
        showProgress();
        // Setting the count to zero clears the old results while the request runs.
        adapter.resetCount(0);
        PixabayManager.getInstance().searchImages(query, 1, this, this);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {

        Categories.Category category = (Categories.Category) results.get(position);
        SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
        // Multiplying by 1.f forces float division. A 640 by 427 preview gives about 1.5, where
        // integer division would give 1.
        searchResultViewHolder.imageView.setAspectRatio(category.getPreviewWidth() * 1.f / category.getPreviewHeight());
        // The category is stored on the tag so that onClick can read it without looking up a
        // position.
        searchResultViewHolder.itemView.setTag(R.id.tagImageUri, category);

        activity.loadImage(searchResultViewHolder.imageView, category.getWebformatUrl());

        searchResultViewHolder.itemView.setOnClickListener(SearchFragment2.this);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        View view = this.settingsInflater.inflate(R.layout.layout_search_results, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void setupToolbar() {
        this.setToolbarContent(new SearchActionBar(this.activity, this.activity.getResources().getString(R.string.search), null));
    }

    @Override
    public void onClick(View v) {

        // Only result items carry this tag, so a view without it is ignored.
        Object responseTag = v.getTag(R.id.tagImageUri);

        if (responseTag != null) {
            Intent responseIntent = new Intent();
            // The chosen category goes back to the caller under SEARCH_IMAGE_RESPONSE with
            // RESULT_OK, and then the activity closes.
            responseIntent.putExtra("SEARCH_IMAGE_RESPONSE", (Categories.Category) responseTag);
            activity.setResult(Activity.RESULT_OK, responseIntent);
            activity.finish();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view hierarchy and its listeners are built only once. Later calls reuse the
        // hierarchy and detach it from its old parent, because a View can have only one parent.
        if (this.contentView == null) {

            this.contentView = inflater.inflate(R.layout.activity_search, container, false);
            this.resultsRecycler = this.contentView.findViewById(R.id.recyclerView);
            // Two vertical columns, with each item's height following its image's aspect ratio.
            this.resultsRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            this.progressBar = (ProgressBar) this.contentView.findViewById(R.id.progressBar);
            this.searchInput = (EditText) this.contentView.findViewById(R.id.searchView);
            this.emptyText = (TextView) this.contentView.findViewById(R.id.noContentTextView);
            this.logoView = (TextView) this.contentView.findViewById(R.id.pixabayLogo);
            this.logoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pixabay_logo, 0);
            this.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://pixabay.com/"));
                    startActivity(intent);
                }
            });

            this.clearButton = (ImageView) this.contentView.findViewById(R.id.crossButton);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.setText("");
                }
            });
            // Action id 3 submits the current text. Returning false lets default handling run as
            // well.
            this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    if (i == 3) {
                        search("" + SearchFragment2.this.searchInput.getText());
                    }
                    return false;
                }
            });
            this.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The clear button is shown only while there is text to clear.
                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // Key code 3 also submits the current text, and the event still passes on to other
            // handlers.
            this.searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {

                    if (i == 3) {
                        search("" + SearchFragment2.this.searchInput.getText());
                    }
                    return false;
                }
            });

            // The adapter must exist before any search, because search resets its count.
            this.adapter = new CountedAdapter();
            this.resultsRecycler.setOnScrollListener(this.scrollListener);

            this.showProgress();

            // The first fetch reports to onResponse in the same way as a search, so the categories
            // fill the grid through the same path.
            PixabayManager.getInstance().fetchCategories(this, this);

        } else {

            if (this.contentView.getParent() != null) {
                ((ViewGroup) this.contentView.getParent()).removeView(this.contentView);
            }
        }

        // Runs on every creation, including when the view is reused, so the background follows the
        // current bitmap.
        this.setBlurredBackground();
        AnalyticsTracker.getInstance().logScreenView(activity, "Search");
        ((SearchActivity) activity).setCurrentFragment(this);
        return this.contentView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the stored query lets the user resubmit the same text after a failure.
        hideProgress();
        this.query = "";
        emptyText.setVisibility(View.VISIBLE);
    }

    public void onLoadingDone() {

    }

    @Override
    public void onResponse(Object response) {

        hideProgress();

        // A null reply, or any reply that is not a Categories, counts as no results.
        if (response == null || !(response instanceof Categories)) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        Categories categories = (Categories) response;
        results = categories.getHits();

        if (results != null && results.size() > 0) {
            // The count and binder are set before the adapter is attached, so its first layout
            // already sees the new results.
            adapter.setData(results.size(), this);
            this.resultsRecycler.setAdapter(adapter);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 100 ms, focus moves to the logo and the keyboard is hidden, so the search field
        // does not keep focus when the screen resumes.
        this.searchInput.postDelayed(new Runnable() {

            @Override
            public void run() {
                logoView.requestFocus();
                Utils.hideKeyboard(activity, contentView);
            }
        }, 100);
    }

    /**
     * Blurs the current bitmap on a new thread and posts the result to the main thread, where
     * views may be changed. If there is no bitmap, or on KitKat and older, a fixed blur drawable
     * is shown and the alpha overlay is hidden.
     */
    public void setBlurredBackground() {

        final Bitmap currentBitmap = PhotoApplication.getInstance2().getCurrentBitmap();

        if (currentBitmap != null && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {

            // blur off the main thread, then show the result on it
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap updatedBitmap = StackBlur.stackBlur(currentBitmap, 0.2f, 4.f);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            // The blurred image is applied only if the blur returned a bitmap and
                            // the layout still has a bgView.
                            if (updatedBitmap != null && contentView.findViewById(R.id.bgView) != null) {
                                contentView.findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
                                ((ImageView) contentView.findViewById(R.id.bgView)).setImageBitmap(updatedBitmap);
                            }
                        }
                    });
                }
            });

            thread.start();

        } else {
            this.contentView.findViewById(R.id.alphaView).setVisibility(View.GONE);
            ((ImageView) this.contentView.findViewById(R.id.bgView)).setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.blur_bg));
        }

    }

    /**
     * Holds the grid item's image view, whose aspect ratio bindViewHolder sets for each result.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView imageView;
        AppCompatImageView playIcon;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            this.imageView = (DynamicHeightImageView) itemView.findViewById(R.id.imageView);
            this.playIcon = (AppCompatImageView) itemView.findViewById(R.id.play);

        }
    }
}
