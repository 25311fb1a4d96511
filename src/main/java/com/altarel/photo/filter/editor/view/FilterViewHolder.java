/*
 * Holds the thumbnail, title and overlay views of one filter list item, looked up once per holder
 * so binding code can reuse them. The title gets the semibold custom font when the holder is
 * created.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public View alphaView;

    public FilterViewHolder(Context context, View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imgFilter);
        titleView = itemView.findViewById(R.id.titleFilter);
        alphaView = itemView.findViewById(R.id.alphaView);
        FontUtils.applyFont(context, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleView);
    }
}
