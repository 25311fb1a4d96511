package app.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Views are kept by key until replaced; nothing here ever removes an entry.
 */
public class ViewCache {
    private Map<String, View> views = new HashMap<>();

    // Detaches the cached view from its current parent so it can be attached again
    public View takeView(String key) {
        View view = views.get(key);
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    public boolean hasView(String key) {
        return views.containsKey(key);
    }

    public void putView(String key, View view) {
        // A null view is ignored, so it never replaces the view already cached under that key.
        if (view != null) views.put(key, view);
    }
}
