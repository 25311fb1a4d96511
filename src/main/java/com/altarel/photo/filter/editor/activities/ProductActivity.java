package com.altarel.photo.filter.editor.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.remote.StoreRequests;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.ProductHomeFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

/**
 * Product browser for one UrlTypes.TYPE taken from the "type" extra. ProductHomeFragment is the
 * first page.
 */
public class ProductActivity extends EditorBaseActivity implements View.OnClickListener {

    private String typeName;
    private UrlTypes.TYPE productType = UrlTypes.TYPE.sticker;

    static {
        // allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Pages report themselves here, so fragment always holds the page that back acts on.
     */
    @Override
    public void setCurrentFragment(ToolFragment currentFragment) {
        fragment = currentFragment;
    }

    /**
     * Returns the analytics category of the product type, not the Java class name.
     */
    @Override
    public String getClassName() {
        return typeName;
    }

    /**
     * Back from the home page finishes the activity. Any other page handles back itself, so
     * fragment must be non-null here.
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof ProductHomeFragment) {
            finish();
        } else {
            fragment.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        openLeftDrawerAnimated();
        openRightDrawer();

        // Replaces the sticker default. getSerializableExtra returns null when "type" is absent.
        productType = (UrlTypes.TYPE) getIntent().getSerializableExtra("type");
        typeName = StoreRequests.getAnalyticsCategory(this, productType);
        ProductHomeFragment fragment = new ProductHomeFragment();
        // drawer_id is -1 when the extra is absent.
        Bundle args = ProductHomeFragment.createArguments(getIntent().getIntExtra("drawer_id", -1),
                productType);
        fragment.setArguments(args);
        attachFragment(fragment);
    }

    public void onProductDone() {
    }
}
