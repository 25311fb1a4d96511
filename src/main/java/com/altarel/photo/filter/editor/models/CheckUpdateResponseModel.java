/*
 * Gson response whose body holds a single proUser flag. isProUser returns false when the body is
 * missing.
 */
package com.altarel.photo.filter.editor.models;

import com.google.gson.annotations.SerializedName;

public class CheckUpdateResponseModel extends Base {
	@SerializedName("body")
	private CheckUpdateBody body;

	public boolean isProUser() {
			return (body!= null)?body.proUser:false;
	}

	public class CheckUpdateBody {
		@SerializedName("proUser")
		private boolean proUser;
	}
}
