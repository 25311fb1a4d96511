/*
 * Holds a store card's image and title views, looked up once from the inflated row so binding can
 * set them without searching the view again.
 */
package store.carousel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;

/**
 * Store card: the product's thumbnail and its title.
 */
public class ProductViewHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;
    public final TextView titleText;

    public ProductViewHolder(View view) {
        super(view);
        // Either field is null if the row's layout lacks that id.
        imageView = view.findViewById(R.id.imageView);
        titleText = view.findViewById(R.id.tvTitle);
    }
}
