/*
 * Holds the signed-in user's session as one process-wide instance. It restores the stored UserInfo
 * on first access, runs sign-in through a LoginHandler picked by LoginMode, and posts the result
 * to the auth server. Each entry point stores its LoginRequest as currentRequest, whose listener
 * gets loading, error, login and user-updated callbacks until the next entry point replaces it.
 * Handlers are given this manager as their listener, so onSuccess feeds requestLogin; the OTP,
 * email and forgot-password flows build their own requests. Each user change is written back to a
 * JSON preference, a login history list is kept beside it, and checkSession uses stored timestamps
 * to choose between token renewal and a detail refresh.
 */
package com.altarel.photo.filter.editor.login;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.analytics.AnalyticsTracker;
import app.auth.EventBusHelper;
import app.auth.HexObjectReader;
import app.auth.PremiumRequiredEvent;
import app.auth.RequestSigner;
import app.callback.IndexChangeCallback;
import app.push.PushTokenManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.BranchFreshInstallData;
import com.altarel.photo.filter.editor.models.CheckUpdateResponseModel;
import com.altarel.photo.filter.editor.models.ForgotPassOtpVerifyResponseModel;
import com.altarel.photo.filter.editor.models.LoginHistory;
import com.altarel.photo.filter.editor.models.PurchaseDetails;
import com.altarel.photo.filter.editor.models.PurchaseResponse;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserTokenBody;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements LoginCallback {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginManager instance;

    /**
     * Request whose listener receives every notify call. Each start, OTP and update entry point
     * replaces it, and the notify helpers do nothing while it or its listener is null.
     */
    private LoginRequest currentRequest;
    /**
     * Handler for the flow in progress. Entry points replace it, requestLogin's listeners sign it
     * out after each response, and onActivityResult forwards to it.
     */
    private LoginHandler loginHandler;

    private UserInfo userInfo;
    /**
     * Set by setLoginIntent and used as the analytics label for login events. "NA" stands for no
     * recorded intent, and successful logins reset it to that.
     */
    private String loginIntent = "NA";
    private BranchFreshInstallData branchData;
    /**
     * Set while a renewAccessToken request is in flight so a second call sends nothing. Both the
     * response and the error listener clear it.
     */
    private boolean refreshingToken;
    /**
     * True only when the last intent passed to setLoginIntent was START_PURCHASE. It stays set
     * until resetStartPurchaseIntent is called.
     */
    private boolean startPurchaseIntent = false;

    private LoginManager() {
        // The JSON key is read first. The legacy serialized key is read only when the JSON key is
        // empty.
        String stringPref = PrefsHelper.getStringPref(BaseApplication.getInstance(), "PREFF_USER_INFO_JSON");
        if (TextUtils.isEmpty(stringPref)) {
            stringPref = PrefsHelper.getStringPref(BaseApplication.getInstance(), "PREFF_USER_INFO");
            if (!TextUtils.isEmpty(stringPref)) {
                userInfo = (UserInfo) HexObjectReader.deserialize(stringPref);
                if (userInfo != null && userInfo.getUserDetails() != null) {
                    // Older records may lack purchase details. An empty PurchaseDetails is filled
                    // in and persisted, which writes the JSON key, so later launches take the JSON
                    // branch.
                    if(userInfo.getUserDetails().purchaseDetails == null) {
                        userInfo.getUserDetails().setPurchaseDetails(new PurchaseDetails());
                        persistUser();
                    }
                } else {
                    // A legacy record that deserialized without user details is logged out. logout
                    // acts only when userInfo is non-null, so for a record that failed to
                    // deserialize, only the two history keys below are removed.
                    logout();
                    PrefsHelper.removeKey("userinfo_history_json");
                    PrefsHelper.removeKey("userinfo_history");
                }
            }
        } else {
            userInfo = new Gson().fromJson(stringPref, UserInfo.class);
            // Applies the same purchase-details backfill to a record read from JSON.
            if (userInfo != null && userInfo.getUserDetails().purchaseDetails == null) {
                userInfo.getUserDetails().setPurchaseDetails(new PurchaseDetails());
                persistUser();
            }
        }
    }

    /**
     * diff is the number of milliseconds since the token was issued. It is compared with the
     * expiry value less 175680000, so the check turns true that many milliseconds before diff
     * reaches the expiry value. Example: with an expiry of 200000000, the threshold is 24320000,
     * and the check is true from 24320001 ms after issue. It returns false when no user is held.
     */
    private boolean isTokenExpired() {

        if(userInfo != null){

            long expiryTime = userInfo.getTokenExpiry();
            long issuedAt = userInfo.getTokenIssuedTime();
            long threshold = expiryTime - 175680000L;
            long diff = System.currentTimeMillis() - issuedAt;
            return diff > threshold;
        }
        return false;
    }

    /**
     * The local variable holds the last sync time, not an expiry. The check is due once more than
     * 21960000 ms have passed since the last sync, or when the stored time is ahead of the device
     * clock. Example: a sync stamped 1000 ms in the future gives a diff of -1000, so a refresh is
     * due.
     */
    private boolean isRefreshDue(){

        if(userInfo != null){

            long expiryTime = userInfo.getLastSyncTime();
            long diff = System.currentTimeMillis() - expiryTime;
            if(diff  > 21960000L)
                return true;
            else if(diff < 0)
                return true;
        }
        return false;

    }

    /**
     * Fluent builder for one login attempt. The mode is fixed at creation, and the other fields
     * are optional. extras stays null until the first withExtra call, and a repeated key
     * overwrites the earlier value.
     */
    public static class LoginRequest {

        private LoginMode mode;
        private PhotoEditorBaseActivity activity;
        private Map<String, String> extras;
        private LoginListener listener;

        private LoginRequest(LoginMode mode) {
            this.mode = mode;
        }

        public static LoginRequest create(LoginMode mode) {
            return new LoginRequest(mode);
        }

        public LoginRequest withActivity(Activity activity) {
            // The cast requires a PhotoEditorBaseActivity. Any other Activity throws
            // ClassCastException here.
            this.activity = (PhotoEditorBaseActivity) activity;
            return this;
        }

        public LoginRequest withExtra(String key, String value) {
            if (extras == null) {
                extras = new HashMap<>();
            }
            extras.put(key, value);
            return this;
        }

        public LoginRequest withListener(LoginListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * POSTs the body produced by the handler to a login path that ends with the handler's login
     * name. The response splits three ways: a new profile, an existing account that becomes the
     * session, or a failure status.
     */
    private void requestLogin(String json) {
        LoginMode mode = LoginMode.SIGNUP;
        LoginMode loginMode = currentRequest.mode;

        // The loading indicator is hidden again on the failure paths and, for existing accounts,
        // inside the dialog callback.
        notifyLoading(true, BaseApplication.getInstance().getResources().getString(R.string.please_wait));
        FeedRequestParams<UserInfo> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/mobile/" + loginHandler.getLoginName(), UserInfo.class, new Response.Listener<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
                // The login mode is recorded as the enum ordinal, before the status is examined.
                userInfo.setLoginMode(currentRequest.mode.ordinal());
                // 2000 is the success code that every response check in this class compares
                // against.
                if (userInfo.getStatusCode() == 2000) {
                    // A new profile is not stored. Only the signing session is keyed to it, and
                    // the listener receives onLoginInfo with type 1, so isLoggedIn is unchanged.
                    if (userInfo.isNewProfile()) {
                        RequestSigner.initSession(userInfo.getSystemRefKey());
                        notifySuccess(userInfo, 1);
                    } else {
                        // An existing account replaces the held user. Its sync and session-start
                        // times are stamped now, so isRefreshDue is false and renewAccessToken's
                        // ten-second window starts from this moment.
                        LoginManager.this.userInfo = userInfo;
                        if(LoginManager.this.userInfo.getUserDetails().purchaseDetails == null) {
                            LoginManager.this.userInfo.getUserDetails().setPurchaseDetails(new PurchaseDetails());
                        }

                        LoginManager.this.userInfo.setLastSyncTime(System.currentTimeMillis());
                        LoginManager.this.userInfo.setSessionStartTime(System.currentTimeMillis());
                        // Passing true also appends this user to the login history.
                        saveUserInfo(true);
                        // The signing session is rekeyed to the new systemRefKey before services
                        // are reinitialized for the signed-in user.
                        RequestSigner.initSession(userInfo.getSystemRefKey());
                        BaseApplication.getInstance().initServices();
                        // The remaining steps wait for the dialog's index callback: hide loading,
                        // check premium access, notify the listener, then log analytics with the
                        // current intent before resetting it.
                        BaseApplication.getInstance().showDialog(currentRequest.activity, new IndexChangeCallback() {
                            @Override
                            public void onIndexChangedTo(int index) {
                                notifyLoading(false, null);
                                checkPremiumAccess();
                                notifyUserUpdated(LoginManager.this.userInfo);
                                AnalyticsTracker.getInstance().logLogin(loginIntent, currentRequest.mode.name(), isPremiumUser());
                                loginIntent = "NA";
                            }
                        });
                    }
                } else {
                    notifyLoading(false, null);
                    AnalyticsTracker.getInstance().logItemFull("ActionLoginFailure", loginIntent, "Login", currentRequest.mode.name(), userInfo.getMessage());
                    notifyError(userInfo.getDescription());
                }
                // The handler is signed out after every parsed response, whatever its status. The
                // error listener does the same.
                if (loginHandler != null) {
                    loginHandler.signOut();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The analytics reason is the Volley message, or "Network Failure" when there is
                // none.
                if (error != null && !TextUtils.isEmpty(error.getMessage()))
                    AnalyticsTracker.getInstance().logItemFull("ActionLoginFailure", loginIntent, "Login", currentRequest.mode.name(), error.getMessage() );
                else
                    AnalyticsTracker.getInstance().logItemFull("ActionLoginFailure", loginIntent, "Login", currentRequest.mode.name(), "Network Failure" );
                notifyLoading(false, null);
                notifyError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                if (loginHandler != null) {
                    loginHandler.signOut();
                }
            }
        });
        request.setMethod(Request.Method.POST);
        // The handler's signature is placed in the request's cache-key field, while response
        // caching is turned off.
        request.setCacheKey(loginHandler.getSignature());
        request.setShouldCache(false);
        // requestText sends json as the request body.
        FeedImageLoader.getInstance().requestText(request, json);
    }

    private void notifyError(String error) {
        if (currentRequest != null && currentRequest.listener != null) {
            currentRequest.listener.onError(error);
        }
    }

    private void notifySuccess(UserInfo userInfo, int loginType) {
        if (currentRequest != null && currentRequest.listener != null) {
            currentRequest.listener.onLoginInfo(userInfo, loginType);
        }
    }

    private void notifyUserUpdated(UserInfo userInfo) {
        if (currentRequest != null && currentRequest.listener != null) {
            currentRequest.listener.onUserUpdated(userInfo);
            // These two steps run only when a listener is attached. They resync the push token and
            // reset the application cache for the new user.
            PushTokenManager.getInstance().syncToken(BaseApplication.getInstance(), true);
            BaseApplication.getInstance().resetCache();
        }
    }

    /**
     * Serializes the whole held user to the JSON key. When newLogin is true, it also adds the user
     * to the history through saveLoginHistory.
     */
    private void saveUserInfo(boolean newLogin) {
        PrefsHelper.putStringPref(BaseApplication.getInstance(), "PREFF_USER_INFO_JSON", new Gson().toJson(userInfo));
        if(newLogin) {
            saveLoginHistory(BaseApplication.getInstance());
        }
    }

    public void resetStartPurchaseIntent() {
        startPurchaseIntent = false;
    }

    /**
     * Checks only the account-level subscription. isPremiumUser also requires the device flag.
     */
    public boolean hasActiveSubscription() {
        return isLoggedIn() && userInfo.getUserDetails() != null && userInfo.getUser() != null && userInfo.getUser().isSubscribed();
    }

    public boolean shouldShowUpgrade() {
        // True only for a non-premium user while Constants.flagThree is set.
        return  !isPremiumUser() && (Constants.flagThree);
    }

    public boolean isLoggedIn() {
        // Reflects only whether a user record is held. The token and its expiry are not checked
        // here.
        return userInfo != null && true;
    }

    /** The cloud folder the server gives the signed-in user for new designs; null when none. */
    public String getDefaultFolderId() {
        return isLoggedIn() && userInfo.getUserDetails() != null && userInfo.getUser() != null ? userInfo.getUser().getDefaultFolderId() : null;
    }



    /**
     * Requires both account and device subscription. checkPremiumAccess handles the case where the
     * account is subscribed but the device is not.
     */
    public boolean isPremiumUser() {
        return isLoggedIn() && userInfo.getUserDetails() != null && userInfo.getUser() != null &&
                userInfo.getUser().isSubscribed() && userInfo.isDeviceSubscribed();
    }

    /**
     * Returns true when a user is held and its used quota is below its quota, the value that
     * setUsageTime writes.
     */
    public boolean isQuotaLow(long quotaPercentage) {
            return getUserInfo() != null && getUserInfo().getUser().getUsedQuota()
                    < getUserInfo().getUser().getQuota();
    }

    /**
     * Delegates to the user's hasQuotaRemaining once a full user record is held.
     */
    public boolean hasActiveProduct() {
        return isLoggedIn() && userInfo.getUserDetails() != null && userInfo.getUser() != null &&
                userInfo.getUser().hasQuotaRemaining();
    }

    /**
     * The first call runs the constructor, which reads preferences through
     * BaseApplication.getInstance, so the application must exist by then.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isStartPurchaseIntent() {
        return startPurchaseIntent;
    }

    /**
     * The previous handler is stopped with the new request's activity before it is replaced. The
     * listener is attached before signIn so that the handler's result reaches onSuccess or
     * onError.
     */
    public void startLogin(LoginRequest request) {
        currentRequest = request;
        if (loginHandler != null) {
            loginHandler.onStop(request.activity);
        }
        loginHandler = LoginHandler.createHandler(request.mode);
        loginHandler.setListener(this);
        loginHandler.addParams(request.extras);
        loginHandler.signIn(request.activity);
    }

    public void startOtpLogin(LoginRequest request, String email, String otp) {
        currentRequest = request;
        loginHandler = LoginHandler.createHandler(request.mode);
        loginHandler.addParams(request.extras);
        // Only an OtpLoginHandler receives the email, OTP and mode. Other handler types get just
        // the extras.
        if (loginHandler instanceof OtpLoginHandler) {
            ((OtpLoginHandler) loginHandler).setEmail(email);
            ((OtpLoginHandler) loginHandler).setOtp(otp);
            ((OtpLoginHandler) loginHandler).setLoginMode(request.mode);
        }

        loginHandler.setListener(this);
        loginHandler.signIn(request.activity);
    }

    /**
     * Does nothing when no user is held. Both stored user keys are removed, so the next launch
     * restores no one, but the login history keys are kept. The in-memory user is cleared after
     * initDependencies, and the signing session, services and analytics properties are then reset
     * to the logged-out state.
     */
    public void logout() {
        if (userInfo != null) {
            PrefsHelper.removeKey("PREFF_USER_INFO_JSON");
            PrefsHelper.removeKey("PREFF_USER_INFO");
            BaseApplication.getInstance().initDependencies();
            userInfo = null;
            if (loginHandler != null) {
                loginHandler.signOut();
            }
            PushTokenManager.getInstance().syncToken(BaseApplication.getInstance(), true);
            BaseApplication.getInstance().resetCache();
            BaseApplication.getInstance().setPreviewBitmap(null);
            RequestSigner.initSession("");
            BaseApplication.getInstance().initServices();
            AnalyticsTracker.getInstance().setLoginProperties(false, "NA", false);
        }
    }

    @Override
    public void onSuccess(String params) {
        // The handler's params string becomes the login request body.
        requestLogin(params);
    }

    @Override
    public void onError(String error) {
        if (loginHandler != null) {
            // Reads currentRequest.activity, so currentRequest must have been set by an entry
            // point before a handler reports an error.
            loginHandler.onStop(currentRequest.activity);
        }
        notifyError(error);
    }

    /**
     * Forwards the result so that a handler which started another activity can finish its sign-in.
     * Nothing happens without a handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginHandler != null) {
            loginHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void notifyLoading(boolean showLoading, String title) {
        if (currentRequest != null && currentRequest.listener != null) {
            currentRequest.listener.showLoading(showLoading, title);
        }
    }

    /**
     * Requires a held user, since userInfo is used without a null check. The change is persisted
     * without touching the history.
     */
    public void updateUser(User user) {
        userInfo.setUser(user);
        persistUser();
    }

    public void persistUser() {
        saveUserInfo(false);
    }

    /**
     * Adds the current user to the history with addToHistory, as opposed to applyPurchase, which
     * replaces an existing entry.
     */
    public void saveLoginHistory(Context context) {
        updateLoginHistory(context, false);
    }

    /**
     * Told once a user is logged in; onError is told when the login screen ends without one.
     */
    public interface LoginCallback {
        void onUserLoaded(UserInfo userInfo);

        default void onError(String error) {
        }
    }

    /**
     * In this class, loginType 1 is sent for new profiles from requestLogin and verifyOtp.
     */
    public interface LoginListener {
        void onError(String error);

        void onLoginInfo(UserInfo userInfo, int loginType);

        void showLoading(boolean showLoading, String title);

        void onUserUpdated(UserInfo userInfo);
    }

    /**
     * Stored users keep the ordinal of their mode through setLoginMode, so reordering or inserting
     * constants changes the meaning of values already saved.
     */
    public enum LoginMode {
        USERNAME,
        FACEBOOK,
        SIGNUP,
        GOOGLE,
        MOBILE,
        EMAIL,
        PASSWORD,
        ACCOUNTKIT_MOBILE,
        ACCOUNTKIT_EMAIL,
        EMAIL_GENERATE_OTP,
        UPDATE_EMAIL,
        EMAIL_VERIFY_OTP
    }

    /**
     * emailStr must be a JSON object with "email" and "type" keys. It is sent unchanged as the
     * body, and those two values are signed together with the systemRefKey, or null when logged
     * out. Parsing happens before signIn, but the keys are read after it, so a missing key fails
     * after the handler has started and the exception text goes to otpCallback.onError.
     */
    public void sendOtp(LoginRequest loginRequest, String emailStr, OtpCallback otpCallback) {

        currentRequest = loginRequest;
        loginHandler = LoginHandler.createHandler(loginRequest.mode);
        loginHandler.addParams(loginRequest.extras);
        try {
            JSONObject payload = new JSONObject(emailStr);
            if (loginHandler instanceof OtpLoginHandler) {
                ((OtpLoginHandler) loginHandler).setLoginMode(loginRequest.mode);
            }
            loginHandler.setListener(this);
            loginHandler.signIn(loginRequest.activity);

            FeedRequestParams<Base> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/sendOTP", Base.class, new Response.Listener<Base>() {
                @Override
                public void onResponse(Base response) {
                    // A null response fails both instanceof tests, so neither callback runs.
                    if (response instanceof Base && response.getStatusCode() == 2000) {
                        otpCallback.onVerified();
                    } else if(response instanceof Base){
                        otpCallback.onError(response.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    otpCallback.onError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                }
            });
            request.setMethod(Request.Method.POST);
            request.setCacheKey(RequestSigner.signNullableThree(getInstance().isLoggedIn() ? getInstance().getUserInfo().getSystemRefKey() : null, payload.getString("email"), payload.getString("type")));
            request.setShouldCache(false);
            FeedImageLoader.getInstance().requestText(request, emailStr);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            otpCallback.onError(String.valueOf(jsonException));
        }

    }

    /**
     * Follows requestLogin's success path but sets the request's listener first and records the
     * mode as EMAIL_GENERATE_OTP. otpStr must be JSON with "email" and "otp". Failure statuses and
     * network errors go to otpCallback rather than to the listener.
     */
    public void verifyOtp(final LoginRequest loginRequest, String otpStr, OtpCallback otpCallback, final LoginListener listener) {

        currentRequest = loginRequest;
        currentRequest.listener = listener;
        loginHandler = LoginHandler.createHandler(loginRequest.mode);
        loginHandler.addParams(loginRequest.extras);
        try {
            JSONObject payload = new JSONObject(otpStr);
            if (loginHandler instanceof OtpLoginHandler) {
                ((OtpLoginHandler) loginHandler).setLoginMode(loginRequest.mode);
            }
            loginHandler.setListener(this);
            loginHandler.signIn(loginRequest.activity);

            FeedRequestParams<UserInfo> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/verifyOTP", UserInfo.class, new Response.Listener<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {
                    if (response instanceof UserInfo && response.getStatusCode() == 2000) {

                        UserInfo userInfo = response;

                        if (userInfo.isNewProfile()) {
                            RequestSigner.initSession(userInfo.getSystemRefKey());
                            notifySuccess(userInfo, 1);
                        } else {
                            LoginManager.this.userInfo = userInfo;
                            if(LoginManager.this.userInfo.getUserDetails().purchaseDetails == null) {
                                LoginManager.this.userInfo.getUserDetails().setPurchaseDetails(new PurchaseDetails());
                            }
                            LoginManager.this.userInfo.setLastSyncTime(System.currentTimeMillis());
                            LoginManager.this.userInfo.setSessionStartTime(System.currentTimeMillis());
                            // The stored mode is EMAIL_GENERATE_OTP whatever mode the request
                            // carried.
                            LoginManager.this.userInfo.setLoginMode(LoginMode.EMAIL_GENERATE_OTP.ordinal());
                            saveUserInfo(true);
                            RequestSigner.initSession(userInfo.getSystemRefKey());
                            BaseApplication.getInstance().initServices();
                            BaseApplication.getInstance().showDialog(currentRequest.activity, new IndexChangeCallback() {
                                @Override
                                public void onIndexChangedTo(int index) {
                                    notifyLoading(false, null);
                                    checkPremiumAccess();
                                    notifyUserUpdated(LoginManager.this.userInfo);
                                    AnalyticsTracker.getInstance().logLogin(loginIntent, currentRequest.mode.name(), isPremiumUser());
                                    loginIntent = "NA";
                                }
                            });
                            loginIntent = "NA";
                        }

                    } else if (response instanceof Base)
                        otpCallback.onError(response.getMessage());
                    else otpCallback.onError(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    otpCallback.onError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                }
            });
            request.setMethod(Request.Method.POST);
            request.setCacheKey(RequestSigner.signNullableThree(getInstance().isLoggedIn() ? getInstance().getUserInfo().getSystemRefKey() : null, payload.getString("email"), payload.getString("otp")));
            request.setShouldCache(false);
            FeedImageLoader.getInstance().requestText(request, otpStr);
        } catch (JSONException jsonException) {
            otpCallback.onError(String.valueOf(jsonException));
        }
    }

    /**
     * Leaves the held session unchanged. On status 2000, it passes only the returned token to
     * tokenCallback. otpStr must be JSON with "email" and "otp", and those values are signed for
     * the cache-key field.
     */
    public void verifyForgotPasswordOtp(final LoginRequest loginRequest, String otpStr, TokenCallback tokenCallback) {

        currentRequest = loginRequest;
        loginHandler = LoginHandler.createHandler(loginRequest.mode);
        loginHandler.addParams(loginRequest.extras);
        try {
            JSONObject payload = new JSONObject(otpStr);
            if (loginHandler instanceof OtpLoginHandler) {
                ((OtpLoginHandler) loginHandler).setLoginMode(loginRequest.mode);
            }
            loginHandler.setListener(this);
            loginHandler.signIn(loginRequest.activity);

            FeedRequestParams<ForgotPassOtpVerifyResponseModel> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/verifyForgotPasswordOTP", ForgotPassOtpVerifyResponseModel.class, new Response.Listener<ForgotPassOtpVerifyResponseModel>() {
                @Override
                public void onResponse(ForgotPassOtpVerifyResponseModel response) {
                    if (response instanceof ForgotPassOtpVerifyResponseModel && response.getStatusCode() == 2000) {
                        ForgotPassOtpVerifyResponseModel userInfo = response;
                        loginIntent = "NA";
                        tokenCallback.onTokenReceived(userInfo.getToken());

                    } else if (response instanceof Base)
                        tokenCallback.onError(response.getMessage());
                    else tokenCallback.onError(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ErrorAuth", String.valueOf(error.getLocalizedMessage()));
                    tokenCallback.onError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                }
            });
            request.setMethod(Request.Method.POST);
            request.setCacheKey(RequestSigner.signNullableThree(getInstance().isLoggedIn() ? getInstance().getUserInfo().getSystemRefKey() : null, payload.getString("email"), payload.getString("otp")));
            request.setShouldCache(false);
            FeedImageLoader.getInstance().requestText(request, otpStr);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            tokenCallback.onError(String.valueOf(jsonException));
        }
    }

    /**
     * Sent as a PUT. On success, only the user part of the held record is replaced and persisted
     * before the listener and otpCallback are told. A held user is required, because the response
     * handler dereferences it. The signature reads "otp" as well as "email", so emailStr must
     * contain both keys.
     */
    public void updateEmail(LoginRequest loginRequest, String emailStr, OtpCallback otpCallback, LoginListener listener) {

        currentRequest = loginRequest;
        currentRequest.listener = listener;
        loginHandler = LoginHandler.createHandler(loginRequest.mode);
        loginHandler.addParams(loginRequest.extras);
        try {
            JSONObject payload = new JSONObject(emailStr);
            if (loginHandler instanceof OtpLoginHandler) {
                ((OtpLoginHandler) loginHandler).setLoginMode(loginRequest.mode);
            }
            loginHandler.setListener(this);
            loginHandler.signIn(loginRequest.activity);

            FeedRequestParams<UserInfo> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/updateEmail", UserInfo.class, new Response.Listener<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {
                    if (response instanceof UserInfo && response.getStatusCode() == 2000) {
                        UserInfo userInfo = response;
                        LoginManager.this.userInfo.setUser(userInfo.getUser());
                        saveUserInfo(false);
                        notifyUserUpdated(LoginManager.this.userInfo);
                        otpCallback.onVerified();
                        loginIntent = "NA";
                    } else if (response instanceof Base)
                        otpCallback.onError(response.getMessage());
                    else otpCallback.onError(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ErrorAuth", String.valueOf(error.getLocalizedMessage()));
                    otpCallback.onError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                }
            });
            request.setMethod(Request.Method.PUT);
            request.setCacheKey(RequestSigner.signNullableThree(getInstance().isLoggedIn() ? getInstance().getUserInfo().getSystemRefKey() : null, payload.getString("email"), payload.getString("otp")));
            request.setShouldCache(false);
            FeedImageLoader.getInstance().requestText(request, emailStr);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            otpCallback.onError(String.valueOf(jsonException));
        }
    }

    /**
     * Skips the handler's own sign-in. The given signature becomes the request's cache key in
     * requestLogin, and json is sent as the body unchanged.
     */
    public void startSignupLogin(LoginRequest request, String json, String signature) {
        currentRequest = request;
        loginHandler = LoginHandler.createHandler(request.mode);
        loginHandler.addParams(request.extras);
        loginHandler.setSignature(signature);
        requestLogin(json);


    }

    /**
     * Applies only when logged in. It replaces the purchase details, user and device flag,
     * persists them, and rewrites the matching history entry with updateHistory instead of adding
     * one. It then checks premium access against the new flags.
     */
    public void applyPurchase(PurchaseResponse purchaseResponse) {
        if(isLoggedIn()) {
            userInfo.setPurchaseDetails(purchaseResponse.getPurchaseDetails());
            userInfo.setUser(purchaseResponse.getUser());
            userInfo.setDeviceSubscribed(purchaseResponse.getDeviceSubscribed());
            persistUser();
            updateLoginHistory(BaseApplication.getInstance(), true);
            checkPremiumAccess();
        }
    }

    /**
     * Fetches the user record with the systemRefKey in the query and its signature in the
     * cache-key field. On status 2000, the fresh record takes the local token and a new sync time,
     * then replaces the held user. Any other status or a network error passes null to the
     * callback, which may itself be null, as it is from checkSession.
     */
    public void fetchUserDetail(UserInfoCallback callback) {

        if(isLoggedIn()) {

            FeedRequestParams<UserInfo> params = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/userDetail?systemRefKey=" + userInfo.getSystemRefKey(),
                    UserInfo.class, new Response.Listener<UserInfo>() {
                @Override
                public void onResponse(UserInfo response) {

                    UserInfo userInfo = response;
                    if (userInfo.getStatusCode() == 2000) {
                        // When the session was cleared or lost its token while the request was in
                        // flight, the result is dropped, the user is logged out, and the callback
                        // is not called.
                        if(LoginManager.this.userInfo == null || LoginManager.this.userInfo.getToken() == null) {
                            logout();
                            return;
                        }
                        userInfo.setToken(LoginManager.this.userInfo.getToken());
                        userInfo.setLastSyncTime(System.currentTimeMillis());
                        LoginManager.this.userInfo = userInfo;

                        saveUserInfo(false);
                        checkPremiumAccess();

                        if(callback != null)
                            callback.onResult(LoginManager.this.userInfo);

                    } else {
                        if(callback != null)
                            callback.onResult(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(callback != null)
                        callback.onResult(null);
                }
            });
            params.setShouldCache(false);
            params.setCacheKey(RequestSigner.signOnePart(getInstance().getUserInfo().getSystemRefKey()));
            FeedImageLoader.getInstance().requestFeed(params);
        }
    }

    /**
     * Static and independent of the held session. The raw listeners receive a
     * CheckUpdateResponseModel or a Volley error.
     */
    public static void checkProUser(Response.Listener listener, Response.ErrorListener errorListener){

        FeedRequestParams<CheckUpdateResponseModel> param = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/subscription/proUser",
                CheckUpdateResponseModel.class, listener, errorListener);
        param.setMethod(Request.Method.GET);
        param.setShouldCache(false);
        FeedImageLoader.getInstance().requestFeed(param);
    }

    /**
     * Returns false and posts a sticky PremiumRequiredEvent when the account is subscribed but
     * this device is not. Otherwise it returns true, including when no user is held.
     */
    public boolean checkPremiumAccess() {
        if(userInfo != null && userInfo.getUser() != null && userInfo.getUser().isSubscribed() &&
                !userInfo.isDeviceSubscribed()) {
            EventBusHelper.getInstance().postSticky(new PremiumRequiredEvent());
            return false;
        }
        return true;
    }

    /**
     * Only signs out the handler. currentRequest and its listener stay in place.
     */
    public void cancelRequest() {
        if (loginHandler != null) {
            loginHandler.signOut();
        }
    }

    /**
     * Builds the push registration body. The push system type is fixed to "ONE_SIGNAL", and
     * playerId is sent as vendorId.
     */
    public static String buildPushBody(String pushToken, String playerId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("pushToken", pushToken);
        jsonObject.addProperty("pushSystemType", "ONE_SIGNAL");
        jsonObject.addProperty("osVersion", Utils.getAndroidVersion(BaseApplication.getInstance()));
        jsonObject.addProperty("vendorId", playerId);
        return jsonObject.toString();
    }

    /**
     * Static. Unlike the session requests, no signature is set in the cache-key field.
     */
    public static void registerPushToken(String pushToken, String playerId, Response.Listener listener, Response.ErrorListener errorListener) {

        String body = buildPushBody(pushToken, playerId);
        FeedRequestParams<Base> textParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/pushDetail", Base.class, listener, errorListener);
        textParams.setMethod(Request.Method.POST);
        textParams.setShouldCache(false);
        FeedImageLoader.getInstance().requestText(textParams, body);
    }

    /**
     * Loads the history from the JSON key, falling back to the legacy key, or starts a new one. It
     * then either updates the current user's entry (save true) or adds the user (save false), and
     * writes the result back under the JSON key. The legacy key is left in place.
     */
    public void updateLoginHistory(final Context context, final boolean save) {

        LoginHistory loginHistory = null;
        String storable = PrefsHelper.getStringPref(context, "userinfo_history_json");
        String stringPref = PrefsHelper.getStringPref(context, "userinfo_history");
        if (!TextUtils.isEmpty(storable)) {
            loginHistory = new Gson().fromJson(storable, LoginHistory.class);
        } else if (!TextUtils.isEmpty(stringPref)) {
            loginHistory = (LoginHistory) HexObjectReader.deserialize(stringPref);
        }
        if (loginHistory == null) {
            loginHistory = new LoginHistory();
        }
        if(save)
            loginHistory.updateHistory(getInstance().getUserInfo());
        else loginHistory.addToHistory(getInstance().getUserInfo());
        PrefsHelper.putStringPref(context, "userinfo_history_json", new Gson().toJson(loginHistory));
    }

    /**
     * Writes the used quota onto the held user, then persists.
     */
    public void setDailyUsage(long usedQuota) {

        if (getUserInfo() != null)
            getUserInfo().getUser().setUsedQuota(usedQuota);
        saveUserInfo(false);
    }

    /**
     * The argument is stored as the user's quota, the value isQuotaLow compares used quota
     * against.
     */
    public void setUsageTime(long usageTimeMillis) {

        if (getUserInfo() != null)
            getUserInfo().getUser().setQuota(usageTimeMillis);
        saveUserInfo(false);
    }

    /**
     * Logs out and stops when a held user has no token. Otherwise it requests a new token only
     * when no renewal is in flight and more than 10000 ms have passed since the session start.
     * Example: a session started at 1000000 gives -2000 at 1008000, so nothing is sent, and 2000
     * at 1012000, so the request is sent.
     */
    public void renewAccessToken(){

        if (userInfo != null && userInfo.getToken() == null) {
            logout();
            return;
        }
        long deviation = 10000;

        long date = System.currentTimeMillis() - userInfo.getSessionStartTime() - deviation;
        if (!refreshingToken && date > 0) {
            refreshingToken = true;
            FeedRequestParams<UserTokenBody> request = new FeedRequestParams<>(ServerConfig.baseUrl() + "/auth-login-1.0/user/renewAccessToken", UserTokenBody.class, new Response.Listener<UserTokenBody>() {
                @Override
                public void onResponse(UserTokenBody response) {
                    // Status 2000 with a token stores it, restarts the session clock, persists,
                    // rekeys signing, and refreshes the details when due. Status 2000 without a
                    // token logs out. Any other status only clears the flag.
                    if (response.getStatusCode() == 2000) {
                        if (response.token != null) {
                            userInfo.setToken(response.token);
                            LoginManager.this.userInfo.setSessionStartTime(System.currentTimeMillis());
                            saveUserInfo(false);
                            RequestSigner.initSession(LoginManager.getInstance().getUserInfo().getSystemRefKey());
                            if(isRefreshDue())
                                fetchUserDetail(null);
                        } else
                            logout();
                    }
                    refreshingToken = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The network error reaches the listener of whichever request is current, if
                    // there is one.
                    notifyError(BaseApplication.getInstance().getResources().getString(R.string.network_error));
                    refreshingToken = false;
                }
            });
            request.setMethod(Request.Method.POST);
            // Signs the same three values that buildTokenBody puts in the request body.
            request.setCacheKey(RequestSigner.signWithTimestamp(userInfo.getSystemRefKey(), userInfo.getRefreshToken(), userInfo.getTokenIssuedTime()));
            FeedImageLoader.getInstance().requestText(request, buildTokenBody());
        }
    }

    public void setBranchData(BranchFreshInstallData branchData) {
        this.branchData = branchData;
    }

    /**
     * A null intent is ignored. Otherwise the intent is kept as an analytics label and logged at
     * once.
     */
    public void setLoginIntent(Constants.LoginIntentType loginIntentType) {
        if (loginIntentType != null) {
            this.loginIntent = loginIntentType.name();
            this.startPurchaseIntent = (loginIntentType == Constants.LoginIntentType.START_PURCHASE);
            AnalyticsTracker.getInstance().logItemWithType("ActionLoginIntent", loginIntent, "Login");
        }
    }

    /**
     * Returns the history from the JSON key when present. Otherwise it reads the legacy key, which
     * is trusted only when it has a list and every entry carries user details. It may return null.
     */
    public ArrayList<UserInfo> getLoginHistory(Context context) {
        String storable = PrefsHelper.getStringPref(context, "userinfo_history_json");
        String stringPref = PrefsHelper.getStringPref(context, "userinfo_history");
        if (!TextUtils.isEmpty(storable)) {

            LoginHistory loginHistory = new Gson().fromJson(storable, LoginHistory.class);
            return loginHistory != null ? loginHistory.getHistory() : null;

        } else if (!TextUtils.isEmpty(stringPref)) {

            // Legacy serialized history is dropped when it has no list or an unreadable entry
            LoginHistory loginHistory = (LoginHistory) HexObjectReader.deserialize(stringPref);
            if(loginHistory != null) {
                ArrayList<UserInfo> history = loginHistory.getHistory() ;
                boolean badDataFound = history == null;
                if(history != null)
                for(UserInfo i : history) {
                    if(i == null || i.getUserDetails() == null) {
                        badDataFound = true;
                        break;
                    }
                }
                if(!badDataFound)
                    return loginHistory.getHistory() ;
                else {
                    // Both history keys are removed so a rejected legacy history is not read
                    // again.
                    PrefsHelper.removeKey("userinfo_history_json");
                    PrefsHelper.removeKey("userinfo_history");
                    return null;
                }
            } else return null;
        }
        return null;
    }

    /**
     * Removes the first entry whose username matches case-insensitively, writes the list back as
     * JSON even when nothing matched, and returns the remaining count. Example: [Ann, bob] with
     * user "BOB" removes index 1 and returns 1. It returns 0 when there is no history.
     */
    public int removeFromHistory(Context context, UserInfo user) {
        ArrayList<UserInfo> history = getLoginHistory(context);
            if(history != null) {
                int foundAt = -1;
                for(int i = 0; i < history.size(); i++) {
                    if(user.getUsername().equalsIgnoreCase(history.get(i).getUsername())) {
                        foundAt = i;
                        break;
                    }
                }
                if(foundAt > -1)
                    history.remove(foundAt);
                LoginHistory loginHistory = new LoginHistory();
                loginHistory.setHistory(history);
                PrefsHelper.putStringPref(context, "userinfo_history_json", new Gson().toJson(loginHistory));
                return history.size();
            }
        return 0;
    }

    public String getLoginIntent() {
        return loginIntent;
    }

    public BranchFreshInstallData getBranchData() {
        return branchData;
    }

    /**
     * A held record missing details, purchase details, user or token is treated as corrupt: the
     * user is logged out and an empty string is returned.
     */
    public String getSystemRefKey() {
        if (LoginManager.getInstance().isLoggedIn()){
            if(userInfo == null || userInfo.getUserDetails() == null || userInfo.getUserDetails().purchaseDetails == null ||
                    userInfo.getUser() == null || userInfo.getToken() == null) {
                logout();
                return "";
            }
            return  LoginManager.getInstance().getUserInfo().getSystemRefKey();
        }
        return "";
    }

    public ArrayList<PurchaseDetails.Device> getDevices() {
        if (userInfo != null){
            return userInfo.getDevices();
        }
        return null;
    }

    /**
     * Stores the argument as the profile picture URL, stamps the update time, and persists.
     */
    public void updateProfilePicture(String tone) {
        if (userInfo != null) {
            userInfo.setProfilePicUrl(tone);
            userInfo.setUpdatedTime(System.currentTimeMillis());
            persistUser();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Stops the old handler with the given activity, then signs in with the new one as given. This
     * method sets no listener or params on it and leaves currentRequest unchanged.
     */
    public void switchHandler(LoginHandler loginHandler, Activity context) {
        if (LoginManager.this.loginHandler != null) {
            LoginManager.this.loginHandler.onStop(context);
        }
        LoginManager.this.loginHandler = loginHandler;
        LoginManager.this.loginHandler.signIn(context);
    }

    public interface OtpCallback {
        void onVerified();

        void onError(String message);
    }

    public interface TokenCallback {
        void onTokenReceived(String message);

        void onError(String message);
    }

    public interface UserInfoCallback {
        void onResult(UserInfo userInfo);
    }

    /**
     * onFailure is a no-op unless overridden. Only onUserInfo must be implemented.
     */
    public abstract static class UserDetailCallback {
        public void onFailure(String message) {}

        public abstract void onUserInfo(UserInfo userInfo);
    }

    /**
     * Requires a held user. The body carries the systemRefKey, refresh token and issued time for
     * renewAccessToken.
     */
    public String buildTokenBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("systemRefKey", userInfo.getSystemRefKey());
        jsonObject.addProperty("refreshToken", userInfo.getRefreshToken());
        jsonObject.addProperty("issuedTime", userInfo.getTokenIssuedTime());
        return jsonObject.toString();
    }

    /**
     * Logs out when the held user has no token. Otherwise an expiring token takes priority, and
     * detail refresh runs here only when no renewal is needed. A successful renewal itself fetches
     * the details when they are due.
     */
    public void checkSession() {

        if (userInfo != null && userInfo.getToken() == null) {
            logout();
            return;
        }

        if (isLoggedIn()) {
            if (isTokenExpired()) {
                renewAccessToken();
            }
            else if (isRefreshDue()) {
                fetchUserDetail(null);
            }
        }
    }
}
