/*
 * Shows a small focusable popup with reset and delete entries beside a given view, at the right
 * edge of the window and level with the view's top. Both entries forward the click to the single
 * caller listener and then dismiss the popup. The listener receives the tapped TextView, whose id
 * tells reset from delete. shouldHide removes the delete entry and its divider, leaving only
 * reset.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;

public class ResetDeletePopup {
    public void showPopup(View view, boolean shouldHide, View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the popup's size comes from the WRAP_CONTENT values below.
        View popupLayout = inflater.inflate(R.layout.pop_up_reset_delete_layout, null);

        PopupWindow popupWindow = new PopupWindow(
                popupLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        int[] viewPos = new int[2];
        view.getLocationInWindow(viewPos);

        // TOP and RIGHT gravity with x 0 pins the popup to the right edge, and y is the view's top
        // in window coordinates; a view at y 600 puts the popup's top at 600.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, viewPos[1]);

        TextView tvReset = (TextView) popupLayout.findViewById(R.id.tv_reset_pro);
        tvReset.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reset_pro, 0, 0, 0);

        TextView tvDelete = (TextView) popupLayout.findViewById(R.id.tv_delete_pro);
        tvDelete.setCompoundDrawablesWithIntrinsicBounds(2131231721, 0, 0, 0);
        // Delete and its divider are hidden together so no stray separator remains.
        tvDelete.setVisibility(shouldHide ? View.GONE : View.VISIBLE);

        popupLayout.findViewById(R.id.divider).setVisibility(shouldHide ? View.GONE : View.VISIBLE);

        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the popup still closes.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                popupWindow.dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                popupWindow.dismiss();
            }
        });

        // Touches that the two entries do not handle, such as those on padding or the divider,
        // close the popup and are consumed.
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });

    }
}
