package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's store, template, font and stock photo feeds: answers them from
 * data/catalog.json, paged by start/rows (or page/per_page), filtered by category and by search
 * word. It also counts the usage and view reports the app posts.
 */
class Catalog {
    private final JsonObject data;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    Catalog(JsonObject data) {
        this.data = data;
    }

    static JsonObject status(int code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", code);
        answer.addProperty("status", code == 2000 ? "SUCCESS" : "FAILURE");
        answer.addProperty("message", code == 2000 ? "Success" : "Failure");
        answer.addProperty("description", description);
        answer.addProperty("timestamp", System.currentTimeMillis());
        return answer;
    }

    static JsonObject ok(JsonElement body) {
        JsonObject answer = status(2000, "Success");
        answer.add("body", body);
        return answer;
    }

    static JsonObject one(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    JsonElement answer(AppServer.Call call) {
        switch (call.path) {
            case "app-feeds-1.0/store/home":
                return ok(one("homeScreenElements", homeElements()));
            case "app-feeds-1.0/store/categories":
                return ok(one("storeCategories", where(list("storeCategories"), "carouselId", call.query.get("carouselId"))));
            case "app-feeds-1.0/store/products":
                return ok(one("storeProducts", page(where(list("storeProducts"), "primaryCategoryId", call.query.get("categoryId")), call)));
            case "app-feeds-1.0/store/product":
                return ok(one("storeProductImages", page(images(where(list("storeProducts"), "productId", call.query.get("productId"))), call)));
            case "app-feeds-1.0/store/categoryProductDetails":
                return ok(one("storeProducts", page(where(list("storeProducts"), "primaryCategoryId", call.query.get("categoryId")), call)));
            case "app-search-1.0/store/products":
                return ok(one("storeProducts", page(where(search(list("storeProducts"), call.query.get("query")),
                        "primaryCategoryId", call.query.get("primaryCategoryId")), call)));
            case "app-search-1.0/store/search":
                return ok(storeSearch(call.query.get("query")));
            case "search-1.0/store/autoSuggest":
                return ok(storeSuggestions(call));
            case "search-1.0/template/autoSuggest":
                return ok(one("suggestions", suggestions(call.query.get("query"))));
            case "search-1.0/store/trending":
            case "search-1.0/template/trendingTemplateSearches":
                return ok(one("trendingSearches", trending()));
            case "feeds-1.0/catalog/productV2":
            case "feeds-1.0/catalog/product":
                return ok(one("storeProductImages", withContentUrl(page(images(where(list("templateCategories"), "productId", call.query.get("productId"))), call))));
            case "feeds-1.0/catalog/templateContent":
                return templateContent(call.query.get("productImageId"));
            case "feeds-1.0/catalog/categoryProductDetails":
            case "feeds-1.0/catalog/productListing":
                return ok(one("storeProducts", categoriesWithContentUrl(page(where(list("templateCategories"), "primaryCategoryId", call.query.get("categoryId")), call))));
            case "search-1.0/template/search":
                return ok(one("storeProductImages", withContentUrl(page(searchTemplates(call.query.get("query")), call))));
            case "feeds-1.0/fonts/fonts":
                return ok(one("fontsList", list("fonts")));
            case "social-1.0/store/updateUsageCount":
            case "social-1.0/store/updateViewCount":
                return count(call);
            case "api/":
                return photos(call);
            case "api/videos/":
                return photoPage(new JsonArray(), call);
            case "feeds-1.0/store/skuProducts":
                return ok(skuProducts(call.query.get("skuIds")));
            case "feeds-1.0/subscription/products/":
                return ok(list("subscriptionProducts"));
            default:
                return null;
        }
    }

    File fontFile(String name) {
        JsonObject files = data.getAsJsonObject("fontFiles");
        if (files == null || !files.has(name)) {
            return null;
        }
        for (JsonElement path : files.getAsJsonArray(name)) {
            File file = new File(path.getAsString());
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private JsonArray list(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    /** Keeps the items whose field equals value; a missing value keeps all. */
    private static JsonArray where(JsonArray items, String field, String value) {
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return items;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            JsonElement own = item.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equals(value)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** Keeps the items whose name, displayName or tags hold every word of the query. */
    private static JsonArray search(JsonArray items, String query) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            if (matches(words(item.getAsJsonObject()), query)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** Templates whose own name or whose category's name or tags hold every word of the query. */
    private JsonArray searchTemplates(String query) {
        JsonArray kept = new JsonArray();
        for (JsonElement category : list("templateCategories")) {
            String owner = words(category.getAsJsonObject());
            for (JsonElement template : category.getAsJsonObject().getAsJsonArray("storeProductImages")) {
                if (matches(owner + words(template.getAsJsonObject()), query)) {
                    kept.add(template);
                }
            }
        }
        return kept;
    }

    private static boolean matches(String text, String query) {
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String words(JsonObject item) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"name", "displayName", "tags"}) {
            if (item.has(key)) {
                text.append(' ').append(item.get(key).toString());
            }
        }
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static JsonArray page(JsonArray items, AppServer.Call call) {
        int start = Math.max(0, call.intParam("start", 0));
        int rows = Math.max(0, call.intParam("rows", 20));
        JsonArray page = new JsonArray();
        for (int i = start; i < items.size() && i < start + rows; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** Copies of the templates, each with the address that serves its content (templateContent). */
    private static JsonArray withContentUrl(JsonArray templates) {
        JsonArray copies = new JsonArray();
        for (JsonElement template : templates) {
            JsonObject copy = template.getAsJsonObject().deepCopy();
            copy.addProperty("contentUrl", "{base}/feeds-1.0/catalog/templateContent?productImageId=" + copy.get("productImageId").getAsString());
            copies.add(copy);
        }
        return copies;
    }

    private static JsonArray categoriesWithContentUrl(JsonArray categories) {
        JsonArray copies = new JsonArray();
        for (JsonElement category : categories) {
            JsonObject copy = category.getAsJsonObject().deepCopy();
            copy.add("storeProductImages", withContentUrl(copy.getAsJsonArray("storeProductImages")));
            copies.add(copy);
        }
        return copies;
    }

    /** A template's content: its imageJson (ratio, background, design items), as the editor reads it. */
    private JsonElement templateContent(String productImageId) {
        for (JsonElement template : images(list("templateCategories"))) {
            if (template.getAsJsonObject().get("productImageId").getAsString().equals(productImageId)) {
                return com.google.gson.JsonParser.parseString(template.getAsJsonObject().get("imageJson").getAsString());
            }
        }
        return null;
    }

    /** All images of the given products, in order. */
    private static JsonArray images(JsonArray products) {
        JsonArray all = new JsonArray();
        for (JsonElement product : products) {
            all.addAll(product.getAsJsonObject().getAsJsonArray("storeProductImages"));
        }
        return all;
    }

    /** A row of packs for each category, then a carousel of categories for each carousel id. */
    private JsonArray homeElements() {
        JsonArray elements = new JsonArray();
        JsonArray carousels = new JsonArray();
        for (JsonElement item : list("storeCategories")) {
            JsonObject category = item.getAsJsonObject();
            JsonObject element = new JsonObject();
            element.add("elementId", category.get("categoryId"));
            element.addProperty("elementCount", where(list("storeProducts"), "primaryCategoryId", category.get("categoryId").getAsString()).size());
            element.add("displayName", category.get("displayName"));
            element.addProperty("viewType", "horizontal");
            element.addProperty("entity", "category");
            element.add("entityId", category.get("categoryId"));
            elements.add(element);
            if (!carousels.contains(category.get("carouselId"))) {
                carousels.add(category.get("carouselId"));
            }
        }
        for (JsonElement carouselId : carousels) {
            JsonObject element = new JsonObject();
            element.addProperty("viewType", "carousel");
            element.addProperty("entity", "carousel");
            element.add("entityId", carouselId);
            elements.add(element);
        }
        return elements;
    }

    private JsonObject storeSearch(String query) {
        JsonArray found = search(list("storeProducts"), query);
        JsonArray categories = new JsonArray();
        for (JsonElement item : list("storeCategories")) {
            JsonObject category = item.getAsJsonObject();
            JsonArray products = where(found, "primaryCategoryId", category.get("categoryId").getAsString());
            if (products.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.add("categoryId", category.get("categoryId"));
                entry.add("name", category.get("displayName"));
                entry.addProperty("numProducts", products.size());
                entry.add("products", products);
                categories.add(entry);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("numCategories", categories.size());
        body.addProperty("results", found.size());
        body.add("categories", categories);
        return body;
    }

    /** Words from the trending list and from product and template names that start with the query. */
    private JsonArray suggestions(String query) {
        JsonArray words = new JsonArray();
        if (query == null || query.trim().isEmpty()) {
            return words;
        }
        String prefix = query.toLowerCase(Locale.ROOT).trim();
        for (String key : new String[]{"storeProducts", "templateCategories"}) {
            for (JsonElement item : list(key)) {
                for (JsonElement tag : item.getAsJsonObject().getAsJsonArray("tags")) {
                    JsonPrimitive word = tag.getAsJsonPrimitive();
                    if (word.getAsString().startsWith(prefix) && !words.contains(word)) {
                        words.add(word);
                    }
                }
            }
        }
        return words;
    }

    /** Store products matching the query (within a category if one is given) and their categories. */
    private JsonObject storeSuggestions(AppServer.Call call) {
        JsonArray found = where(search(list("storeProducts"), call.query.get("query")), "primaryCategoryId", call.query.get("primaryCategoryId"));
        JsonArray categories = new JsonArray();
        for (JsonElement item : list("storeCategories")) {
            JsonObject category = item.getAsJsonObject();
            if (where(found, "primaryCategoryId", category.get("categoryId").getAsString()).size() > 0) {
                JsonObject entry = new JsonObject();
                entry.add("primaryCategoryId", category.get("categoryId"));
                // the app reads the name as its UrlTypes.TYPE constant
                entry.add("primaryCategoryName", category.get("typeName"));
                categories.add(entry);
            }
        }
        JsonObject body = new JsonObject();
        body.add("storeProducts", page(found, call));
        body.add("relatedStoreProducts", new JsonArray());
        body.add("primaryCategories", categories);
        return body;
    }

    private JsonArray trending() {
        JsonArray trending = new JsonArray();
        int id = 1;
        for (JsonElement word : list("trendingSearches")) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id++);
            entry.addProperty("bgImgUrl", "{base}/files/grey.png");
            entry.add("trendingSearch", word);
            trending.add(entry);
        }
        return trending;
    }

    private JsonObject count(AppServer.Call call) {
        if (!call.body.has("imageIdList")) {
            return status(4000, "imageIdList missing");
        }
        for (JsonElement id : call.body.getAsJsonArray("imageIdList")) {
            counts.merge(call.path + ":" + id.getAsString(), 1, Integer::sum);
        }
        return status(2000, "Counted");
    }

    /** Stock photo search: q filters by tag word, page and per_page page the hits. */
    private JsonObject photos(AppServer.Call call) {
        String query = call.query.get("q");
        JsonArray hits = new JsonArray();
        for (JsonElement item : list("photos")) {
            String tags = item.getAsJsonObject().get("tags").getAsString();
            if (query == null || query.trim().isEmpty() || tags.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT).trim())) {
                hits.add(item);
            }
        }
        return photoPage(hits, call);
    }

    private static JsonObject photoPage(JsonArray hits, AppServer.Call call) {
        int perPage = Math.max(1, call.intParam("per_page", 20));
        int page = Math.max(1, call.intParam("page", 1));
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * perPage; i < hits.size() && i < page * perPage; i++) {
            shown.add(hits.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", hits.size());
        answer.addProperty("totalHits", hits.size());
        answer.add("hits", shown);
        return answer;
    }

    private JsonArray skuProducts(String skuIds) {
        JsonArray found = new JsonArray();
        if (skuIds == null) {
            return found;
        }
        for (String sku : skuIds.split(",")) {
            if (sku.trim().isEmpty()) {
                continue; // the app's list starts with a comma: a blank id names no product
            }
            for (String key : new String[]{"storeProducts", "subscriptionProducts"}) {
                found.addAll(where(list(key), "skuId", sku.trim()));
            }
        }
        return found;
    }
}
