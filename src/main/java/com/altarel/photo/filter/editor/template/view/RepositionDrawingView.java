/*
 * Draws a renderer's overlay mask with the project canvas scaled by the project scale and centred
 * in this view.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.filter.layers.SvgBoxRenderer;
import app.manager.TemplateEditor;
import com.altarel.photo.filter.editor.template.models.IntPair;

public class RepositionDrawingView extends View implements View.OnClickListener {
	private SvgBoxRenderer drawer;
	public RepositionDrawingView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	public RepositionDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public void clearDrawer() {
		this.drawer = null;
	}
	public void setDrawer(SvgBoxRenderer drawer) {
		this.drawer = drawer;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		IntPair templateSize = TemplateEditor.getInstance().getProject().getCanvasSize();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Saving and restoring keeps the translate and scale from affecting later drawing on this
		// canvas.
		canvas.save();
		float scale = TemplateEditor.getInstance().getProject().getScale();
		// Centres the scaled canvas in view pixels before scaling: a 1000 px template at scale 0.5
		// in a 600 px view shifts by (−500 + 600) / 2 = 50.
		canvas.translate((-templateSize.first * scale + viewWidth) / 2.0F, (-templateSize.second * scale + viewHeight) / 2.0F);
		canvas.scale(scale, scale);
		// After clearDrawer nothing is drawn, but the transform is still applied and restored.
		if (drawer != null) {
			drawer.drawOverlayMask(canvas);
		}
		canvas.restore();
	}
	@Override
	public void onClick(View v) {
	}
}
