/*
 * Base for editor tool panels: subclasses build their view from a host activity and layout id, and
 * implement refresh. onReset is an optional no-op hook, and getContext returns the application
 * instance.
 */
package app.editor.panels;

import android.content.Context;
import android.view.View;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.BaseApplication;

public abstract class ToolPanel {

    public abstract View createView(PhotoEditorBaseActivity activity, int layoutResId);

    protected Context getContext() {
        return BaseApplication.getInstance();
    }

    public abstract void refresh();

    public void onReset() {
        // Can be overridden by subclasses.
    }
}
