/*
 * Presents export options for an image of the given size: PNG or JPG, a resolution tier, and a
 * seek bar for the long-side pixel size, with format and tier saved to preferences. Tapping save
 * or share records the action and asks the activity for storage permission. The answer arrives as
 * a BooleanHolder EventBus event, after which the sheet dismisses and passes the format,
 * share-or-save choice and output size to ShareCallback. Users without a purchase are capped at a
 * free maximum size and offered an upgrade.
 */
package com.altarel.photo.filter.editor.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.auth.BooleanHolder;
import app.auth.EventBusHelper;
import app.auth.PurchaseChangeEvent;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.customviews.LockedSeekBar;

import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareBottomSheet extends BottomSheetDialog implements View.OnClickListener {
    /**
     * currentSeekValue is the chosen long-side size in pixels; maxFreeResolution is the largest
     * long side allowed without a purchase.
     */
    private int currentSeekValue, maxFreeResolution;
    private ShareCallback callback;
    private LockedSeekBar customResolutionSeekBar, resolutionSeekBar;
    private TextView resolutionText;
    /**
     * pendingActionId holds the id of the save or share view last tapped, and is -1 before any
     * tap; outputWidth and outputHeight are recomputed by updateResolutionText.
     */
    private int pendingActionId = -1, outputWidth, outputHeight;
    /**
     * qualityIndex 0 is PNG and 1 is JPG; resolutionTypeIndex 0, 1 and 2 are high, medium and
     * standard.
     */
    private int qualityIndex, resolutionTypeIndex;
    private float imageWidth, imageHeight;
    private PhotoEditorBaseActivity activity;
    /**
     * Long-side bounds of the seek bar, set by setupResolutionSeekBar.
     */
    private int minResolution, maxResolution;
    private LinearLayout controlsLayout;

    public ShareBottomSheet(PhotoEditorBaseActivity activity, ShareCallback callback, int width, int height) {
        super(activity, R.style.BottomSheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_share_bottomsheet);
        this.activity = activity;
        this.callback = callback;
        this.imageWidth = width;
        this.imageHeight = height;
        // Views are bound only after the size fields are set, because the seek bar setup divides
        // by them.
        initViews();
    }

    private void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
        builder.setTitle(activity.getString(R.string.want_better_resolution));
        builder.setMessage(activity.getString(R.string.go_premium_increase_resolution));
        builder.setPositiveButton(activity.getString(R.string.go_pro_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only these two activity types get a purchase route; for any other type the
                // button just closes the dialog.
                if (activity instanceof EditorBaseActivity) {
                    ((EditorBaseActivity) activity).startPurchaseIntent(Constants.PurchaseIntentType.PAGE);
                } else if (activity instanceof TemplateActivity) {
                    ((TemplateActivity) activity).openPurchase(Constants.PurchaseIntentType.PAGE);
                }

            }
        });
        builder.setNegativeButton(activity.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateProVisibility() {
        // Hides the format and tier controls and the custom bar, leaving the resolution bar and
        // its label.
        controlsLayout.setVisibility(View.GONE);
        customResolutionSeekBar.setVisibility(View.GONE);
        resolutionSeekBar.setVisibility(View.VISIBLE);
        resolutionText.setVisibility(View.VISIBLE);
        // The pro icon shows only for users without a purchase, and this is recomputed on each
        // purchase event.
        findViewById(R.id.proIcon).setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
        findViewById(R.id.proIcon).setOnClickListener(this);
    }

    private void initViews() {
        TextView shareText = findViewById(R.id.action_share);
        TextView saveText = findViewById(R.id.action_save);
        customResolutionSeekBar = findViewById(R.id.customResolutionSeekBar);
        resolutionSeekBar = findViewById(R.id.resolutionSeekBar);
        resolutionText = findViewById(R.id.tvResolution);
        controlsLayout = findViewById(R.id.llLayout);
        RadioGroup radioGroup = findViewById(R.id.radioGroupFormat);
        RadioGroup radioGroupQuality = findViewById(R.id.radioGroupQuality);

        // The default of 1 means JPG unless PNG was stored earlier.
        qualityIndex = PrefsHelper.getIntPref(activity, "pref_key_save_quality", 1);
        // The radio state is set before the listener is attached, so restoring it does not write
        // the preference back.
        radioGroup.check(isPngQuality(qualityIndex ) ? R.id.btnRadioPNG : R.id.btnRadioJPG);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnRadioPNG:
                        qualityIndex = 0;
                        break;
                    case R.id.btnRadioJPG:
                        qualityIndex = 1;
                        break;
                }
                PrefsHelper.putIntPref(activity, "pref_key_save_quality", qualityIndex);
            }
        });

        // The default of 1 selects the medium tier.
        resolutionTypeIndex = PrefsHelper.getIntPref(activity, "pref_key_resolution_type", 1);
        radioGroupQuality.check(getResolutionIdFromTypeIndex(resolutionTypeIndex));
        radioGroupQuality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonHigh:
                        resolutionTypeIndex = 0;
                        break;
                    case R.id.radioButtonMedium:
                        resolutionTypeIndex = 1;
                        break;
                    case R.id.radioButtonStandard:
                        resolutionTypeIndex = 2;
                        break;
                }
                PrefsHelper.putIntPref(activity, "pref_key_resolution_type", resolutionTypeIndex);
            }
        });
        findViewById(R.id.action_save).setOnClickListener(this);
        findViewById(R.id.action_share).setOnClickListener(this);
        findViewById(R.id.closeImg).setOnClickListener(this);

        // Besides configuring the bar, this fills outputWidth and outputHeight with the
        // free-maximum size, so a save works without touching the bar.
        setupResolutionSeekBar();
        updateProVisibility();
    }

    private void setupResolutionSeekBar() {
        resolutionSeekBar.setIsProUser(PurchaseManager.getInstance().hasPurchased());
        resolutionSeekBar.setDividerHeight(getContext().getResources().getDimension(R.dimen.divider_height_1dp));

        final int defaultResolution = PhotoApplication.getInstance2().getMaxResolution();
        // Lowest selectable size: the image scaled down to at most 691200 pixels
        float minScaleFactor = (float) Math.sqrt((imageWidth * imageHeight) / 691200);
        if (minScaleFactor <= 1) {
            minScaleFactor = 1;
        }
        int minWidth =  (int) (imageWidth / minScaleFactor);
        int minHeight =  (int) (imageHeight / minScaleFactor);
        final int scaleFactor = (int) Math.sqrt(imageWidth * imageHeight / defaultResolution);
        // Largest size for free users: at most 1228800 pixels
        float maxScaleFactor = (float) Math.sqrt((imageWidth * imageHeight) / 1228800f);
        if (maxScaleFactor <= 1) {
            maxScaleFactor = 1;
        }
        int freeMaxWidth = (int) (imageWidth / maxScaleFactor);
        int freeMaxHeight = (int) (imageHeight / maxScaleFactor);

        int maxHeight = (int) imageHeight;
        int maxWidth = (int) imageWidth;

        // Keep the full size within what the filter pipeline supports
        if (maxWidth * maxHeight > IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT * IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH) {
            // Scales to the supported pixel area while keeping the aspect ratio: width = sqrt(area
            // / (h/w)) and height = width * h/w.
            float ratio = imageHeight / imageWidth;
            maxWidth = (int) (Math.sqrt(IFilterConfig.MAX_SUPPORTED_RESOLUTION_HEIGHT * IFilterConfig.MAX_SUPPORTED_RESOLUTION_WIDTH / ratio));
            maxHeight = (int) (maxWidth * ratio);
        }

        // The bar works on the long side only; for portrait or square images that is the height.
        if (imageWidth > imageHeight) {
            minResolution = minWidth;
            maxResolution = maxWidth;
            maxFreeResolution = freeMaxWidth;
        } else {
            minResolution = minHeight;
            maxResolution = maxHeight;
            maxFreeResolution = freeMaxHeight;
        }

        // The bar starts at the free maximum, so users without a purchase start at the cap.
        currentSeekValue = maxFreeResolution;
        updateResolutionText(currentSeekValue);

        // The fraction marks where the free limit sits along the bar; for 4000x3000 it is (1280 -
        // 960) / (4000 - 960) ≈ 0.105. A zero range, as for an 800x600 image where min and max are
        // both 800, leaves it at 0.
        float fraction = 0;
        if (maxResolution - minResolution > 0)
            fraction = (maxFreeResolution - minResolution) / (float) (maxResolution - minResolution);

        resolutionSeekBar.setMinValue(minResolution).
                setMaxValue(maxResolution).
                setValue(currentSeekValue).
                setFraction(fraction).
                setOnValueChangeListener(new LockedSeekBar.OnValueChangeListener() {
                    @Override
                    public void onValueChanged(LockedSeekBar seekBar, Number number) {
                        // Live drags update only the label; the purchase cap is applied on
                        // release.
                        currentSeekValue = number.intValue();
                        updateResolutionText(currentSeekValue);
                    }

                    @Override
                    public void onStartTrackingTouch(LockedSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(LockedSeekBar seekBar) {

                    }
                }).
                setOnValueFinishedListener(new LockedSeekBar.OnValueFinishedListener() {
                    @Override
                    public void onValueFinished(LockedSeekBar seekBar, Number number) {
                        currentSeekValue = number.intValue();
                        // On release, a user without a purchase who is above the free cap is
                        // pulled back to it and shown the upgrade dialog. The corrected value is
                        // then pushed back into the bar.
                        if (!PurchaseManager.getInstance().hasPurchased() && currentSeekValue > maxFreeResolution) {
                            currentSeekValue = maxFreeResolution;
                            showPremiumDialog();
                        }
                        resolutionSeekBar.setValue(currentSeekValue).apply();
                        updateResolutionText(currentSeekValue);
                    }
                }).
                apply();
    }

    private void updateResolutionText(float seekValue) {
        // Turns the long-side value into a position between the bounds and interpolates both
        // dimensions by it, so the output keeps the image's aspect ratio.
        float fraction = 0;
        if (maxResolution - minResolution > 0) {
            fraction = (seekValue - minResolution) / (maxResolution - minResolution);
        } else {
            fraction = seekValue - minResolution / 1;
        }
        float ratio = imageWidth / imageHeight;
        int minWidth = minResolution;
        int minHeight = minResolution;
        int maxWidth = maxResolution;
        int maxHeight = maxResolution;
        // The short side's bounds come from the aspect ratio; for 4000x3000 (ratio 1.333) the min
        // and max heights are 720 and 3000.
        if (imageWidth > imageHeight) {
            minHeight = (int) (minResolution / ratio);
            maxHeight = (int) (maxResolution / ratio);
        } else {
            minWidth = (int) (minResolution * ratio);
            maxWidth = (int) (maxResolution * ratio);
        }

        // Continuing that example, a seek value of 1280 gives fraction ≈ 0.105, so the output is
        // about 960 + 3040*0.105 ≈ 1280 by 720 + 2280*0.105 ≈ 960.
        outputWidth = (int) (minWidth + (maxWidth - minWidth) * fraction);
        outputHeight = (int) (minHeight + (maxHeight - minHeight) * fraction);

        if (resolutionText != null) {
            resolutionText.setText("(" + outputWidth + " x " + outputHeight + ")");
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here and in onDetachedFromWindow stops permission and purchase events from
        // reaching a closed sheet.
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.getInstance().registerSafely(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_save:
            case R.id.action_share:
                // The action runs only when the permission answer arrives in
                // storagePermissionChanged.
                pendingActionId = v.getId();
                activity.requestStoragePermission();
                break;
            case R.id.closeImg:
                if (isShowing() && activity.isActivityActive()) {
                    this.dismiss();
                }
                break;
            case R.id.proIcon:
                launchProPage();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseChange(PurchaseChangeEvent event) {
        updateProVisibility();
    }

    @Override
    public void show() {
        // A zero dimension leaves the sheet hidden, but it still registers for events.
        if (imageHeight != 0 && imageWidth != 0) {
            super.show();
        }
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder event) {
        // A true value means permission was granted; a pendingActionId of -1 matches no case, so a
        // grant with no prior tap does nothing.
        if (event.getValue()) {
            switch (pendingActionId) {
                case R.id.action_share:
                    if (isShowing() && activity.isActivityActive()) {
                        this.dismiss();
                    }
                    // The sheet is dismissed before the callback, and the size passed is whatever
                    // updateResolutionText last computed; true marks a share.
                    callback.onShare(isPngQuality(qualityIndex), true, outputWidth, outputHeight);
                    break;
                case R.id.action_save:
                    if (isShowing() && activity.isActivityActive()) {
                        this.dismiss();
                    }
                    callback.onShare(isPngQuality(qualityIndex), false, outputWidth, outputHeight);
                    // Saving also clears the stored edit-status flag.
                    PrefsHelper.putBooleanPref(activity, "PREFF_EDIT_STATUS", false);
                    break;
            }
        } else {
            // A denial shows the activity's permission dialog whichever action was pending.
            activity.showPermissionDeniedDialog(activity.getResources().getString(R.string.photo_editor_storage_access));
        }
    }

    public void launchProPage() {
        // The pro page opens only with a network connection, and the purchase intent is first
        // tracked as high-resolution.
        if (Utils.isNetworkConnected()) {
            PurchaseManager.getInstance().trackPurchaseIntent(Constants.PurchaseIntentType.HIGH_RES.name());
            Intent mainPageIntent = new Intent(activity, LightxFragmentActivity.class);
            // This extra tells the target activity to open its pro page.
            mainPageIntent.putExtra("bundle_key_deeplink", R.id.ProPage);
            activity.startActivity(mainPageIntent);
        } else {
            activity.showGenericError();
        }
    }

    public interface ShareCallback {
        /**
         * isPng follows qualityIndex; shareOnSocialMedia is true for share and false for save;
         * sizes are in pixels.
         */
        void onShare(boolean isPng, boolean shareOnSocialMedia, int outputWidth, int outputHeight);

    }

    private int getResolutionIdFromTypeIndex(int resolutionTypeIndex) {
        switch (resolutionTypeIndex) {
            case 0:
                return R.id.radioButtonHigh;
            case 1:
                return R.id.radioButtonMedium;
            case 2:
                return R.id.radioButtonStandard;
            // Unknown stored values fall back to medium, the same as the preference default.
            default:
                return R.id.radioButtonMedium;
        }
    }

    public boolean isPngQuality(int qualityIndex) {
        // Index 0 is PNG, as written by the format radio listener.
        return qualityIndex == 0;
    }
}
