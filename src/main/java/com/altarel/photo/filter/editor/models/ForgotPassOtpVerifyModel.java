/*
 * Package-private body from which Gson reads the token under the "token" key.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

class ForgotPassOtpVerifyModel extends Base {
    @SerializedName("token")
    String token;

}
