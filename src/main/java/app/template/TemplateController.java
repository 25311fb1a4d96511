/*
 * Thin front end that forwards template actions to the TemplateEditor singleton. Each method that
 * takes a BaseModel casts it to Template, so passing any other subtype throws ClassCastException.
 * URIs are sent to openSavedProject either as full strings or as paths. The loading variant shows
 * a dialog on the activity and dismisses it inside the BooleanCallback.
 */
package app.template;

import android.net.Uri;

import app.callback.BooleanCallback;
import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.Template;

public class TemplateController {
    public void release() {}

    public void onPathChanged(String previousPathId) {}

    public void applyTemplate(BaseModel model) {
        TemplateEditor.getInstance().switchTemplate((Template) model);
    }

    // Remote URIs are passed as full strings, local ones by their path
    public void loadTemplateFromUri(Uri uri, boolean isPurchased) {
        if (uri.toString().contains("http") && !uri.toString().startsWith("file:")) {
            TemplateEditor.getInstance().openSavedProject(uri.toString(), isPurchased);
        } else {
            TemplateEditor.getInstance().openSavedProject(uri.getPath(), isPurchased);
        }
    }

    public void deleteTemplate(BaseModel model) {
        TemplateEditor.getInstance().createTemplate((Template) model);
    }

    public void applyTemplateWithLoading(PhotoEditorBaseActivity activity, BaseModel model) {
        activity.showDefaultLoadingDialog(false);
        TemplateEditor.getInstance().loadTemplate((Template) model, new BooleanCallback() {
            @Override
            public void onResult(boolean isLoaded) {
                // The dialog is dismissed whatever isLoaded is, so a failed load still clears it.
                activity.dismissLoadingDialog();
            }
        });
    }

    public void removeTemplate(BaseModel model) {
        TemplateEditor.getInstance().createTemplate((Template) model);
    }
}
