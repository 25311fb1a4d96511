/*
 * Bottom sheet dialog themed with CustomBottomSheetDialogTheme, whose content comes from
 * FolderOptionBottomSheetBinding. The click listener and selected flag are handed to the binding
 * for the layout to use, and getBinding gives callers access to it.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.databinding.FolderOptionBottomSheetBinding;

import com.altarel.photo.filter.editor.R;

public class OptionsBottomSheet extends BottomSheetDialog {
    private FolderOptionBottomSheetBinding binding;

    public OptionsBottomSheet(@NonNull Context context, View.OnClickListener clickListener, boolean selected) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        // Window features must be requested before setContentView, so this request comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = FolderOptionBottomSheetBinding.inflate(LayoutInflater.from(context), null, false);
        binding.setClickHandler(clickListener);
        binding.setSelected(selected);
        setContentView(binding.getRoot());
    }

    public FolderOptionBottomSheetBinding getBinding() {
        return binding;
    }
}
