/*
 * Shows the signed-in user's profile. onCreateView inflates the layout once, builds header and
 * details views from two adapters, adds them straight into a LinearLayout, and puts a
 * ProfileActionBar in the toolbar. The fragment is passed as the listener to the adapters and the
 * action bar, and onClick dispatches by view id, with most actions blocked behind a network check.
 * The header and details are refreshed whenever the view is returned, when onDataChanged fires,
 * and after a successful sync. Logout clears the login and purchase-check state, empties the
 * fragment back stack and restarts LightxActivity.
 */
package com.altarel.photo.filter.editor.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.ui.ProfileActionBar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.ManageDevicesActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.login.LoginFragment2;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ProfileHeaderAdapter;
import com.altarel.photo.filter.editor.view.ProfileDetailsAdapter;

public class ProfileFragment extends ToolFragment implements View.OnClickListener {

    private View contentView;
    private LinearLayout contentLayout;
    private Toolbar toolbar;
    private ProfileActionBar profileHeader;
    private ProfileHeaderAdapter headerAdapter;
    private ProfileDetailsAdapter detailsAdapter;

    /**
     * Asks for confirmation; Cancel just closes the dialog. On Yes, popBackStack with a null name
     * and flag 1 (POP_BACK_STACK_INCLUSIVE) removes every fragment back-stack entry before
     * LightxActivity is launched and this activity finishes.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setMessage(activity.getString(R.string.logout_warning_message));
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logout();
                PurchaseManager.getInstance().clearPurchaseCheck();
                Toast.makeText(activity, activity.getResources()
                        .getString(R.string.logged_out_successfully), Toast.LENGTH_SHORT).show();
                // clear backstack
                activity.getSupportFragmentManager().popBackStack(null, 1);
                // launch Lightx activity
                Intent intent = new Intent(ProfileFragment.this.activity, LightxActivity.class);
                // With CLEAR_TOP, if LightxActivity is already in the task it is brought forward
                // and the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // show the dialog
        builder.create().show();
    }

    /**
     * Shows a loading dialog and then fetches the user detail. The callback always dismisses the
     * dialog; it refreshes the header and details only for a non-null result and shows the generic
     * error for null.
     */
    private void syncUserDetails() {
        activity.showLoadingDialog(true, activity.getResources().getString(R.string.syncing_user_details));

        LoginManager.getInstance().fetchUserDetail(new LoginManager.UserInfoCallback() {
            @Override
            public void onResult(UserInfo userInfo) {
                activity.dismissLoadingDialog();
                if (userInfo != null) {
                    Toast.makeText(activity, activity.getResources()
                            .getString(R.string.sync_successful), Toast.LENGTH_SHORT).show();
                    if (headerAdapter != null) {
                        headerAdapter.loadProfileHeader();
                    }
                    if (detailsAdapter != null) {
                        detailsAdapter.updateDetails();
                    }
                } else {
                    activity.showErrorMessage(activity.getResources().getString(R.string.generic_error));
                }
            }
        });
    }

    /**
     * The adapters are null until onCreateView first runs, which is why they are checked here.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        if (headerAdapter != null) {
            headerAdapter.loadProfileHeader();
        }
        if (detailsAdapter != null) {
            detailsAdapter.updateDetails();
        }
    }

    /**
     * The popup is anchored to the tapped view. Change password opens LoginFragment2 with
     * VIEW_MODE 3, and logout goes through the confirmation dialog.
     */
    public void showMoreOptionsMenu(View anchor) {
        PopupMenu actionMenu = new PopupMenu(activity, anchor);

        actionMenu.getMenuInflater().inflate(R.menu.actions_profile, actionMenu.getMenu());

        actionMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_item_changepassword:
                        LoginFragment2 loginFragment2 = new LoginFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putInt("VIEW_MODE", 3);
                        loginFragment2.setArguments(bundle);
                        activity.attachFragment(loginFragment2);
                        break;
                    case R.id.menu_item_logout:
                        showLogoutDialog();
                        break;
                }
                return false;
            }
        });

        actionMenu.show();
    }

    /**
     * When offline, the buttons that need the network show the generic error instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Manage devices needs a network connection and a subscribed user; a missing or
            // unsubscribed user gets no response. The result comes back to the activity under
            // request code 1012.
            case R.id.btnManageDevices:
                if (Utils.isNetworkConnected()) {
                    if (LoginManager.getInstance().getUserInfo().getUser() != null &&
                            LoginManager.getInstance().getUserInfo().getUser().isSubscribed()) {
                        Intent intent = new Intent(activity, ManageDevicesActivity.class);
                        activity.startActivityForResult(intent, 1012);
                    }
                } else {
                    activity.showGenericError();
                }
                break;

            case R.id.btnGoPro:
                Utils.isNetworkConnected();
                activity.showGenericError();
                break;

            case R.id.btnEditProfile:
            case R.id.tvEditProfile:
                if (Utils.isNetworkConnected()) {
                    EditProfileFragment editProfileFragment = new EditProfileFragment();
                    activity.attachFragment(editProfileFragment);
                } else {
                    activity.showGenericError();
                }
                break;

            case R.id.btnSync:
                if (Utils.isNetworkConnected()) {
                    syncUserDetails();
                } else {
                    activity.showGenericError();
                }
                break;

            case R.id.btnMoreOptions:
                if (Utils.isNetworkConnected()) {
                    showMoreOptionsMenu(view);
                } else {
                    activity.showGenericError();
                }
                break;

            // Back works without a network check.
            case R.id.btnBack:
                activity.onBackPressed();
                break;
        }
    }

    /**
     * The content is built once and cached; later calls detach the cached view from its old parent
     * and reuse it. The header and details refresh, and the screen view is logged, on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_profile, container, false);

            // initiate views and listeners
            contentLayout = (LinearLayout) contentView.findViewById(R.id.llContentLayout);
            headerAdapter = new ProfileHeaderAdapter(activity, this);
            detailsAdapter = new ProfileDetailsAdapter(activity, this);
            // The adapters are used as view factories: each holder is created with a null parent,
            // bound once, and its itemView added to the LinearLayout, with no RecyclerView
            // involved.
            RecyclerView.ViewHolder holder = headerAdapter.createHolder(null, this);
            headerAdapter.bindView(holder);
            contentLayout.addView(holder.itemView);
            holder = detailsAdapter.createHolder(null, this);
            detailsAdapter.bindView(holder);
            contentLayout.addView(holder.itemView);
            toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);

            // initiate profile header view
            profileHeader = new ProfileActionBar(activity, LoginManager.getInstance().getUserInfo().getUsername(), this);

            // show header view
            toolbar.setContentInsetsAbsolute(0, 0);
            // Content insets are zeroed and existing children removed, so the profile header is
            // the only thing in the toolbar.
            toolbar.setVisibility(View.VISIBLE);
            toolbar.removeAllViews();
            toolbar.addView(profileHeader);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        if (headerAdapter != null) {
            headerAdapter.loadProfileHeader();
        }
        if (detailsAdapter != null) {
            detailsAdapter.updateDetails();
        }

        // log analytics event
        AnalyticsTracker.getInstance().logScreenView(activity, getScreenName2());
        return contentView;
    }
}
