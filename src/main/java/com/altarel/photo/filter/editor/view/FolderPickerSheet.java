/*
 * Bottom-sheet dialog that reports the selected folder's asset id to a FolderCallback and closes
 * when either arrow is clicked.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.callback.FolderCallback;
import app.databinding.FragmentBaseBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.Folder;

import java.util.ArrayList;

public class FolderPickerSheet extends BottomSheetDialog implements View.OnClickListener
{
    private FragmentBaseBinding selectionState;
    private ArrayList<Folder> folders;
    private FolderCallback selectionListener;

public void notifyFolderSelected()
    {
        // The selected position is offset by one from folders. Positions of 0 or less are ignored,
        // and a position p maps to folders.get(p - 1), so position 3 gives index 2.
        if (selectionState.getSelectedPosition().intValue() <= 0) return;

        if (selectionListener != null)
            selectionListener.onFolderSelected(folders.get(selectionState.getSelectedPosition().intValue() - 1).getAssetId());
    }

    @Override
    public void onClick(View v)
    {
        // Back and down arrows behave the same way: both only dismiss the sheet.
        switch (v.getId()) {
            case R.id.backArrow:
                this.dismiss();
                break;
            case R.id.downArrow:
                this.dismiss();
                break;
        }
    }

    protected FolderPickerSheet(Context context)
    {
        super(context);
    }
}
