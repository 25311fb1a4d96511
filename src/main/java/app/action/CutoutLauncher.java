package app.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.callback.ActionCallback2;
import app.callback.ImageLoadCallback;
import app.design.TemplateFeeds;
import app.manager.TemplateEditor;
import ralnonix.TemplateFragment;

import com.altarel.photo.filter.editor.R;

import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateCategory;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.android.volley.Response;

import java.io.File;

/**
 * Starts the cutout-template ("ralnonix") flow: the ralnonix store opens with a cutout path, and a
 * new cutout is made by picking a photo in the gallery and cutting it out in
 * CutoutOrOriginalActivity; the picked photo's uri is kept as PhotoApplication's output and source uri,
 * and a kept cutout (its mask and cut image) is written to each opened template's cutout folder.
 */
public class CutoutLauncher {
    private static CutoutLauncher instance;
    private boolean cutoutAvailable;
    private boolean fromTemplates;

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
                // only the cutout screen's kept cutout sets a mask again ("Use original" sets none)
                PhotoApplication.getInstance2().setProcessedBitmap(null);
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
                        // the template fills its image box from the source uri, which "Use original" leaves unset
                        PhotoApplication.getInstance2().setSourceUri(cutoutUri);
                        callback.onComplete();
                    }
                }, uri.getPath(), false, null, true);
            }
        }, GalleryActivity.PAGE.GALLERY);
    }

    /** The editor shows the kept cutout and puts it into the template's first image box. */
    public void setCutoutAvailable(boolean cutoutAvailable) {
        this.cutoutAvailable = cutoutAvailable;
    }

    /** The editor puts the kept cutout into the template's first image box. */
    public void setFromTemplates(boolean fromTemplates) {
        this.fromTemplates = fromTemplates;
    }

    /**
     * Picks and cuts out a new photo, then opens the ralnonix store with it.
     */
    public void changeCutout(final EditorBaseActivity activity) {
        launch(activity, new ActionCallback2() {
            @Override
            public void onComplete() {
                launch(activity);
            }
        });
    }

    /**
     * Makes a cutout first, then opens the template with it.
     */
    public void launch(final TemplateCategory category, final Template template, final EditorBaseActivity activity, boolean fromTemplates) {
        this.fromTemplates = fromTemplates;
        launch(activity, new ActionCallback2() {
            @Override
            public void onComplete() {
                openTemplate(category, template, activity);
            }
        });
    }

    /**
     * Downloads the template's content, images and fonts, then opens it in the template editor.
     * A template without a content url opens nothing.
     */
    public void openTemplate(final TemplateCategory category, final Template template, final EditorBaseActivity activity) {
        String url = template.getContentUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        TemplateFeeds.loadTextResponse(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                template.setImageJson(response);
                TemplateFragment.prepareTemplate(new TemplateFragment.OnTemplateReadyListener() {
                    @Override
                    public void onTemplateReady(Template ready) {
                        TemplateEditor.createForTemplate(ready.copy());
                        TemplateEditor.getInstance().setAnalyticsInfo(category.getGaName(), activity.getString(R.string.ga_template));
                        // a kept cutout (mask and cut image) goes to the project's cutout folder, where the image box looks for it
                        TemplateEditor.getInstance().saveProject(PhotoApplication.getInstance2().getProcessedBitmap() != null
                                && PhotoApplication.getInstance2().getWorkingBitmap() != null);
                        Intent intent = new Intent(activity, TemplateActivity.class);
                        intent.putExtra("param_display_cutout_on_editor", cutoutAvailable);
                        intent.putExtra("is_from_ralnonix_cutout", fromTemplates || cutoutAvailable);
                        activity.startActivity(intent);
                        TemplateFeeds.updateViewCount(ready.getProductImageId());
                    }
                }, activity, template);
            }
        }, error -> activity.showErrorResource(R.string.something_went_wrong_please_try_again));
    }
}
