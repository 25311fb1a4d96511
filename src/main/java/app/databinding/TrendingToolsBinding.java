/*
 * Binds the home trending tools section, whose ConstraintLayout root holds a RecyclerView exposed
 * as trendingToolsRecyclerView. bind also requires the tvTrendingTools text view to be present and
 * throws a NullPointerException naming the first missing id. inflate builds the root from
 * layout_home_trending_tools and routes it through bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

public final class TrendingToolsBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView trendingToolsRecyclerView;

  private TrendingToolsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView trendingToolsRecyclerView, @NonNull AppCompatTextView tvTrendingTools) {
    this.rootView = rootView;
    this.trendingToolsRecyclerView = trendingToolsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrendingToolsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrendingToolsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is the inflated root; attaching, when asked,
    // is done by the addView call below and requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_home_trending_tools, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrendingToolsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The recycler is looked up first, so a layout missing both views reports
      // trendingToolsRecyclerView.
      id = R.id.trendingToolsRecyclerView;
      RecyclerView trendingToolsRecyclerView = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (trendingToolsRecyclerView == null) {
        break missingId;
      }

      id = R.id.tvTrendingTools;
      AppCompatTextView tvTrendingTools = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (tvTrendingTools == null) {
        break missingId;
      }

      return new TrendingToolsBinding((ConstraintLayout) rootView, trendingToolsRecyclerView,
          tvTrendingTools);
    }
    // Reached only through a break, when id still holds the id of the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
