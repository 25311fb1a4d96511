/*
 * Shows a bottom sheet for choosing a folder for an asset: a create-folder row at position 0 and
 * then one row per folder. The chosen row is kept in the binding's folderId, where -1 means none
 * and N means folders.get(N - 1). confirmSelection reports that folder's asset id to the callback.
 * initWithFolders must run before the sheet is shown, because setupDialog places the binding root
 * that it inflates. setSelectedAssetIds must come before initWithFolders for the current folder to
 * be found. Without a purchase, only the first folder row is selectable, and any folder after the
 * first must be bought before it can be created.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.util.Utils;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import dialog.BaseBottomSheetDialogFragment;
import app.callback.FolderCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.MoveToFolderDialogBinding;
import app.databinding.MoveToFolderItemBinding;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.models.CreateFolderResponseModel;
import com.altarel.photo.filter.editor.models.Folder;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderDialogFragment extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    private PhotoEditorBaseActivity activity;
    private MoveToFolderDialogBinding binding;
    private ArrayList<Folder> folders;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Asset id of the first selected asset. It stays empty until setSelectedAssetIds provides one
     * and is compared with each folder's asset id.
     */
    private String selectedAssetId = "";
    private FolderCallback listener;
    private View rootView;
    private CountedAdapter adapter;

    // One extra row for the "create folder" item at position 0
    private int getFolderItemCount() {
        // A null list counts as zero folders, so the adapter still shows the create row.
        int size = folders == null ? 0 : folders.size();
        return size + 1;
    }

    private void setupRecycler(Context context) {
        binding.folderList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CountedAdapter();
        adapter.setData(getFolderItemCount(), new ViewHolderAdapter<FolderViewHolder>() {
            @Override
            public int getItemViewType(int i) {
                // The create row is type 2 and folder rows are type 1, but createViewHolder
                // inflates the same layout for both.
                return i > 0 ? 1 : 2;
            }

            @Override
            public FolderViewHolder createViewHolder(ViewGroup parent, int type) {
                return new FolderViewHolder(MoveToFolderItemBinding.inflate(LayoutInflater.from(context), parent, false));
            }

            @Override
            public void bindViewHolder(int position, FolderViewHolder holder) {
                holder.binding.setItemCount(position);
                holder.itemView.setTag(position);
                holder.binding.setItemName(position > 0 ? folders.get(position - 1).getName() : context.getString(R.string.create_folder));
                // Sets the item binding's selected flag to false for row 1 or when the user has a
                // purchase. Every other row gets true, including row 0 when nothing is purchased.
                if (position == 1 || PurchaseManager.getInstance().hasPurchased()) {
                  holder.binding.setSelected(false);
                } else {
                    holder.binding.setSelected(true);
                }
                // A row is highlighted and enabled only when it is the chosen folderId and its
                // flag above is false. For example, folderId 2 without a purchase highlights
                // nothing, because row 2's flag is true.
                holder.binding.rootLayout.setSelected(position == binding.getFolderId() && !holder.binding.isSelected());
                holder.binding.setEnabled(position == binding.getFolderId() && !holder.binding.isSelected());
                // Row 0 gets the add icon, rows past 1 without a purchase get the disabled folder
                // icon, and all other rows get the normal folder icon.
                holder.binding.checkIcon.setImageResource(position == 0 ? R.drawable.ic_add_folder_theme_color : ((position != 1) && !PurchaseManager.getInstance().hasPurchased() ? R.drawable.ic_folder_disable : R.drawable.ic_folder));
                // Text color follows the same split: accent color for row 0, the title color for
                // locked rows past 1, and white otherwise.
                holder.binding.nameText.setTextColor(position == 0 ? getResources().getColor(R.color.accent_color_secondary) : getResources().getColor(position > 1 && !PurchaseManager.getInstance().hasPurchased() ? R.color.color_text_title : R.color.pure_white));
            }
        });
        binding.folderList.setAdapter(adapter);
    }

    /**
     * Status code 2000 with a body counts as success; anything else shows a generic error. On
     * success the new folder is added and the list sorted. folderId is set to folders.size(), the
     * last row, and checked shows whether the new folder's asset id equals the selected asset.
     */
    private void onFolderCreated(CreateFolderResponseModel response) {
        activity.dismissLoadingDialog();
        if (response.getStatusCode() != 2000 || response.getBody() == null) {
            activity.showErrorMessage(activity.getString(R.string.something_went_wrong));
            return;
        }
        folders.add(response.getBody());
        ToastHelper.showToolsToast(activity.getString(R.string.created_seccesfuly), 1000L, false);
        Collections.sort(folders);
        binding.setFolderId(folders.size());
        binding.setChecked(selectedAssetId.equals(response.getBody().getAssetId()));
        // The adapter is resized, and setupDialog runs again so the sheet height matches the new
        // folder count.
        adapter.resetCount(getFolderItemCount());
        setupDialog(getDialog(), -1);
        binding.folderList.smoothScrollToPosition(folders.size());
    }

    private void onFolderCreateError(VolleyError error) {
        activity.dismissLoadingDialog();
        activity.showErrorMessage(activity.getString(R.string.something_went_wrong));
    }

    /**
     * Names that are blank after trimming get a toast. Otherwise the untrimmed text is sent, and
     * the loading dialog shown here is dismissed by onFolderCreated or onFolderCreateError.
     */
    private void onFolderNameConfirmed(TextInputDialog d, DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(d.getInputText().trim())) {
            activity.showDefaultLoadingDialog(false);
            FolderRequestManager.getInstance().createFolder(d.getInputText(), model -> onFolderCreated(model), error -> onFolderCreateError(error));
        } else {
            ToastHelper.showToolsToast(activity.getString(R.string.message_folder_name_blank), 1000L, false);
        }
    }

    /**
     * type is the tapped adapter position. Row 0 opens a purchase flow when a folder already
     * exists and nothing is purchased, and otherwise opens the create dialog. Rows above 1 without
     * a purchase show an upgrade prompt. Any other row becomes the chosen folderId.
     */
    private void onFolderItemSelected(int type) {
        if (type == 0) {
            if (folders.size() > 0 && !PurchaseManager.getInstance().hasPurchased()) {
                // Only LightxActivity and TemplateActivity hosts start a purchase; with any other
                // host the tap does nothing.
                if (this.activity instanceof LightxActivity) {
                    ((LightxActivity) this.activity).startPurchaseIntent(Constants.PurchaseIntentType.PRO_FOLDER);
                } else if (this.activity instanceof TemplateActivity) {
                    ((TemplateActivity) this.activity).openPurchase(Constants.PurchaseIntentType.PRO_FOLDER);
                }
            } else {
                adapter.notifyItemChanged(binding.getFolderId());
                showCreateFolderDialog();
            }
        } else if (type > 1 && !PurchaseManager.getInstance().hasPurchased()) {
            // Upgrade prompt whose positive button starts the PROFOLDER_NONPRO purchase flow on
            // the same two host types.
            TextInputDialog dialog = new TextInputDialog();
            dialog.setMessage(getString(R.string.pro_folder));
            dialog.setInputText(getString(R.string.dont_worry_folder_safe));
            dialog.setHint(getString(R.string.upgrade));
            dialog.setNegativeText(getString(R.string.message_got_it));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (FolderDialogFragment.this.activity instanceof LightxActivity) {
                        ((LightxActivity) activity).startPurchaseIntent(Constants.PurchaseIntentType.PROFOLDER_NONPRO);
                    } else if (FolderDialogFragment.this.activity instanceof TemplateActivity) {
                        ((TemplateActivity) FolderDialogFragment.this.activity).openPurchase(Constants.PurchaseIntentType.PROFOLDER_NONPRO);
                    }
                }
            });
            dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
        } else {
            // The old chosen row is rebound before folderId changes and the new row after it, so
            // the highlight moves between them.
            adapter.notifyItemChanged(binding.getFolderId());
            if (folders != null) {
                // Row N maps to folders.get(N - 1). checked is true only if that folder holds the
                // selected asset.
                if (folders.get(type - 1) != null) {
                    if (selectedAssetId.equals(folders.get(type - 1).getAssetId())) {
                        binding.setChecked(true);
                    } else {
                        binding.setChecked(false);
                    }
                } else {
                    binding.setChecked(false);
                }
            } else {
                binding.setChecked(false);
            }
            binding.setFolderId(type);
            adapter.notifyItemChanged(binding.getFolderId());
        }
    }

    /**
     * Stores the host, callback and list, inflates the sheet's binding with no parent, and finds
     * the folder that holds selectedAssetId.
     */
    public void initWithFolders(PhotoEditorBaseActivity context, FolderCallback finishClickListener, ArrayList<Folder> folders) {
        activity = context;
        this.folders = folders;
        listener = finishClickListener;
        binding = MoveToFolderDialogBinding.inflate(LayoutInflater.from(context), null, false);
        binding.setFolder(this);
        binding.setFolderId(-1);
        int position = -1;
        // If more than one folder matches, the last match sets folderId and position.
        for (int i = 0; i < folders.size(); i++) {
            if (selectedAssetId.equals(folders.get(i).getAssetId())) {
                binding.setFolderId(i + 1);
                position = i;
            }
        }
        // Move the folder holding the selected asset to the top of the list
        if (folders.size() > position && (position != -1)) {
            // For example, a match at index 3 (row 4) is removed and reinserted at index 0, and
            // folderId becomes 1, the first folder row.
            Folder folder = folders.get(position);
            folders.remove(position);
            folders.add(0, folder);
            binding.setFolderId(1);
        }

        setupRecycler(context);
        // checked is true exactly when a folder holding the selected asset was found.
        if (binding.getFolderId() != -1) {
            binding.setChecked(true);
        } else {
            binding.setChecked(false);
        }
    }

    public void confirmSelection() {
        // Row 0 and the value -1 report nothing; row N reports the asset id of folders.get(N - 1).
        if (binding.getFolderId() > 0) {
            if (listener != null)
                listener.onFolderSelected(folders.get(binding.getFolderId() - 1).getAssetId());
        }
    }

    public void setSelectedAssetIds(List<String> assetIds) {
        // Only the first id is kept; a null or empty list leaves the previous value.
        if (assetIds != null && assetIds.size() > 0) {
            selectedAssetId = assetIds.get(0);
        }
    }

    public void showCreateFolderDialog() {
        // At 10 or more folders, an information dialog is shown instead of the name input.
        if (folders.size() >= 10) {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setMessage(getString(R.string.message_folder_limit_reached));
            dialog.setInputText(getString(R.string.message_max_number_delete_folder));
            dialog.setPositiveText(getString(R.string.message_got_it));
            dialog.setMultiLine(false);
            dialog.setSecondaryOnly(true);
            dialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
        } else {
            TextInputDialog dialog = new TextInputDialog();
            dialog.setMessage(activity.getString(R.string.create_folder));
            dialog.setTitle("");
            dialog.setHint(activity.getString(R.string.move_here));
            dialog.setMultiLine(true);
            // The dialog instance is passed along so onFolderNameConfirmed can read the typed
            // text.
            dialog.setPositiveListener((d, w) -> {
                onFolderNameConfirmed(dialog, d, w);
            });
            // Folder names are limited to 25 characters.
            dialog.setMaxLength(25);
            dialog.focusInputDelayed();
            dialog.show(activity.getSupportFragmentManager(), TextInputDialog.class.getName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backArrow:
            case R.id.downArrow:

                dismiss();

                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dialog.dismiss();
        dialog.cancel();
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        // Puts the pre-inflated binding root into the dialog. It is first detached from any
        // earlier parent, because onFolderCreated calls this again on a dialog that already holds
        // it.
        super.setupDialog(dialog, style);

        rootView = binding.getRoot();

        if (rootView.getParent() != null) {
            ((FrameLayout) rootView.getParent()).removeView(binding.getRoot());
        }
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // In a Material bottom sheet dialog, the content's parent is the sheet inside a
        // CoordinatorLayout, so its layout params carry the BottomSheetBehavior that is read
        // below.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) rootView.getParent()).getLayoutParams();
        ((View) rootView.getParent()).setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Sheet height grows with the number of folders
        if (folders.size() == 0) {
            params.height = Utils.dpToPixelsApp(230);
        } else if (folders.size() == 1) {
            params.height = Utils.dpToPixelsApp(320);
        } else if (folders.size() == 2) {
            params.height = Utils.dpToPixelsApp(390);
        } else if (folders.size() > 2) {

            params.height = Utils.dpToPixelsApp(420);
        }

        bottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
        // Peek height comes from the dimen_420dp resource, not from the folder-count height set
        // above.
        bottomSheetBehavior.setPeekHeight(activity.getResources().getDimensionPixelSize(R.dimen.dimen_420dp));
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        MoveToFolderItemBinding binding;

        public FolderViewHolder(MoveToFolderItemBinding b) {
            super(b.getRoot());
            binding = b;
            // Reads the position from the tag set in bindViewHolder and passes it to
            // onFolderItemSelected as the row type.
            itemView.setOnClickListener(v -> {
                int position = (Integer) v.getTag();
                onFolderItemSelected(position);
            });
        }
    }
}
