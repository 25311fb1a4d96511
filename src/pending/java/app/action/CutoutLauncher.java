package app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.callback.ActionCallback2;
import app.callback.ImageLoadCallback;

import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;

import java.io.File;

/**
 * Starts the cutout-template ("ralnonix") flow: the ralnonix store opens with a cutout path, and a
 * new cutout is made by picking a photo in the gallery and cutting it out in
 * CutoutOrOriginalActivity; the cutout's uri is kept as PhotoApplication's output uri.
 */
public class CutoutLauncher {
    private static CutoutLauncher instance;

    public static CutoutLauncher getInstance() {
        if (instance == null) {
            instance = new CutoutLauncher();
        }
        return instance;
    }

    /**
     * Opens the ralnonix store with the current cutout, if there is one.
     */
    public void launch(EditorBaseActivity activity) {
        Uri outputUri = PhotoApplication.getInstance2().getOutputUri();
        launchWithPath(outputUri != null ? outputUri.getPath() : "", activity);
    }

    /**
     * Opens the ralnonix store with the cutout at the path; an empty path opens the plain store.
     */
    public void launchWithPath(String path, EditorBaseActivity activity) {
        Intent intent = new Intent(activity, RalnonixActivity.class);
        intent.putExtra("cutoutUri", path);
        activity.startActivity(intent);
    }

    /**
     * Picks a photo, cuts it out, keeps the cutout as the output uri and then calls back.
     */
    public void launch(final EditorBaseActivity activity, final ActionCallback2 callback) {
        activity.openGallery(new ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
            }

            @Override
            public void onPathSaved(String path) {
            }

            @Override
            public void onUriSaved(Uri uri, String tool) {
                activity.openRalnonixCutout(new ImageLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                    }

                    @Override
                    public void onPathSaved(String path) {
                        onUriSaved(Uri.fromFile(new File(path)), null);
                    }

                    @Override
                    public void onUriSaved(Uri cutoutUri, String type) {
                        PhotoApplication.getInstance2().setOutputUri(cutoutUri);
                        callback.onComplete();
                    }
                }, uri.getPath(), false, null, true);
            }
        }, GalleryActivity.PAGE.GALLERY);
    }
}
