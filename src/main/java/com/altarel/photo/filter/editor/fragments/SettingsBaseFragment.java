/*
 * Adapts ToolFragment for a settings host: back navigation, the quinary toolbar, fragment pushes,
 * the ad container and current-fragment registration all go through SettingsBaseActivity.
 * onActivityCreated calls setupToolbar, and each onResume clears the host's ad container before
 * calling updateToolbar.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.altarel.photo.filter.editor.activities.SettingsBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;

/**
 * Every override casts activity to SettingsBaseActivity, so these fragments work only when
 * hosted by that activity. Any other host throws ClassCastException.
 */
public abstract class SettingsBaseFragment extends ToolFragment {

	protected View contentView;
	protected LayoutInflater settingsInflater;

	@Override
	public void goBack() {
		((SettingsBaseActivity) activity)
				.callSuperBackPressed();
	}

	@Override
	public Toolbar getQuinaryToolbar() {
		return ((SettingsBaseActivity) activity)
				.getToolbarQuinary();
	}

	@Override
	public void setToolbarContent(LinearLayout layout) {
		// Clears earlier content first so the toolbar holds only the given layout.
		getQuinaryToolbar().removeAllViews();
		getQuinaryToolbar().addView(layout);
		getQuinaryToolbar().setVisibility(View.VISIBLE);
	}

	public void onSubtitleChanged(String subtitle) {

	}

	protected void pushFragment(SettingsBaseFragment fragment) {
		// Without a host the push is dropped; otherwise the host receives the fragment with an
		// empty string and false.
		if (activity != null) {
			((SettingsBaseActivity) activity)
					.onFragmentEvent(
							fragment, "", false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity.getResources();
		setupToolbar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hashCode();

		// activity must already be set here, since LayoutInflater.from takes its context from it,
		// so this stays after super.onCreate.
		settingsInflater = LayoutInflater.from(activity);

		application = BaseApplication
				.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		((SettingsBaseActivity) activity).getAdContainer().removeAllViews();
		updateToolbar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((SettingsBaseActivity) activity).setCurrentFragment(this);
		// The fragment registers as the host's current fragment before the superclass builds the
		// view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
