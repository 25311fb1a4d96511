/*
 * Builds its content in code: a vertical list with one padded text row per mask type in TYPES,
 * each labelled with the enum name. A tap closes the dialog. If showPro is set and PurchaseManager
 * reports no purchase, the tap only shows a toast; otherwise it adds a layer of that type through
 * EditorController for the activity.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lantania.export.EditorController;

import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.protools.project.Project;

/**
 * Picks the mask type of a new adjustment layer. With showPro (the list is already long), a new
 * layer needs a purchase; without one the dialog says so and adds nothing.
 */
public class LayerOptionsDialog extends Dialog {
    private static final Project.MaskType[] TYPES = {
            Project.MaskType.NONE, Project.MaskType.POINT, Project.MaskType.LENS, Project.MaskType.LINEAR,
            Project.MaskType.RADIAL, Project.MaskType.MIRROR, Project.MaskType.RECTANGLE,
            Project.MaskType.FOREGROUND, Project.MaskType.BACKGROUND};

    public LayerOptionsDialog(final EditorBaseActivity activity, final boolean showPro) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at density 2.0, each side gets 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (final Project.MaskType type : TYPES) {
            TextView item = new TextView(activity);
            item.setText(type.name());
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the check, so it closes on both the toast
                    // path and the add path.
                    dismiss();
                    if (showPro && !PurchaseManager.getInstance().hasPurchased()) {
                        Toast.makeText(activity, "More layers need the pro version", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    EditorController.getInstance().addLayerWithActivity(type, activity);
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
