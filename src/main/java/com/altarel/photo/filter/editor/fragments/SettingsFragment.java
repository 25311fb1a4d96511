/*
 * Builds a settings screen as a vertical list of rows, each tagged with a Type value, and runs the
 * matching action when a tappable row is clicked or a deeplink asks for one. onSubtitleChanged
 * stores the deeplinked action in pendingType, and onCreateView runs it right after populateItems
 * has filled the list for the first time. Clickable rows route clicks through onClick into
 * handleItemAction. Spinner rows write the chosen index straight into int preferences via
 * PrefsHelper, and the high-resolution spinner is gated on a purchase.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.GenericActionBar;
import app.analytics.AnalyticsTracker;
import tutorials.VideoTutorialFragment;
import webview.WebViewFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

public class SettingsFragment extends SettingsBaseFragment implements View.OnClickListener {

	/**
	 * Row container found in populateItems and cleared there before rows are re-added.
	 */
	private LinearLayout	parentLayout	= null;
	private Resources	resources	= null;
	// Action requested through a deeplink, run once the view has been built
	private Type		pendingType	= null;

	@Override
	public void setupToolbar() {
		setToolbarContent(new GenericActionBar(activity, activity.getString(R.string.settings)));
	}

	/**
	 * Matches the subtitle against deeplink mapping names ignoring case, so "Rate" and "rate" both
	 * select RATE_APP; empty or unmatched subtitles leave pendingType as it was.
	 */
	@Override
	public void onSubtitleChanged(String subtitle) {
		if (!TextUtils.isEmpty(subtitle)) {
			if (DeeplinkManager.MAPPING.videotutorials.name().equalsIgnoreCase(subtitle))
				pendingType = Type.TUTORIALS;
			else if (DeeplinkManager.MAPPING.feedback.name().equalsIgnoreCase(subtitle))
				pendingType = Type.WRITE_TO_US;
			else if (DeeplinkManager.MAPPING.rate.name().equalsIgnoreCase(subtitle))
				pendingType = Type.RATE_APP;
			else if (DeeplinkManager.MAPPING.share.name().equalsIgnoreCase(subtitle))
				pendingType = Type.SHARE_APP;
		}
	}

	public void onDestroyFragment() {

	}

	/**
	 * Each row's view carries one of these as its tag. Values with no case in handleItemAction,
	 * such as VERSION or PROFILE, only get logged when handled.
	 */
	enum Type {
		TUTORIALS, IMAGE_RESOLUTION, SHARE_APP, RATE_APP, WRITE_TO_US, IMAGE_TYPE, PROFILE, WALK_THROUGH, HIGHRES_OPTIONS, TERMS_OF_USE, PRIVACY_POLICY, VERSION, USER_SETTINGS;
	}

	/**
	 * Only rows from createSettingsItem have this listener, and each of them is tagged with a
	 * Type, so the cast does not meet a foreign tag.
	 */
	@Override
	public void onClick(View v) {
		Type type = (Type) v.getTag();
		handleItemAction(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached in contentView, so rows are built and the pending deeplink
		// action runs only on the first call; later calls reuse the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.activity_settings, container, false);
			populateItems(container);
			if (pendingType != null)
				handleItemAction(pendingType);
		} else if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		// Logged on every call, including when the cached view is reused.
		AnalyticsTracker.getInstance().logScreenView(activity, "Settings");
		return contentView;
	}

	/**
	 * The stored preference is the spinner index itself, defaulting to 1. Setting the selection
	 * here can make the spinner report that position back through the listener, which just
	 * rewrites the same value.
	 */
	private void bindResolutionSpinner(Spinner sprResolution) {
		int resolutionType = PrefsHelper.getIntPref(activity, "pref_key_resolution_type", 1);
		String[] values = getResources().getStringArray(R.array.array_resolution_type_value);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.view_spinner_item, values);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprResolution.setAdapter(dataAdapter);

		sprResolution.setSelection(resolutionType);

		sprResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 2 are stored unchanged; any higher position is ignored and leaves
				// the preference as it was.
				switch (position) {
				case 0:
					PrefsHelper.putIntPref(activity, "pref_key_resolution_type", 0);
					break;

				case 1:
					PrefsHelper.putIntPref(activity, "pref_key_resolution_type", 1);
					break;

				case 2:
					PrefsHelper.putIntPref(activity, "pref_key_resolution_type", 2);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Same pattern as the resolution spinner, but only positions 0 and 1 are stored, with 1 as the
	 * default.
	 */
	private void bindImageTypeSpinner(Spinner sprImageType) {
		int saveQuality = PrefsHelper.getIntPref(activity, "pref_key_save_quality", 1);
		String[] values = getResources().getStringArray(R.array.array_image_type_value);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.view_spinner_item, values);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprImageType.setAdapter(dataAdapter);
		sprImageType.setSelection(saveQuality);
		sprImageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					PrefsHelper.putIntPref(activity, "pref_key_save_quality", 0);
					break;

				case 1:
					PrefsHelper.putIntPref(activity, "pref_key_save_quality", 1);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void bindHighResolutionSpinner(Spinner sprResolution) {

		// The default read depends on purchase state: 1 for buyers, 0 otherwise. A value already
		// saved is returned whichever default applies.
		int configResName = PurchaseManager.getInstance().hasPurchased() ? PrefsHelper.getIntPref(activity, "pref_key_high_resolution_options", 1) : PrefsHelper.getIntPref(activity, "pref_key_high_resolution_options", 0);
		String[] values = getResources().getStringArray(R.array.array_high_resolution_options_value);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.view_spinner_item, values);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sprResolution.setAdapter(dataAdapter);
		sprResolution.setSelection(configResName);
		sprResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					PrefsHelper.putIntPref(activity, "pref_key_high_resolution_options", 0);
					break;
				// Without a purchase, choosing 1 or 2 snaps the spinner back to 0 and opens the
				// purchase flow, so the paid option is not saved. The reset selection is reported
				// as position 0, which stores 0.
				case 1:
					if (PurchaseManager.getInstance().hasPurchased()) {
						PrefsHelper.putIntPref(activity, "pref_key_high_resolution_options", 1);
					} else {
						sprResolution.setSelection(0);
						activity.startPurchaseIntent(Constants.PurchaseIntentType.HIGH_RES);
					}
					break;
				case 2:
					if (PurchaseManager.getInstance().hasPurchased()) {
						PrefsHelper.putIntPref(activity, "pref_key_high_resolution_options", 2);
					} else {
						sprResolution.setSelection(0);
						activity.startPurchaseIntent(Constants.PurchaseIntentType.HIGH_RES);
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private View createSectionHeader(String text) {
		final TextView headerTv = new TextView(activity);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Vertical padding is half the horizontal one using integer division, so a left padding of
		// 33 px gives 16 px above and below.
		int leftPadding = Utils.dpToPixelsWithContext(activity, 16);
		int topPadding = leftPadding / 2;
		headerTv.setPadding(leftPadding, topPadding, 0, topPadding);
		headerTv.setLayoutParams(params);
		headerTv.setText(text);
		headerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		headerTv.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_background));
		FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, headerTv);
		return headerTv;
	}

	/**
	 * An icon of -1 hides the icon view, and a null or empty rightText hides the right-hand label.
	 * The divider and arrow are toggled by the two flags, and the Type tag lets onClick find the
	 * action.
	 */
	private View createSettingsItem(ViewGroup container, String text, String rightText, int icon, Type type, boolean isArrowVisible, boolean hideDivider) {

		final View itemView = settingsInflater.inflate(R.layout.view_item_settings, container, false);
		TextView tvText = (TextView) itemView.findViewById(R.id.text);

		if (icon != -1) {
			itemView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			Drawable d = ContextCompat.getDrawable(activity, icon);
			((ImageView) itemView.findViewById(R.id.icon)).setImageDrawable(d);
		} else {
			itemView.findViewById(R.id.icon).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(rightText)) {
			itemView.findViewById(R.id.rightText).setVisibility(View.VISIBLE);
			((TextView) itemView.findViewById(R.id.rightText)).setText(rightText);
		} else {
			itemView.findViewById(R.id.rightText).setVisibility(View.GONE);
		}

		itemView.findViewById(R.id.dividerView).setVisibility(hideDivider ? View.GONE : View.VISIBLE);
		itemView.findViewById(R.id.right_arrow).setVisibility(isArrowVisible ? View.VISIBLE : View.GONE);
		tvText.setText(text);
		FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvText);
		itemView.setTag(type);
		itemView.setOnClickListener(this);
		return itemView;
	}

	/**
	 * The spinner is bound according to type. Other types leave it without an adapter. Unlike
	 * createSettingsItem, no click listener is set and the icon is loaded without a -1 check, so
	 * callers must pass a real drawable.
	 */
	private View createSpinnerItem(ViewGroup container, String text, int icon, Type type) {

		final View itemView = settingsInflater.inflate(R.layout.view_item_settings_spinner, container, false);
		TextView tvText = (TextView) itemView.findViewById(R.id.text);
		Spinner sprResolution = (Spinner) itemView.findViewById(R.id.spinner);

		if (type == Type.IMAGE_RESOLUTION) {
			bindResolutionSpinner(sprResolution);
		} else if (type == Type.IMAGE_TYPE) {
			bindImageTypeSpinner(sprResolution);
		} else if (type == Type.HIGHRES_OPTIONS) {
			bindHighResolutionSpinner(sprResolution);
		}

		Drawable d = ContextCompat.getDrawable(activity, icon);
		((ImageView) itemView.findViewById(R.id.icon)).setImageDrawable(d);

		tvText.setText(text);
		FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvText);
		itemView.setTag(type);

		return itemView;
	}

	private void handleItemAction(Type type) {
		// Every handled type is logged first, including those that fall through the switch with no
		// action.
		AnalyticsTracker.getInstance().logSimpleItem("Settings", type.name());
		switch (type) {

			// Spinner rows handle their own changes in their listeners, so these cases do nothing
			// here.
			case IMAGE_RESOLUTION:
				break;

			case SHARE_APP: {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "Check out PhotoFilterEditor app for Android.");
				share.putExtra(Intent.EXTRA_TEXT, "Download PhotoFilterEditor and start creating awesome photos. Editing photos was never so easy, fast and fun\n\nhttps://play.google.com/store/apps/details?id=com.altarel.photo.filter.editor&utm_source=app_android&utm_medium=app&utm_campaign=share_app");
				// The chooser lets the user pick any app that accepts plain-text sends.
				startActivity(Intent.createChooser(share, "Insert share chooser title here"));
				break;
			}

			case RATE_APP: {
				// If no installed app can open the store link, the exception is swallowed and the
				// tap does nothing visible.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.altarel.photo.filter.editor")));
				} catch (android.content.ActivityNotFoundException anfe) {
					// no app can open the market link
				}
				break;
			}

			case IMAGE_TYPE:
				break;

			case WALK_THROUGH: {
				Intent intent = new Intent(activity, LightxFragmentActivity.class);
				intent.putExtra("bundle_key_deeplink", R.id.WalkThrough);
				activity.startActivity(intent);
				break;

			}

			case HIGHRES_OPTIONS:
				break;

			case WRITE_TO_US: {
				Uri mailUri = Uri.parse("mailto:feedback@mail.example");
				Intent email = new Intent(Intent.ACTION_SENDTO, mailUri);
				String subject = "PhotoFilterEditor Feedback - Android";
				// The body begins with device id, model and app version in parentheses, followed
				// by two blank lines for the user's message.
				String mailText = "(" + Utils.getDeviceId() + "/ " + Utils.getDeviceModel(activity) + "/ " + Utils.getVersionName(activity) + ")\n\n";
				email.putExtra(Intent.EXTRA_SUBJECT, subject);
				email.putExtra(Intent.EXTRA_TEXT, mailText);
				try {
					activity.startActivity(email);
				} catch (android.content.ActivityNotFoundException anfe) {
					// no app can open the mail link
				}
				break;
			}

			// Attached through the activity rather than pushed from this fragment, unlike
			// USER_SETTINGS below.
			case TUTORIALS:
				VideoTutorialFragment videoTutorialFragment = new VideoTutorialFragment();
				activity.attachFragment(videoTutorialFragment);
				break;

			case TERMS_OF_USE:
				// Without a network connection a generic error is shown instead of opening the
				// page. The page request carries the current locale code as its locale parameter.
				if (Utils.isNetworkConnected()) {
					final String LANGUAGE = Utils.getLocaleCode();
					WebViewFragment fragment = new WebViewFragment();
					fragment.setTitle(activity.getString(R.string.terms_of_use));
					fragment.setUrl("https://www.policies.example/home/policies?type=terms&locale=" + LANGUAGE);
					activity.attachFragment(fragment);
				} else
					activity.showGenericError();
				break;

			case PRIVACY_POLICY:
				if (Utils.isNetworkConnected()) {
					final String LANGUAGE = Utils.getLocaleCode();
					WebViewFragment fragment = new WebViewFragment();
					fragment.setTitle(activity.getString(R.string.privacy_policy));
					fragment.setUrl("https://www.policies.example/home/policies?type=privacy_policy&locale=" + LANGUAGE);
					activity.attachFragment(fragment);
				} else
					activity.showGenericError();
				break;

			// Uses the same network check as the policy pages before pushing the consent screen.
			case USER_SETTINGS: {
				if (Utils.isNetworkConnected()) {
					pushFragment(new ConsentFragment());
				} else
					activity.showGenericError();
			}
			break;
		}
	}

	private void populateItems(ViewGroup container) {
		// Depends on contentView already being inflated, which is why onCreateView calls this only
		// after inflating.
		parentLayout = (LinearLayout) contentView.findViewById(R.id.llParent);
		resources = activity.getResources();

		// Clearing first keeps rows from doubling if this runs again on the same layout.
		parentLayout.removeAllViews();

		// Row order is the screen order: the high-resolution spinner, then walk-through with its
		// divider hidden, then an Information header with the policy, version and user-settings
		// rows.
		parentLayout.addView(createSpinnerItem(container, resources.getString(R.string.string_high_resolution_options), R.drawable.ic_high_quality_24px, Type.HIGHRES_OPTIONS));
		parentLayout.addView(createSettingsItem(container, resources.getString(R.string.walk_through), null, R.drawable.ic_action_walk_through, Type.WALK_THROUGH, true, true));

		parentLayout.addView(createSectionHeader(resources.getString(R.string.information)));
		// The terms-of-use row is left out for Korean and Japanese locales, while the privacy row
		// is always added.
		if (!Utils.isKoreanOrJapaneseLocale())
			parentLayout.addView(createSettingsItem(container, resources.getString(R.string.terms_of_use), null, -1, Type.TERMS_OF_USE, true, false));
		parentLayout.addView(createSettingsItem(container, resources.getString(R.string.privacy_policy), null, -1, Type.PRIVACY_POLICY, true, false));
		// The version row shows the version name as right text with no arrow. Its tap reaches
		// handleItemAction but only logs, since VERSION has no case.
		parentLayout.addView(createSettingsItem(container, resources.getString(R.string.version), Utils.getVersionName(PhotoApplication.getInstance2()), -1, Type.VERSION, false, false));
		parentLayout.addView(createSettingsItem(container, resources.getString(R.string.user_settings), null, -1, Type.USER_SETTINGS, true, true));
	}

}
