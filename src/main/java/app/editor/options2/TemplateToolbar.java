/*
 * Bottom toolbar view that inflates its bar into itself and handles taps on four child views by
 * id. Add opens the add options with the helper's root view; background advances the
 * TemplateEditor selection; resize turns on TemplateEditor progress; edit-video opens a
 * cross-promotion screen. The last three also log an analytics event. The context must be a
 * TemplateActivity.
 */
package app.editor.options2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.analytics.AnalyticsTracker;
import app.databinding.BottomBarBinding;
import app.editor.template.TemplateAddToolbar;
import app.manager.TemplateEditor;
import app.template.TemplateController;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CrossPromotionActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

public class TemplateToolbar extends FrameLayout implements View.OnClickListener {

    private TemplateAddToolbar helper;
    private TemplateActivity activity;
    private BottomBarBinding binding;


    public TemplateToolbar(Context context) {
        super(context);
        init();
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this
     * FrameLayout before their click listeners are set.
     */
    private void init() {
        helper = new TemplateAddToolbar(getContext(), this);
        binding = BottomBarBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // This cast throws if the toolbar is created with any context other than a
        // TemplateActivity.
        activity = (TemplateActivity) getContext();
        binding.addView.setOnClickListener(this);
        binding.backgroundView.setOnClickListener(this);
        binding.resizeView.setOnClickListener(this);
        binding.editVideoView.setOnClickListener(this);
        setPadding(0, 0, 0, 0);
        TemplateController controller = new TemplateController();
    }

    /**
     * Shows the add icon and label again and makes the other three views clickable.
     */
    public void enableControls() {
        binding.addIcon.setVisibility(View.VISIBLE);
        binding.addText.setVisibility(View.VISIBLE);
        binding.backgroundView.setClickable(true);
        binding.resizeView.setClickable(true);
        binding.editVideoView.setClickable(true);
    }

    public void openCrossPromotion() {
        Intent openVideo = new Intent(activity, CrossPromotionActivity.class);
        // The extra carries the raw resource id as an int, not a URL string.
        openVideo.putExtra("video_url_key", R.raw.vmx_cross);
        activity.startActivity(openVideo);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four listed fall through with no effect.
        switch (v.getId()) {
            case R.id.addView: {
                activity.showAddOptions(helper.getRootView());
                break;
            }

            case R.id.backgroundView: {
                TemplateEditor.getInstance().advanceSelection();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "BackgroundView");
                break;
            }

            case R.id.resizeView: {
                TemplateEditor.getInstance().enableProgress();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "Resize");

                break;
            }

            case R.id.editVideoView: {
                openCrossPromotion();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "EditVideo");
                break;
            }
        }
    }
}
