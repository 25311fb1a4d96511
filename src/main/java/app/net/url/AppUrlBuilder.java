/*
 * Appends the app name, platform, version code and locale to a URL as query parameters.
 */
package app.net.url;

import android.text.TextUtils;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.Utils;

/**
 * A utility class for appending the application's parameters to URLs.
 */

public class AppUrlBuilder extends UrlTypes {

    public static String suffix = "";

    public static String language = "en";

    public static String appendAppParams(String url){
        String versionString = String.valueOf(Utils.getVersionCode(BaseApplication.getInstance()));
        if(!TextUtils.isEmpty(url)){
            // A URL that already has a query gets '&' before the parameters, otherwise '?'. For
            // example, "a?x=1" becomes "a?x=1&appname=…" and "a" becomes "a?appname=…". An empty
            // or null URL is returned unchanged.
            if(url.contains("?")){
                url += "&appname="+ BaseApplication.getInstance().getUserAgent()+"&platform=android&version="+versionString+"&lang="+Utils.getLocaleCode();
            }else{
                url += "?appname="+ BaseApplication.getInstance().getUserAgent()+"&platform=android&version="+versionString+"&lang="+Utils.getLocaleCode();
            }
        }
        return url;
    }
}
