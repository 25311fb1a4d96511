/*
 * Builds the pro page view. The title shows the trial or the normal text, chosen by the trial
 * argument, and a horizontal list shows the features. One button per product is added to
 * d_pro_products when PurchaseManager's product load answers. Those buttons appear only after that
 * asynchronous answer, so the list starts empty. A product click asks the host to start a
 * subscription purchase for the product's SKU, and onClick handles restore and close.
 */
package com.altarel.photo.filter.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.models.Product;
import com.altarel.photo.filter.editor.models.Products;
import com.android.volley.Response;

import app.adapter.ProFeatureAdapter;

/**
 * The pro page that LightxFragmentActivity shows for R.id.ProPage and ProPageTrial: the pro
 * features (ProFeatureAdapter), a button per product PurchaseManager loads (each starts
 * EditorBaseActivity.startSubscriptionPurchase), restore and close.
 */
public class ProPageFragment extends ToolFragment implements View.OnClickListener {

    /** A trial page is titled for the free trial (PurchaseManager.isPromotionAvailable). */
    public static ProPageFragment newInstance(boolean trial) {
        // The trial flag travels in the arguments Bundle, which the framework keeps when it
        // recreates the fragment.
        ProPageFragment fragment = new ProPageFragment();
        Bundle args = new Bundle();
        args.putBoolean("trial", trial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_page, container, false);
        // Missing arguments give the normal, non-trial title.
        boolean trial = getArguments() != null && getArguments().getBoolean("trial");
        ((TextView) view.findViewById(R.id.title)).setText(trial ? R.string.d_pro_trial_title : R.string.d_pro_title);
        RecyclerView features = view.findViewById(R.id.recyclerView);
        features.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        features.setAdapter(new ProFeatureAdapter(activity, this));
        view.findViewById(R.id.d_pro_restore).setOnClickListener(this);
        view.findViewById(R.id.d_pro_close).setOnClickListener(this);
        LinearLayout productList = view.findViewById(R.id.d_pro_products);
        PurchaseManager.getInstance().loadProducts(activity, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The answer arrives later, so isAdded() stops views being added after the
                // fragment has left its activity. Any answer other than a Products with a non-null
                // product list adds nothing.
                if (response instanceof Products && ((Products) response).getAllProducts() != null && isAdded()) {
                    for (Product product : ((Products) response).getAllProducts()) {
                        productList.addView(productButton(product));
                    }
                }
            }
        }, null);
        return view;
    }

    private View productButton(final Product product) {
        TextView button = new TextView(activity);
        button.setText(product.getDisplayName() + "  " + product.getPrice());
        // The minimum height is 48 dp in pixels, 144 px at density 3.0. The top margin below is 8
        // dp, 24 px at that density.
        button.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        button.setGravity(android.view.Gravity.CENTER);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundResource(R.drawable.d_ph_button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(params);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button captures its own Product, so a click buys the SKU whose name and
                // price it shows.
                activity.startSubscriptionPurchase(product.getSkuId(), null);
            }
        });
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.d_pro_restore) {
            PurchaseManager.getInstance().restorePurchases();
        } else if (v.getId() == R.id.d_pro_close) {
            // Closing goes through the host's back handling instead of removing the fragment here.
            activity.onBackPressed();
        }
    }
}
