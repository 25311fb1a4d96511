/*
 * Vertical scrolling wheel that lists the fonts of one font class, each row showing the class name
 * drawn in that font, with empty rows added at both ends so the first and last fonts can reach the
 * centre slot. setData fills the padded list and builds the rows; the first row measured fixes the
 * row height and sizes the wheel to visibleCount rows. While the wheel moves, the highlight
 * follows the scroll; after the finger lifts, a polling runnable waits for the scroll to stop,
 * snaps to the nearest row and tells the listener which font is centred, once per change.
 * setSelection scrolls in code and highlights directly.
 */
package com.altarel.photo.filter.editor.template.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class FontsWheelView extends NestedScrollView {
    public static final String TAG = FontsWheelView.class.getSimpleName();
    /**
     * Number of empty rows at each end; with 1 the wheel shows 3 rows and list index k+1 holds
     * font k. It only affects padding if set before setData.
     */
    private int offset = 1; // 偏移量（需要在最前面和最后面补全）
    List<FontList> items;
    private LinearLayout contentLayout;
    /**
     * Index into the padded items list, not the font index; callers receive selectedPosition -
     * offset.
     */
    private int selectedPosition = 1;
    /**
     * Last padded index sent to the listener, so repeated snaps to the same row report only once.
     */
    private int lastNotifiedPosition = -1;
    private FontClass fontClass;
    private OnWheelViewListener onWheelViewListener;
    String title;
    private int visibleCount;
    private static class ItemHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textView;
        private View overlayView;

        public ItemHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            overlayView = itemView.findViewById(R.id.overlay);
        }
    }

    public FontsWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Null entries are padding rows and get empty text; for a font, the typeface comes from
     * loadFontFromAsset, then loadFont with the same display name, and stays the default if both
     * return null.
     */
    private View createItemView(FontList item) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_text_font_tools, null, false);
        ItemHolder holder = new ItemHolder(view);
        if (item != null) {
            holder.textView.setText(title);
            String ttfPath = item.getDisplayName();
            Typeface typeface = FontUtils.loadFontFromAsset(ttfPath);
            if (typeface == null) {
                typeface = FontUtils.loadFont(ttfPath);
            }
            if (typeface != null) {
                holder.textView.setTypeface(typeface);
            }
            holder.textView.setBackground(null);
        } else {
            holder.textView.setText("");
        }
        // Runs only for the first row built, so every row is treated as that height; it needs
        // visibleCount already set and this view to have layout params. For example, 120 px rows
        // with visibleCount 3 make the wheel 360 px tall.
        if (itemHeight == 0) {
            itemHeight = measureItemHeight(holder.itemView);
            Log.d(TAG, "itemHeight: " + itemHeight);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * visibleCount);
            contentLayout.setLayoutParams(params);
            ViewGroup.LayoutParams scrollLp = this.getLayoutParams();
            scrollLp.height = itemHeight * visibleCount;
            this.setLayoutParams(scrollLp);
        }
        return holder.itemView;
    }

    private int measureItemHeight(View view) {
        // An unspecified width and a very large AT_MOST height let the row report its natural
        // height.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        // Polls until scrolling stops, then snaps to the nearest item
        scrollCheck = new Runnable() {
            @Override
            public void run() {
                int currentScrollY = getScrollY();
                // An unchanged scroll Y since the last poll means the wheel is at rest. With 100
                // px rows, resting at 260 leaves remainder 60 > 50, so it scrolls to 300 and
                // selects 2 + offset + 1; resting at 230 scrolls back to 200 and selects 2 +
                // offset.
                if (scrollPosition - currentScrollY == 0) {
                    int remainder = (scrollPosition % itemHeight);
                    int newCheck = scrollPosition / itemHeight;
                    if (remainder == 0) {
                        selectedPosition = newCheck + offset;
                        notifySelectedChanged();
                    } else {
                        if (remainder > itemHeight / 2) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, scrollPosition - remainder + itemHeight);
                                    selectedPosition = newCheck + offset + 1;
                                    notifySelectedChanged();
                                }
                            });
                        } else {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    smoothScrollTo(0, scrollPosition - remainder);
                                    selectedPosition = newCheck + offset;
                                    notifySelectedChanged();
                                }
                            });
                        }
                    }

                } else {
                    // Still moving: remember this Y and poll again after scrollDelay milliseconds.
                    scrollPosition = getScrollY();
                    FontsWheelView.this.postDelayed(scrollCheck, scrollDelay);
                }

            }
        };
    }

    private void rebuildItems(int width) {
        // Computed before any row is created because createItemView uses it to size the wheel on
        // the first row.
        visibleCount = offset * 2 + 1;
        contentLayout.removeAllViews();
        for (int i = 0; i < this.items.size(); i++) {
            FontList item = this.items.get(i);
            contentLayout.addView(createItemView(item));
        }
    }

    private void notifySelectedChanged() {
        // The listener receives the padded-list entry and the font index without padding.
        if (onWheelViewListener != null && lastNotifiedPosition != selectedPosition) {
            if (lastNotifiedPosition != selectedPosition) {
                onWheelViewListener.onItemSelected(
                        fontClass, items.get(selectedPosition), selectedPosition - offset);
            }
            lastNotifiedPosition = selectedPosition;
        }
    }

    private List<FontList> getItems() {
        return items;
    }
    public interface OnWheelViewListener {
        void onItemSelected(FontClass fontsClass, FontList font, int position);
    }

    public int getOffset() {
        return offset;
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public int getSeletedIndex() {
        return selectedPosition - offset;
    }

    public FontList getSeletedItem() {
        return items.get(selectedPosition);
    }

    /**
     * Takes a font index and adds offset to find the child row. The target row gets the overlay
     * background and white text only while the selected flag is set, otherwise grey text; all
     * other rows get the inactive colour. The loop stops at the first null child.
     */
    public void highlightItem(int index) {
        int targetIndex = index + offset;
        TextView tvView;
        View overlayView;
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView == null) {
                return;
            }
            tvView = itemView.findViewById(R.id.textView);
            overlayView = itemView.findViewById(R.id.overlay);
            if (targetIndex == i && selected) {
                overlayView.setBackground(
                        getResources().getDrawable(R.drawable.font_item_bg));
                tvView.setTextColor(getResources().getColor(R.color.white));
            } else {
                overlayView.setBackground(null);
                if (targetIndex == i) {
                    tvView.setTextColor(getResources().getColor(R.color.grey_color_pro));
                } else {
                    tvView.setTextColor(getResources().getColor(R.color.color_inactive));
                }

            }
        }
    }

    public void setData(FontClass fc, int width) {
        int childCount = contentLayout.getChildCount();
        // Only the first call, while no rows exist, builds the wheel; later calls return without
        // changing anything, even for another class.
        if (childCount > 0) return;
        fontClass = fc;
        List<FontList> fontItems = fc.getFontList();
        if (items == null){
            items = new ArrayList<>();
        }
        // Underscores become spaces, e.g. "Sans_Serif" becomes "Sans Serif", the sample text shown
        // in every row.
        title = fc.getName().replaceAll("_", " ");
        items.clear();
        items.addAll(fontItems);
        // Example: 5 fonts with offset 1 become [null, f0..f4, null], 7 rows in all.
        for (int i = 0; i < offset; i++) { // 前后补全
            items.add(0, null);
            items.add(null);
        }
        rebuildItems(width);
    }

    public void setOffset(int mOffset) {
        this.offset = mOffset;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private boolean selected;

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelection(final int position) {
        // The padded index is stored at once, but the scroll is posted so it runs after layout.
        // Scrolling to position * itemHeight centres that font because the top padding fills the
        // rows above it.
        this.selectedPosition = position + this.offset;
        this.post(new Runnable() {
            @Override
            public void run() {
                // Makes only the next onScrollChanged call skip its highlight update, since that
                // call resets the flag.
                ignoreScroll = true;
                smoothScrollTo(0, position * itemHeight);
                highlightItem(position);
            }
        });
    }

    public void startScrollCheck() {
        scrollPosition = getScrollY();
        postDelayed(scrollCheck, scrollDelay);
    }

    private void updateSelectionFromScroll(int currentScrollY) {
        // Rounds the scroll to the nearest row as scrollCheck does: with 100 px rows at Y 260 it
        // gives 2 + offset + 1, and removing offset leaves font 3.
        int targetIndex =
                currentScrollY / itemHeight + offset + (currentScrollY % itemHeight == 0 ? 0 : (currentScrollY % itemHeight > itemHeight / 2 ? 1 : 0));
        int newSelectedIndex = targetIndex - offset;
        highlightItem(newSelectedIndex);
    }
    int scrollPosition;
    /**
     * Milliseconds between scroll polls.
     */
    int scrollDelay = 50;
    int itemHeight = 0;
    Runnable scrollCheck;
    private boolean ignoreScroll = false;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The highlight follows the scroll while it moves; the listener is notified only by
        // scrollCheck.
        if (!ignoreScroll) updateSelectionFromScroll(t);
        ignoreScroll = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBackgroundDrawable(null); // 清除背景
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Lifting the finger starts polling so the wheel snaps once any fling has stopped.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 开始滚动检测
            startScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // Slows flings to a third of their speed, e.g. 3000 px/s becomes 1000 px/s, so fewer rows
        // pass.
        super.fling(velocityY / 3);
    }

}
