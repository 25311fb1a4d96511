/*
 * Supplies an installation id taken from Crashlytics' mapping file id for the context. The id is
 * fetched on the first request and reused afterwards.
 */
package identity;

import android.content.Context;

import com.google.firebase.crashlytics.internal.common.CommonUtils;

public class ShaderLoaderIdProvider implements IdProvider {
    private final Context context;

    private String installationId;
    private boolean loaded;

    public ShaderLoaderIdProvider(Context context) {
        this.loaded = false;
        this.context = context;
    }

    @Override
    public String getInstallationId() {
        // The loaded flag caches a null result too, so a missing id is not looked up again.
        if (!loaded) {
            this.installationId = CommonUtils.getMappingFileId(this.context);
            this.loaded = true;
        }
        return installationId != null ? installationId : null;
    }
}
