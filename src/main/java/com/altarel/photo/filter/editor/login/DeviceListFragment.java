/*
 * Builds its whole view in code: a ScrollView holding a vertical LinearLayout with one TextView
 * per device of the current user, read once when the view is created. Without user info or a
 * device list, the screen stays empty.
 */
package com.altarel.photo.filter.editor.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.models.PurchaseDetails;
import com.altarel.photo.filter.editor.models.UserInfo;

import java.util.List;

/**
 * Lists the devices linked to the logged-in account: model, then platform and OS.
 */
public class DeviceListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2 that is 32 px of padding around the list and 16 px above
        // and below each row.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        scroll.addView(list);
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        List<PurchaseDetails.Device> devices = userInfo != null ? userInfo.getDevices() : null;
        if (devices != null) {
            for (PurchaseDetails.Device device : devices) {
                TextView row = new TextView(getContext());
                row.setPadding(0, pad / 2, 0, pad / 2);
                // Null fields print as the text "null" through string concatenation.
                row.setText(device.getModel() + "\n" + device.getPlatform() + " " + device.getOs());
                list.addView(row);
            }
        }
        return scroll;
    }
}
