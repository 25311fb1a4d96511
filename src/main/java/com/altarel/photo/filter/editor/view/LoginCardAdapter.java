/*
 * Builds a list item that shows a login card to signed-out users and an empty placeholder to
 * signed-in ones. Tapping the card's login button asks the activity for a login, and once the user
 * loads the editor is resumed. The login state is checked both when the holder is created and
 * again when it is bound.
 */
package com.altarel.photo.filter.editor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.store.ui.BaseItemView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;

public class LoginCardAdapter extends BaseItemView {

    public LoginCardAdapter(Context activity) {
        super(activity, R.layout.layout_login_card);
    }


    @Override
    public View bindViewHolder(int position, RecyclerView.ViewHolder holderObject, ViewGroup viewGroup) {
        // Login wiring runs before the base class binds and returns the row view.
        bindLoginHolder(holderObject);
        return super.bindViewHolder(position, holderObject, viewGroup);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder2(ViewGroup viewGroup, int i) {
        // A logged-in user gets an empty View, so the holder's fields stay null. bindLoginHolder
        // touches them only when the user is not logged in and the card layout is present.
        if(LoginManager.getInstance().isLoggedIn()) {
            return new LoginCardHolder(new View(activity));
        }else {
            return new LoginCardHolder(new LoginCardAdapter(activity));
        }
    }

    public void bindLoginHolder(RecyclerView.ViewHolder holder) {
        LoginCardHolder loginCardHolder = (LoginCardHolder) holder;
        // The null check skips the empty placeholder holder, whose lookups found no login button.
        if (!LoginManager.getInstance().isLoggedIn() && loginCardHolder.loginNowButton != null) {
            // Makes the card's container visible and routes the login button's clicks to onClick.
            loginCardHolder.itemView.findViewById(R.id.rlView).setVisibility(View.VISIBLE);
            loginCardHolder.loginNowButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Login uses the generic intent type, and the editor resumes only after the user info has
        // loaded.
        activity.requireLogin(new LoginManager.LoginCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                activity.onResumeEditor();
            }
        }, Constants.LoginIntentType.GENERIC);
    }

    public static class LoginCardHolder extends RecyclerView.ViewHolder {
        TextView loginNowButton;
        TextView messageView;

        public LoginCardHolder(View itemView) {
            super(itemView);
            loginNowButton = itemView.findViewById(R.id.tvLoginNow);
            messageView = itemView.findViewById(R.id.tvLoginViewMessage);
            // The font goes on the login button only when the message view exists, which means the
            // card layout is present.
            if(messageView != null)
                FontUtils.applyFont(itemView.getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR, loginNowButton);
        }
    }
}
