/*
 * Holds the views of one image card: a main image, background and foreground images, a cutout
 * image, a pro badge and the card container. All of them are looked up once by id from the given
 * view. The holder also installs a click listener on the whole item view.
 */
package store.carousel;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

public class ImageCardViewHolder extends RecyclerView.ViewHolder {
    public DynamicHeightImageView image;
    public DynamicHeightImageView backgroundImage;
    public DynamicHeightImageView foregroundImage;
    public AppCompatImageView proBadge;
    public ImageView cutoutImage;
    public CardView cardContainer;

    public ImageCardViewHolder(View v) {
        super(v);
        // The fields are public so binding code can set them directly; each stays null if the
        // layout lacks its id.
        image = (DynamicHeightImageView) v.findViewById(R.id.imageView);
        cutoutImage = (ImageView) v.findViewById(R.id.imageViewCutout);
        backgroundImage = (DynamicHeightImageView) v.findViewById(R.id.imageViewBg);
        foregroundImage = (DynamicHeightImageView) v.findViewById(R.id.imageViewFg);
        proBadge = (AppCompatImageView) v.findViewById(R.id.textPro);
        cardContainer = (CardView) v.findViewById(R.id.cardContainer);
        // The listener unboxes the view's tag as an Integer, so the item view's tag must hold its
        // position before a tap.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position tag; no further action is taken.
                int position= (Integer) v.getTag();
            }
        });
    }
}
