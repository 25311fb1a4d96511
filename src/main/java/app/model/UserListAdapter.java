/*
 * Fills one list row per user with an avatar, name, sign-in badge and pro label, and forwards taps
 * to a ModelCallback. bindItem stores the bound UserInfo as the tag of both the row and its action
 * button. The two click handlers therefore read the item from the tapped view rather than from the
 * position. A row tap reports onModelAdded and an action-button tap reports onModelRemoved.
 * ViewHolder looks up the row's views once and applies the regular custom font to both text views.
 */
package app.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.LongCacheKey;
import app.callback.ModelCallback;

import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.BaseCardView;
import com.altarel.photo.filter.editor.view.stickers.RoundedCornerSquareImageView;

import com.bumptech.glide.Glide;
import com.altarel.photo.filter.editor.R;

public class UserListAdapter extends BaseCardView {


    /**
     * May be null, in which case both click paths do nothing.
     */
    private ModelCallback listener;



    public UserListAdapter(Context activity, ModelCallback listener) {
        super(activity, R.layout.user_list_item);
        this.listener = listener;
    }

    @Override
    public void bindItem(final int position, final Base object, RecyclerView.ViewHolder holder) {
        UserInfo userInfo = (UserInfo) object;
        ViewHolder viewHolder = (ViewHolder) holder;
        // Loading is skipped when the activity is missing or inactive, which leaves the avatar as
        // it was. The signature built from the user's updated time makes a changed time load a
        // fresh image instead of the cached one. DiskCacheStrategy.ALL keeps both source and
        // decoded images on disk.
        if (activity != null && activity.isActivityActive()) {
            Glide.with(activity).load(userInfo.getProfilePicUrl()).apply(new RequestOptions().signature(new LongCacheKey(userInfo.getUpdatedTime())).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.avatar_placeholder)).into(viewHolder.avatar);
        }
        viewHolder.nameText.setText(userInfo.getUsername());
        // A login mode of -1 falls back to the account flags on the user, checked Facebook, then
        // Google, then email. Any other value is matched against LoginManager.LoginMode ordinals,
        // so reordering that enum changes which badge appears.
        if (userInfo.getLoginMode() == -1) {
            if (userInfo.getUser().isFacebook()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.facebook_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, R.color.facebook_badge_background));
            } else if (userInfo.getUser().isGoogle()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.google_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, R.color.google_badge_background));
            } else if (userInfo.getUser().isEmail()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.email_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
            }
        } else {
            if (userInfo.getLoginMode() == LoginManager.LoginMode.GOOGLE.ordinal()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.google_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, R.color.google_badge_background));
            } else if (userInfo.getLoginMode() == LoginManager.LoginMode.FACEBOOK.ordinal()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.facebook_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, R.color.facebook_badge_background));
            } else if (userInfo.getLoginMode() == LoginManager.LoginMode.ACCOUNTKIT_MOBILE.ordinal()
                    || userInfo.getLoginMode() == LoginManager.LoginMode.MOBILE.ordinal()
                    || userInfo.getLoginMode() == LoginManager.LoginMode.USERNAME.ordinal()
                    || userInfo.getLoginMode() == LoginManager.LoginMode.EMAIL.ordinal()) {
                // these login modes show no badge
                viewHolder.badge.setImageDrawable(null);
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
            } else if (userInfo.getLoginMode() == LoginManager.LoginMode.ACCOUNTKIT_EMAIL.ordinal()
                    || userInfo.getLoginMode() == LoginManager.LoginMode.EMAIL_GENERATE_OTP.ordinal()) {
                viewHolder.badge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.email_badge));
                viewHolder.badge.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.black));
            }
        }
        // The status label shows only when purchase details exist and report pro. Otherwise GONE
        // removes it from the layout.
        viewHolder.statusText.setVisibility(userInfo.getPurchaseDetails() != null && userInfo.getPurchaseDetails().isPro() ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setTag(userInfo);
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.actionButton.setTag(userInfo);
        // A new listener is created on each bind. It reads the user from the button tag, which
        // this bind has just set.
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onModelRemoved((UserInfo) v.getTag());
                }
            }
        });
    }

    /**
     * Handles the row taps registered in bindItem. A view without a UserInfo tag is ignored.
     */
    @Override
    public void onClick(View view) {
        UserInfo userInfo = (UserInfo) view.getTag();
        if (userInfo != null && listener != null) {
            listener.onModelAdded(userInfo);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedCornerSquareImageView avatar;
        ImageView badge;
        ImageView actionButton;

        TextView nameText;
        TextView statusText;

        public ViewHolder(final View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            badge = view.findViewById(R.id.login_badge);
            actionButton = view.findViewById(R.id.action_button);
            nameText = view.findViewById(R.id.name_text);
            statusText = view.findViewById(R.id.status_text);
            // The font is applied once per holder, not on every bind.
            FontUtils.applyFont(nameText.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, nameText, statusText);
        }
    }
}
