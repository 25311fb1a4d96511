/*
 * Builds message views for toasts or help text by inflating a caller-chosen layout that must
 * contain a toast_message TextView.
 */
package com.altarel.photo.filter.editor.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;

public class ToastLayoutFactory
{
	// Toast helper methods
	public static View createMessageView (String message, int layout, boolean usePadding)
	{
		// Inflating with no parent drops the layout root's own params, so full-size LinearLayout
		// params are set below instead.
		LayoutInflater inflater = LayoutInflater.from(PhotoApplication.getInstance2());
		View layoutView = inflater.inflate(layout, null);
		TextView helpTextView = layoutView.findViewById(R.id.toast_message);
		// usePadding decides whether the message text keeps its layout padding; false removes it.
		if (!usePadding) helpTextView.setPadding(0, 0, 0, 0);
		helpTextView.setText(message);
		layoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return layoutView;
	}

	public static View createHelpTextView (String message, boolean usePadding)
	{
		// Uses the reshape help layout, with padding handled as in createMessageView.
		return createMessageView(message, R.layout.reshape_help_text, usePadding);
	}
}
