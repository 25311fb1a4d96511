/*
 * Builds a privacy settings screen whose rows and buttons are tagged with a Type and routed
 * through a single click handler to dialogs, server requests or local exports. Downloads first ask
 * the host activity for storage permission and remember the requested Type in pendingType; the
 * export runs only when a granted result arrives over the event bus, which the fragment listens to
 * between onStart and onStop. Confirming third-party data deletion, or acknowledging a completed
 * account deletion, ends in a reset. The reset deletes the instance id, logs out, clears purchase
 * checks and consent preferences, and relaunches the app. Server calls go through the feed loader,
 * and both listeners of each call dismiss the loading dialog.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.CsvWriter;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.PersonalDataResponse;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import app.auth.BooleanHolder;
import app.auth.EventBusHelper;
import app.ui.GenericActionBar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The consent management fragment implementation
 */
public class ConsentFragment extends SettingsBaseFragment implements View.OnClickListener {


    /**
     * The item types enumeration
     */
    enum Type {
        /**
         * These values are stored as view tags and read back in onClick, so every clickable view
         * built here must carry one of them.
         */
        THIRD_PARTY_DATA_DELETE,
        THIRD_PARTY_DATA_DOWNLOAD,
        PERSONAL_DATA_DOWNLOAD,
        PERSONAL_ACTIVITY_DOWNLOAD,
        DELETE_ACCOUNT,
    }

    /**
     * Filled by populateList; it is assigned in onCreateView just before populateList runs, so
     * items cannot be added before that.
     */
    private LinearLayout listLayout;
    /**
     * Remembers which export asked for storage permission; null means no export is waiting.
     */
    private Type pendingType = null;

    /**
     * Displays the privacy data delete confirmation dialog
     */
    private void showPrivacyDeleteDialog() {

        // Confirming starts the reset with a loading dialog; declining or cancelling leaves
        // everything unchanged, since the negative listener is empty.
        Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.privacy_policy_delete_msg))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        resetAndRestart(true);
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Displays the account delete confirmation dialog
     */
    private void showDeleteAccountDialog() {

        // The positive button here is the only caller of deleteAccount in this class, so account
        // deletion always passes through this confirmation.
        Dialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.delete_account_message))
                .setPositiveButton(activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        deleteAccount();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Initiates the request to delete this account
     */
    private void deleteAccount() {

        // Both listeners dismiss this loading dialog.
        activity.showLoadingDialog(true, activity.getString(R.string.string_processing));

        // A response with a non-empty description counts as confirmation; a null response or an
        // empty description only closes the loading dialog and changes nothing else.
        FeedRequestParams<Base> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/login-1.0/gdpr/deleteAccount", Base.class, new Response.Listener<Base>() {
            @Override
            public void onResponse(Base response) {
                ConsentFragment.this.activity.dismissLoadingDialog();

                if (null != response && !TextUtils.isEmpty(response.getDescription())) {

                    // The local session and purchase state are cleared as soon as the server
                    // confirms, before the user reads the message, so they are gone even if the
                    // dialog below is never shown.
                    LoginManager.getInstance().logout();
                    PurchaseManager.getInstance().clearPurchaseCheck();

                    // Not cancellable, so the button is the only way out; it restarts without a
                    // second loading dialog.
                    Dialog dialog = new AlertDialog.Builder(ConsentFragment.this.activity, R.style.CustomDialogTheme)
                            .setMessage(response.getDescription())
                            .setCancelable(false)
                            .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    resetAndRestart(false);
                                }
                            })
                            .create();

                    // The dialog is shown only while the fragment is still active, since the
                    // response can arrive after the user has left the screen.
                    if (isFragmentActive() && null != dialog && !dialog.isShowing()) {
                        dialog.show();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The activity reference is checked because the error can arrive after the
                // fragment has lost its host.
                if (null != ConsentFragment.this.activity) {

                    ConsentFragment.this.activity.dismissLoadingDialog();

                    ConsentFragment.this.activity.showErrorResource(R.string.something_went_wrong);
                }
            }
        });

        requestParams.setToBeRefreshed(true);
        // PUT and the refresh flag must be set before requestFeed, which receives the finished
        // params object.
        requestParams.setMethod(Request.Method.PUT);
        FeedImageLoader.getInstance().requestFeed(requestParams);
    }

    /**
     * A task to reset this app instance
     */
    private class ResetTask implements Runnable {

        /**
         * Decides whether run opens a loading dialog; the path after account deletion passes
         * false.
         */
        private boolean showProgress;

        /**
         * Constructor
         *
         * @param showProgress a flag indicating if progress needs to be shown
         */
        public ResetTask(boolean showProgress) {

            this.showProgress = showProgress;
        }

        /**
         * Performs the reset data on this thread
         */
        @Override
        public void run() {

            // Runs on the worker thread started by resetAndRestart, because deleting the instance
            // id is a blocking call that must stay off the main thread.
            if (showProgress) {
                activity.showLoadingDialog(true, activity.getString(R.string.string_processing));
            }

            try {

                // A failed deletion is only logged; the reset goes on, so local state is still
                // cleared.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {

                e.printStackTrace();
            }

            activity.dismissLoadingDialog();

            // The logout, preference writes and relaunch are posted to the main looper, so they
            // run on the UI thread after the blocking call has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    LoginManager.getInstance().logout();
                    PurchaseManager.getInstance().clearPurchaseCheck();

                    // Writes 0 and false under the consent keys, clearing the stored
                    // privacy-policy acceptance before the relaunch.
                    PrefsHelper.putLongPref(PhotoApplication.getInstance2(), "privacy_policy_timestamp", 0L);
                    PrefsHelper.putBooleanPref(PhotoApplication.getInstance2(), "eu_consent_accepted", false);

                    // The package's own launch intent with CLEAR_TOP returns to the launcher
                    // activity and closes the screens stacked above it when it is already in the
                    // task.
                    Intent intent = PhotoApplication.getInstance2().getPackageManager().getLaunchIntentForPackage(PhotoApplication.getInstance2().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Deletes all instance data and performs a fresh restart of the app
     *
     * @param showProgress true if progress is to be shown, false otherwise
     */
    private void resetAndRestart(boolean showProgress) {

        // Each call starts its own thread, so the dialog callback returns at once and the reset
        // finishes in the background.
        new Thread(new ResetTask(showProgress)).start();
    }

    /**
     * Requests personal user data from the server
     */
    private void requestPersonalData() {

        activity.showLoadingDialog(true, activity.getString(R.string.string_processing));

        // A GET to the user-info endpoint; the shape of the response decides which dialog appears.
        FeedRequestParams<PersonalDataResponse> requestParams = new FeedRequestParams<>(ServerConfig.baseUrl() + "/login-1.0/gdpr/userInfo", PersonalDataResponse.class, new Response.Listener<PersonalDataResponse>() {
            @Override
            public void onResponse(final PersonalDataResponse response) {

                activity.dismissLoadingDialog();

                if (null != response) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                    // A non-empty link takes priority: the dialog offers to copy it and shows the
                    // server description, or, when that is empty, the two built-in message lines
                    // joined by a newline. Without a link, a non-empty description gets a plain
                    // acknowledgement.
                    if (!TextUtils.isEmpty(response.getLink())) {

                        builder.setCancelable(true)
                                .setMessage(!TextUtils.isEmpty(response.getDescription()) ?
                                        response.getDescription() : activity.getString(R.string.copy_link_to_clipboard_message_1) + "\n" + activity.getString(R.string.copy_link_to_clipboard_message_2))
                                .setPositiveButton(activity.getString(R.string.copy_link_to_clipboard), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        ClipboardManager clipBoard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The link, not the description, is what goes on the
                                        // clipboard.
                                        ClipData clip = ClipData.newPlainText("Copied Link", response.getLink());
                                        clipBoard.setPrimaryClip(clip);

                                        Toast.makeText(activity, activity.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                    } else if (!TextUtils.isEmpty(response.getDescription())) {

                        builder.setCancelable(true)
                                .setMessage(response.getDescription())
                                .setPositiveButton(activity.getString(R.string.got_it), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }

                    Dialog dialog = builder.create();

                    if (null != dialog && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (null != activity) {

                    activity.dismissLoadingDialog();

                    activity.showErrorResource(R.string.something_went_wrong);
                }
            }
        });

        requestParams.setMethod(Request.Method.GET);
        requestParams.setToBeRefreshed(true);
        FeedImageLoader.getInstance().requestFeed(requestParams);
    }

    /**
     * Exports the users personal data locally in a CSV file
     */
    private void exportPersonalData() {

        try {

            // Without user info, the method does nothing: no file is written and no share sheet
            // opens.
            UserInfo userInfo = LoginManager.getInstance().getUserInfo();
            if (null != userInfo) {

                // The file sits in the app's private cache directory. FileWriter without append
                // replaces any earlier export with the same name.
                File file = new File(activity.getCacheDir(), "PhotoFilterEditorPersonalData.csv");
                FileWriter output = new FileWriter(file);

                // Each row is a label and value pair, giving a two-column CSV with seven rows in
                // this fixed order.
                CsvWriter.writeCsvRow(output, Arrays.asList("Name", userInfo.getName()));
                CsvWriter.writeCsvRow(output, Arrays.asList("Username", userInfo.getUsername()));
                CsvWriter.writeCsvRow(output, Arrays.asList("Phone Number", userInfo.getMobileNumber()));
                CsvWriter.writeCsvRow(output, Arrays.asList("Email", userInfo.getEmail()));
                CsvWriter.writeCsvRow(output, Arrays.asList("Gender", userInfo.getGender()));
                CsvWriter.writeCsvRow(output, Arrays.asList("DOB", userInfo.getDob()));
                CsvWriter.writeCsvRow(output, Arrays.asList("Profile Picture", userInfo.getProfilePicUrl()));

                // The writer is flushed and closed before the file is shared, so the receiving app
                // reads the complete content.
                output.flush();
                output.close();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.personal_data_subject));

                // The file is exposed through the application's FileProvider authority as a
                // content URI; getUriForFile throws IllegalArgumentException when the path is
                // outside what that provider is configured to share.
                Uri uri = FileProvider.getUriForFile(activity, BaseApplication.getInstance().getFileProviderAuthority(), file);
                if (null != uri) {
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }

                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.personal_data_mail_body));
                // The chooser lists apps that accept text/plain sends, with the CSV attached as
                // the stream and a fixed subject and body.
                startActivity(Intent.createChooser(intent, "Sending email..."));
            }
        } catch (IOException ioe) {

            ioe.printStackTrace();
        }
    }

    /**
     * Exports the Instance ID locally in a CSV file
     */
    private void exportUserData() {

        try {

            // Only the Firebase instance id is exported here, as a single label and value row in a
            // file at the root of external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "PhotoFilterEditorUserData.csv");
            FileWriter output = new FileWriter(file);

            CsvWriter.writeCsvRow(output, Arrays.asList("FirebaseInstanceId", FirebaseInstanceId.getInstance().getId()));

            output.flush();
            output.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.user_data_subject));

            Uri uri = FileProvider.getUriForFile(activity, BaseApplication.getInstance().getFileProviderAuthority(), file);
            if (null != uri) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.personal_data_mail_body));
            startActivity(Intent.createChooser(intent, "Sending email..."));

        } catch (IOException ioe) {

            ioe.printStackTrace();
        }
    }

    /**
     * Creates a list item view
     *
     * @param text            the title text
     * @param type            the list item type
     * @param showRightArrow  the flag that indicates if right arrow should be shown
     * @param parent          the parent view group
     *
     * @return the view instance
     */
    private View createListItem(ViewGroup parent, String text, Type type, boolean showRightArrow) {

        // Inflated with attachToRoot false, so populateList can add it to listLayout itself.
        View view = settingsInflater.inflate(R.layout.view_listitem, parent, false);

        TextView tvText = (TextView) view.findViewById(R.id.text);

        View vwRightArrow = view.findViewById(R.id.right_arrow);
        vwRightArrow.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);

        tvText.setText(text);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvText);

        // onClick switches on this tag, so the Type passed in decides what tapping the row does.
        view.setTag(type);
        view.setOnClickListener(this);

        return view;
    }

    /**
     * Creates the view associated with 3rd party user data
     *
     * @param parent the parent view group
     *
     * @return the view instance
     */
    private View createUserDataView(ViewGroup parent) {

        View view = settingsInflater.inflate(R.layout.view_user_data, parent, false);

        // Each button is wired only if the layout contains it, so a layout without one of them is
        // tolerated.
        if (null != view.findViewById(R.id.btnDelete)) {

            view.findViewById(R.id.btnDelete).setTag(Type.THIRD_PARTY_DATA_DELETE);
            view.findViewById(R.id.btnDelete).setOnClickListener(this);
        }

        if (null != view.findViewById(R.id.btnDownload)) {

            view.findViewById(R.id.btnDownload).setTag(Type.THIRD_PARTY_DATA_DOWNLOAD);
            view.findViewById(R.id.btnDownload).setOnClickListener(this);
        }

        return view;
    }

    /**
     * Populates the list with items
     */
    private void populateList(ViewGroup parent) {

        // The third-party data block always appears. The personal data and account deletion rows
        // appear only for a logged-in user, and this is checked once, when the view is first
        // built.
        listLayout.addView(createUserDataView(parent));

        if (LoginManager.getInstance().isLoggedIn()) {

            listLayout.addView(createListItem(parent,
                    activity.getString(R.string.personal_data_download),
                    Type.PERSONAL_DATA_DOWNLOAD,
                    true));

            listLayout.addView(createListItem(parent,
                    activity.getString(R.string.delete_account),
                    Type.DELETE_ACCOUNT,
                    true));
        }
    }

    /**
     * Sets up this page's toolbar
     */
    @Override
    public void setupToolbar() {

        GenericActionBar genericActionBar = new GenericActionBar(activity, activity.getString(R.string.user_settings));
        setToolbarContent(genericActionBar);
    }

    /**
     * Button click handler
     *
     * @param v the clicked button view
     */
    @Override
    public void onClick(View v) {

        // The tag set in createListItem or createUserDataView selects the action.
        Type viewType = (Type) v.getTag();

        switch (viewType) {
            case THIRD_PARTY_DATA_DELETE: {

                showPrivacyDeleteDialog();
                break;
            }
            // Both downloads wait for storage permission: the type is remembered here, and
            // storagePermissionChanged performs the export once a granted result arrives.
            case THIRD_PARTY_DATA_DOWNLOAD:
            case PERSONAL_DATA_DOWNLOAD: {

                pendingType = viewType;
                activity.requestStoragePermission();
                break;
            }
            case PERSONAL_ACTIVITY_DOWNLOAD: {

                // The request is sent only when a network is available; otherwise a generic error
                // is shown and nothing is queued.
                if (Utils.isNetworkConnected()) {
                    requestPersonalData();
                } else {
                    activity.showGenericError();
                }
                break;
            }
            case DELETE_ACCOUNT: {

                if (Utils.isNetworkConnected()) {
                    showDeleteAccountDialog();
                } else {
                    activity.showGenericError();
                }
                break;
            }
            default:
                break;
        }
    }

    public void onRefresh() {

    }

    /**
     * Creates the fragment's UI
     *
     * @param inflater           the layout inflater
     * @param container          the parent view
     * @param savedInstanceState the saved instance
     * @return the content view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built once and reused. When the view is requested again, the kept view is
        // detached from its old parent before being returned, because a view can have only one
        // parent.
        if (null == contentView) {

            contentView = inflater.inflate(R.layout.fragment_generic, container, false);

            listLayout = (LinearLayout) contentView.findViewById(R.id.llParent);

            // Items are inflated against the container but added to listLayout, which must already
            // be assigned.
            populateList(container);
        } else if (null != contentView.getParent()) {

            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        return contentView;
    }

    /**
     * Event listener when this fragment becomes visible
     */
    @Override
    public void onStart() {

        super.onStart();

        // Registered only while started, so a permission result posted while stopped is not
        // received here and pendingType stays as it was.
        EventBusHelper.getInstance().registerSafely(this);
    }

    /**
     * Event listener when this fragment becomes hidden
     */
    @Override
    public void onStop() {

        super.onStop();

        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * Event handler for changes in the storage permission
     * <p>
     * When the permission is granted, the pending data export is performed
     *
     * @param holder the wrapped permission granted result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder holder) {

        // A denied result leaves pendingType untouched. A grant clears it even when it held no
        // export type, so each request triggers at most one export.
        if (holder.getValue()) {

            if (null != pendingType) {

                if (Type.THIRD_PARTY_DATA_DOWNLOAD == pendingType) {

                    exportUserData();
                } else if (Type.PERSONAL_DATA_DOWNLOAD == pendingType) {

                    exportPersonalData();
                }
            }

            pendingType = null;
        }
    }

}
