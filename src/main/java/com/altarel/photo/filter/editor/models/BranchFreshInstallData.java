/*
 * Gson model for link-click and referral data. Keys prefixed with "+", "~" and "$" are mapped to
 * plain Java fields through SerializedName. It extends Base, so the envelope fields are present as
 * well. Only a few values have getters. getId overrides Base to return the "~id" value instead of
 * null.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

public class BranchFreshInstallData extends Base {

    /**
     * Boolean fields such as this one stay false when their key is missing from the JSON.
     */
    @SerializedName("+clicked_branch_link")
    private boolean clickedBranchLink;
    @SerializedName("~channel")
    private String channel;
    @SerializedName("~creation_source")
    private float creationSource;
    @SerializedName("~feature")
    private String feature;
    @SerializedName("+referrer")
    private String referrer;
    /**
     * Read as a float, so Gson parses the JSON number straight into this field with no conversion.
     */
    @SerializedName("+click_timestamp")
    private float clickTimestamp;

    @SerializedName("+match_guaranteed")
    private boolean matchGuaranteed;

    @SerializedName("~referring_link")
    private String referringLink;

    @SerializedName("+is_first_session")
    private boolean isFirstSession;

    @SerializedName("current_user_channel")
    private String currentUserChannel;

    @SerializedName("current_branch_user_name")
    private String currentBranchUserName;

    @SerializedName("current_branch_user_identity")
    private String currentBranchUserIdentity;

    @SerializedName("~id")
    private String id;

    /**
     * The "$" key prefix needs the explicit SerializedName, because a Java field name cannot start
     * with "$" and be read the same way.
     */
    @SerializedName("$one_time_use")
    private boolean oneTimeUse;

    @SerializedName("~campaign")
    private String campaign;
    
    
    @SerializedName("current_device_id")
    private String currentDeviceId;




	public boolean isClickedBranchLink() {
		return clickedBranchLink;
	}




	public String getCurrentDeviceId() {
		return currentDeviceId;
	}




	public String getCurrentBranchUserName() {
		return currentBranchUserName;
	}




	public String getCurrentUserChannel() {
		return currentUserChannel;
	}




	public String getReferringLink() {
		return referringLink;
	}




	/**
	 * Returns the "~id" value. Without this override, the getId inherited from Base would return
	 * null.
	 */
	@Override
	public String getId() {
		return id;
	}


}
