/*
 * Hosts a sticker, either an image or text, inside a ZoomLayout with a cancel icon and a push
 * handle that drives ZoomRotateListener. readAttributes sets the starting size and placement from
 * XML, or from the working bitmap for image stickers. On the first measure, applyMeasuredSize
 * resolves the available area, and layoutSticker applies the sticker size once and positions it,
 * centred or at fixed margins. setCustomSize reopens that one-shot layout for the next measure,
 * and setFrameConfig switches sizing to frame dimensions. finishSticker strips the controls and
 * hands back the ZoomLayout.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;

import app.model.EditorAttrs;

public class LightxStickerView extends LinearLayout implements OnClickListener {
    /**
     * Pixels per dp, used to scale the dp defaults in readAttributes.
     */
    private float density;
    private float frameHeight;
    private float frameWidth;
    private View.OnClickListener clickListener;
    private float stickerHeight;

    private float stickerWidth;
    private boolean centered = true;
    private int marginLeft = 0;
    private int marginTop = 0;
    private ZoomLayout zoomLayout;
    private String stickerType = "";
    /**
     * -1 means no custom size; layoutSticker needs both values set to use them.
     */
    private int customHeight = -1;
    private int customWidth = -1;
    private boolean useFrameSize;
    /**
     * The sticker's own width and height are written to its params only once. Later layouts only
     * move it, so setScale or user resizing is not undone.
     */
    private boolean sizeApplied = false;
    /**
     * Ensures the sticker is placed once per layout request. Only setCustomSize clears it.
     */
    private boolean measured = false;

    public LightxStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        // Attributes are matched by their index within EditorAttrs.textAttrs.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, EditorAttrs.textAttrs);
        if (typedArray != null) {

            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = typedArray.getIndex(i);
                if (attr == 0) {
                    centered = typedArray.getBoolean(attr, true);
                } else if (attr == 2) {
                    // Only attributes present in the XML are visited, so a missing height or width
                    // stays 0 rather than taking the 150 dp default, unless the image branch below
                    // sets it.
                    stickerHeight = typedArray.getDimension(attr, density * 150);
                } else if (attr == 3) {
                    stickerWidth = typedArray.getDimension(attr, density * 150);
                } else if (attr == 7) {
                    typedArray.getDimension(attr, density * 30);
                } else if (attr == 6) {
                    typedArray.getDimension(attr, density * 30);
                } else if (attr == 4) {
                    marginLeft = (int) typedArray.getDimension(attr, density * 0);
                } else if (attr == 8) {
                    marginTop = (int) typedArray.getDimension(attr, density * 0);
                } else if (attr == 9) {
                    stickerType = typedArray.getString(attr);
                }
            }
        }

        // For an image sticker, the size becomes the working bitmap's own size: a 1000x2000 bitmap
        // has ratio 2, giving width 1000 and height 2000.
        if (!TextUtils.isEmpty(stickerType) && stickerType.equals("image")) {
            Bitmap selectedBitmap = PhotoApplication.getInstance2().getWorkingBitmap();
            if (selectedBitmap != null) {
                int bmpheight = selectedBitmap.getHeight();
                int bmpwidth = selectedBitmap.getWidth();
                float bmpratio = (float) bmpheight / bmpwidth;

                if (bmpratio > 1) {
                    stickerWidth = bmpwidth;
                    stickerHeight = bmpratio * stickerWidth;
                } else {
                    stickerHeight = bmpheight;
                    stickerWidth = stickerHeight / bmpratio;
                }
            } else {
                // Without a working bitmap, the sticker becomes a square whose side is
                // stickers_default_height.
                if (1 > 1) {
                    stickerWidth = getResources().getDimension(R.dimen.stickers_default_height);
                    stickerHeight = stickerWidth * 1;
                } else {
                    stickerHeight = getResources().getDimension(R.dimen.stickers_default_height);
                    stickerWidth = stickerHeight / 1;
                }
            }
        }
    }

    public LightxStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        View view = View.inflate(context, R.layout.lightx_sticker_view, null);
        // The inflated layout has no parent and is added filling this view.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        zoomLayout = view.findViewById(R.id.llFrameLayout);

        // Attributes must be read before the push listener is created, because stickerType is
        // passed to it here.
        readAttributes(context, attrs);

        zoomLayout.findViewById(R.id.imgPush).setOnTouchListener(
                new ZoomRotateListener(zoomLayout, stickerType));
        // Taps on the ZoomLayout reach the stored clickListener through onClick.
        zoomLayout.setOnClickListener(this);
    }

    /**
     * In frame mode, the frame supplies one side and the bitmap's aspect ratio gives the other. A
     * 1000x500 bitmap (ratio 0.5) in an 800x600 frame yields height 600 and width 1200. With no
     * bitmap, the size is left unchanged.
     */
    private void computeSizeFromBitmap() {
        Bitmap selectedBitmap = PhotoApplication.getInstance2().getWorkingBitmap();
        float bmpheight = 0;
        float bmpwidth = 0;
        float bmpratio = 0;
        if (selectedBitmap != null) {
            bmpheight = selectedBitmap.getHeight();
            bmpwidth = selectedBitmap.getWidth();
            bmpratio = bmpheight / bmpwidth;

            int width = (int) bmpwidth;
            int height = (int) bmpheight;
            if (useFrameSize) {
                width = (int) frameWidth;
                height = (int) frameHeight;
            }
            if (bmpratio > 1) {
                stickerWidth = width;
                stickerHeight = bmpratio * stickerWidth;
            } else {
                stickerHeight = height;
                stickerWidth = stickerHeight / bmpratio;
            }
        }
    }

    private void applyMeasuredSize(int wd, int hd) {
        // Nothing happens until layout params exist, and the measured flag stops the sticker being
        // placed again on every measure pass.
        if (getLayoutParams() != null && !measured) {
            measured = true;
            layoutSticker(
                (getLayoutParams().width == LayoutParams.MATCH_PARENT) ? View.MeasureSpec.getSize(wd) : getLayoutParams().width,
                (getLayoutParams().height == LayoutParams.MATCH_PARENT) ? View.MeasureSpec.getSize(hd) : getLayoutParams().height);
        }
    }

    private void layoutSticker(int wd, int hd) {
        // In frame mode the size is recomputed on each layout, but sizeApplied below lets only the
        // first result reach the params.
        if (useFrameSize) computeSizeFromBitmap();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomLayout.getLayoutParams();
        if (!sizeApplied) {
            sizeApplied = true;
            layoutParams.width = (int) stickerWidth;
            layoutParams.height = (int) stickerHeight;
        }
        int width = wd;
        // When both custom values are set, the area is customWidth wide and customHeight high.
        // Otherwise it is the measured width by the measured height minus twice
        // abc_action_button_min_width.
        int height = customHeight;
        if (customHeight != -1 && customWidth != -1) {
            width = customWidth;
        } else {
            height = hd - 2 * getContext().getResources().getDimensionPixelOffset(R.dimen.abc_action_button_min_width);
        }
        int desiredX = 0;
        int desiredY = 0;
        if (centered) {
            // A centred 400x300 sticker in a 1080x1500 area gets margins of 340 left and 600 top.
            desiredX = width / 2 - layoutParams.width / 2;
            desiredY = height / 2 - layoutParams.height / 2;
        } else {
            // Negative margins are treated as 0.
            desiredX = marginLeft > 0 ? marginLeft : 0;
            desiredY = marginTop > 0 ? marginTop : 0;
        }
        layoutParams.leftMargin = desiredX;
        layoutParams.topMargin = desiredY;
        zoomLayout.applyParams(layoutParams);
    }

    /**
     * Clears the content view's background and removes the cancel and push controls from their
     * parents, then returns the ZoomLayout. After this, setControlsVisibility finds no controls
     * and changes only the background.
     */
    public View finishSticker() {
        View view = null;
        if (!TextUtils.isEmpty(stickerType) && stickerType.equals("image")) {
            view = zoomLayout.findViewById(R.id.imgView);
        } else {
            view = zoomLayout.findViewById(R.id.txtView);
        }
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        view = zoomLayout.findViewById(R.id.imgCancel);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = zoomLayout.findViewById(R.id.imgPush);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return zoomLayout;
    }

    /**
     * The new frame settings are used the next time layoutSticker runs. invalidate only redraws,
     * so that happens on the first measure or after setCustomSize.
     */
    public void setFrameConfig(boolean useFrameSize, float frameWidth, float frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.useFrameSize = useFrameSize;
        invalidate();
    }

    public void setCustomSize(int wd, int hd) {
        // customWidth holds the horizontal extent and customHeight the vertical one
        customWidth = wd;
        customHeight = hd;
        // Clearing measured makes the next onMeasure place the sticker again in the new area.
        measured = false;
        invalidate();
    }

    public ViewGroup.LayoutParams getViewLayoutParams() {
        return zoomLayout.getLayoutParams();
    }

    /**
     * VISIBLE gives the content the image_bg frame. Any other value makes the background
     * transparent. The value itself is applied to both controls.
     */
    public void setControlsVisibility(final int value) {
        View view = null;
        if (!TextUtils.isEmpty(stickerType) && stickerType.equals("image")) {
            view = zoomLayout.findViewById(R.id.imgView);
        } else {
            view = zoomLayout.findViewById(R.id.txtView);
        }
        if (value == View.VISIBLE) {
            view.setBackgroundResource(R.drawable.image_bg);
        } else {
            view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        view = zoomLayout.findViewById(R.id.imgCancel);
        if (view != null) {
            view.setVisibility(value);
        }
        view = zoomLayout.findViewById(R.id.imgPush);
        if (view != null) {
            view.setVisibility(value);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // The listener receives this view as the source, not the ZoomLayout that was tapped.
            clickListener.onClick(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super, so the measure specs and layout params are ready for the one-time
        // placement.
        applyMeasuredSize(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is stored instead of being registered on this view. Only taps on the
        // ZoomLayout trigger it.
        clickListener = listener;
    }

    public void setScale(float scale) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomLayout.getLayoutParams();

        // Scaling is relative to the current laid-out size, so 1.5 turns 200x100 into 300x150.
        // Repeated calls compound once each layout completes.
        layoutParams.width = (int) (scale * zoomLayout.getWidth());
        layoutParams.height = (int) (scale * zoomLayout.getHeight());
        zoomLayout.setLayoutParams(layoutParams);
    }
}
