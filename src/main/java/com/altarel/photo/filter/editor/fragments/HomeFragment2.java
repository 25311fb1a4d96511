/*
 * Hosts the home screen's two tabs by swapping an editor fragment and a template-browsing fragment
 * into one container, keeping tab highlighting and fonts in step and routing header clicks to
 * analytics plus navigation. onCreateView inflates once, reads the "param" and "param1" arguments
 * into pending targets, and uses them with the deeplink target to pick the first tab.
 * openTemplates consumes the pending target or the deeplink entity id once, then clears both. The
 * pro icon follows purchase state, refreshed by event-bus events received between onStart and
 * onStop and by onDataChanged.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.TemplateSearchActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.ToolsUtils;

import app.analytics.AnalyticsTracker;
import app.auth.EventBusHelper;
import app.auth.IntHolder;
import app.auth.PurchaseChangeEvent;
import app.databinding.FragmentSplashHomeBinding;

import ralnonix.TemplateHomeFragment;
import ralnonix.TemplatePagerFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment2 extends ToolFragment implements View.OnClickListener {
    private FragmentSplashHomeBinding binding;
    /**
     * Set by the first back press in goBack and cleared again 2000 ms later by a posted runnable.
     */
    private boolean backPressed;
    /**
     * The fragment last committed by showFragment; the tab methods test its type to choose between
     * replacing it and calling onReselected.
     */
    private ToolFragment currentFragment;
    /**
     * Parsed from the "param" and "param1" arguments; -1 means none. pendingTarget is reset after
     * openTemplates uses it, while pendingSubTarget is only read in onCreateView.
     */
    private int pendingTarget = -1, pendingSubTarget = -1;

    /**
     * Rebuilds the editor tab only when it is not already shown; a repeated tap goes to the
     * current fragment's onReselected instead.
     */
    private void openEditor() {
        if (!(currentFragment instanceof HomeFragment)) {
            binding.imgMyProjects.setVisibility(View.VISIBLE);
            binding.imgSearch.setVisibility(View.GONE);
            binding.imgEdit.setSelected(true);
            binding.imgTemplate.setSelected(false);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_BOLD, binding.txtEdit);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.txtTemplate);
            // Tab switches pass addToBackStack false, so they replace the container without adding
            // back-stack entries.
            showFragment(new HomeFragment(), null, false);
        } else if (currentFragment != null) {
            currentFragment.onReselected();
        }
    }

    private void openSearch() {
        startActivity(new Intent(activity, TemplateSearchActivity.class));
    }

    private void openTemplates() {
        if (!(currentFragment instanceof TemplateHomeFragment)) {
            binding.imgMyProjects.setVisibility(View.VISIBLE);
            binding.imgSearch.setVisibility(View.VISIBLE);
            binding.imgEdit.setSelected(false);
            binding.imgTemplate.setSelected(true);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, binding.txtEdit);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_BOLD, binding.txtTemplate);
            TemplateHomeFragment fragment = new TemplateHomeFragment();
            Bundle bundle = new Bundle();
            // A pending target wins over the deeplink, e.g. pendingTarget 5 gives "param" = "5".
            if (pendingTarget != -1) {
                bundle.putString("param", String.valueOf(pendingTarget));
            } else {
                // The entity id is round-tripped through Integer.parseInt, so a missing or
                // non-numeric id throws, is swallowed, and "param" is simply left out.
                try {
                    bundle.putString("param", String.valueOf(Integer.parseInt(DeeplinkManager.getInstance().getEntityId())));
                } catch (Exception e) {
                }
            }
            bundle.putInt("param4", 101);
            fragment.setArguments(bundle);
            showFragment(fragment, null, false);
            // Clearing here makes the deeplink and pending target apply to this one opening only.
            DeeplinkManager.getInstance().clearDeeplink();
            pendingTarget = -1;
        } else if (currentFragment != null) {
            currentFragment.onReselected();
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Reuses the event handler with a fresh event to refresh the pro icon, then lets the child
        // fragment react.
        purchaseFinished(new PurchaseChangeEvent());
        if (currentFragment != null) {
            currentFragment.onPurchaseUpdated();
        }
    }

    @Override
    public void goBack() {
        // A second back press within two seconds closes the activity
        if (backPressed) {
            activity.finish();
        } else {
            activity.showSnackbar(activity.getResources().getString(R.string.press_again_to_exit));
            backPressed = true;
            // The no-argument Handler posts to the calling thread's looper, so the flag is reset
            // on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    /**
     * The tag defaults to the fragment's class name when none is given. Callers must pass a
     * ToolFragment, since the result is cast to one.
     */
    public void showFragment(BaseFragment fragment, String backStackName, boolean addToBackStack) {
        if (TextUtils.isEmpty(backStackName)) {
            backStackName = fragment.getClass().getName();
        }
        FragmentTransaction ft;
        try {
            if (addToBackStack) {
                if (!activity.getSupportFragmentManager().isStateSaved()) {
                    // The flag value 1 is POP_BACK_STACK_INCLUSIVE; with a null name this pops the
                    // whole back stack. It is skipped once state is saved, because popping then
                    // would throw.
                    activity.getSupportFragmentManager().popBackStack(null, 1);
                }
            }
            ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentContainer, fragment, backStackName);
            if (addToBackStack) ft.addToBackStack(backStackName);
            ft.commit();
            currentFragment = (ToolFragment) fragment;
            // Any fragment that is not a HomeFragment counts as the template tab for highlighting.
            binding.imgEdit.setSelected(currentFragment instanceof HomeFragment);
            binding.txtEdit.setSelected(currentFragment instanceof HomeFragment);
            binding.imgTemplate.setSelected(!(currentFragment instanceof HomeFragment));
            binding.txtTemplate.setSelected(!(currentFragment instanceof HomeFragment));
            binding.cardEdit.setSelected(currentFragment instanceof HomeFragment);
            binding.cardTemplate.setSelected(!(currentFragment instanceof HomeFragment));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        activity.closeDrawers();
    }

    @Override
    public void onClick(View view) {
        // Each branch logs a home-menu analytics item first, then performs its action.
        switch (view.getId()) {
            case R.id.img_my_projects:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), activity.getResources().getString(R.string.ga_project));
                TemplatePagerFragment templatePagerFragment = new TemplatePagerFragment();
                Bundle bundle = new Bundle();
                // "param" is drawer_lightx_plus when the editor tab is showing, otherwise 0;
                // "param1" is true only when the template tab is showing.
                bundle.putInt("param", (currentFragment instanceof HomeFragment) ? R.id.drawer_lightx_plus : 0);
                bundle.putBoolean("param1", (currentFragment instanceof TemplateHomeFragment));
                templatePagerFragment.setArguments(bundle);
                activity.attachFragment(templatePagerFragment);
                break;
            case R.id.cardEdit:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), activity.getResources().getString(R.string.ga_editor_home));
                openEditor();
                break;
            case R.id.cardTemplate:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), activity.getResources().getString(R.string.ga_template));
                openTemplates();
                break;
            // Both pro buttons share the same purchase flow.
            case R.id.imgSwitchToPro:
            case R.id.imgPro:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), "Pro icon - Click");
                activity.startPurchaseIntent(Constants.PurchaseIntentType.HOME_ICON);
                break;
            case R.id.imgLeftMenu:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), activity.getResources().getString(R.string.ga_left_menu));
                activity.openLeftDrawer();
                break;
            case R.id.imgSearch:
                AnalyticsTracker.getInstance().logSimpleItem(activity.getResources().getString(R.string.ga_action_home_menu), activity.getResources().getString(R.string.ga_search));
                // My projects is kept visible before leaving for the search activity.
                binding.imgMyProjects.setVisibility(View.VISIBLE);
                openSearch();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass is given null instead of the saved state.
        super.onCreateView(inflater, container, null);

        // rootView outlives view recreation; it is built only the first time, and later calls
        // detach it from its old parent so it can be returned again.
        if (rootView == null) {
            BaseApplication.sessionCount = PrefsHelper.getIntPref(activity, "PREEF_SESSION", 0);
            binding = FragmentSplashHomeBinding.inflate(inflater);
            rootView = binding.getRoot();

            binding.imgLeftMenu.setOnClickListener(this);
            binding.imgPro.setOnClickListener(this);
            binding.cardEdit.setOnClickListener(this);
            binding.cardTemplate.setOnClickListener(this);
            binding.imgMyProjects.setOnClickListener(this);
            binding.imgSearch.setOnClickListener(this);
            binding.imgPro.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
            ToolsUtils.getInstance().loadTools();
            // Both arguments must be non-empty for either to be read; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param")) && !TextUtils.isEmpty(getArguments().getString("param1"))) {
                pendingTarget = Integer.parseInt(getArguments().getString("param"));
                pendingSubTarget = Integer.parseInt(getArguments().getString("param1"));
            }
            // The template tab opens if either the deeplink target or the sub target equals
            // drawer_template; otherwise the editor opens.
            if (DeeplinkManager.getInstance().getTarget(activity) == R.id.drawer_template || pendingSubTarget == R.id.drawer_template) {
                openTemplates();
            } else {
                openEditor();
            }

            Window window = activity.getWindow();
            // Status and navigation bar colours can only be set from API 21 on.
            if (Build.VERSION.SDK_INT >= 21) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.app_background));
                window.setNavigationBarColor(getResources().getColor(R.color.actionbar_color));
                activity.findViewById(R.id.bottomView).setBackgroundColor(getResources().getColor(R.color.app_default));
            }
        } else if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
        // Runs on every call, including when the cached view is reused.
        activity.showLeftDrawerFragment();
        if (getPrimaryToolbar() != null) getPrimaryToolbar().setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResumeUpdate() {
    }

    @Override
    public void onActivityReady() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started state, so the subscriber methods below only
        // receive events between onStart and onStop.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    public void onPageReselected() {
    }

    public void refreshPurchaseVisibility() {
        // Reads binding, so it relies on onCreateView having run first.
        binding.imgPro.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
    }

    /**
     * Delivered on the main thread, where view changes belong.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void purchaseFinished(PurchaseChangeEvent event) {
        binding.imgPro.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPageChangeEvent(IntHolder event) {
        // Only drawer_template switches tabs; any other value is ignored, so this event never
        // opens the editor.
        if (event.getValue() == R.id.drawer_template) {
            openTemplates();
        }
    }
}
