/*
 * Shows the user's cloud folders in a list topped by two fixed rows, an all-designs entry and a
 * create-folder entry, and gates folder use on purchase state. onCreateView builds the binding and
 * adapter once. onResume, visibility changes and the login button fetch the quota and the folder
 * list through FolderRequestManager. Each success callback edits the shared folders list and
 * resets or notifies the adapter, so adapter position always equals folder index plus two. Row
 * taps and the more-options sheet lead to an AssetListFragment, the create or rename dialog, a
 * delete confirmation, or a purchase flow. Every request first shows the activity's loading
 * dialog, and each of its callbacks dismisses it.
 */
package ralnonix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.AssetListFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.CreateFolderResponseModel;
import com.altarel.photo.filter.editor.models.Folder;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.OptionsBottomSheet;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;
import app.databinding.FolderItemBinding;
import app.databinding.SyncProjectFragmentBinding;
import app.design.DesignUtilsKt;

/**
 * The activity and rootView fields come from ToolFragment. The activity supplies loading dialogs,
 * purchase and login flows and fragment navigation, and rootView holds the view that onCreateView
 * reuses.
 */
public class CloudFoldersFragment extends ToolFragment implements View.OnClickListener {

    private SyncProjectFragmentBinding binding;
    private CountedAdapter adapter;
    /**
     * Folders in display order; adapter row i (i ≥ 2) shows folders.get(i - 2). For
     * non-purchasers, index 0 is the only folder they may open or rename, so inserts and reorders
     * decide which folder is free.
     */
    private List<Folder> folders = new ArrayList<>();
    private FolderRequestManager folderManager;
    private OptionsBottomSheet moreOptionsDialog;

    /**
     * Adapter position of the last tapped row, or -1 before any tap; openSelectedItem branches on
     * it.
     */
    private int selectedIndex = -1;

    public CloudFoldersFragment() {
        FilterCreater.OptionType optionType = FilterCreater.OptionType.TEMPLATE;
    }

    /**
     * Builds a single-view-type adapter over getAdapterItemCount() rows and attaches it to the
     * project list, so binding must already be inflated. Later list changes go through resetCount
     * or notify calls on this same adapter.
     */
    private void setupFolderAdapter() {
        adapter = new CountedAdapter();
        adapter.setData(getAdapterItemCount(), new ViewHolderAdapter<FolderViewHolder>() {
            @Override
            public int getItemViewType(int i) {
                return 0;
            }

            @Override
            public FolderViewHolder createViewHolder(ViewGroup viewGroup, int i) {
                return new FolderViewHolder(FolderItemBinding.inflate(LayoutInflater.from(activity), viewGroup, false));
            }

            @Override
            public void bindViewHolder(int i, FolderViewHolder folderViewHolder) {
                folderViewHolder.binding.setCount(i);
                // Rows 0 and 1 are fixed entries with no Folder. From row 2 on, the folder is
                // bound and also stored on the more-options button, where onClick reads it back.
                if (i > 1) {
                    folderViewHolder.binding.setFolder(folders.get(i - 2));
                    folderViewHolder.binding.moreOptions.setTag(folders.get(i - 2));
                }
                // The flag stays off for the all-designs row, for the create row while no folder
                // exists, for the first folder, and for every row once purchased. For a
                // non-purchaser it is on for the create row once a folder exists and for folders
                // from row 3 on, the same rows that openSelectedItem sends to a purchase flow.
                if (i == 0 || (i == 1 && folders.size() == 0) || (i == 2) || PurchaseManager.getInstance().hasPurchased()) {
                    folderViewHolder.binding.setSelected(false);
                } else {
                    folderViewHolder.binding.setSelected(true);
                }

                // Fixed rows hide both the check icon and the menu, and folder rows show the menu.
                // The check icon is hidden again for row 2 and left untouched for rows 3 and up.
                if (i > 1) {
                    folderViewHolder.binding.moreOptions.setVisibility(View.VISIBLE);
                } else {
                    folderViewHolder.binding.checkIcon.setVisibility(View.GONE);
                    folderViewHolder.binding.moreOptions.setVisibility(View.GONE);
                }
                if (i == 2) {
                    folderViewHolder.binding.checkIcon.setVisibility(View.GONE);
                    folderViewHolder.binding.moreOptions.setVisibility(View.VISIBLE);
                }
                // The position is written to the row tag on every bind, so a recycled view reports
                // its current position when onItemClicked reads it.
                folderViewHolder.itemView.setTag(i);
                // Row 0 gets the all-designs icon and row 1 the add-folder icon. Row 2, and any
                // folder for purchasers, gets the normal folder icon; every other row gets the
                // disabled one.
                int iconRes = i == 0 ? R.drawable.ic_all_design : i == 1 ? R.drawable.ic_add_folder : (i == 2 || PurchaseManager.getInstance().hasPurchased()) ? R.drawable.ic_folder : R.drawable.ic_folder_disable;
                folderViewHolder.binding.icon.setImageResource(iconRes);

                String title = i > 1 ? folders.get(i - 2).getName() : getString(i == 0 ? R.string.all_designs : R.string.create_folder);
                folderViewHolder.binding.title.setText(title);
                // Rows 0 to 2 always get white text; later folder rows get it only after a
                // purchase.
                int textColor = i <= 2 || PurchaseManager.getInstance().hasPurchased() ? R.color.pure_white : R.color.color_text_title;
                folderViewHolder.binding.title.setTextColor(getResources().getColor(textColor));


            }
        });

        binding.projectList.setAdapter(adapter);
    }

    // two fixed rows ("all designs" and "create folder") precede the folders
    private int getAdapterItemCount() {
        return folders.size() + 2;
    }

    /**
     * Example for a non-purchaser with two folders: 0 opens all designs, and 1 starts the product
     * purchase flow because a folder already exists. Then 2 opens the first folder and 3 shows the
     * pro-folder dialog. A negative index falls through to a folder reload.
     */
    private void openSelectedItem() {
        if (selectedIndex == 0) {
            AssetListFragment assetListFragment = new AssetListFragment();
            Bundle bundle = new Bundle();
            // AssetListFragment gets a display title under param and a folder key under param1.
            // The key is the literal all here and a folder asset id in the folder branch below.
            bundle.putString("param", getString(R.string.all_designs));
            bundle.putString("param1", "all");
            assetListFragment.setArguments(bundle);
            activity.attachFragment(assetListFragment);
        } else if (selectedIndex == 1) {
            // A free user may own one folder, so asking to create a second one starts the purchase
            // flow instead of the dialog.
            if (folders.size() != 0 && !PurchaseManager.getInstance().hasPurchased()) {
                activity.startPurchaseIntent(Constants.PurchaseIntentType.FETCH_PRODUCTS);
            } else {
                showFolderEditDialog(null);
            }
        } else if (selectedIndex > 1) {
            if (PurchaseManager.getInstance().hasPurchased() || selectedIndex == 2) {
                AssetListFragment assetListFragment = new AssetListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("param", folders.get(selectedIndex - 2).getName());
                bundle.putString("param1", folders.get(selectedIndex - 2).getAssetId());
                assetListFragment.setArguments(bundle);
                activity.attachFragment(assetListFragment);
            } else {
                TextInputDialog dialog = new TextInputDialog();
                dialog.setHeading(getString(R.string.pro_folder));
                dialog.setInputText(getString(R.string.dont_worry_folder_safe));
                dialog.setHint(getString(R.string.upgrade));
                dialog.setNegativeText(getString(R.string.message_got_it));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startPurchaseIntent(Constants.PurchaseIntentType.PRO_FOLDER);
                    }
                });
                dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
            }
        } else {
            fetchFolders();
        }
    }

    /**
     * Row taps go through the position tag set in bindViewHolder. More-options taps go to the
     * fragment's own onClick.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderItemBinding binding;

        public FolderViewHolder(FolderItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            itemView.setOnClickListener(this::onItemClicked);
            binding.moreOptions.setOnClickListener(CloudFoldersFragment.this);
        }

        private void onItemClicked(View v) {
            selectedIndex = (int) v.getTag();
            openSelectedItem();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

    /**
     * Does nothing when logged out; when logged in but offline it only shows the offline
     * placeholder. On success the list is refilled in place and the adapter count reset; on error
     * the current list is kept.
     */
    private void fetchFolders() {
        if (LoginManager.getInstance().isLoggedIn()) {
            if (Utils.isNetworkConnected()) {
                activity.showDefaultLoadingDialog(false);
                folderManager.getFolders(new Response.Listener<FoldersResponseModel>() {
                    @Override
                    public void onResponse(FoldersResponseModel response) {
                        // Only status 2000 replaces the list. The loading dialog closes on any status.
                        if (response.getStatusCode() == 2000) {
                            folders.clear();
                            if (response.getBody() != null && response.getBody().getFolders() != null) {
                                folders.addAll(response.getBody().getFolders());
                            }

                            // Server order is reversed, then for a non-purchaser the last entry
                            // moves to the front. Example: server [A, B, C] becomes [C, B, A],
                            // then [A, C, B], so A lands on row 2, the one free row.
                            Collections.reverse(folders);
                            if (!PurchaseManager.getInstance().hasPurchased() && folders != null && folders.size() > 0) {
                                Folder masterFolder = folders.get(folders.size() - 1);
                                folders.remove(folders.size() - 1);
                                folders.add(0, masterFolder);
                            }
                            // The list is updated even when no adapter exists yet; only the count
                            // reset is skipped.
                            if (adapter != null) {
                                adapter.resetCount(getAdapterItemCount());
                            }
                        }
                        activity.dismissLoadingDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.dismissLoadingDialog();
                    }
                });
            } else {
                updateSyncPlaceholder(true);
            }
        }

    }

    /**
     * Needs both login and a connection; otherwise nothing happens and no loading dialog is shown.
     */
    private void fetchQuota() {
        if (LoginManager.getInstance().isLoggedIn() && Utils.isNetworkConnected()) {
            activity.showDefaultLoadingDialog(false);
            folderManager.getUserQuota(this::onQuotaLoaded, this::onQuotaError);
        }
    }

    /**
     * On status 2000, stores the used and total quota from the body in LoginManager and redraws
     * the storage bar. The loading dialog closes on any status.
     */
    private void onQuotaLoaded(UserQuotaResponseModel response) {
        if (response.getStatusCode() == 2000) {
            LoginManager.getInstance().setDailyUsage(response.getBody().getQuotaUsed());
            LoginManager.getInstance().setUsageTime(response.getBody().getQuota());
            updateStorageUsage();
        }
        activity.dismissLoadingDialog();
    }

    private void onQuotaError(VolleyError error) {
        activity.dismissLoadingDialog();
    }

    /**
     * Requires the adapter created in onCreateView. Redraws every row and, when offline, switches
     * to the offline placeholder.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        adapter.notifyDataSetChanged();
        if (!Utils.isNetworkConnected()) {
            updateSyncPlaceholder(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume reloads both quota and folders, so returning from purchase, login or an
        // asset screen shows current data.
        super.onResume();
        fetchQuota();
        fetchFolders();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The quota is refreshed before the superclass records the new hint.
        if (isVisibleToUser) {
            fetchQuota();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshLoginState() {
        binding.setPremium(LoginManager.getInstance().isLoggedIn());
    }

    public void openManageSpace() {
        Intent intent = new Intent(activity, ManageSpaceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * With true, the info layout replaces the list. Its text depends on connection and login
     * state, and the status text becomes a click target handled by onClick. Online and logged in,
     * only the premium flag changes. With false, the list is shown again.
     */
    protected void updateSyncPlaceholder(boolean visible) {
        if (visible) {
            if (Utils.isNetworkConnected()) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    binding.titleText.setText(activity.getResources().getString(R.string.sync_projects_hidden));
                    binding.countText.setText(activity.getResources().getString(R.string.login_to_view_sync_projects));
                    binding.syncIcon.setImageResource(R.drawable.ic_upload_hidden);
                    binding.statusText.setText(activity.getResources().getString(R.string.login_now));
                }
                binding.setPremium(LoginManager.getInstance().isLoggedIn());
            } else {
                binding.titleText.setText(activity.getResources().getString(R.string.string_internet_issue));
                binding.countText.setText(activity.getResources().getString(R.string.no_connection_found));
                binding.syncIcon.setImageResource(R.drawable.ic_no_internet);
                binding.statusText.setText(activity.getResources().getString(R.string.try_again));
            }
            binding.statusText.setOnClickListener(this);
        }
        binding.projectList.setVisibility(visible ? View.GONE : View.VISIBLE);
        binding.infoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pass null to create a folder, or an existing Folder to rename it.
     */
    public void showFolderEditDialog(Folder folder) {
        // Free users may only touch the folder at index 0, compared by reference. With folders [A,
        // C], renaming A passes, while renaming C or creating starts the purchase flow, since null
        // is never folders.get(0). With an empty list, creation passes.
        if (!PurchaseManager.getInstance().hasPurchased() && folders.size() >= 1 && folders.get(0) != folder) {
            activity.startPurchaseIntent(Constants.PurchaseIntentType.RENAME_FOLDER_PRO_USER);
            return;
        }
        // Creation stops at 10 folders with an information dialog; renames are not limited.
        if (folder == null && folders.size() >= 10) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setHeading(getString(R.string.message_folder_limit_reached));
            dialog.setInputText(getString(R.string.message_max_number_delete_folder));
            dialog.setPositiveText(getString(R.string.message_got_it));
            dialog.setMultiLine(false);
            dialog.setSecondaryOnly(true);
            dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
            return;
        }

        TextInputDialog textInputDialog = new TextInputDialog();
        textInputDialog.setHeading(getString(folder == null ? R.string.create_folder : R.string.rename_folder));
        textInputDialog.setTitle(folder == null ? "" : folder.getName());
        textInputDialog.setHint(getString(folder == null ? R.string.string_create : R.string.save));
        textInputDialog.setMultiLine(true);
        textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (folder == null) {
                    // A blank or all-space name closes the dialog and reopens a fresh create
                    // dialog, which runs the checks above again.
                    if (TextUtils.isEmpty(textInputDialog.getInputText().trim())) {
                        ToastHelper.showToolsToast(getString(R.string.message_folder_name_blank), 2000L, false);
                        dialog.dismiss();
                        showFolderEditDialog(folder);
                        return;
                    }
                    activity.showDefaultLoadingDialog(false);
                    // The untrimmed text is sent as the new folder's name.
                    FolderRequestManager.getInstance().createFolder(textInputDialog.getInputText(), this::onCreateSuccess, this::onCreateError);
                } else {
                    // The name is captured before the request, so the success handler writes the
                    // value that was submitted.
                    String name = textInputDialog.getInputText();
                    if (TextUtils.isEmpty(textInputDialog.getInputText().trim())) {
                        ToastHelper.showToolsToast(getString(R.string.message_folder_name_blank), 2000L, false);
                        return;
                    }
                    activity.showDefaultLoadingDialog(false);
                    folderManager.updateFolder(name, folder.getAssetId(), base -> onRenameSuccess(folder, name, base), this::onRenameError);
                }
            }

            // Status 2000 with a body inserts the new folder at index 0, which is adapter row 2,
            // and resets the count.
            private void onCreateSuccess(CreateFolderResponseModel response) {
                activity.dismissLoadingDialog();
                if (response.getStatusCode() != 2000 || response.getBody() == null) {
                    activity.showErrorMessage(getString(R.string.something_went_wrong));
                    return;
                }
                folders.add(0, response.getBody());
                ToastHelper.showToolsToast(getString(R.string.created_seccesfuly), 1000L, false);
                adapter.resetCount(getAdapterItemCount());
            }

            private void onCreateError(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(getString(R.string.something_went_wrong));
            }

            private void onRenameSuccess(Folder folder, String name, Base response) {
                activity.dismissLoadingDialog();
                if (response.getStatusCode() != 2000) {
                    activity.showErrorMessage(getString(R.string.something_went_wrong));
                    return;
                }
                ToastHelper.showToolsToast(getString(R.string.renamed_seccesfuly), 1000L, false);
                for (Folder f : folders) {
                    // Entries are matched by asset id ignoring case, so an entry with the same id
                    // is renamed even if it is a different object from folder.
                    if (f.getAssetId().equalsIgnoreCase(folder.getAssetId())) {
                        f.setName(name);
                    }
                }

                // Only the renamed row is redrawn; the plus 2 skips the two fixed rows.
                adapter.notifyItemChanged(folders.indexOf(folder) + 2);
            }

            private void onRenameError(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(getString(R.string.something_went_wrong));
            }
        });
        textInputDialog.setMaxLength(25);
        textInputDialog.focusInputDelayed();
        textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * Handles the placeholder's status text, which compares against the login_now id, and the
     * per-folder more-options button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_now) {
            if (Utils.isNetworkConnected()) {
                // Logged out: runs the login flow and reloads once the user is loaded. Logged in:
                // refreshes flags, folders, quota and storage bar, then shows the list.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    activity.requireLogin(new LoginManager.LoginCallback() {
                        @Override
                        public void onUserLoaded(UserInfo userInfo) {
                            fetchFolders();
                            refreshLoginState();
                            updateStorageUsage();
                            updateSyncPlaceholder(true);
                        }
                    }, Constants.LoginIntentType.SYNC_PROJECTS);
                } else {
                    binding.setPremium(LoginManager.getInstance().isLoggedIn());
                    binding.setSelected(Utils.isNetworkConnected());
                    fetchFolders();
                    fetchQuota();
                    updateStorageUsage();
                    updateSyncPlaceholder(false);
                }
            } else {
                activity.showGenericError();
            }
        } else if (v.getId() == R.id.moreOptions) {
            // Only one options sheet is kept; an open one is closed before a new one replaces it.
            if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
                moreOptionsDialog.dismiss();
            }
            Folder folder = (Folder) v.getTag();
            // The folder comes from the tag set in bindViewHolder. The last argument is true for
            // the first folder or for purchasers, the same folders a free user may rename.
            moreOptionsDialog = new OptionsBottomSheet(activity, view -> onMoreOptionAction(folder, view), folders.indexOf(folder) == 0 || PurchaseManager.getInstance().hasPurchased());
            moreOptionsDialog.getBinding().cardView.setVisibility(View.VISIBLE);
            moreOptionsDialog.show();
        }
    }

    /**
     * Runs the chosen sheet action for the folder that opened the sheet.
     */
    private void onMoreOptionAction(Folder folder, View view) {
        switch (view.getId()) {
            case R.id.menuRename:
                showFolderEditDialog(folder);
                if (moreOptionsDialog.isShowing()) {
                    moreOptionsDialog.dismiss();
                }
                break;
            case R.id.menuDelete:
                TextInputDialog dialog = new TextInputDialog();
                dialog.setHeading(getString(R.string.delete_folder));
                dialog.setInputText(getString(R.string.folder_will_deleted_permanently));
                dialog.setHint(getString(R.string.delete));
                dialog.setMultiLine(false);
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showDefaultLoadingDialog(false);
                        // The request is sent only after the user confirms in the dialog; the
                        // folder's asset id names it to the server.
                        FolderRequestManager.getInstance().deleteFolder(folder.getAssetId(), base -> onDeleteSuccess(folder, base), this::onDeleteFailure);
                    }

                    private void onDeleteSuccess(Folder folder, Base response) {
                        activity.dismissLoadingDialog();
                        if (response.getStatusCode() == 2000) {
                            ToastHelper.showToolsToast(getString(R.string.deleted_seccesfuly), 1000L, false);
                            // On status 2000 the folder is removed from the list and the count
                            // reset, so each later row moves up by one.
                            folders.remove(folder);
                            adapter.resetCount(getAdapterItemCount());
                        } else {
                            activity.showErrorMessage(getString(R.string.something_went_wrong));
                        }
                    }

                    private void onDeleteFailure(VolleyError error) {
                        activity.dismissLoadingDialog();
                        activity.showErrorMessage(getString(R.string.something_went_wrong));
                    }
                });
                dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
                // The sheet closes as soon as the confirmation dialog is shown, whatever the user
                // then chooses.
                moreOptionsDialog.dismiss();
                break;
            case R.id.menuCancel:
                if (moreOptionsDialog.isShowing()) {
                    moreOptionsDialog.dismiss();
                }
                break;
            default:
                break;


        }
    }

    /**
     * Needs login and a user with a positive quota. A zero or negative quota returns early, which
     * also keeps the division below from dividing by zero.
     */
    private void updateStorageUsage() {
        if (LoginManager.getInstance().isLoggedIn()) {
            User user = LoginManager.getInstance().getUserInfo().getUser();
            if (user == null || user.getQuota() <= 0) {
                return;
            }
            // Example: 450 used of 1000 gives 45; 1200 used of 1000 gives 120, which is capped to
            // 100.
            int percent = (int) (100 * user.getUsedQuota() / user.getQuota());
            if (percent > 100) {
                percent = 100;
            }

            binding.progressBar.setMax(100);
            binding.progressBar.setProgress(percent);
            // The check flag turns on at 80 percent or more, so a quota of 1000 shows it from 800
            // used.
            binding.setCheckVisible(user.getUsedQuota() >= (user.getQuota() * 80f / 100f));

            // When the formatted size has a number and a unit separated by a space, the number is
            // reprinted with two decimals, e.g. 12.5 becomes 12.50 with the same unit.
            // String.format follows the default locale, so a comma decimal separator is turned
            // back into a dot.
            String total = DesignUtilsKt.formatFileSize(user.getQuota());
            if (total.split(" ").length > 1) {
                total = (String.format("%.2f ", Double.parseDouble(total.split(" ")[0])) + total.split(" ")[1]);
                if (total.contains(",")) {
                    total = total.replaceAll(",", ".");
                }
            }

            String used = DesignUtilsKt.formatFileSize(user.getUsedQuota());
            if (used.split(" ").length > 1) {
                used = (String.format("%.2f ", Double.parseDouble(used.split(" ")[0])) + used.split(" ")[1]);
                if (used.contains(",")) {
                    used = used.replaceAll(",", ".");
                }
            }
            // The footer is written only while isReady() holds; the bar above is updated either
            // way.
            if (isReady()) {
                binding.footerText.setText(getString(R.string.used_of_total, used, total));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused. Later calls detach the saved root from its old
        // parent, since a View that has a parent cannot be added to another.
        if (rootView == null) {
            binding = SyncProjectFragmentBinding.inflate(inflater, container, false);
            binding.setAsset(this);
            binding.setPremium(LoginManager.getInstance().isLoggedIn());
            binding.setSelected(Utils.isNetworkConnected());

            rootView = binding.getRoot();
            binding.projectList.setLayoutManager(new LinearLayoutManager(activity));
            folderManager = FolderRequestManager.getInstance();
            new Handler();

            // Order matters. binding and folderManager exist before fetchQuota and
            // updateStorageUsage use them, and the list has its layout manager before
            // setupFolderAdapter attaches the adapter. updateSyncPlaceholder(true) then hides the
            // list behind the info layout; only onClick calls updateSyncPlaceholder(false) to show
            // it.
            fetchQuota();
            updateStorageUsage();
            setupFolderAdapter();
            updateSyncPlaceholder(true);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
}
