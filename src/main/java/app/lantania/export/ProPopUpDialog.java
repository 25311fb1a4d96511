/*
 * Builds an alert dialog that asks the user to upgrade. The positive button hands off to the host
 * activity's purchase flow with the pro-feature intent type, and the negative button only
 * dismisses the dialog.
 */
package app.lantania.export;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;

/**
 * Asks the user to go pro before saving work that uses pro items; going pro opens the purchase
 * screen of the host activity.
 */
public class ProPopUpDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog so that the DialogFragment owns it and can
        // recreate it along with the fragment, for example after a rotation.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.get_lightx_pro)
                .setMessage(R.string.go_pro_text)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase call is made only when the host is an EditorBaseActivity.
                        // Under any other host, or once getActivity() returns null, tapping
                        // upgrade just closes the dialog.
                        if (getActivity() instanceof EditorBaseActivity) {
                            ((EditorBaseActivity) getActivity()).startPurchaseIntent(Constants.PurchaseIntentType.PRO_FEATURE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
