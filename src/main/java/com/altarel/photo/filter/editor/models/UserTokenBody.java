/*
 * A response whose "body" is a bare UserInfo.Token, with no user details around it.
 */
package com.altarel.photo.filter.editor.models;

public class UserTokenBody extends Base {

    private static final long serialVersionUID = 1L;

    @com.google.gson.annotations.SerializedName("body")
    public UserInfo.Token token;
}
