/*
 * Wraps an auto-suggest response whose body holds three lists: primary categories, related store
 * products and store products. Each getter returns a new empty list when the body is missing. When
 * the body is present, the getter returns the body's field as it is, and that field is null if the
 * JSON left out its key.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.view.stickers.Stickers;

import java.util.ArrayList;

public class AutoSuggestResponseModel extends Base {
	@SerializedName("body")
	private AutoSuggestBody body;

	/**
	 * The empty list for a missing body is created fresh on every call, so adding to it has no
	 * effect on this model.
	 */
	public ArrayList<PrimaryCategory> getPrimaryCategories() {
		if (body == null){
			return new ArrayList<>();
		}
		return  body.primaryCategories;
	}

	public ArrayList<Stickers> getRelatedStoreProducts() {
		if (body == null){
			return new ArrayList<>();
		}
		return  body.relatedStoreProducts;
	}

	public ArrayList<Stickers> getStoreProducts() {
		if (body == null){
			return new ArrayList<>();
		}
		return  body.storeProducts;
	}

    public class PrimaryCategory {
        @SerializedName("primaryCategoryName")
        private String primaryCategoryName;
        @SerializedName("primaryCategoryId")
        private String primaryCategoryId;

        public String getPrimaryCategoryId() {
            return primaryCategoryId;
        }

        public String getPrimaryCategoryName() {
            return primaryCategoryName;
        }
    }

	/**
	 * Private holder that Gson fills from the "body" object. Its lists can be reached only through
	 * the outer getters.
	 */
	private class AutoSuggestBody {
		@SerializedName("relatedStoreProducts")
		private ArrayList<Stickers> relatedStoreProducts;
		@SerializedName("primaryCategories")
		private ArrayList<PrimaryCategory> primaryCategories;
		@SerializedName("storeProducts")
		private ArrayList<Stickers> storeProducts;
	}
}
