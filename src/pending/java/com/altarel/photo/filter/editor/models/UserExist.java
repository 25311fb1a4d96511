package com.altarel.photo.filter.editor.models;

import java.io.Serializable;

/**
 * Each flag check returns false when no body was set.
 */
public class UserExist extends Base {

    @i5.c_2("body")
    private Body body;
    /**
     * message and authToken have no annotation; they are filled only through the setters.
     */
    private String message;
    private String authToken;

    public String getMessage2() {
        return message;
    }

    public String getAuthToken() {
        return authToken;
    }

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
     * A missing body reads as the user not existing.
     */
    public boolean isUserExist() {
        return body != null && body.userExist;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Flags count as set only when they equal 1.
     */
    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        @i5.c_2("userExist")
        private boolean userExist;

        @i5.c_2("facebookType")
        int facebookType;
        @i5.c_2("googleType")
        int googleType;
        @i5.c_2("emailType")
        int emailType;

        @i5.c_2("accountKitEmailType")
        int accountKitEmailType;
        @i5.c_2("accountKitMobileType")
        int accountKitMobileType;

    }
}
