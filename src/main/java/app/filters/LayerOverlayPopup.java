package app.filters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.portrait.models.Overlay;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.ArrayList;

/**
 * Shows a full-screen popup listing the blend modes available for a tool and marks the one the
 * current overlay uses. Each showLayerPopup call refills both fields, from the tool and from the
 * editor's current base object, which is cast to Overlay, so the call expects that base to be an
 * Overlay. A CountedAdapter sized to the number of modes binds each row by reading the fields at
 * its position. Tapping a row rebinds the list, passes the row view to the caller's listener,
 * closes the popup and clears the anchor's selected state; touching elsewhere on the popup closes
 * it without calling the listener.
 */
public class LayerOverlayPopup {
    /**
     * The modes for the tool given to the latest showLayerPopup call; rows index into this list by
     * adapter position.
     */
    private ArrayList<FilterCreater.BlendModes> blendModes;
    /**
     * The overlay being edited, read when each row is bound to decide which row shows as selected.
     */
    private Overlay overlay;

    public void showLayerPopup(View view, FilterCreater.TOOLS tool, View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);
        View vw = inflater.inflate(R.layout.pop_up_layer_item_overlay, null);

        final PopupWindow popupWindow = new PopupWindow(vw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        // Aligned to the left edge at the anchor's top within the window, so the list opens from
        // that height downward.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, viewLocation[1]);
        blendModes = FilterCreater.getBlendModesForTool(tool);
        overlay = ((Overlay) EditorViewModel.getInstance().getBase());

        RecyclerView recyLayerOptions = vw.findViewById(R.id.recy_layer_option_overlay);
        recyLayerOptions.setLayoutManager(new LinearLayoutManager(view.getContext()));
        CountedAdapter adapter = new CountedAdapter();
        // The item count is fixed here from the mode list's size, so the list must not change
        // while the popup is showing.
        adapter.setData(blendModes.size(), new ViewHolderAdapter() {
            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                TextView tvItemTitle = holder.itemView.findViewById(R.id.tv_layer_item);
                tvItemTitle.setText(blendModes.get(position).getName());
                View bottomView = holder.itemView.findViewById(R.id.view_bottom_layer_item);
                // Divider lines are hidden at the ends of the list: the last row drops its bottom
                // line and the first row its top line, and a single row drops both.
                bottomView.setVisibility(position == blendModes.size() - 1 ? View.GONE : View.VISIBLE);
                View topView = holder.itemView.findViewById(R.id.view_top_layer_item);
                topView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                // Marks as selected the row whose mode is the overlay's current blend mode.
                holder.itemView.setSelected(overlay.getBlendModeType() == blendModes.get(position));
                // The tag lets the caller's listener read the chosen blend mode from the view it
                // receives.
                holder.itemView.setTag(blendModes.get(position));
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                View.OnClickListener listener2 = listener;
                RecyclerView.ViewHolder viewHolder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(view.getContext()).inflate(R.layout.view_layer_item_overlay, null, false));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds all rows before the listener runs and before the popup closes.
                        adapter.notifyDataSetChanged();
                        if (listener2 != null) {
                            listener2.onClick(v);
                        }
                        popupWindow.dismiss();
                        view.setSelected(false);
                    }
                });
                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // There is one row type, so every row uses the view_layer_item_overlay layout.
                return 0;
            }
        });
        recyLayerOptions.setAdapter(adapter);
        vw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                popupWindow.dismiss();
                view.setSelected(false);
                return true;
            }
        });

    }
}
