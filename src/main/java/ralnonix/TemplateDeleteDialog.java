/*
 * Shows the template delete options as a bottom sheet. Taps on its delete element, delete group
 * and cancel rows all go to one listener supplied by the caller, which tells them apart by view
 * id.
 */
package ralnonix;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.R;

public class TemplateDeleteDialog extends BottomSheetDialog {

    private View.OnClickListener listener;

    public TemplateDeleteDialog(Context context,View.OnClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_template_delete_options);
        // Stored before setupButtons runs, because setupButtons reads this field.
        this.listener=listener;
        setupButtons();
    }

    private void setupButtons() {
        findViewById(R.id.tvDeleteElement).setOnClickListener(listener);
        findViewById(R.id.tvDeleteGroup).setOnClickListener(listener);
        findViewById(R.id.tvCancel).setOnClickListener(listener);
    }

}
