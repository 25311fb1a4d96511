/*
 * A bottom sheet dialog with a custom theme and no title. Its content is the inflated bottom-sheet
 * binding, and the click listener passed in is set on that binding for its layout to use.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.R;

import app.databinding.ImageSelectBottomsheetBinding;

public class FilterOptionsDialog extends BottomSheetDialog {

    private ImageSelectBottomsheetBinding binding;

    public FilterOptionsDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ImageSelectBottomsheetBinding.inflate(LayoutInflater.from(context), null, false);
        binding.setClickListener(listener);
        setContentView(binding.getRoot());
    }
}
