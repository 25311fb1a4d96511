/*
 * Shows a full-screen dialog that holds a small popup list of fonts, placed at an anchor given in
 * pixels. The fonts come from the FontClass passed to setFontClass, which also stores it in the
 * arguments so onCreate can read it back. onCreateView measures one row that shows the longest
 * display name, and that fixes the popup width. Once the view is laid out, it shifts the popup and
 * its arrow so both stay on screen. Tapping a row records its position, passes the row view to the
 * click listener and dismisses the dialog, and tapping the surrounding root also dismisses it.
 */
package app.editor.template;

import app.adapter.CountedAdapter;
import app.callback.ViewHolderAdapter;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.List;

import app.databinding.PopUpTemplateTextToolBinding;
import app.databinding.TextToolPopupBinding;

public class FontPickerDialog extends DialogFragment {

    private PopUpTemplateTextToolBinding binding;
    private FontClass fontClass;
    private View.OnClickListener itemClickListener;
    /**
     * Position of the highlighted font. bindViewHolder indexes the list with it, so it must lie
     * within the list.
     */
    private int selectedIndex;
    private List<FontList> fontLists;
    /**
     * Left edge of the anchor, applied as the root's left padding so the popup starts there. After
     * layout it is clamped to 0 on the left and pulled in from the right screen edge.
     */
    private int anchorX = 0;
    private int anchorWidth = 0;
    /**
     * Left margin of the arrow (tick) inside the popup, chosen so the tick's center sits under the
     * anchor's center.
     */
    private int arrowMargin = 0;
    /**
     * Measured width of the widest row plus 16dp. Every list row is also given this width.
     */
    private int popupWidth = 0;

    public void setFontClass(FontClass fontClass) {
        this.fontClass = fontClass;
        // Kept in the arguments too, so a dialog recreated after a rotation or a restored process
        // reads it back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable("param1", fontClass);
        setArguments(arguments);
    }

    /**
     * Has effect only if called before onCreateView, which reads both values.
     */
    public void setAnchor(int x, int width) {
        anchorX = x;
        anchorWidth = width;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by setFontClass; without them getArguments() returns null.
        fontClass = (FontClass) getArguments().getSerializable("param1");
        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, R.style.full_screen_dialog_popup);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PopUpTemplateTextToolBinding.inflate(inflater, container, false);
        int screenWidth = Utils.getScreenWidth(getContext());
        arrowMargin = anchorWidth / 2;
        String popupText = null;
        int length = 0;

        // Measure the popup with the longest font name
        for (FontList fontList : fontClass.getFontList()) {
            // The strict comparison keeps the first of several equally long names. With an empty
            // list, popupText stays null.
            if(length < fontList.getDisplayName().length()) {
                popupText = fontList.getDisplayName();
                length = fontList.getDisplayName().length();
            }
        }
        TextToolPopupBinding popupBinding = TextToolPopupBinding.inflate(inflater);
        popupBinding.tvFontType.setText(popupText);
        // Loads the typeface the way rows do, from assets first and then through loadFont, so the
        // measured text matches a rendered row.
        Typeface typeface = FontUtils.loadFontFromAsset(popupText);
        if (typeface == null) {
            typeface = FontUtils.loadFont(popupText);
        }
        if(typeface != null) {
            popupBinding.tvFontType.setTypeface(typeface);
        }
        View root = popupBinding.getRoot();
        // Measured with no size limit, so the result is the text's natural width in that font.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWidth = root.getMeasuredWidth() + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        // Posted so it runs after layout, when the tick width and the popup height are known.
        binding.popupRoot.post(new Runnable() {
            @Override
            public void run() {
                int width = binding.tick.getWidth() / 2;
                // Subtracting half the tick width centers the tick on the anchor. With anchorWidth
                // 100 and a 20px tick, the margin is 50 - 10 = 40, which puts the tick's center
                // 50px from anchorX.
                arrowMargin -= width;
                // An anchor that starts left of the screen is pinned to the left edge, with the
                // arrow 12dp in.
                if (anchorX < 0) {
                    arrowMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                    anchorX = 0;
                } else if (anchorX + anchorWidth/2 < 0) {
                    arrowMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                    anchorX = 0;
                }
                // If the popup would run past the right edge, it is shifted left to end at the
                // edge and the arrow moves right by the same amount. Example: screen 1080, popup
                // 400, anchorX 800, anchorWidth 100 and tick 20 give diff 680 and arrowMargin 800
                // - 680 + 50 - 10 = 160. The tick's center then stays at 680 + 160 + 10 = 850, the
                // anchor's center.
                if (anchorX + popupWidth >= screenWidth) {
                    int diff = screenWidth - popupWidth;
                    arrowMargin = anchorX - diff + anchorWidth / 2 - width;
                    anchorX = diff;
                }
                // Keeps the whole tick on screen, 12dp from the right edge.
                if (arrowMargin + binding.tick.getWidth() > screenWidth) {
                    arrowMargin = screenWidth - binding.tick.getWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
                }
                int px = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_396dp);
                // Caps the popup height at 396dp; shorter popups keep their laid-out height.
                if (binding.popupRoot.getHeight() > px) {
                    binding.popupRoot.getLayoutParams().height = px;
                }
                ((FrameLayout.LayoutParams) binding.tick.getLayoutParams()).setMargins(arrowMargin, 0, 0, 0);
                // Left padding on the full-screen root places the popup at anchorX.
                binding.getRoot().setPadding(anchorX, 0, 0, 0);
            }
        });
        setupRecyclerView();
        // The root fills the window, so a tap around the popup closes the dialog.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        // The window is sized to match its parent, so the root spans its full width and the
        // padding and margins above are measured from its left edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setupRecyclerView() {
        binding.recyFontType.setLayoutManager(new LinearLayoutManager(getContext()));
        fontLists = fontClass.getFontList();
        CountedAdapter adapter = new CountedAdapter();
        binding.recyFontType.smoothScrollToPosition(selectedIndex);
        adapter.setData(fontLists.size(), new ViewHolderAdapter() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent, int viewType) {
                CountedAdapter.CountedViewHolder viewHolder = new CountedAdapter.CountedViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_popup_template_text_tool, null,false));
                viewHolder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted because the row has layout params only once it is attached. Every
                        // row gets popupWidth, so all rows line up with the measured widest name.
                        viewHolder.itemView.getLayoutParams().width = popupWidth;
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the adapter position that bindViewHolder stored.
                        selectedIndex = (int) v.getTag();
                        // Rebinds all rows so the selected state moves to the tapped row.
                        adapter.notifyDataSetChanged();
                        if (itemClickListener != null) {
                            // The listener receives the row view, whose tag holds the chosen
                            // position.
                            itemClickListener.onClick(v);
                        }
                        dismiss();
                    }
                });
                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                TextView textView = holder.itemView.findViewById(R.id.tv_font_type);
                textView.setText(fontLists.get(position).getDisplayName());
                String displayName = fontLists.get(position).getDisplayName();
                // Asset fonts take precedence. If none matches the name, loadFont is tried, and if
                // both fail the row keeps its default typeface.
                Typeface typeface = FontUtils.loadFontFromAsset(displayName);
                if (typeface == null) {
                    typeface = FontUtils.loadFont(displayName);
                }
                if(typeface != null) {
                    textView.setTypeface(typeface);
                }
                // Compares list entries by reference, so a row is selected when it holds the same
                // FontList object as the entry at selectedIndex.
                holder.itemView.setSelected(fontLists.get(selectedIndex) == fontLists.get(position));
                // Stored so the click handler can read the position back.
                holder.itemView.setTag(position);
            }

        });
        binding.recyFontType.setAdapter(adapter);
    }
}
