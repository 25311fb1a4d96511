/*
 * An image view that measures itself square by default and has its hosting editor activity load
 * drawable resources and URLs into it. init casts the context to PhotoEditorBaseActivity, so both
 * constructors need that activity as their context or construction fails with a
 * ClassCastException. The square flag comes from the view's XML attributes when they are present.
 */
package com.altarel.photo.filter.editor.view.stickers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.R;

public class LightxImageView extends AppCompatImageView {

    protected PhotoEditorBaseActivity activity;
    /**
     * Defaults to true, so a view built in code with no attributes always measures square.
     */
    private boolean squareMeasure = true;

    public LightxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LightxImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        activity = (PhotoEditorBaseActivity) context;
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.LightxImageView,0,0);
            // A missing square attribute also gives true; only an explicit false turns square
            // measuring off.
            squareMeasure = array.getBoolean(R.styleable.LightxImageView_square,true);
        }
    }

    public void loadResource(int resId) {
        activity.loadResourceImage(this, resId);
    }

    public void loadUrl(String loadUrl) {
        // Only spaces are encoded, e.g. "my sticker.png" becomes "my%20sticker.png"; every other
        // character reaches the activity unchanged.
        loadUrl = loadUrl.replace(" ", "%20");
        activity.loadImage(this,loadUrl);
    }

    public void loadUrlCached(String loadUrl) {
        loadUrl = loadUrl.replace(" ", "%20");
        activity.loadImageCached(this,loadUrl);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(squareMeasure) {
            // The width spec is passed as the height spec too, so the height resolves to the same
            // constraint as the width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }
    }

    public void setType(UrlTypes.TYPE type){
    }
}
