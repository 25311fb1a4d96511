/*
 * Supplies a section header row for a RecyclerView from R.layout.layout_header_text, with its text
 * set and its visibility switched by bindHeader.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.ui.BaseItemView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.util.FontUtils;

public class HeaderTextAdapter extends BaseItemView {
    public HeaderTextAdapter(Context context) {
        super(context, R.layout.layout_header_text);
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup parent, int viewType) {
        return super.createViewHolder2(parent, viewType);
    }


    @Override
    public View bindViewHolder(int pos, RecyclerView.ViewHolder holder, ViewGroup parent) {
        return null;
    }


    /**
     * The holder must be a HeaderViewHolder or the cast throws; a size of zero or less removes the
     * header from the layout with GONE rather than leaving a gap.
     */
    public void bindHeader(RecyclerView.ViewHolder holder, String headerText, int size) {
        HeaderViewHolder headerVholder = (HeaderViewHolder) holder;
        headerVholder.headerText.setText(headerText);
        if (size > 0) headerVholder.headerContainer.setVisibility(View.VISIBLE);
        else headerVholder.headerContainer.setVisibility(View.GONE);
    }

    /**
     * Looks up the header container and text once per inflated row and applies the semibold custom
     * font to the text.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;
        LinearLayout headerContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerContainer = (LinearLayout) itemView.findViewById(R.id.parentHeaderView);

            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, headerText);
        }
    }
}
