/*
 * On any successful Volley response, records the installed version code under PREFF_VERSION_CODE,
 * which PhotoApplication.onCreate compares to decide whether to call initServices.
 */
package com.altarel.photo.filter.editor.application;

import com.android.volley.Response;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.Utils;

class VersionCodeListener implements Response.Listener {
    final PhotoApplication app;

    VersionCodeListener(PhotoApplication app) {
        this.app = app;
    }

    @Override
    public void onResponse(Object response) {
        PrefsHelper.putIntPref(this.app, "PREFF_VERSION_CODE", Utils.getVersionCode(this.app));
    }
}
