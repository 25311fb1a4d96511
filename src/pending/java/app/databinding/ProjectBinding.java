package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.CustomTabLayout;

/**
 * View binding for the project screen. The pager, the tabs and the toolbar are all required.
 */
public final class ProjectBinding implements androidx.viewbinding.ViewBinding {
  private final LinearLayout rootView;

  public final ViewPager viewPager;

  public final CustomTabLayout slidingTabs;

  public final Toolbar toolbar;

  private ProjectBinding(LinearLayout rootView, ViewPager viewPager,
      CustomTabLayout slidingTabs, Toolbar toolbar) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.slidingTabs = slidingTabs;
    this.toolbar = toolbar;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProjectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProjectBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached so that bind receives its own root rather than the parent.
    // A null parent with attachToParent set to true throws.
    View root = inflater.inflate(R.layout.layout_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProjectBinding bind(View rootView) {
    int id;
    missingId: {
      // The pager is looked up under R.id.photosListLager, so renaming that ID in the layout means
      // changing it here too.
      id = R.id.photosListLager;
      ViewPager viewPager = (ViewPager) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.sliding_tabs;
      CustomTabLayout slidingTabs = (CustomTabLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new ProjectBinding((LinearLayout) rootView, viewPager, slidingTabs, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
