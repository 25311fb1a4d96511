/*
 * Keeps one process-wide IVolleyConfig in a static field. getConfig returns null until
 * setVolleyConfig runs, and each later call replaces it.
 */
package com.android.volley;

import java.util.Map;

public class VolleyConfig {

    private static IVolleyConfig _config;

    public interface IVolleyConfig {
        boolean isAppInDataSaveMode();
        boolean hasInternetAccess();
        Map<String, String> getHeaderParams();
    }

    public static IVolleyConfig getConfig() {
        return _config;
    }

    public static void setVolleyConfig(IVolleyConfig config){
        _config = config;
    }


}
