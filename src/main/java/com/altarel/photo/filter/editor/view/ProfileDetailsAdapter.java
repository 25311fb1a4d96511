/*
 * Builds and fills the account details row of a profile list: a plan card or an upgrade prompt,
 * then edit-profile, sync and manage-devices rows. createHolder inflates the row and keeps the
 * click listener, bindView stores the holder and fills it through updateDetails, and updateDetails
 * can be called again later to refresh the same holder. Which branch shows depends on
 * PurchaseManager's purchase flag and, within it, on the LoginManager user info.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

public class ProfileDetailsAdapter extends BaseToolView2 {
    /**
     * Shared by every clickable row and set in createHolder, so a row bound before createHolder
     * has run gets a null listener.
     */
    private View.OnClickListener clickListener;
    /**
     * The last bound holder; updateDetails writes into it, so calling updateDetails before
     * bindView fails on the null holder.
     */
    private ProfileDetailsViewHolder detailsHolder;

    public ProfileDetailsAdapter(Context context, ToolFragment toolFragment) {
        super(context, toolFragment);
    }

    @Override
    public View getPopulatedView() {
        // Returns no view; this class is used through createHolder and bindView.
        return null;
    }


    private void bindHolder(RecyclerView.ViewHolder holder) {
        detailsHolder = (ProfileDetailsViewHolder) holder;
        updateDetails();
    }

    public RecyclerView.ViewHolder createHolder(ViewGroup parent, View.OnClickListener clickListener) {
        // attachToRoot is false so the RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.layout_profile_details, parent, false);
        ProfileDetailsViewHolder headerHolder = new ProfileDetailsViewHolder(view);
        this.clickListener = clickListener;
        return headerHolder;
    }

    public void bindView(RecyclerView.ViewHolder holder) {
        bindHolder(holder);
    }

    public void updateDetails() {
        // A purchaser sees the plan card and no upgrade row; everyone else sees the reverse.
        if (PurchaseManager.getInstance().hasPurchased()) {
            detailsHolder.cardView.setVisibility(View.VISIBLE);
            detailsHolder.goProContainer.setVisibility(View.GONE);
            // When user info reports an active purchase, the label shows the lifetime string with
            // an empty value; otherwise it shows the expiry label with the purchase timestamp
            // formatted by Utils.formatDate.
            if (LoginManager.getInstance().getUserInfo().isPurchaseActive()) {
                detailsHolder.expiryDateLabel.setText(activity.getResources().getString(R.string.string_lifetime));
                detailsHolder.expiryDateValue.setText("");
            } else {
                detailsHolder.expiryDateLabel.setText(activity.getResources().getString(R.string.message_subs_expiry_date));
                detailsHolder.expiryDateValue.setText(Utils.formatDate(LoginManager.getInstance().getUserInfo().getPurchaseTimestamp()));
            }

        } else {

            detailsHolder.cardView.setVisibility(View.GONE);
            detailsHolder.goProContainer.setVisibility(View.VISIBLE);
            // Each row container reuses the child ids icon and text, plus subtext or right_arrow,
            // so one lookup pattern fills every row.
            ImageView goProIcon = (ImageView) detailsHolder.goProContainer.findViewById(R.id.icon);
            goProIcon.setImageResource(R.drawable.ic_action_premium);
            TextView goProText = (TextView) detailsHolder.goProContainer.findViewById(R.id.text);
            TextView goProSubText = (TextView) detailsHolder.goProContainer.findViewById(R.id.subtext);
            goProText.setText(activity.getResources().getString(R.string.get_lightx_pro));
            goProSubText.setText(activity.getResources().getString(R.string.unlimited_access));
            // All rows send clicks to the same listener, which has to tell them apart by the
            // clicked view.
            detailsHolder.goProContainer.setOnClickListener(clickListener);
        }

        // The three action rows below are filled the same way on both branches: icon, label,
        // visible arrow and listener.
        ImageView icon = (ImageView) detailsHolder.editProfileContainer.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_edit_profile);
        TextView editProfileText = (TextView) detailsHolder.editProfileContainer.findViewById(R.id.text);
        editProfileText.setText(activity.getResources().getString(R.string.string_edit_profile));
        detailsHolder.editProfileContainer.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        detailsHolder.editProfileContainer.setOnClickListener(clickListener);

        ImageView syncIcon = (ImageView) detailsHolder.syncContainer.findViewById(R.id.icon);
        syncIcon.setImageResource(R.drawable.ic_sync_24px);
        TextView syncText = (TextView) detailsHolder.syncContainer.findViewById(R.id.text);
        syncText.setText(activity.getResources().getString(R.string.string_sync_user));
        detailsHolder.syncContainer.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        detailsHolder.syncContainer.setOnClickListener(clickListener);

        ImageView manageDeviceIcon = (ImageView) detailsHolder.manageDevicesContainer.findViewById(R.id.icon);
        manageDeviceIcon.setImageResource(R.drawable.ic_manage_device);
        TextView manageDeviceText = (TextView) detailsHolder.manageDevicesContainer.findViewById(R.id.text);
        detailsHolder.manageDevicesContainer.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        manageDeviceText.setText(activity.getResources().getString(R.string.manage_devices));
        detailsHolder.manageDevicesContainer.setOnClickListener(clickListener);


    }

    /**
     * Holds the views of the profile details row, found once per inflated row; the plan texts only
     * get fonts here and updateDetails fills the rest.
     */
    public static class ProfileDetailsViewHolder extends RecyclerView.ViewHolder {

        private TextView currentPlanText;
        private TextView currentPlanDetailText;
        private TextView expiryDateLabel;
        private TextView expiryDateValue;
        private ViewGroup cardView;
        private ViewGroup goProContainer;
        private ViewGroup editProfileContainer;
        private ViewGroup syncContainer;
        private ViewGroup manageDevicesContainer;

        public ProfileDetailsViewHolder(View itemView) {
            super(itemView);


            currentPlanText = (TextView) itemView.findViewById(R.id.tvCurrentPlan);
            currentPlanDetailText = (TextView) itemView.findViewById(R.id.tvCurrentPlanDetail);
            expiryDateLabel = (TextView) itemView.findViewById(R.id.tvExpiryDate);
            expiryDateValue = (TextView) itemView.findViewById(R.id.tvExpiryDateValue);
            cardView = (ViewGroup) itemView.findViewById(R.id.cardView);
            goProContainer = (ViewGroup) itemView.findViewById(R.id.btnGoPro);
            editProfileContainer = (ViewGroup) itemView.findViewById(R.id.btnEditProfile);
            syncContainer = (ViewGroup) itemView.findViewById(R.id.btnSync);
            manageDevicesContainer = (ViewGroup) itemView.findViewById(R.id.btnManageDevices);


            // The plan detail text is semibold; the plan text and both expiry fields use the
            // regular custom font.
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, currentPlanDetailText);
            FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, currentPlanText, expiryDateLabel, expiryDateValue);
        }


    }
}
