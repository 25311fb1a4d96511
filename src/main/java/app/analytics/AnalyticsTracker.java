/*
 * Sends analytics events and user properties through one FirebaseAnalytics handle, which the
 * shared instance gets from the application object when it is first created. Event methods build a
 * Bundle of item_* or screen_* keys and pass it to logEvent. The narrower logItem* overloads all
 * call logItemFull and pass null for the parts they lack. The login and purchase methods log an
 * event and then update the login_type, login_mode and user_type user properties, so the event and
 * the properties stay in step.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.R;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    /**
     * Both fields are set when the single instance is constructed, so
     * BaseApplication.getInstance() must already return the application before the first
     * getInstance() call here.
     */
    private Context context = BaseApplication.getInstance();
    private FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);

    private AnalyticsTracker() {
    }

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from building two trackers.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The event name comes from a string resource, not from the caller. item_desc joins id, " - "
     * and value, so id "blur" and value "5" give "blur - 5".
     */
    public void logItemEvent(String id, String type, String value) {
        int itemName = R.string.item_event_name;
        String str = BaseApplication.getInstance().getResources().getString(itemName);
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        sb.append(" - ");
        sb.append(value);
        String description = sb.toString();
        Bundle bundle = new Bundle();
        bundle.putString("item_name", id);
        bundle.putString("item_type", type);
        bundle.putString("item_value", value);
        bundle.putString("item_desc", description);
        this.firebaseAnalytics.logEvent(str, bundle);
    }

    public void logSimpleItem(String event, String id) {
        logItemFull(event, id, null, null, null);
    }

    public void logItemWithType(String event, String id, String type) {
        logItemFull(event, id, type, null, null);
    }

    public void logItemWithValue(String event, String id, String type, String value) {
        logItemFull(event, id, type, value, null);
    }

    /**
     * item_name is always put, even when id is null. type, value and format are added only when
     * they are non-null and non-empty, so the overloads that pass null leave those keys out.
     */
    public void logItemFull(String event, String id, String type, String value, String format) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", id);
        if (!TextUtils.isEmpty(type)) {
            bundle.putString("item_type", type);
        }
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("item_value", value);
        }
        if (!TextUtils.isEmpty(format)) {
            bundle.putString("item_format", format);
        }
        this.firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * screen_class comes from the runtime class of the passed activity, so a subclass reports its
     * own simple name.
     */
    public void logScreenView(Activity self, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", self.getClass().getSimpleName());
        this.firebaseAnalytics.logEvent("screen_view", bundle);
    }

    public void logLogin(String id, String loginMode, boolean isPaidUser) {
        logItemWithValue("ActionLogin", id, "Login", loginMode);
        setLoginProperties(true, loginMode, isPaidUser);
    }

    /**
     * method becomes item_name and photoPath becomes item_type. shareBtnUsed true gives item_value
     * "Share" and false gives "Save", and isPng picks "PNG" or "JPEG" for item_format.
     */
    public void logShare(String eventType, String method, String photoPath, boolean shareBtnUsed, boolean isPng) {
        getInstance().logItemFull(eventType, method, photoPath, shareBtnUsed ? "Share" : "Save", isPng ? "PNG" : "JPEG");
    }

    public void logPurchase(String id, String value) {
        int itemName = R.string.purchase_item_name;
        String type = BaseApplication.getInstance().getString(itemName);
        boolean isPaidUser = true;
        logItemFull("ActionPurchase", id, type, value, null);
        setUserType(isPaidUser);
    }

    public void logVideoShare(String eventType, String method, String photoPath, boolean shareBtnUsed) {
        getInstance().logItemFull(eventType, method, photoPath, shareBtnUsed ? "Share" : "Save", "Mp4");
    }

    public void setLoginProperties(boolean isLoggedIn, String loginMode, boolean isPaidUser) {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.setUserProperty("login_type", isLoggedIn ? "Logged-in" : "Logged-out");
        firebaseAnalytics.setUserProperty("login_mode", loginMode);
        setUserType(isPaidUser);
    }

    public void setUserType(boolean isUserPaid) {
        this.firebaseAnalytics.setUserProperty("user_type", isUserPaid ? "Paid" : "Free");
    }

    /**
     * login_mode is set to "NA" only when logged out; when logged in, it keeps whatever value it
     * already had.
     */
    public void setUserProperties(String ramCount, boolean isLoggedIn, boolean isPaidUser) {
        FirebaseAnalytics firebaseAnalytics = this.firebaseAnalytics;
        firebaseAnalytics.setUserProperty("RAM", ramCount);
        firebaseAnalytics.setUserProperty("UTM_SOURCE", Utils.getUtmSource());
        firebaseAnalytics.setUserProperty("VERSION_CODE", String.valueOf(Utils.getVersionCode(BaseApplication.getInstance())));
        firebaseAnalytics.setUserProperty("login_type", isLoggedIn ? "Logged-in" : "Logged-out");
        if (!isLoggedIn) {
            firebaseAnalytics.setUserProperty("login_mode", "NA");
        }
        setUserType(isPaidUser);
    }
}
