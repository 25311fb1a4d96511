/*
 * Bottom sheet that shows a message, a sync status icon and optional parts whose visibility is
 * driven by data binding flags. Every bound click goes through this class, which closes the sheet
 * and then passes the clicked view to the caller's listener. The icon depends on which activity
 * hosts the sheet and, for the template editor, on whether the last editor action matches the last
 * synced state.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

import app.databinding.DesignOptionBottomsheetBinding;
import app.manager.TemplateEditor;

public class SyncBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    private Context context;
    private DesignOptionBottomsheetBinding binding;
    private View.OnClickListener listener;

    public SyncBottomSheet(Context context, String message, Boolean visibleC, View.OnClickListener listener) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.binding = DesignOptionBottomsheetBinding.inflate(LayoutInflater.from(context), null, false);
        this.context = context;
        this.binding.setClickListener(this);
        this.listener = listener;
        this.binding.setText(message);
        this.binding.setVisibleC(visibleC);
        // The visibleY and visibleZ flags start false; showLoading and setInteractive are the only
        // methods here that change them later.
        this.binding.setVisibleY(false);
        this.binding.setVisibleZ(false);
        updateSyncIcon();
        setContentView(binding.getRoot());
    }

    /**
     * A LightxActivity host always gets the not-synced icon. A TemplateActivity gets the
     * not-synced icon until the project is loaded, then the synced icon when the editor's last
     * action equals the view's current synced state, and the cloud icon otherwise. Other hosts
     * keep whatever icon the layout sets.
     */
    public void updateSyncIcon() {
        if (this.context instanceof LightxActivity) {
            binding.imageB.setImageResource(R.drawable.ic_not_synced);
        } else if (this.context instanceof TemplateActivity) {
            if (!TemplateEditor.getInstance().getProject().isLoaded()) {
                binding.imageB.setImageResource(R.drawable.ic_not_synced);
            } else {
                if (TemplateEditor.getInstance().getLastAction() == ((TemplateActivity) this.context).getEditorView().getCurrentSyncedState())
                    binding.imageB.setImageResource(R.drawable.ic_synced);
                else
                    binding.imageB.setImageResource(R.drawable.ic_sync_cloud);
            }
        }
    }

    public void setInteractive(boolean clickable) {
        if (binding != null) {
            binding.setVisibleZ(clickable);
            binding.getRoot().invalidate();
        }
    }

    /**
     * Reuses the same visibleC flag that the constructor sets from its visibleC argument.
     */
    public void setSyncing(boolean syncing) {
        if (binding != null) {
            binding.setVisibleC(syncing);
            binding.getRoot().invalidate();
        }
    }

    public void showLoading() {
        binding.setVisibleY(true);
        binding.getRoot().invalidate();
    }

    public void setMessage(String message) {
        binding.setText(message);
        binding.getRoot().invalidate();
    }


    /**
     * With no listener a click does nothing, not even close the sheet; otherwise the sheet closes
     * before the listener runs.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            dismiss();
            listener.onClick(view);
        }

    }
}
