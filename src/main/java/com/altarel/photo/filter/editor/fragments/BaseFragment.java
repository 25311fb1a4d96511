/*
 * Serves as the base for the editor's fragments: onCreate caches the host cast to
 * PhotoEditorBaseActivity, the application singleton and an inflater built from that host, and the
 * remaining methods are default hooks that subclasses override. onResume logs a screen view only
 * when getScreenName2 returns text, so the default null skips logging.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.Utils;

public abstract class BaseFragment extends Fragment {

	protected PhotoEditorBaseActivity activity;
	protected LayoutInflater inflater;
	protected BaseApplication application;
	protected View rootView;

	/**
	 * True only when the host is set, reports itself active and the fragment is attached.
	 */
	public boolean isReady() {
		return activity != null && activity.isActivityActive() && isAdded();
	}

	public void onVisibilityChanged(boolean selected) {

	}

	public void onBackClicked(View view) {
		// Hides the keyboard tied to view before the host handles back.
		Utils.hideKeyboard(activity, view);
		activity.onBackPressed();
	}

	public void goBack() {
		activity.onBackPressed();
	}

	public void refreshViews() {
	}

	public void onItemChanged(int position) {
	}

	public void onAddStateChanged(boolean add) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (PhotoEditorBaseActivity) getActivity();
		activity.getResources();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hashCode();

		activity = (PhotoEditorBaseActivity) getActivity();

		application = BaseApplication
				.getInstance();
		// Built after activity is assigned, since the inflater takes its context from the host.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// TextUtils.isEmpty treats null as empty, so a subclass must return a real name for
		// anything to be logged.
		if(!TextUtils.isEmpty(getScreenName2())) {
			AnalyticsTracker.getInstance().logScreenView(activity, getScreenName2());
		}
	}

	public String getScreenName2() {
		return null;
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}


	public boolean isBackEnabled() {
		return true;
	}

	public void onDataChanged() {

	}

	/**
	 * Called by the host activity when it resumes.
	 */
	public void onResumeFragment() {
	}
}
