/*
 * Lets a signed-in user view and edit their profile. onCreateView binds the layout, and
 * populateFields copies the stored user from LoginManager into the name, email, phone, birth date
 * and gender controls. The submit tap checks those values and sends a signed update whose reply
 * goes through handleUpdateResponse. Adding a phone runs a login handler whose success feeds
 * submitSocialLogin, while adding an email starts LoginActivity with request code 1212 and refills
 * the form when it returns OK. A new avatar, from a loaded bitmap or a saved Uri, is resized,
 * shown, uploaded with this fragment as both listeners, and blurred on a worker thread into an
 * app-wide header bitmap that updateHeaderImage displays. EventBus events, received while
 * registered between onStart and onStop, start camera capture or image picking.
 */
package com.altarel.photo.filter.editor.fragments;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.callback.ImageLoadCallback;

import app.ui.ResourceActionBar;

import app.auth.BooleanHolder;
import app.auth.BooleanValue;
import app.auth.EventBusHelper;
import app.auth.RequestSigner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.login.AccountKitMobileLoginHandler;
import com.altarel.photo.filter.editor.login.AvatarDialog;
import com.altarel.photo.filter.editor.login.AvatarUploader;
import com.altarel.photo.filter.editor.login.LoginApi;
import com.altarel.photo.filter.editor.login.LoginHandler;
import com.altarel.photo.filter.editor.login.LoginCallback;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.EditResponse;
import com.altarel.photo.filter.editor.models.UpdateProfilePic;
import com.altarel.photo.filter.editor.models.User;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.FileNotFoundException;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends ToolFragment implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener, ImageLoadCallback {

    /**
     * Built once, when the class is initialised, from ServerConfig.baseUrl(); both avatar paths
     * (onBitmapLoaded and onUriSaved) post the resized bitmap here.
     */
    private static final String UPLOAD_PICTURE = ServerConfig.baseUrl() + "/auth-1.0/user/uploadProfilePicture";

    private ImageView headerImage;

    private View rootView;
    private ResourceActionBar customToolbar;
    private Toolbar toolbar;
    private EditText nameField, emailField, phoneField, dobField;
    private ImageView calendarIcon, profileImage, addEmailIcon, addPhoneIcon, phoneVerifiedIcon, emailVerifiedIcon;
    private RadioButton maleRadio, femaleRadio, otherRadio;
    /**
     * The phone login handler in use, replaced on each phone tap; it is signed out after an update
     * reply or an error, and onError also clears it so the next tap starts fresh.
     */
    private LoginHandler loginHandler;
    /**
     * Snapshot of the stored user, refreshed by onCreateView and populateFields; the click handler
     * reads its email and the avatar loaders read its thumbnail URL.
     */
    private User user;
    private View phoneLayout;

    /**
     * Rewrites a month/day/year string in the zero-padded MM/dd/yyyy form, or returns null if it
     * cannot be parsed. SimpleDateFormat is lenient by default, so out-of-range parts roll over
     * instead of failing.
     */
    private String normalizeDate(String date) {
        // Trimming drops the trailing space that setDateText appends before the text reaches the
        // parser.
        date = date.trim();

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date d;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder sb = new StringBuilder(sdf.format(d));

        return sb.toString();
    }

    private void setDateText(int day, int month, int year, EditText edtText) {
        // DatePicker and Calendar months are zero-based, hence the +1: day 5 with month 2 gives
        // "3/5/yyyy ", which normalizeDate turns into "03/05/yyyy".
        String value = month + 1 + "/" + day + "/" + year + " ";

        String date = normalizeDate(value);

        edtText.setText(date);
    }

    /**
     * Shared failure path for the update request, the phone login and the avatar upload. It hides
     * the loading dialog, shows the message and signs out any phone login handler.
     */
    private void onError(final String msg) {
        activity.dismissLoadingDialog();
        activity.showErrorMessage(msg);
        if (loginHandler != null) {
            loginHandler.signOut();
        }
        loginHandler = null;
    }

    /**
     * msg is the JSON the phone login handler passes on success; it must hold socialType, socialId
     * and token. systemRefKey is added to that body, and the same four values, in the same order,
     * are signed for the request.
     */
    private void submitSocialLogin(String msg) {
        activity.showDefaultLoadingDialog(true);

        try {
            JSONObject jo = new JSONObject(msg);

            final String systemRefKey = LoginManager.getInstance().getUserInfo().getSystemRefKey();

            // getString throws JSONException when a key is missing, which sends control to the
            // catch below before any request is made.
            String socialType = jo.getString("socialType");
            String socialId = jo.getString("socialId");
            String token = jo.getString("token");

            // accumulate puts the key in when it is absent; if msg already had a systemRefKey,
            // org.json would turn the value into an array.
            jo.accumulate("systemRefKey", systemRefKey);

            LoginApi.loginWithMobile(jo.toString(), RequestSigner.signFourParts(systemRefKey, socialType, socialId, token), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object baseResponse) {

                    EditProfileFragment.this.handleUpdateResponse(baseResponse);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    EditProfileFragment.this.onError(EditProfileFragment.this.activity.getResources().getString(R.string.generic_error));
                }
            });
        }
        catch (JSONException jsonex) {
            jsonex.printStackTrace();
        }
    }

    /**
     * Handles the reply from both updateProfile and loginWithMobile. The reply's description is
     * always shown, but the stored user is replaced and the fragment closed only when the status
     * code equals 2000 and a user is present.
     */
    private void handleUpdateResponse(Object baseResponse) {
        activity.dismissLoadingDialog();
        // The cast assumes both LoginApi calls deliver an EditResponse; any other type would throw
        // ClassCastException here.
        EditResponse res = (EditResponse) baseResponse;
        activity.showErrorMessage(res.getDescription());
        if (res.getStatusCode() == 2000 && res.getUser() != null) {
            LoginManager.getInstance().updateUser(res.getUser());
            // onResumeEditor runs before leaving so the activity sees the new stored user from
            // updateUser.
            activity.onResumeEditor();
            onBackClicked(rootView);
        }
        if (loginHandler != null) {
            loginHandler.signOut();
        }
    }

    /**
     * Wires both the birth-date field and the calendar icon to open a DatePickerDialog. The dialog
     * always starts on the date read here, and the picked date is written back through
     * setDateText. It also fills the field with today's date at once.
     */
    private String setupDatePicker(Context context, final EditText edtText, ImageView icon) {
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        setDateText(day, month, year, edtText);

        // One listener serves both dialogs, so a date picked from the field or from the icon is
        // formatted the same way.
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int pickerYear, int monthOfYear,
                                  int dayOfMonth) {

                setDateText(dayOfMonth, monthOfYear, pickerYear, edtText);
            }
        };

        edtText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, dateListener, year, month,
                        day).show();
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, dateListener, year, month,
                        day).show();
            }
        });

        return null;
    }

    /**
     * Fills the form from LoginManager's current user. It runs from onCreateView and again after
     * the add-email flow returns OK.
     */
    private void populateFields() {
        user = LoginManager.getInstance().getUserInfo().getUser();
        nameField.setText(user.getName());
        emailField.setText(user.getEmail());
        phoneField.setText(user.getMobileNumber());

        // The picker writes today's date first; the user's stored birth date set on the next line
        // then replaces it, and TextView shows null as empty text.
        setupDatePicker(activity, dobField, calendarIcon);
        dobField.setText(user.getDob());

        // With no email, taps on the field or the add icon reach onClick and open the add-email
        // flow; otherwise only the verified icon is shown.
        if (TextUtils.isEmpty(user.getEmail())) {
            emailField.setOnClickListener(this);
            addEmailIcon.setOnClickListener(this);
            addEmailIcon.setVisibility(View.VISIBLE);
            emailVerifiedIcon.setVisibility(View.GONE);
        }
        else {
            emailVerifiedIcon.setOnClickListener(this);
            emailVerifiedIcon.setVisibility(View.VISIBLE);
            addEmailIcon.setVisibility(View.GONE);
        }

        // With no phone number the phone row is hidden and only the add icon stays visible; taps
        // on it start the phone login in onClick.
        if (TextUtils.isEmpty(user.getMobileNumber())) {
            phoneField.setOnClickListener(this);
            addPhoneIcon.setOnClickListener(this);
            addPhoneIcon.setVisibility(View.VISIBLE);
            phoneVerifiedIcon.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
        }
        else {
            addPhoneIcon.setVisibility(View.GONE);
            phoneVerifiedIcon.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        // Gender codes are single letters matched case-insensitively; an empty or unknown value
        // leaves every radio button as it was.
        String gender = user.getGender();

        if (!TextUtils.isEmpty(gender)) {
            if ("M".equalsIgnoreCase(gender)) {
               maleRadio.setChecked(true);
            }
            else if ("F".equalsIgnoreCase(gender)) {
                femaleRadio.setChecked(true);
            }
            else if ("O".equalsIgnoreCase(gender)) {
                otherRadio.setChecked(true);
            }
        }
    }

    /**
     * Shows the blurred header cached in PhotoApplication, or plain white when none is cached.
     */
    private void updateHeaderImage() {
        if (PhotoApplication.getInstance().getHeaderBitmap() != null) {
            headerImage.setImageBitmap(PhotoApplication.getInstance().getHeaderBitmap());
        }
        else {
            headerImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // LoginManager gets every result first so the active login handler can finish its own flow
        // before the codes below are checked.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        // Request code 99 is reported as handled without further work here.
        if (requestCode == 99) {
            return true;
        }
        // 1212 is the code onClick uses to start LoginActivity for adding an email; on RESULT_OK
        // the editor is resumed and the form refilled with the updated user.
        if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {

            activity.onResumeEditor();
            populateFields();

            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            // The bitmap goes through BitmapHelper.resizeToPixels with the constant 421600 before
            // it is shown, blurred or uploaded.
            bitmap = BitmapHelper.resizeToPixels(bitmap, 421600);
            activity.displayBitmap(profileImage, bitmap);
            // The cached header is cleared first because cacheHeaderBitmap keeps an existing one
            // and would skip blurring the new picture.
            PhotoApplication.getInstance().setHeaderBitmap(null);
            cacheHeaderBitmap(bitmap);
            // This fragment is both the success listener (onResponse(String)) and the error
            // listener (onErrorResponse), which dismiss the loading dialog shown just after.
            AvatarUploader.uploadAvatar(UPLOAD_PICTURE, bitmap, this, this);

            activity.showLoadingDialog(true, activity.getResources().getString(R.string.uploading));
        }
        else {
            activity.showErrorResource(R.string.image_corrupted);
        }
    }

    /**
     * Delivered on the main thread; a granted BooleanValue event opens the camera, while a
     * BooleanHolder event opens the image picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermisisonChanged(BooleanValue bv) {
        // A false value is ignored, so the camera opens only for a granted event.
        if (bv.getValue())
            activity.captureImage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same 1212 result can also arrive through the fragment's own callback, since onClick
        // starts LoginActivity with the fragment's startActivityForResult; here only the form is
        // refilled.
        if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {

            populateFields();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the toolbar, the submit text, the email and phone controls and the
        // avatar, dispatching on view id.
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.left_button:
                onBackClicked(rootView);
                break;

            // The checks run in order and the first failure shows its message and stops: empty
            // name, name of only spaces, name length rejected by RequestSigner, then a non-empty
            // birth date that Utils.isDateOlderThanLimit rejects. Only when all pass and the
            // network is up is the update sent.
            case R.id.btnTick:
            case R.id.tvSubmit:
                Editable name = nameField.getText();

                if (TextUtils.isEmpty(name)) {
                    activity.showErrorMessage(activity.getResources().getString(R.string.error_name_blank));
                }
                else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.toString().trim())) {
                    activity.showErrorResource(R.string.NAME_NOT_BLANK);
                }
                else if (!RequestSigner.isNameLengthValid(name.toString())) {
                    activity.showErrorResource(R.string.FULLNAME_VALID);
                } else if (dobField != null && dobField.getText() != null && !TextUtils.isEmpty(dobField.getText())
                        && !Utils.isDateOlderThanLimit(dobField.getText().toString().trim())) {
                    activity.showErrorMessage(activity.getString(R.string.VALID_DATE_OF_BIRTH));
                } else {
                    if (!Utils.isNetworkConnected()) {
                        activity.showGenericError();
                    }
                    else {
                        activity.showDefaultLoadingDialog(true);

                        String systemRefKey = LoginManager.getInstance().getUserInfo().getSystemRefKey();
                        String fullName = nameField.getText().toString().trim();
                        String dob;
                        // An empty birth-date field is sent as an empty string.
                        if (!TextUtils.isEmpty(dobField.getText())) {
                            dob = dobField.getText().toString();
                        }
                        else {
                            dob = "";
                        }
                        // Gender defaults to the empty string when no radio button is checked;
                        // female is tested first, then male, then other.
                        String gender = "";
                        if (femaleRadio.isChecked()) {
                            gender = "F";
                        }
                        else if (maleRadio.isChecked()) {
                            gender = "M";
                        }
                        else if (otherRadio.isChecked()) {
                            gender = "O";
                        }

                        JsonObject jo = new JsonObject();

                        jo.addProperty("systemRefKey", systemRefKey);
                        jo.addProperty("name", fullName);
                        jo.addProperty("dob", dob);
                        jo.addProperty("gender", gender);

                        // The signature covers the same systemRefKey, gender, dob and name strings
                        // placed in the JSON body, so changing how a body value is built means
                        // changing the signed value too.
                        String signature = RequestSigner.signQuadParts(LoginManager.getInstance().getUserInfo().getSystemRefKey(), gender, dob, fullName);

                        LoginApi.updateProfile(jo.toString(), signature, new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object baseResponse) {

                                EditProfileFragment.this.handleUpdateResponse(baseResponse);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                EditProfileFragment.this.onError(EditProfileFragment.this.activity.getResources().getString(R.string.generic_error));
                            }
                        });
                    }
                }
                break;

            // Starts LoginActivity in add-email mode for result code 1212 only when the user still
            // has no email; any phone login handler is signed out first.
            case R.id.edtEmail:
            case R.id.ivAddEmail:
                if (loginHandler != null) {
                    loginHandler.signOut();
                }
                if (TextUtils.isEmpty(user.getEmail())) {
                    Intent intent = new Intent(getContext(),
                            LoginActivity.class);
                    intent.putExtra("isAddEmail", true);
                    intent.putExtra("LOGIN_WITH_RESULT", true);

                    startActivityForResult(intent, 1212);
                }
                break;

            // Each tap signs out the previous handler and builds a new
            // AccountKitMobileLoginHandler; its error goes to onError and its success JSON goes to
            // submitSocialLogin. LoginManager.switchHandler then starts it with the activity.
            case R.id.edtPhoneNumber:
            case R.id.ivAddPhone:
                if (loginHandler != null) {
                    loginHandler.signOut();
                }

                loginHandler = new AccountKitMobileLoginHandler();
                loginHandler.setListener(new LoginCallback() {

                    @Override
                    public void onError(String msg) {
                        EditProfileFragment.this.onError(msg);
                    }

                    @Override
                    public void onSuccess(String msg) {

                        EditProfileFragment.this.submitSocialLogin(msg);
                    }

                });

                LoginManager.getInstance().switchHandler(loginHandler, activity);
                break;

            // AvatarDialog gets this fragment as its callback, so the chosen image comes back
            // through onBitmapLoaded or onUriSaved.
            case R.id.imgEdtPhoto:
                new AvatarDialog(activity, this).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field and reused when the view is created again, so the
        // lookups below rebind the same views.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.layout_edit_profile, container, false);
        }

        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        // The old custom bar is removed before a new one is added, so a reused toolbar never holds
        // two bars.
        if (customToolbar != null) {
            toolbar.removeView(customToolbar);
        }
        customToolbar = new ResourceActionBar(activity, activity.getResources().getString(R.string.string_edit_profile), this);
        // The bar's tick is hidden; saving goes through tvSubmit, which shares the btnTick case in
        // onClick.
        customToolbar.findViewById(R.id.btnTick).setVisibility(View.GONE);
        toolbar.addView(customToolbar);

        user = LoginManager.getInstance().getUserInfo().getUser();
        dobField = (EditText) rootView.findViewById(R.id.edtDOB);
        emailField = (EditText) rootView.findViewById(R.id.edtEmail);
        nameField = (EditText) rootView.findViewById(R.id.edtName);
        phoneField = (EditText) rootView.findViewById(R.id.edtPhoneNumber);
        phoneLayout = rootView.findViewById(R.id.phoneLayout);
        profileImage = (ImageView) rootView.findViewById(R.id.imgEdtPhoto);
        addEmailIcon = (ImageView) rootView.findViewById(R.id.ivAddEmail);
        addPhoneIcon  = (ImageView) rootView.findViewById(R.id.ivAddPhone);
        phoneVerifiedIcon = (ImageView) rootView.findViewById(R.id.imgPhoneVerified);
        emailVerifiedIcon = (ImageView) rootView.findViewById(R.id.imgEmailVerified);
        calendarIcon = (ImageView) rootView.findViewById(R.id.imgCalender);
        maleRadio = (RadioButton) rootView.findViewById(R.id.radioButtonMale);
        femaleRadio = (RadioButton) rootView.findViewById(R.id.radioButtonFemale);
        otherRadio = (RadioButton) rootView.findViewById(R.id.radioButtonOthers);
        headerImage = (ImageView) rootView.findViewById(R.id.header_imageview);
        populateFields();
        // When the avatar drawable is ready, the same thumbnail URL is loaded again as a Bitmap to
        // feed the blurred header. Returning false from both callbacks lets Glide go on and
        // deliver the drawable to its target as usual.
        activity.loadProfileAvatar(profileImage, LoginManager.getInstance().getUserInfo().getName(), user.getThumbnailUrl(), new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                activity.loadImageBitmap(user.getThumbnailUrl(), new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        if (resource != null) {
                            cacheHeaderBitmap(resource);
                        }
                    }
                });

                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                return false;
            }
        });
        femaleRadio.setOnClickListener(this);
        otherRadio.setOnClickListener(this);
        maleRadio.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
        TextView tvSubmit = (TextView) rootView.findViewById(R.id.tvSubmit);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tvSubmit);
        tvSubmit.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onError(activity.getResources().getString(R.string.generic_error));
    }

    @Override
    public void onPathSaved(String imgPath) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus subscriptions are active only while the fragment is started; they are removed
        // again in onStop.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBusHelper.getInstance().unregisterSafely(this);
    }

    @Override
    public void onUriSaved(Uri uri, String imgPath) {
        if (uri != null) {
            try {
                Bitmap bm = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
                bm = BitmapHelper.resizeToPixels(bm, 421600);
                if (bm != null) {
                    activity.displayBitmap(profileImage, bm);
                    PhotoApplication.getInstance().setHeaderBitmap(null);
                    cacheHeaderBitmap(bm);
                    AvatarUploader.uploadAvatar(UPLOAD_PICTURE, bm, EditProfileFragment.this, EditProfileFragment.this);

                    activity.showLoadingDialog(true, activity.getResources().getString(R.string.uploading));
                }
                else {
                    activity.showErrorResource(R.string.image_corrupted);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                activity.showErrorResource(R.string.image_corrupted);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder bv) {
        activity.pickImage(this);
    }

    @Override
    public void onResponse(String response) {
        // Gson skips fields that are static or protected when parsing the upload response.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(
                new ArrayAdapterFactory()).create();

        UpdateProfilePic profilePic = gson.fromJson(response, UpdateProfilePic.class);
        String url = profilePic.getProfilePicUrl();
        if (profilePic.getStatusCode() == 2000 &&  !TextUtils.isEmpty(url)) {
            LoginManager.getInstance().updateProfilePicture(url);
            activity.loadProfileAvatar(profileImage, LoginManager.getInstance().getUserInfo().getName(), user.getThumbnailUrl(), new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    activity.loadImageBitmap(user.getThumbnailUrl(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            // The upload's loading dialog is dismissed here once the bitmap
                            // arrives, or in onLoadFailed below, so it is closed whether or not
                            // the image loads; the success toast needs a non-null bitmap.
                            activity.dismissLoadingDialog();
                            if (resource != null) {
                                cacheHeaderBitmap(resource);

                                Toast.makeText(activity, activity.getResources().getString(R.string.image_uploaded_success), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    activity.dismissLoadingDialog();

                    return false;
                }
            });
        }
        else {
            activity.dismissLoadingDialog();
            activity.showErrorMessage(profilePic.getDescription());
        }
    }

    /**
     * Returns early when a header is already cached, only showing it; callers with a new image
     * clear the cache first. On SDK levels of 19 or lower it does nothing, and on higher levels a
     * null bitmap shows white.
     */
    public void cacheHeaderBitmap(Bitmap bm) {
        if (PhotoApplication.getInstance().getHeaderBitmap() != null) {
            updateHeaderImage();
            
            return;
        }

        if (Build.VERSION.SDK_INT > 19) {
            if (bm != null) {
                final Bitmap bitmap = bm;
                // Blur in the background, then show the result on the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is stored app-wide before the post, so the updateHeaderImage
                        // call that runs on the main looper finds it.
                        PhotoApplication.getInstance().setHeaderBitmap(StackBlur.quickBlur(bitmap));

                        // The ImageView is updated through a Handler on the main looper because
                        // views may only be changed on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                updateHeaderImage();
                            }
                        });
                    }
                }).start();
            } else {
                headerImage.setImageDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }
}
