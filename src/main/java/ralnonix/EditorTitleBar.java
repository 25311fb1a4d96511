/*
 * A full-width title bar, inflated through a data binding, that shows a title and a loading state
 * and forwards clicks. A view with the cancel id calls the optional CancelCallback, and one with
 * the btnBack id calls the host activity's onBackPressed. The constructor casts the context, so it
 * must be a PhotoEditorBaseActivity.
 */
package ralnonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.callback.CancelCallback;
import app.databinding.ActionbarManageSpaceBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;

public class EditorTitleBar extends LinearLayout implements View.OnClickListener {

    private ActionbarManageSpaceBinding binding;
    private PhotoEditorBaseActivity activity;
    private CancelCallback cancelListener;

    public EditorTitleBar(final Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        this.activity = (PhotoEditorBaseActivity) context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        binding = ActionbarManageSpaceBinding.inflate(LayoutInflater.from(context), this, true);
        // Starts with the loading state hidden until setLoadingVisible turns it on.
        binding.setVisible(false);

        // onClick dispatches on the clicked view's id, not on which binding field registered the
        // listener.
        binding.icon.setOnClickListener(this);
        binding.subtitle.setOnClickListener(this);
    }

    public void setLoadingVisible(final Boolean visible) {
        binding.setVisible(visible);
    }

    @Override
    public void onClick(final View viewClicked) {
        int id = viewClicked.getId();
        if (id == R.id.cancel) {
            // The cancel listener is optional. Without one, a cancel click does nothing.
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        } else if (id == R.id.btnBack) {
            activity.onBackPressed();
        }
    }

    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setTitle(String text) {
        binding.setText(text);
    }
}
