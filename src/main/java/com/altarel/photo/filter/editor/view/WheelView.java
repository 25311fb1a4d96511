/*
 * Vertical picker that scrolls a column of text rows and settles on one of them. setItems copies
 * the caller's list, pads it with offset blank entries at each end and builds one TextView per
 * entry. Every scroll change recolors the row nearest the top offset. Each touch release starts
 * polling that waits for the scroll to stop, snaps to a whole row and stores selectedIndex as an
 * index into the padded list.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {


    // additional items
    private int offset =  1;
    private LinearLayout container;
    private int visibleCount;
    /**
     * This is an index into the padded list. The default of 1 matches the default offset of 1 and
     * points at the first real item.
     */
    private int selectedIndex = 1;
    private int pendingIndex=-1;
    private Context context;
    private OnWheelViewListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private TextView createItemView(String item) {
        TextView itemView = new TextView(context);
        itemView
                .setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        itemView.setSingleLine(true);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        itemView.setText(item);
        itemView.setGravity(Gravity.CENTER);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_REGULAR, itemView);
        int padding = dpToPx(4);
        itemView.setBackgroundColor(getResources().getColor(R.color.black_alpha_50));
        itemView.setPadding(padding, padding / 2, padding, padding / 2);
        // Only the first view created is measured. Its height becomes itemHeight for every row,
        // and the container and the wheel are resized to visibleCount rows. The cast needs the
        // wheel to sit in a LinearLayout with its layout params already set.
        if (itemHeight == 0) {
            itemHeight = measureHeight(itemView);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    itemHeight * visibleCount));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(lp.width,
                    itemHeight * visibleCount));
        }
        return itemView;
    }

    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 4 dp at density 2.625 gives 10.5 + 0.5 = 11.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private int measureHeight(View itemView) {
        // An unbounded width and a very large AT_MOST height give the text's natural one-line
        // height. The shift keeps the size inside the bits a MeasureSpec holds for it.
        itemView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        return itemView.getMeasuredHeight();
    }

    private int itemHeight = 0;

    private void init(final Context context) {
        this.context = context;
        this.setVerticalScrollBarEnabled(false);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        this.addView(container);

        // Polls the scroll position until it stops, then snaps to the nearest item
        scrollerTask = new Runnable() {

            public void run() {

                int newY = getScrollY();
                // Two reads scrollCheckDelay (50 ms) apart that match mean the scroll has stopped.
                // itemHeight must already be set by setItems, since it is used as a divisor.
                if (initialY - newY == 0) { // stopped
                    // Snaps to the nearest row. With itemHeight 40 and offset 1, a stop at 65 has
                    // remainder 25, which is above 20, so it scrolls to 80 and selects padded
                    // index 3. A stop at 50 scrolls back to 40 and selects index 2.
                    final int remainder = initialY % itemHeight;
                    final int divided = initialY / itemHeight;
                    if (remainder == 0) {
                        selectedIndex = divided + offset;
                        notifySelection();
                    } else {
                        if (remainder > itemHeight / 2) {
                            WheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    WheelView.this.smoothScrollTo(0, initialY - remainder + itemHeight);
                                    selectedIndex = divided + offset + 1;
                                    notifySelection();
                                }
                            });
                        } else {
                            WheelView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    WheelView.this.smoothScrollTo(0, initialY - remainder);
                                    selectedIndex = divided + offset;
                                    notifySelection();
                                }
                            });
                        }
                    }

                } else {
                    initialY = WheelView.this.getScrollY();
                    WheelView.this.postDelayed(scrollerTask, scrollCheckDelay);
                }
            }
        };

    }

    int initialY;

    Runnable scrollerTask;
    int scrollCheckDelay = 50;

    List<String> items;

    private List<String> getItems() {
        return items;
    }

    private void buildItems() {
        // One selected row with offset rows on each side. createItemView reads this value, so it
        // must be set before the views are built.
        visibleCount=offset * 2 + 1;

        container.removeAllViews();

        for (String item : items) {
            container.addView(createItemView(item));
        }

        updateHighlight(0);
    }
    private void updateHighlight(int offsetTop){
        // Picks the child the same way the snap does. At scroll 65 with itemHeight 40 and offset 1
        // this is child 3; at 0 it is child offset, the first real item. The division needs
        // itemHeight, which is set once any row has been built.
        final int remainder = offsetTop % itemHeight;
        final int divided = offsetTop / itemHeight;
        int selected;
        selected= divided + offset;
        if (remainder == 0) {
            selected= divided + offset ;
        } else {
            if (remainder > itemHeight / 2) {
                selected= divided + offset + 1;
            } else {
                selected= divided + offset;
            }
        }

        int childSize = container.getChildCount();
        for (int i = 0; i < childSize; i++) {
            TextView itemView = (TextView) container.getChildAt(i);
            if (itemView == null) {
                return;
            }
            if (selected == i) {
                itemView.setTextColor(Color.WHITE);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                itemView.setTextColor(context.getResources().getColor(R.color.grey_color));
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    @Override
    public void fling(int velocityY) {
        // A fling travels at a third of its normal velocity, so a flick moves fewer rows.
        super.fling(velocityY / 3);
    }

    public int  getOffset() {
        return offset;
    }

    /**
     * Sets the top and bottom offset. the number of additional items that
     * should exist above the first item and below the last item respectively.
     *
     * @param offset
     *            the offset for the top and bottom.
     */
    public void setOffset(int offset) {

        // setItems and buildItems read this value, so a new offset takes effect at the next
        // setItems.
        this.offset = offset;
    }

    /**
     * Gets the listener.
     *
     * @return The Listener.
     */
    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public int getSeletedIndex() {
        // Subtracting offset turns the padded index into an index into the list given to setItems.
        // getSeletedItem needs no shift because it reads the padded list.
        return selectedIndex - offset;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }



    public void scheduleScrollCheck() {
        initialY = getScrollY();
        this.postDelayed(scrollerTask, scrollCheckDelay);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The highlight follows every scroll change, including the snap's smoothScrollTo.
        updateHighlight(t);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBackgroundDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Polling starts on release, so it also follows a fling that continues after the finger
        // lifts.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            scheduleScrollCheck();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Sets the items.
     */
    public void setItems(List<String> list) {
        if (null == items) {
            items = new ArrayList<String>();
        }

        items.clear();
        // The caller's list is copied into items, so later changes to it have no effect here.
        items.addAll(list);

        // Offset blank entries at each end let the first and last real items reach the highlighted
        // row: with offset 1, [a, b] becomes ["", a, b, ""].
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }

        buildItems();

    }


    public void setSeletion(final int position) {
        // selectedIndex is set at once, while the scroll is posted to run later. Position 2
        // scrolls to 2 * itemHeight, which updateHighlight maps to child offset + 2.
        selectedIndex = offset + position;
        this.post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, position * itemHeight);
            }
        });
    }

    private void notifySelection() {
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
    }

    public static class OnWheelViewListener {
    }

}
