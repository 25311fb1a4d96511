package com.altarel.photo.filter.editor.shape.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.shape.edit.ShapeEditFragment;
import app.shape.edit.ShapeSelectionFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.ShapeMetadata;

/**
 * The shape screen (request 1014). A new shape starts at the shape list; a shape given under
 * "param" opens in ShapeEditFragment. The fragments set the result (rendered shape in the working
 * bitmap, metadata under "param") and finish.
 */
public class ShapeActivity extends EditorBaseActivity {
    private ViewGroup actionBarContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape);
        actionBarContainer = (ViewGroup) findViewById(R.id.shapeActionBar);
        if (savedInstanceState == null) {
            ShapeMetadata metadata = (ShapeMetadata) getIntent().getSerializableExtra("param");
            ToolFragment fragment = metadata == null ? new ShapeSelectionFragment() : new ShapeEditFragment();
            fragment.setArguments(ShapeEditFragment.createArguments(metadata));
            attachFragment(fragment, false);
        }
    }

    /**
     * Makes the fragment the current one, showing it first if it isn't yet.
     */
    public void attachFragment(ToolFragment fragment, boolean addToBackStack) {
        setCurrentFragment(fragment);
        if (fragment.isAdded()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }

    public void setActionBar(View actionBar) {
        actionBarContainer.removeAllViews();
        actionBarContainer.addView(actionBar);
    }

    /**
     * Shows or hides the action bar, e.g. while a colour picker covers the options.
     */
    public void setOptionsVisible(boolean visible) {
        actionBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Called before the screen closes: the options take no more taps.
     */
    public void beforeExit() {
        setOptionsVisible(false);
    }
}
