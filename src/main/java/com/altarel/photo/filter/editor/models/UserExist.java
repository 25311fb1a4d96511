/*
 * The response to a user-exists check. Gson fills "body" with an exists flag and login-type flags,
 * and each helper reads them null-safely. A missing body makes every helper return false. A
 * separate message and auth token travel alongside, set by callers through setters.
 */
package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

public class UserExist extends Base {

    @com.google.gson.annotations.SerializedName("body")
    private Body body;
    /**
     * message2 and authToken have no annotation; they are filled only through the setters.
     */
    private String message2;
    /**
     * Set through setAuthToken and read back with getAuthToken.
     */
    private String authToken;

    public String getMessage2() {
        return message2;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Like the other flag helpers below, this returns false when body is null, and true only when
     * the flag equals exactly 1.
     */
    public boolean isAccountKitEmail() {
        return body != null && body.accountKitEmailType == 1;
    }

    public boolean isAccountKitMobile() {
        return body != null && body.accountKitMobileType == 1;
    }

    public boolean isEmail() {
        return body != null && body.emailType == 1;
    }

    public boolean isFacebook() {
        return body != null && body.facebookType == 1;
    }

    public boolean isGoogle() {
        return body != null && body.googleType == 1;
    }

    /**
     * False when the body is missing or when "userExist" was absent or false.
     */
    public boolean isUserExist() {
        return body != null && body.userExist;
    }

    /**
     * Stores the text in message2, which getMessage2 returns. It does not touch any field in Base.
     */
    public void setMessage(String message) {
        this.message2 = message;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        @com.google.gson.annotations.SerializedName("userExist")
        private boolean userExist;

        @com.google.gson.annotations.SerializedName("facebookType")
        int facebookType;
        @com.google.gson.annotations.SerializedName("googleType")
        int googleType;
        @com.google.gson.annotations.SerializedName("emailType")
        int emailType;

        @com.google.gson.annotations.SerializedName("accountKitEmailType")
        int accountKitEmailType;
        @com.google.gson.annotations.SerializedName("accountKitMobileType")
        int accountKitMobileType;

    }
}
