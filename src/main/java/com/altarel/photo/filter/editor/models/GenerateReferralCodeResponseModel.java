/*
 * Maps the response's "body" object directly onto UserInfo.UserReferralInfo. The getter returns
 * null when no body was received.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

public class GenerateReferralCodeResponseModel extends Base {
	@SerializedName("body")
    private UserInfo.UserReferralInfo userReferralInfo;

	public UserInfo.UserReferralInfo getUserReferralInfo() {
		return userReferralInfo;
	}


}
