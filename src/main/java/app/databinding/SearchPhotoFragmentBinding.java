/*
 * Declares the data binding base for the search photo fragment layout: public final fields give
 * typed access to the back, clear and filter buttons, the search input, the results list and the
 * loading and empty views. Concrete behaviour comes from a subclass that must implement
 * setLoading, and both inflate methods return that subclass under this abstract type. Views are
 * passed to the constructor once and never reassigned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

/**
 * Being abstract, this class cannot be constructed directly; inflateInternal must return an
 * instance of a subclass for the cast in inflate to succeed.
 */
public abstract class SearchPhotoFragmentBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final AppCompatImageView clearButton;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView searchIcon;

    @NonNull
    public final LinearLayout resultsLayout;

    @NonNull
    public final ImageView loadingIcon;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final LinearLayout loadingLayout;

    @NonNull
    public final RecyclerView resultsList;

    @NonNull
    public final AppCompatImageView filterButton;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final AppCompatEditText searchInput;

    /**
     * isLoading is protected so a subclass can reach it; this class declares it without reading or
     * writing it.
     */
    protected Boolean isLoading;

    /**
     * Sets the <code>Boolean</code> variable of this binding.
     *
     * @param value The value to set for the variable.
     */
    public abstract void setLoading(@Nullable Boolean value);

    protected SearchPhotoFragmentBinding(Object bindingComponent, View element, int bindingsSyncIndex, AppCompatImageView backButton, AppCompatImageView clearButton, AppCompatTextView titleText, AppCompatTextView subtitleText, ConstraintLayout headerLayout, ConstraintLayout contentLayout, ImageView searchIcon, LinearLayout resultsLayout, ImageView clearIcon, ImageView loadingIcon, TextView emptyText, LinearLayout loadingLayout, RecyclerView resultsList, AppCompatImageView filterButton, ProgressBar progressBar, AppCompatImageView closeButton, ConstraintLayout gradientOverlay, AppCompatEditText searchInput, ConstraintLayout resultsHeader) {
        // super must run first; bindingComponent, element and bindingsSyncIndex are handed to
        // ViewDataBinding unchanged before any view field is set.
        super(bindingComponent, element, bindingsSyncIndex);
        this.backButton = backButton;
        this.clearButton = clearButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.searchIcon = searchIcon;
        this.resultsLayout = resultsLayout;
        this.loadingIcon = loadingIcon;
        this.emptyText = emptyText;
        this.loadingLayout = loadingLayout;
        this.resultsList = resultsList;
        this.filterButton = filterButton;
        this.progressBar = progressBar;
        this.searchInput = searchInput;
    }

    /**
     * Inflates <code>layout/search_photo_fragment_layout</code> with the default binding component.
     *
     * @param inflater LayoutInflater for the inflated layout.
     * @return the SearchPhotoFragmentBinding.
     */
    @NonNull
    public static SearchPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil.getDefaultComponent, which returns the component set app-wide and
        // may be null when none was set.
        return inflate(
                inflater,
                DataBindingUtil.getDefaultComponent()
        );
    }

    /**
     * Inflates <code>layout/search_photo_fragment_layout</code> with the given binding component.
     *
     * @param inflater LayoutInflater for the inflated layout.
     * @param component The data binding component.
     * @return the SearchPhotoFragmentBinding.
     */
    @NonNull
    @Deprecated
    public static SearchPhotoFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given and attachToRoot is false, so the root is created without layout
        // params from a container and the caller must attach it, for example as a fragment's
        // content view.
        return (SearchPhotoFragmentBinding) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.search_photo_fragment_layout,
                null,
                false,
                component);
    }
}
