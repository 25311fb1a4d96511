/*
 * Builds request bodies for account checks and updates and hands each one to send, which wraps it
 * in a FeedRequestParams and passes it with the body text to FeedImageLoader.requestText. The
 * listeners receive the response class named in each call. Methods taking a params string send it
 * unchanged, so callers must format it beforehand.
 */
package com.altarel.photo.filter.editor.login;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.EditResponse;
import com.altarel.photo.filter.editor.models.UserExist;
import com.altarel.photo.filter.editor.models.UserNames;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.JsonObject;

/**
 * The account calls of the login server that the login screens make directly. Each one POSTs a
 * JSON body (PUT for updates) and is never cached.
 */
public class LoginApi {

    /**
     * Computed once at class load, so base URL changes made later are not seen here.
     */
    private static final String USER_URL = ServerConfig.baseUrl() + "/auth-login-1.0/user/";

    /**
     * Listener types differ per call, so raw types are used and the warnings suppressed; signature
     * becomes the cache key, and calls without one pass null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void send(String url, Class<?> responseClass, int method, String body, String signature,
                             Response.Listener listener, Response.ErrorListener errorListener) {
        FeedRequestParams request = new FeedRequestParams(url, responseClass, listener, errorListener);
        request.setMethod(method);
        request.setCacheKey(signature);
        request.setShouldCache(false);
        FeedImageLoader.getInstance().requestText(request, body);
    }

    /**
     * type is the login mode's name; id the email, user name or number typed.
     */
    public static void checkUserExists(String type, String id, Response.Listener<UserExist> listener, Response.ErrorListener errorListener) {
        // The body is {"type": type, "id": id}; JsonObject escapes the values when serialized.
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("id", id);
        send(USER_URL + "checkUserExist", UserExist.class, Request.Method.POST, body.toString(), null, listener, errorListener);
    }

    public static void checkUserNameAvailable(String params, Response.Listener listener, Response.ErrorListener errorListener) {
        // params is sent as given, and the answer is parsed as UserNames.
        send(USER_URL + "checkUsername", UserNames.class, Request.Method.POST, params, null, listener, errorListener);
    }

    /**
     * Both values are already hashed.
     */
    public static void updatePassword(String password, String confirmPassword, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        body.addProperty("confirmPassword", confirmPassword);
        // Sent as PUT to updatePassword, and the answer is parsed as Base.
        send(USER_URL + "updatePassword", Base.class, Request.Method.PUT, body.toString(), null, listener, errorListener);
    }

    public static void loginWithMobile(String params, String signature, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // PUTs params to linkMobile, with signature as the cache key, and parses an EditResponse.
        send(USER_URL + "linkMobile", EditResponse.class, Request.Method.PUT, params, signature, listener, errorListener);
    }

    public static void updateProfile(String params, String signature, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        // Same shape as loginWithMobile, but sent to updateProfile.
        send(USER_URL + "updateProfile", EditResponse.class, Request.Method.PUT, params, signature, listener, errorListener);
    }
}
