/*
 * Overlay frame that inflates its reposition layout on the first show and then reuses it. Each
 * show sizes the drawing view from the project width and scale, makes the frame visible and hands
 * the renderer to the drawing view; hide clears the renderer and removes the frame from layout.
 * Only the done tick acts on clicks, by clearing the editor's hover item.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.filter.layers.SvgBoxRenderer;
import app.manager.TemplateEditor;
import com.altarel.photo.filter.editor.R;

public class RepositionableView extends FrameLayout implements View.OnClickListener {
	/* class instance variables */
	private RepositionDrawingView drawingView;
	/* constructors */
	public RepositionableView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	public RepositionableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	/* instance methods */
	public void hide() {
		// Requires show to have been called before, since drawingView stays null until the layout
		// is inflated.
		drawingView.clearDrawer();
		setVisibility(GONE);
	}
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}
	public void show(SvgBoxRenderer drawer) {
		// Inflates only on the first show; later calls reuse the same child views and listeners.
		if (drawingView == null) {
			addView(LayoutInflater.from(getContext()).inflate(R.layout.template_reposition_view, this, false));
			drawingView = findViewById(R.id.repositionDrawingView);
			// Giving the bars a click listener makes them consume touches, though onClick takes no
			// action for them.
			findViewById(R.id.topActionBar).setOnClickListener(this);
			findViewById(R.id.bottomActionBar).setOnClickListener(this);
			findViewById(R.id.img_tick_done).setOnClickListener(this);
		}
		// The cast needs the drawing view's parent in the inflated layout to be a
		// ConstraintLayout.
		ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) drawingView.getLayoutParams();
		float defaultScale = TemplateEditor.getInstance().getProject().getScale();
		// The width follows the project: a project 1080 px wide at scale 0.5 gives a 540 px
		// drawing view.
		params.width = (int) (TemplateEditor.getInstance().getProjectSize().first * defaultScale);
		// A scale of exactly 1 gets the larger bottom margin; any other scale gets the smaller
		// one.
		params.bottomMargin = defaultScale == 1 ? getResources().getDimensionPixelSize(R.dimen.dimen_146dp) : getResources().getDimensionPixelSize(R.dimen.dimen_90dp);
		drawingView.setLayoutParams(params);
		setVisibility(VISIBLE);
		drawingView.setDrawer(drawer);
		invalidate();
	}
	@Override
	public void onClick(View v) {
		// The top and bottom bars also reach this handler but match no branch.
		if (v.getId() == R.id.img_tick_done) {
			TemplateEditor.getInstance().setHoverItem(null);
		}
	}
}
