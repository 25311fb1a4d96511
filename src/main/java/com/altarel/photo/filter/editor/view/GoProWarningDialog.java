/*
 * Shows an upsell bottom sheet over an editor activity. showDialog turns its arguments into a
 * purchase-intent source name and hands off to showWithSource, which inflates the sheet, wires its
 * buttons and shows it. The cancel controls dismiss the sheet and report onCancelled to the
 * optional GoProDialogListener. The upgrade button records the purchase intent and dismisses the
 * sheet. When the network is connected it then reports onGoProClicked and opens the pro page;
 * otherwise it shows the activity's generic error. The setters return the dialog so they can be
 * chained before showing.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.SettingsBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.callback.GoProDialogListener;

public class GoProWarningDialog extends BottomSheetDialog {

    private GoProDialogListener listener;

    public GoProWarningDialog(Context context) {
        // requestWindowFeature must run before any content is added to the window, so it happens
        // here rather than in showWithSource.
        super(context, R.style.BottomSheet);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Passing null is allowed, because every callback checks for null before calling the listener.
     */
    public GoProWarningDialog setOnGoProListener(GoProDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public GoProWarningDialog setCancelOutside(boolean cancelOutside) {
        setCanceledOnTouchOutside(cancelOutside);
        return this;
    }

    public enum DialogType {
        REFER, FEATURE_TRANSPARENT, MAGIC_CUTOUT
    }

    public void showDialog(final PhotoEditorBaseActivity activity, final DialogType dialogType, final Constants.PurchaseIntentType purchaseIntentType, boolean showContinue) {
        // Only the enum name of purchaseIntentType goes on as the tracking source, so the sheet
        // looks the same for every dialogType.
        showWithSource(activity, purchaseIntentType.name(), showContinue);
    }

    public void showWithSource(final PhotoEditorBaseActivity activity, final String source, boolean showContinue) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated with no parent, so its root layout params are ignored;
        // setContentView at the end attaches it to the sheet.
        View contentView = inflater.inflate(R.layout.layout_propage_bottom_sheet, null);
        TextView txtView = contentView.findViewById(R.id.txtView);
        TextView btnGoPro = contentView.findViewById(R.id.btnGoPro);
        TextView btnGoCancel = contentView.findViewById(R.id.btnGoCancel);
        ImageView imgCancel = contentView.findViewById(R.id.imgCancel);

        // showContinue selects exactly one of the two cancel controls: the text button when true,
        // the close icon when false. Both do the same thing.
        btnGoCancel.setVisibility(showContinue ? View.VISIBLE : View.GONE);
        imgCancel.setVisibility(showContinue ? View.GONE : View.VISIBLE);
        imgCancel.setOnClickListener(view -> {
            dismiss();
            if (listener != null) listener.onCancelled();
        });
        btnGoCancel.setOnClickListener(view -> {
            dismiss();
            if (listener != null) listener.onCancelled();
        });
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, txtView);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, btnGoPro);
        // The button label is chosen once, each time the sheet is shown, so a promotion that
        // changes while the sheet is open does not relabel it.
        if(PurchaseManager.getInstance().isPromotionAvailable()) {
            btnGoPro.setText(activity.getResources().getString(R.string.string_continue_with));
        } else {
            btnGoPro.setText(activity.getResources().getString(R.string.go_pro_text));
        }
        btnGoPro.setOnClickListener(view -> {
            // A null source is tracked as the OTHERS intent name.
            PurchaseManager.getInstance().trackPurchaseIntent(source == null? Constants.PurchaseIntentType.OTHERS.name() : source);
            // The sheet is dismissed only while it is showing and its activity is still active, so
            // no dismiss is attempted on a window whose activity has gone.
            if (this != null && isShowing() && activity.isActivityActive()) {
                dismiss();
            }
            // When offline, onGoProClicked is never called and no page is opened; the user sees
            // showGenericError instead.
            if (Utils.isNetworkConnected()) {
                Intent intent = null;
                final String purchaseIntentSource = Constants.PurchaseIntentType.OTHERS.name();
                if (listener != null) {
                    listener.onGoProClicked();
                }

                boolean settings = activity instanceof SettingsBaseActivity;
                intent = new Intent(activity, LightxFragmentActivity.class);
                // LightxFragmentActivity receives the ProPage destination id under this extra key.
                intent.putExtra("bundle_key_deeplink", R.id.ProPage);

                activity.startActivity(intent);
            } else {
                activity.showGenericError();
            }
        });

        // Calling showWithSource again inflates a new view and replaces the content, so the
        // buttons are wired afresh each time.
        setContentView(contentView);
        show();
    }

}
