/*
 * Abstract CardView base for list cards: the constructor takes the context as the hosting
 * PhotoEditorBaseActivity, inflates the given layout into the card itself, then styles the card
 * with elevation, left and top margins and a transparent background. Subclasses fill the card from
 * a RecyclerView adapter by overriding the empty bindItem or bindBusinessItem hooks, and may
 * override onClick, which does nothing here.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.altarel.photo.filter.editor.R;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.BusinessObject;

public abstract class BaseCardView extends CardView implements View.OnClickListener {

    protected PhotoEditorBaseActivity activity;

    public BaseCardView(Context context, int layout) {
        super(context);
        Handler handler = new Handler(Looper.getMainLooper());
        // The context must be a PhotoEditorBaseActivity; any other context fails this cast with a
        // ClassCastException.
        activity = (PhotoEditorBaseActivity) context;
        LayoutInflater inflater = LayoutInflater.from(activity);
        BaseApplication.getInstance();
        inflateContent(layout);
        setUi(context);
    }

    private void setUi(@Nullable Context context) {

        setCardElevation(10);
        setMargins(context);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void inflateContent(int layout) {
        // attachToRoot is true, so the layout's views become children of this card and inflate
        // returns the card rather than the new view.
        LayoutInflater.from(activity).inflate(layout, this, true);
    }

    public void bindItem(int position, @NonNull Base data, @NonNull RecyclerView.ViewHolder holder) {
    }

    public void bindBusinessItem(int position, @NonNull BusinessObject data, @NonNull RecyclerView.ViewHolder holder) {
    }

    /**
     * Only the left and top sides get the card_margin value; right and bottom stay zero. Existing
     * layout params must be RecyclerView.LayoutParams or the cast fails. A card without params
     * gets new MATCH_PARENT by WRAP_CONTENT ones.
     */
    public void setMargins(@Nullable Context context) {
        int margin = (int) activity.getResources().getDimension(R.dimen.card_margin);
        if (getLayoutParams() != null) {
            ((RecyclerView.LayoutParams) getLayoutParams()).setMargins(
                    margin,
                    margin,
                    0, 0);
        } else {
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(
                    margin, margin,
                    0, 0);
            setLayoutParams(params);
        }
    }

    @Override
    public void onClick(@NonNull View v) {

    }
}
