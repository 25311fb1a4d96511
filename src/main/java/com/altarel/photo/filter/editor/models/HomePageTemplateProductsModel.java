/*
 * Home screen layout response. The body holds an ordered list of sections, and each section has a
 * type, a title and its store products. Only getSectionCount checks for a null body. getSections,
 * getSection and getSectionViewType read the body directly, so they need a non-null body with a
 * non-null sections list. Callers check the count before indexing.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

public class HomePageTemplateProductsModel extends com.altarel.photo.filter.editor.protools.models.Base {
    @SerializedName("body")
    private HomeSectionsBody body;

    public int getSectionCount(){
        // Returns 0 only when the body is null. A body that is present is assumed to carry a
        // sections list.
        return (body == null) ? 0 : getSections().size();
    }

    public HomeSection getSection(int idx){
        // idx must be between 0 and getSectionCount() - 1, or the list throws
        // IndexOutOfBoundsException.
        return getSections().get(idx);
    }

    // View type of the section: 4 for categories, 7 for products, 8 for templates
    public int getSectionViewType(int idx){
        // Matching ignores case. For example, type "Products" gives 7, "TEMPLATES" gives 8, and a
        // null section or any other type gives the default 4.
        HomeSection section = getSections().get(idx);
        if (section != null){
            if(section.getType().equalsIgnoreCase("category")){
                return 4;
            }else if(section.getType().equalsIgnoreCase("products")){
                return 7;
            }else if(section.getType().equalsIgnoreCase("templates")){
                return 8;
            }
        }
        return 4;
    }

    public ArrayList<HomeSection> getSections() {
        return body.sections;
    }

    public class HomeSection {
        @SerializedName("type")
        String type;
        @SerializedName("title")
        String title;
        @SerializedName("storeProduct")
        TemplateCategory storeProduct;
        @SerializedName("storeProducts")
        private List<TemplateCategory> storeProducts;
        @SerializedName("storeCategory")
        ArrayList<Object> storeCategory;
        @SerializedName("isNew")
        int isNew;

        /**
         * The flag arrives as an int, and only 1 counts as new, so 0, 2 or a missing key all give
         * false.
         */
        public boolean isNew() {
            return isNew == 1;
        }

        public TemplateCategory getStoreProduct() {
            return storeProduct;
        }

        public List<TemplateCategory> getStoreProducts() {
            return storeProducts;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Package-private holder that Gson fills from "body". Its id is mapped but has no accessor.
     */
    class HomeSectionsBody {
        @SerializedName("id")
        private String id;
        @SerializedName("sections")
        private ArrayList<HomeSection> sections;
    }
}
