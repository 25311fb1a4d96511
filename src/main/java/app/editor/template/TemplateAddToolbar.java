/*
 * Builds the bottom sheet for adding elements in the template editor and routes its taps. Each
 * item has an image view and a text view that lead to the same action. Each add action opens its
 * picker through TemplateOptions with the current TemplateController, logs an event under
 * "ActionTemplateEdit", and cancels the activity's editing in progress. The drawer button hands
 * control to the activity's back handling.
 */
package app.editor.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;

import app.analytics.AnalyticsTracker;
import app.databinding.HomeBottomSheetBinding;
import app.editor.options2.TemplateOptions;
import app.template.TemplateController;

public class TemplateAddToolbar implements View.OnClickListener {

    private HomeBottomSheetBinding binding;
    private Context context;
    private TemplateActivity activity;
    /**
     * Controller passed to every TemplateOptions call; bindClickListeners replaces it with a new
     * one.
     */
    private TemplateController elements;

    /**
     * The context must be a TemplateActivity because it is cast to one; any other context makes
     * the constructor throw ClassCastException.
     */
    public TemplateAddToolbar(Context context, View.OnClickListener listener) {
        binding = HomeBottomSheetBinding.inflate(LayoutInflater.from(context), null, false);
        this.context = context;
        activity = (TemplateActivity) context;
        bindClickListeners();
    }

    private void bindClickListeners() {
        binding.singleDrawer.setOnClickListener(this);
        binding.imgText.setOnClickListener(this);
        binding.txtSticker.setOnClickListener(this);
        binding.imgImage.setOnClickListener(this);
        binding.txtIllustration.setOnClickListener(this);
        binding.imgIllustrations.setOnClickListener(this);
        binding.txtText.setOnClickListener(this);
        binding.imgShape.setOnClickListener(this);
        binding.txtImage.setOnClickListener(this);
        binding.imgSticker.setOnClickListener(this);
        binding.txtShape.setOnClickListener(this);
        binding.singleDrawer.setOnClickListener(this);
        // Runs on every call of this method, so each call leaves a new controller for the next
        // action.
        elements = new TemplateController();
    }

    public View getRootView() {
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgImage:
            case R.id.txtImage:
                TemplateOptions.launchTemplate(activity, elements, false, true);
                // Repeating the listener setup also swaps in a new TemplateController before the
                // next add.
                bindClickListeners();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "AddImage");
                // Runs after the picker opens and the event is logged, and ends any editing in
                // progress in the activity.
                activity.cancelEditing();
                break;
            case R.id.imgText:
            case R.id.txtText:
                TemplateOptions.openText(activity, elements);
                bindClickListeners();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "AddText");
                activity.cancelEditing();
                break;
            case R.id.imgIllustrations:
            case R.id.txtIllustration:
                TemplateOptions.openIllustrations(activity, elements);
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "AddIllustration");
                activity.cancelEditing();
                break;
            case R.id.imgShape:
            case R.id.txtShape:
                TemplateOptions.openShapes(activity, elements);
                bindClickListeners();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "AddShape");
                activity.cancelEditing();
                break;
            case R.id.imgSticker:
            case R.id.txtSticker:
                TemplateOptions.openStickers(activity, elements);
                bindClickListeners();
                AnalyticsTracker.getInstance().logSimpleItem("ActionTemplateEdit", "AddSticker");
                activity.cancelEditing();
                break;
            case R.id.single_drawer:
                // Unlike the add actions, this one logs nothing and does not cancel editing.
                activity.handleBackAction();
                break;
        }
    }
}
