/*
 * A dialog offering two share choices: one specific app described by a ResolveInfo, and a generic
 * "others" entry. Both rows use the same inner view IDs inside separate containers. Tapping either
 * row builds a ShareAppResolver with the given text, starts the share and then dismisses the
 * dialog. The context is cast to Activity on click, so it must be one.
 */
package com.altarel.photo.filter.editor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ActionCallback2;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.managers.ShareAppResolver;

public class ShareOptionDialog extends Dialog
{
    private Context context = null;

    public ShareOptionDialog(Context context, final ResolveInfo resolveInfo, final ActionCallback2 callback,
                             final String text)
    {
        super(context);
        this.context = context;
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_share_facebook);
        //SHOW FACEBOOK FEATURE
        View loFacebook = findViewById(R.id.layoutFacebook);
        // Lookups are scoped to each container, so the shared IDs resolve to the right row's
        // views.
        TextView facebookTextView = (TextView) loFacebook.findViewById(R.id.txShareOptionName);
        // The label and icon are loaded through the package manager for the resolved app.
        facebookTextView.setText(resolveInfo.loadLabel(context.getPackageManager()).toString());
        ImageView imgFacebookLogo = (ImageView) loFacebook.findViewById(R.id.imgShareOptionLogo);
        imgFacebookLogo.setImageDrawable(resolveInfo.loadIcon(context.getPackageManager()));
        //ANOTHER OPTIONS
        View loOtherOptions = findViewById(R.id.layoutOthers);
        TextView txtOtherOptions = (TextView) loOtherOptions.findViewById(R.id.txShareOptionName);
        txtOtherOptions.setText(this.context.getResources().getString(R.string.string_others));
        //hide the other options icon
        View imgOtherOptionsLogo = loOtherOptions.findViewById(R.id.imgShareOptionLogo);
        // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
        imgOtherOptionsLogo.setVisibility(View.INVISIBLE);
        loFacebook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // shareWith targets the chosen app, and the context cast throws ClassCastException
                // if the dialog was built with a non-Activity context.
                new ShareAppResolver(ShareOptionDialog.this.context, text)
                        .shareWith((Activity) ShareOptionDialog.this.context, resolveInfo, callback);
                ShareOptionDialog.this.dismiss();
            }
        });
        findViewById(R.id.layoutOthers).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // shareApp takes no ResolveInfo, so this row uses the generic share path.
                new ShareAppResolver(ShareOptionDialog.this.context, text)
                        .shareApp((Activity) ShareOptionDialog.this.context, callback);
                ShareOptionDialog.this.dismiss();
            }
        });
    }
}
