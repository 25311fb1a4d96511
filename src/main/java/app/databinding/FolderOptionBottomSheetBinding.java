/*
 * Declares the data-binding type for the folder option bottom sheet. It holds the card and three
 * option rows, and keeps the click listener and selection flag as protected state for a concrete
 * subclass. Instances are built by inflating R.layout.folder_option_bottomsheet through the
 * data-binding runtime. Both setters are abstract, so what they do is decided by the implementing
 * subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.altarel.photo.filter.editor.R;

public abstract class FolderOptionBottomSheetBinding extends androidx.databinding.ViewDataBinding {

      public final CardView cardView;

      public final LinearLayout topOption;

      public final LinearLayout middleOption;

      public final LinearLayout bottomOption;

          /**
           * Protected, together with selected below, and typed to match the parameters of the two
           * abstract setters, so a subclass can hold the values those setters receive.
           */
          protected View.OnClickListener clickListener;

          protected Boolean selected;

    protected FolderOptionBottomSheetBinding(java.lang.Object _bindingComponent, android.view.View _root, int _localFieldCount
           , CardView cardView
           , LinearLayout topOption
           , LinearLayout middleOption
           , LinearLayout bottomOption
           , TextView organiseImage
           , TextView shareImage
           , TextView deleteImage
            ) {
        // Java requires the super call first; ViewDataBinding receives the component, the root and
        // the count of observable local fields.
        super(_bindingComponent, _root, _localFieldCount);
                    this.cardView = cardView;
                    this.topOption = topOption;
                    this.middleOption = middleOption;
                    this.bottomOption = bottomOption;
                    }

                            public abstract void setClickHandler(View.OnClickListener clickListener);
      
                            public abstract void setSelected(Boolean selected);
      
      //noinspection deprecation
            public static FolderOptionBottomSheetBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Passes the component from DataBindingUtil.getDefaultComponent() to the deprecated overload, which is why the
        // inspection is suppressed above.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
             }
          @Deprecated
        public static FolderOptionBottomSheetBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, java.lang.Object component) {
        // inflateInternal inflates the layout into root with the attach flag and returns the
        // binding that the component builds for it; attachToRoot true needs a non-null root.
        return inflateInternal(inflater, R.layout.folder_option_bottomsheet, root, attachToRoot, component);
             }
          }
