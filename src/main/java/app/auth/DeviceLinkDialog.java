package app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.altarel.photo.filter.editor.activities.ManageDevicesActivity;

/**
 * Tells the user that the account is linked to as many devices as it may be, and offers the
 * device list. One dialog at a time.
 */
public class DeviceLinkDialog {

    private static DeviceLinkDialog instance;
    private AlertDialog dialog;

    public static synchronized DeviceLinkDialog getInstance() {
        if (instance == null) {
            instance = new DeviceLinkDialog();
        }
        return instance;
    }

    public void showDeviceLimitDialog(final Activity activity, DeviceLimitEvent event) {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage("This account is in use on the most devices allowed.")
                .setPositiveButton("Manage devices", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.startActivity(new Intent(activity, ManageDevicesActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
