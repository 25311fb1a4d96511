/*
 * Searches the store and shows the results in a three-column grid, where each category that has
 * products becomes a full-width header row followed by at most six product cells. An editor action
 * on the search field calls performSearch, which clears the shown list, shows progress and sends
 * the request with this fragment as both listeners. onResponse flattens the categories into one
 * position space and records in sectionOffsets where each header sits. The adapter then calls back
 * into bindViewHolder, createViewHolder and getItemViewType, which map each position to a header
 * or a product through those offsets. Tapping a header's see-all text or a product opens a
 * StoreGridFragment for the tapped object and the last query.
 */
package app.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DelegatingAdapter;
import app.callback.ViewHolderAdapter;
import app.remote.StoreRequests;
import store.carousel.ProductViewHolder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.models.BusinessObject;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.models.StoreSearchResults;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;

public class StoreSearchFragment extends ToolFragment implements View.OnClickListener, ViewHolderAdapter, TextView.OnEditorActionListener, Response.Listener, Response.ErrorListener {

    private View rootView;
    private View emptyView;
    private View progressView;
    private RecyclerView recyclerView;
    private EditText searchView;
    private DelegatingAdapter adapter;
    /**
     * Set from the latest response, or emptied when a search starts once an adapter exists; after
     * onResponse its indices line up with sectionOffsets.
     */
    private ArrayList<StoreSearchResults.StoreSearchCategory> categories;
    /**
     * The total number of flat rows: for each non-empty category, one header plus its capped
     * product count.
     */
    private int totalItems;
    /**
     * Holds the flat position of each category's header, or -1 for a category with no products;
     * the non-negative entries rise with the category index.
     */
    private int[] sectionOffsets;
    /**
     * Text of the current or last successful search; a repeat of it is ignored, and it is passed
     * along when a result is opened.
     */
    private String lastQuery;

    /**
     * These two values are what getItemViewType returns and what createViewHolder compares
     * against.
     */
    private int headerViewType = 0;
    private int productViewType = 1;

    private int getTotalItemCount() {
        return totalItems;
    }

    /**
     * Caps a category's visible products at six, so 10 products count as 6 and 2 count as 2; a
     * null category or null product list counts as zero, which later marks it with offset -1.
     */
    private int getCategoryItemCount(int position) {
        StoreSearchResults.StoreSearchCategory category = categories.get(position);
        int count = 0;

        if (category != null && category.getProducts() != null) {
            count = category.getProducts().size() <= 6 ? category.getProducts().size() : 6;
        }
        return  count;
    }

    /**
     * Converts a flat position to an index inside its category by subtracting the header's offset
     * and one more for the header row; with a header at 7, position 8 maps to product 0. Returns
     * null when the list is null or the index runs past it.
     */
    private Product getProductAt(int position) {
        int categoryIndex = getCategoryIndexForPosition(position);
        ArrayList<Product> products = categories.get(categoryIndex).getProducts();

        int productIndex = position - sectionOffsets[categoryIndex] - 1;
        if (products != null && productIndex < products.size()) {
            return products.get(position - sectionOffsets[categoryIndex] - 1);
        } else {
            return null;
        }
    }

    /**
     * Returns the last category whose header offset is at or before position, skipping -1 entries;
     * the loop stops at the first larger offset because the non-negative offsets ascend. With
     * offsets [0, -1, 7], position 8 yields 2 and position 6 yields 0; if no offset qualifies, it
     * returns 0.
     */
    private int getCategoryIndexForPosition(int position) {

        int categoryIndex = 0;
        for (int i = 0 ; i < sectionOffsets.length; i++) {
            if (sectionOffsets[i] > -1) {
                if (sectionOffsets[i] > position) {
                    break;
                } else {
                    categoryIndex = i;
                }
            }
        }
        return categoryIndex;
    }

    /**
     * A position is a header when it equals some stored offset; -1 entries never match because
     * positions start at 0.
     */
    private boolean isHeaderPosition(int position) {
        for (int i = 0 ; i < sectionOffsets.length; i++) {
            if (sectionOffsets[i] == position) {
                return true;
            }
        }
        return false;
    }


    private void performSearch(CharSequence query) {
        // Empty text, or a repeat of lastQuery, sends nothing.
        if (!TextUtils.isEmpty(query) && !query.toString().equals(lastQuery)) {
            // Before the first result arrives, adapter is null, so there is no list to clear;
            // afterwards the count drops to 0 so the old results vanish while the new request
            // runs.
            if (adapter != null) {
                this.categories = new ArrayList<>();
                totalItems = 0;
                adapter.updateCount(totalItems);
            }

            setEmptyViewVisible(false);
            progressView.setVisibility(View.VISIBLE);
            // This is recorded before the response arrives and cleared if the request fails, so
            // the same text can be submitted again after an error.
            lastQuery = query.toString();

            StoreRequests.searchStore(query.toString(), this, this, false);
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // Header and product rows are told apart by holder type, which came from getItemViewType
        // for this same position.
        if (holder instanceof HeaderViewHolder) {
            int categoryIndex = getCategoryIndexForPosition(position);
            StoreSearchResults.StoreSearchCategory category = categories.get(categoryIndex);
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The category is stored as the see-all view's tag so onClick can read it back.
            headerHolder.seeAllText.setTag(category);
            headerHolder.titleText.setText(category.getName());
            headerHolder.seeAllText.setOnClickListener(this);
        } else {
            Product product = getProductAt(position);
            // The product stored as the card's tag is what onClick passes to the grid fragment.
            holder.itemView.setTag(product);
            if (!TextUtils.isEmpty(product.getDisplayName())) {
                ((ProductViewHolder)holder).titleText.setVisibility(View.VISIBLE);
                ((ProductViewHolder)holder).titleText.setText(product.getDisplayName());
            } else {
                ((ProductViewHolder)holder).titleText.setVisibility(View.GONE);
            }

            activity.loadImage(((ProductViewHolder)holder).imageView, product.getThumbUrl());
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        if (viewType == headerViewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_header_seeall, null);
            return new HeaderViewHolder(view);

        } else  {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_store_card, parent, false);
            return new ProductViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (isHeaderPosition(position) ? headerViewType : productViewType);
    }

    @Override
    public void onClick(View view) {
        view.getId();
        // Launch a store category
        BusinessObject data = (BusinessObject)view.getTag();
        // The tag is either the category from a header's see-all text or the product from a card,
        // both set in bindViewHolder; lastQuery is sent along with it.
        StoreGridFragment fragment = new StoreGridFragment();
        fragment.setArguments(StoreGridFragment.newInstance(data, lastQuery));
        activity.attachFragment(fragment);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView seeAllText;

        /**
         * Looks up the header's title and see-all text views, then applies the regular font to the
         * see-all text and the semibold font to the title.
         */
        public HeaderViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.header_text);
            seeAllText = (TextView) view.findViewById(R.id.seeall);
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, seeAllText);
            FontUtils.applyFont(view.getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, titleText);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreation, so the lookups and listener setup run
        // only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_store_listing, container, false);

            progressView = rootView.findViewById(R.id.llProgress);
            emptyView = rootView.findViewById(R.id.tvEmptyContent);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            progressView.setVisibility(View.GONE);
            searchView = (EditText) rootView.findViewById(R.id.searchView);
            searchView.setOnEditorActionListener(this);

        } else {
            // A reused root may still be attached to the previous container; it is detached
            // because a view that has a parent cannot be added to another one.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }



    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only action id 6 runs a search and consumes the event; returning false for any other
        // action leaves it to the default handling.
        if (actionId == 6) {
            performSearch(textView.getText());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResponse(Object object) {

        progressView.setVisibility(View.GONE);

        // A null response, a response that is not a StoreSearchResults, or one with no result only
        // hides the progress view.
        if (object != null && object instanceof StoreSearchResults) {
            StoreSearchResults results  = ((StoreSearchResults) object);
            if (results.getResult() != null) {

                this.categories = results.getResult().getCategories();

                if (categories != null) {
                    this.totalItems = 0;
                    // Worked example: categories with 10, 0 and 2 products give counts 6, 0 and 2,
                    // offsets [0, -1, 7] and totalItems 10. That covers a header at 0, products 1
                    // to 6, a header at 7, and products 8 and 9.
                    sectionOffsets = new int[categories.size()];
                    for (int i = 0 ; i < categories.size(); i++) {
                        int categoryItemCount = getCategoryItemCount(i);
                        if (categoryItemCount > 0) {
                            sectionOffsets[i] = totalItems;
                            totalItems += (categoryItemCount + 1);
                        } else {
                            sectionOffsets[i] = -1;
                        }
                    }
                }

                if (getTotalItemCount() > 0) {

                    recyclerView.setVisibility(View.VISIBLE);

                    // Headers span the full row
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Each product takes one of the three columns, so a category shows at
                            // most two full rows of three.
                            return isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                        }
                    });

                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setLayoutManager(layoutManager);
                    // A new adapter is built for every non-empty response and given the total row
                    // count, with this fragment as its view-holder source.
                    adapter = new DelegatingAdapter();
                    adapter.setData(getTotalItemCount(), this);
                    recyclerView.setAdapter(adapter);

                    setEmptyViewVisible(false);

                } else {
                    setEmptyViewVisible(true);
                }

                searchView.requestFocus();

                Utils.toggleSoftKeyboard(getContext());
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hides the progress view and shows a generic error toast; the list stays as performSearch
        // left it.
        progressView.setVisibility(View.GONE);
        lastQuery = null;
        Toast.makeText(activity, activity.getResources().getString(R.string.error_login_generic), Toast.LENGTH_SHORT).show();
    }
}
