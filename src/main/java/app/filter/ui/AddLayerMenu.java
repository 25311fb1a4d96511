/*
 * Shows a small popup over an anchor view offering two ways to add a layer, and forwards the
 * choice to LayerActions.addLayer: false for the image entry, true for the collection entry. Each
 * call to show builds a fresh PopupWindow and stores it in the field that dismiss and isShowing
 * read. Until show has run, dismiss does nothing and isShowing returns false. Picking an entry or
 * touching the popup background clears the anchor's selected state.
 */
package app.filter.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;

public class AddLayerMenu {

    /**
     * Null until show is first called; each later show replaces it rather than reusing it.
     */
    private PopupWindow popupWindow;

    public void dismiss() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void show(final View anchor, final LayerActions layerActions) {
        View popupView = ((LayoutInflater) anchor.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.pop_up_blend_add_layer, null);

        this.popupWindow = new PopupWindow(anchor.getContext());
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(popupView);
        this.popupWindow.setBackgroundDrawable(anchor.getContext().getResources().getDrawable(R.drawable.flag_transparent));
        // A y offset of minus the anchor's height moves the popup from below the anchor up to its
        // top edge. For a 96 px anchor it shifts up 96 px and covers the anchor.
        this.popupWindow.showAsDropDown(anchor, 0, -1 * anchor.getHeight(), Gravity.CENTER);

        TextView addImageButton = (TextView) popupView.findViewById(R.id.tv_add_image);
        TextView addCollectionButton = (TextView) popupView.findViewById(R.id.tv_add_collection);
        addImageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_image, 0, 0, 0);
        addCollectionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_collection, 0, 0, 0);

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anchor.setSelected(false);
                layerActions.addLayer(false);
                AddLayerMenu.this.popupWindow.dismiss();
            }
        });

        addCollectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anchor.setSelected(false);
                layerActions.addLayer(true);
                AddLayerMenu.this.popupWindow.dismiss();
            }
        });

        // Touches that reach the content view itself, rather than a button, close the menu and are
        // consumed; the clickable buttons take their own taps first.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AddLayerMenu.this.popupWindow.dismiss();
                anchor.setSelected(false);
                return true;
            }
        });
    }
}
