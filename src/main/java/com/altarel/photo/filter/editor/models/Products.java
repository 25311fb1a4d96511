/*
 * Gson model wrapping the body array of Product entries, with a helper that collects their SKU
 * ids.
 */
package com.altarel.photo.filter.editor.models;

import java.util.ArrayList;

public class Products extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName(value = "body")
    private ArrayList<Product> products;

    /**
     * Returns the same list reference as getProducts, not a copy.
     */
    public ArrayList<Product> getAllProducts() {
        return products;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    /**
     * Builds a fresh list in product order. It is empty when products is null, and a product
     * without a skuId adds a null entry.
     */
    public ArrayList<String> getProductSkuIds() {
        ArrayList<String> listSkuIds = new ArrayList<>();
        if (products != null) {
            for (Product product : products) {
                listSkuIds.add(product.getSkuId());
            }
        }
        return listSkuIds;
    }
}
