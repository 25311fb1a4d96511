/*
 * Tool item with an icon and a title, inflated from item_tool through the InflatableFrameLayout
 * setup. After that setup, an item built from XML gets a placeholder icon and title, while one
 * built in code starts with the icon hidden and no title. Callers then set the icon, title and
 * colour, attach data with setUserInfo, and switch the focus look with applyState.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class ToolItemView extends InflatableFrameLayout {

    protected ImageView iconView;
    protected TextView titleView;

    /**
     * Caller data; its initializer runs after the superclass constructor's init, which doesn't
     * touch it.
     */
    protected Object userInfo = null;

    public ToolItemView(Context context) {
        super(context);
    }

    public ToolItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean shouldInflateLayout() {
        return true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.item_tool;
    }

    @Override
    public void getUIReferences() {
        // Called from the superclass constructor, so the icon and title must be found here for
        // init and the setters to use them.
        iconView = findViewById(R.id.iv_icon);
        ImageView proIcon = findViewById(R.id.proIcon);
        LinearLayout backgroundView = findViewById(R.id.backgroundView);
        titleView = findViewById(R.id.tv_title);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        if (attrs != null) {
            setImageResource(R.drawable.ic_mask_none);
            setTitle("none");
        } else {
            setImageDrawable(null);
            setTitle(null);
            // Without XML attributes the item sizes its width to its content and fills its
            // parent's height.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onViewReady() {
    }

    public void setImageResource(int resId) {
        // A zero or negative id hides the icon and leaves the previous image in place.
        iconView.setVisibility(resId > 0 ? VISIBLE : GONE);
        if (resId > 0) {
            // Clearing the filter drops any tint set by applyState; call applyState again to
            // restore it.
            iconView.clearColorFilter();
            iconView.setImageResource(resId);
        }
    }

    public void setImageDrawable(Drawable iconDrawable) {
        iconView.setImageDrawable(iconDrawable);
        iconView.setVisibility(iconDrawable == null ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setUserInfo(Object info) {
        userInfo = info;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (titleView.getText() != null) {
            // Asks the title to re-measure after the item's size changes.
            titleView.requestLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled items are dimmed to 40% opacity on both icon and title.
        float alpha = enabled ? 1.0f : 0.4f;
        iconView.setAlpha(alpha);
        titleView.setAlpha(alpha);
    }

    public void setFocus(boolean focus) {
        applyState(focus, false);
    }

    public void applyState(boolean focus, boolean hasAsset) {
        // Focused items use white, others the default colour. With hasAsset the icon shows its
        // selected state instead of a tint, so its own colours stay.
        int color = getResources().getColor(focus ? R.color.pure_white : R.color.color_default);
        if (hasAsset) {
            iconView.setSelected(focus);
        } else {
            iconView.setColorFilter(color);
        }
        titleView.setTextColor(color);
    }

    public void setFontFamily(boolean normalFont) {
        // true selects the regular custom font and false the semibold one.
        FontUtils.applyFont(getContext(), normalFont ? FontUtils.Fonts.CUSTOM_FONT_REGULAR : FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                titleView);
    }
}
