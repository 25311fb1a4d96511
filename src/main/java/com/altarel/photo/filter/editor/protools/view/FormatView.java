/*
 * A tile that previews a crop format: a box shaped to the format's aspect ratio, a caption, an
 * optional image and an icon for the original item. getLayoutResourceId picks a layout by the type
 * of the hosting activity, and getUIReferences looks up the child views that every setter here
 * writes to, so those views must be found before any setter runs. getAspectRatio turns a filter
 * type into a width-to-height ratio, which updateLayoutSize uses to size the preview box so its
 * longer side equals the format height. When the tile's size changes, the caption's text size is
 * fitted again to the new bounds.
 */
package com.altarel.photo.filter.editor.protools.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.action.TextAutoSizer;
import app.editor.ui.InflatableFrameLayout;
import app.text.SizedValue;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.blend.CropActivityBottom;
import com.altarel.photo.filter.editor.lantania_video.VideoCropActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

public class FormatView extends InflatableFrameLayout {


    /**
     * Preview box that updateLayoutSize resizes and setSelectedState marks as selected.
     */
    protected View formatedView;
    protected View container;
    protected TextView textFormat;
    protected ImageView cropImage, originalIcon;
    /**
     * Value the owner attaches and reads back; nothing in this class reads it.
     */
    protected Object userInfo = null;

    public FormatView(Context context) {
        super(context);
    }

    /**
     * Built from XML (attrs present), the view keeps its XML layout params; built in code, it
     * clears the caption and takes wrap_content width and match_parent height (-2 and -1).
     */
    @Override
    public void init(Context mContext, AttributeSet attrs) {
        super.init(mContext, attrs);
        if (attrs != null) {
            return;
        }
        setTitle(null);
        setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
    }

    public void setSelectedState(boolean selected, boolean isOriginalItem) {
        formatedView.setSelected(selected);
    }

    /**
     * The first matching activity type wins; any other context, including one that is not one of
     * these activities, gets the export layout.
     */
    @Override
    public int getLayoutResourceId() {
        if (getContext() instanceof CropActivityBottom) {
            return R.layout.format_view_bottom;
        } else if (getContext() instanceof CropActivity) {
            return R.layout.format_view_toom;
        } else if (getContext() instanceof VideoCropActivity) {
            return R.layout.view_video_crop_resize;
        } else {
            return R.layout.format_view_export;
        }
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void getUIReferences() {
        formatedView = findViewById(R.id.formatedView);
        container = findViewById(R.id.container);
        textFormat = findViewById(R.id.textFormat);
        cropImage = findViewById(R.id.cropImage);
        originalIcon = findViewById(R.id.original_icon);
    }

    @Override
    public boolean shouldInflateLayout() {
        return true;
    }


    /**
     * Returns width over height. ratio starts as originalRatio: TRANSFORM_CROP_CUSTOM returns it
     * unchanged, TRANSFORM_ORIGINAL returns its inverse (4/3 becomes 0.75), and every type not
     * listed gets 1.0.
     */
    public static double getAspectRatio(FilterCreater.FilterType filterType, double originalRatio) {
        double ratio = originalRatio;
        switch (filterType) {
            case F16x9:
            case COLLAGE_16_9:
            case TWITTER:
            case YOUTUTBE:
                // The division is done in float and then widened, so these values carry float
                // precision, not that of a double division.
                ratio = 16f / 9;
                break;
            case F9x16:
            case INSTA_STORY:
            case SNAPCHAT:
                ratio = 9f / 16;
                break;
            case F4x3:
            case COLLAGE_4_3:
                ratio = 4f / 3;
                break;
            case F3x4:
                ratio = 3f / 4;
                break;
            case F3x2:
            case COLLAGE_3_2:
                ratio = 3f / 2;
                break;
            case F2x3:
            case PININTEREST:
                ratio = 2f / 3;
                break;
            case BLOGPOST:
                ratio = 1.78f;
                break;
            case F9x19p5:
                ratio = 9f / 19.5f;
                break;
            case F19p5x9:
                ratio = 19.5f / 9;
                break;
            case F2p35x1:
                ratio = 2.35f;
                break;
            case FBCOVER:
            case COLLAGE_FB:
                ratio = 205f / 78;
                break;
            case FBAD:
                ratio = 1200f / 628;
                break;
            case TRANSFORM_ORIGINAL:
                ratio = 1 / ratio;
                break;
            case COLLAGE_5_4:
                ratio = 5 / 4f;
                break;
            case COLLAGE_7_4:
                ratio = 7 / 4f;
                break;
            case TRANSFORM_CROP_CUSTOM:
                break;
            default:
                ratio = 1.0;
                break;
        }
        return ratio;
    }

    public void setImageResouce(int drawableRes) {
        cropImage.setImageResource(drawableRes);
    }

    /**
     * 0 makes updateLayoutSize fall back to its default height.
     */
    int formatHeight = 0;

    public void setFormatHeight(int formatHeight) {
        this.formatHeight = formatHeight;
    }

    public void updateLayoutSize(FilterCreater.FilterType filterType, double originalRatio) {

        int height = formatHeight;
        if (height == 0) {
            // The default is 28 dp inside CropActivity and 34 dp elsewhere, converted to pixels.
            height = Utils.dpToPixelsApp(getContext() instanceof CropActivity ? 28 : 34);
        }


        double ratio = getAspectRatio(filterType, originalRatio);

        if (height > 0) {
            // With height 90 and ratio 16/9 the box is 90 wide and 50 tall (50.6 truncated); with
            // ratio 9/16 it is 50 wide and 90 tall; a square ratio takes the else branch and gives
            // 90 by 90.
            if (ratio < 1) {
                formatedView.getLayoutParams().width = (int) (height * ratio);
                formatedView.getLayoutParams().height = height;

            } else {
                formatedView.getLayoutParams().width = height;
                formatedView.getLayoutParams().height = (int) (height / ratio);
            }
        }
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setTextColorList(ColorStateList color) {
        textFormat.setTextColor(color);
    }

    public void setTextColorValue(int color) {
        textFormat.setTextColor(color);
    }


    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (textFormat.getText() != null) {
            textFormat.requestLayout();
            // Passes the new size together with half and the whole of the current text size as
            // whole pixels, so a 30 px caption gives 15 and 30.
            TextAutoSizer.findFittingTextSize(textFormat, SizedValue.of(width, height), 0, (int) textFormat.getTextSize() / 2, (int) textFormat.getTextSize());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Focus only sets the selected state of the preview box.
     */
    public void setFocus(boolean focus) {
        setSelectedState(focus, false);

    }

    public void setOriginalItemUI(boolean originalItem) {
        // INVISIBLE hides the preview but keeps its space, while the icon uses GONE and takes no
        // space when hidden.
        formatedView.setVisibility(originalItem ? INVISIBLE : VISIBLE);
        originalIcon.setVisibility(originalItem ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        textFormat.setText(title);
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    public void setImageVisibility(int cropImageVisibility) {
        cropImage.setVisibility(cropImageVisibility);
    }

    public void setFormatVisibility(int visibility) {
        formatedView.setVisibility(visibility);
    }
}
