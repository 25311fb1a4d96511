/*
 * Binds a small blend-options layout that holds a RecyclerView and an AppCompatSeekBar. inflate
 * creates the view tree, optionally attaches it, and hands the root to bind. bind requires both
 * ids and throws with the resource name of the first one missing. Only then does it build an
 * object that keeps the two views and the ConstraintLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProDuoBlendOptionsBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    
    public final RecyclerView recyclerView;
    
    public final AppCompatSeekBar seekBar;

    private ProDuoBlendOptionsBinding(ConstraintLayout rootView, 
            RecyclerView recyclerView, AppCompatSeekBar seekBar) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.seekBar = seekBar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ProDuoBlendOptionsBinding inflate(LayoutInflater inflater) {
        // With no parent and no attach, the root carries no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    public static ProDuoBlendOptionsBinding inflate(LayoutInflater inflater, 
            ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand below so bind always receives the inflated root; a null parent
        // with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.pro_layout_duo_blend_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProDuoBlendOptionsBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.seekBar;
            AppCompatSeekBar seekBar = (AppCompatSeekBar) ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's top view is not a
            // ConstraintLayout.
            return new ProDuoBlendOptionsBinding((ConstraintLayout) rootView, recyclerView, seekBar);
        }
        // Example: with recyclerView absent, id still holds R.id.recyclerView and seekBar is never
        // looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
