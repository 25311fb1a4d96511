/*
 * Feeds a LightxCarousalView by passing view-holder creation and binding to a ViewHolderAdapter
 * given through setData, together with the item count. setData must run before the carousel
 * creates or binds any holder, since both calls go straight to the delegate; setData itself
 * notifies no observers.
 */
package app.adapter;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import app.callback.ViewHolderAdapter;

import com.altarel.photo.filter.editor.view.LightxCarousalView;

public class CarouselAdapter extends LightxCarousalView.BaseCarousalAdapter<LightxCarousalView.CarousalViewHolder> {

    private ViewHolderAdapter delegate;
    private int itemCount;


    public CarouselAdapter(DisplayMetrics metrics) {
        super(metrics);
    }

    /**
     * The base class binds first, then the delegate fills in the content for this position.
     */
    @Override
    public void onBindViewHolder(LightxCarousalView.CarousalViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        delegate.bindViewHolder(position, holder);
    }

    /**
     * The delegate must return LightxCarousalView.CarousalViewHolder instances, or this cast
     * throws ClassCastException.
     */
    @Override
    public LightxCarousalView.CarousalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (LightxCarousalView.CarousalViewHolder) delegate.createViewHolder(parent, viewType);
    }



    @Override
    public int getItemCount() {
        return itemCount;
    }



    public void setData(ViewHolderAdapter delegate, int itemCount) {
        this.delegate = delegate;
        this.itemCount = itemCount;
    }
}
