/*
 * Shows a full-screen popup with two choices, overlay and cutout, starting at the anchor view's
 * height in the window. Tapping either choice clears the anchor's selected state, passes the
 * tapped view to the caller's listener and closes the popup. A touch on the popup's root outside
 * the choices closes it and clears the selection without calling the listener.
 */
package app.filters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;

public class EraserPopup {
    public void showEraserPopup(View enhanceEffectsTouchPreview, View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) enhanceEffectsTouchPreview.getContext()
                .getSystemService(enhanceEffectsTouchPreview.getContext().LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; the PopupWindow below sets the size to match parent.
        View vw = inflater.inflate(R.layout.pop_up_blend_eraser_portrait, null);

        final PopupWindow popupWindow = new PopupWindow(vw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        int[] viewLocation2 = new int[2];
        enhanceEffectsTouchPreview.getLocationInWindow(viewLocation2);
        // The y offset is the anchor's top within the window, so the popup opens at that height,
        // flush with the right edge.
        popupWindow.showAtLocation(enhanceEffectsTouchPreview, Gravity.TOP | Gravity.RIGHT, 0, viewLocation2[1]);

        TextView tvOverlayUndo = vw.findViewById(R.id.tv_overlay_eraser);
        TextView tvCutoutUndo = vw.findViewById(R.id.tv_cutout_eraser);
        tvOverlayUndo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_overlay_24dp, 0, 0, 0);
        tvCutoutUndo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cutout_24dp, 0, 0, 0);
        tvOverlayUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enhanceEffectsTouchPreview.setSelected(false);
                if (listener != null) {
                    // The listener gets the tapped TextView, so it can tell overlay from cutout by
                    // the view's id.
                    listener.onClick(view);
                }
                popupWindow.dismiss();
            }
        });
        tvCutoutUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enhanceEffectsTouchPreview.setSelected(false);
                if (listener != null) {
                    listener.onClick(view);
                }
                popupWindow.dismiss();
            }
        });
        vw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                enhanceEffectsTouchPreview.setSelected(false);
                // Returning true consumes the touch; taps on the clickable choices are handled by
                // their own click listeners and do not reach here.
                return true;
            }
        });
    }
}
