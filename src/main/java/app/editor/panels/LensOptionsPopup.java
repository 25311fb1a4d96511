/*
 * Shows a full-screen, focusable popup with two entries, placed against the right edge at the
 * anchor's vertical window position, and passes a tapped entry to the caller's listener. The
 * anchor's selected state is cleared whichever way the popup closes.
 */
package app.editor.panels;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;

public class LensOptionsPopup {

	public void showOptionsPopup(final View anchor, final View.OnClickListener clickListener) {

		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(
				anchor.getContext().LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.lens_options, null);

		// Filling the whole window lets the root receive taps outside the two entries, and the
		// touch listener below treats any such tap as dismissal.
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		int location[] = new int[2];
		anchor.getLocationInWindow(location);

		// Shown at the top right, level with the anchor's top edge
		popupWindow.showAtLocation(anchor,
				Gravity.TOP | Gravity.RIGHT, 0, location[1]);

		TextView textView1 = popupView.findViewById(R.id.tv_trim);
		TextView textView2 = popupView.findViewById(R.id.tv_tutorial);

		// Both entries behave the same. The caller tells them apart by the view passed to onClick,
		// and with a null listener a tap only closes the popup.
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anchor.setSelected(false);
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				popupWindow.dismiss();
			}
		});

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anchor.setSelected(false);
				if (clickListener != null) {
					clickListener.onClick(v);
				}
				popupWindow.dismiss();
			}
		});

		// Returning true consumes the touch after closing the popup.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				anchor.setSelected(false);
				return true;
			}
		});
	}
}
