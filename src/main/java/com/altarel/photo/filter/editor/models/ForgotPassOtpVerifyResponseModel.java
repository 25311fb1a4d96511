/*
 * Exposes the token from the response body, and returns an empty string when the body is missing.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

public class ForgotPassOtpVerifyResponseModel extends Base {
    @SerializedName("body")
    ForgotPassOtpVerifyModel body;

    public String getToken() {
        return (body != null) ? body.token : "";
    }
}
