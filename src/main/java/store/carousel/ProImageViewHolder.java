/*
 * Holds the views of one card: its image, its pro badge and the card container, each found by id
 * once, plus a click listener on the whole item view.
 */
package store.carousel;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

public class ProImageViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightImageView image;
    public AppCompatImageView proBadge;
    public CardView cardContainer;
    public ProImageViewHolder(View v) {
        super(v);
        image = (DynamicHeightImageView) v.findViewById(R.id.imageView);
        proBadge = (AppCompatImageView) v.findViewById(R.id.textPro);
        cardContainer = (CardView) v.findViewById(R.id.cardContainer);
        // The item view's tag must hold an Integer position, since the listener unboxes it on
        // every tap.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position tag; no further action is taken.
                int position= (Integer) v.getTag();
            }
        });
    }
}
