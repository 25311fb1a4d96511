/*
 * A two-step signup screen whose VIEW_MODE argument picks the layout. The name step checks the
 * name, asks LoginApi whether the username is available, and on status 2000 opens a new
 * SignUpFragment in mode 1. That fragment's arguments carry the name, the UserNames reply and
 * systemRefKey. The username step collects username, password, terms consent, an optional referral
 * code and a profile photo, then starts a SIGNUP login through LoginManager using JSON parameters
 * and a signed token. When onUserUpdated reports status 2000, the chosen photo is uploaded if
 * there is one, and the activity finishes with RESULT_OK. Permission results arrive as EventBus
 * events, which are received only between onStart and onStop.
 */
package com.altarel.photo.filter.editor.login;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ImageLoadCallback;
import app.callback.TextCallback;
import app.auth.BooleanHolder;
import app.auth.BooleanValue;
import app.auth.EventBusHelper;
import app.auth.PasswordFieldHelper;
import app.auth.RequestSigner;
import app.referral.ReferralDialog;
import com.altarel.photo.filter.editor.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.activities.WebViewActivity;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.BranchFreshInstallData;
import com.altarel.photo.filter.editor.models.GenerateReferralCodeResponseModel;
import com.altarel.photo.filter.editor.models.UpdateProfilePic;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserNames;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Modifier;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, login listener, Volley error listener and TextCallback, so
 * this single object can be passed to views, LoginManager, LoginApi and the suggestion popup.
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener, LoginManager.LoginListener, Response.ErrorListener, TextCallback {

    /**
     * These values feed both buildUserNameParams and buildSignUpParams; name and systemRefKey come
     * from the arguments or the name step, while username and password come from the input fields.
     */
    private String name, username, password, systemRefKey;
    private View rootView;
    private TextView referralCodeField;
    private View referralContainer;
    private ImageView profileImage;
    private UserNames userNames;
    private CheckBox termsCheckBox;
    /**
     * 0 selects the name step and 1 the username step; the value comes from the VIEW_MODE
     * argument.
     */
    private int viewMode = 0;
    private ImageView usernameSuggestIcon;
    /**
     * The resized photo; when it is non-null, onUserUpdated uploads it after a successful signup.
     */
    private Bitmap profileBitmap = null;
    /**
     * Set by the server referral check and by ReferralDialog acceptance, and cleared by the clear
     * button or a failed check; the referral code is sent only while this is true.
     */
    boolean referralValid = false;
    /**
     * Shared by AvatarDialog, camera capture and the storage picker, so every photo source ends in
     * the same resize, display and blur steps.
     */
    ImageLoadCallback imagePickerCallback = new ImageLoadCallback() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            activity.dismissLoadingDialog();
            if (bitmap != null) {
                // The resized copy is stored, so the same bitmap is shown, blurred and later
                // uploaded.
                profileBitmap = BitmapHelper.resizeToPixels(bitmap, 421600);
                activity.displayBitmap(profileImage, profileBitmap);
                showProfileImage(profileBitmap);
            } else
                activity.showErrorResource(R.string.error_image);
        }

        @Override
        public void onUriSaved(Uri uri, String path) {
            // A null uri is ignored with no message.
            if (uri != null) {
                try {
                    // The loading dialog closes before the stream opens, so it is also gone when
                    // the file is not found and the exception is only printed.
                    activity.dismissLoadingDialog();
                    InputStream selectedImage = activity.getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(selectedImage);
                    profileBitmap = BitmapHelper.resizeToPixels(bitmap, 421600);
                    if (profileBitmap != null) {
                        activity.displayBitmap(profileImage, profileBitmap);
                        showProfileImage(profileBitmap);
                    } else
                        activity.showErrorResource(R.string.error_image);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPathSaved(String path) {
            //Empty-Do nothing
        }
    };


    /**
     * Takes the last path segment of the referring link as the code. For example, a link ending in
     * "/join/ABC123" yields "ABC123"; a trailing slash adds nothing, because split drops trailing
     * empty strings. The code is then checked with the server.
     */
    private void prefillReferralCode() {
        BranchFreshInstallData data = LoginManager.getInstance().getBranchData();
        if (data != null && !TextUtils.isEmpty(data.getReferringLink())) {
            String parts[] = data.getReferringLink().split("/");
            String code = parts[parts.length - 1];
            referralCodeField.setText(code);
            Log.e("ReferralCode", "" + code);
            checkReferralCode();
        }
    }


    /**
     * POSTs a body of the form {"referralCode": code} to the validation endpoint. Success counts
     * only when the reply is a GenerateReferralCodeResponseModel whose message equals "SUCCESS";
     * then referralValid is set, successListener runs and the referral row is shown. Any other
     * successful reply calls neither listener and changes nothing. On a Volley error,
     * errorListener runs first, then the flag is cleared and the row hidden.
     */
    private void validateReferralCode(String code, final Response.Listener<Object> successListener, final Response.ErrorListener errorListener) {
        String url = ServerConfig.baseUrl() + "/andor-login-1.0/referral/isValidReferralCode";
        FeedRequestParams request = new FeedRequestParams(url, GenerateReferralCodeResponseModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof GenerateReferralCodeResponseModel && ((GenerateReferralCodeResponseModel) response).getMessage().equals("SUCCESS")) {
                    referralValid = true;
                    successListener.onResponse(response);
                    // The row may not exist yet, so visibility changes only when it has been
                    // looked up.
                    if (referralContainer != null)
                        referralContainer.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
                referralValid = false;
                if (referralContainer != null)
                    referralContainer.setVisibility(View.GONE);
            }

        });
        request.setToBeRefreshed(true);
        request.setMethod(Request.Method.POST);
        JSONObject body = new JSONObject();
        try {
            body.put("referralCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedImageLoader.getInstance().requestText(request, body.toString());
    }

    /**
     * Does nothing when the field has not been bound or is empty; a rejected code shows a fixed
     * error message.
     */
    private void checkReferralCode() {
        if (referralCodeField != null && !TextUtils.isEmpty(referralCodeField.getText()))
            validateReferralCode(referralCodeField.getText().toString(), new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    referralValid = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    referralValid = false;
                    activity.showErrorMessage("Please enter a valid referral code");
                }

            });
    }

    /**
     * Build signup request params
     */
    String buildSignUpParams() {
        JsonObject object = new JsonObject();
        object.addProperty("name", name);
        object.addProperty("username", username);
        // Only the RequestSigner hash of the password goes into the body, the same hash used for
        // the token in onClick.
        object.addProperty("password", RequestSigner.hashValue(password));
        object.addProperty("deviceId", Utils.getDeviceId());
        object.addProperty("os", Utils.getPlatformName());
        object.addProperty("systemRefKey", systemRefKey);
        // A code that was typed but never validated, or was later cleared, is left out. For
        // example, text "XYZ" with referralValid false adds no referralCode property.
        if (referralValid && referralCodeField != null && !TextUtils.isEmpty(referralCodeField.getText()))
            object.addProperty("referralCode", referralCodeField.getText().toString());
        return object.toString();
    }

    /**
     * Clear session data for current signup/login session.
     */
    public void clearSessionData() {

        // Do not initialize session , if coming from signup username fragment
        if (viewMode == 1 && !getArguments().getBoolean("FROM_USER_NAME", false))
            RequestSigner.initSession("");
        else if (viewMode == 0)
            RequestSigner.initSession("");
    }

    /**
     * Performs blur and shows profile image
     */
    public void showProfileImage(final Bitmap bitmap) {

        // Android versions up to KITKAT (API 19) skip the blur, so on API 19 nothing happens,
        // while on API 21 the blur runs.
        if (bitmap == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            return;

        // Blurring runs on a new thread; the result is posted to the main looper because views may
        // only be changed on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurredBitmap = StackBlur.quickBlur(bitmap);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The image is set only if the blur produced a bitmap and the current
                        // layout contains blurred_background.
                        if (blurredBitmap != null && rootView.findViewById(R.id.blurred_background) != null)
                            ((ImageView) rootView.findViewById(R.id.blurred_background)).setImageBitmap(blurredBitmap);
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * Go to the previous screen.
     */
    @Override
    public void goBack() {
        super.goBack();
    }

    /**
     * Listen to camera permission change event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermisisonChanged(BooleanValue cameraGranted) {
        // The camera opens only when the permission was granted.
        if (cameraGranted.getValue())
            activity.captureImage(imagePickerCallback);
    }

    /**
     * Receives callback on text change
     */
    @Override
    public void onTextChanged(String text) {
        // Update the username
        username = text;
        ((TextView) rootView.findViewById(R.id.username_input)).setText(username);

    }


    @Override
    public void onClick(View view) {
        // Every clickable view in both layouts routes here, so the branches test ids from either
        // step's layout.
        int id = view.getId();
        // Toggles password visibility.
        if (id == R.id.password_toggle) {
            PasswordFieldHelper.togglePasswordVisibility(((EditText) rootView.findViewById(R.id.password_input)), (ImageView) view);

        } else if (id == R.id.username_suggestions_button) {
            // The popup opens only once suggestions have loaded; it gets this fragment as its
            // TextCallback, so a chosen name comes back through onTextChanged.
            if (userNames != null && userNames.getSuggestions() != null) {
                UsernameSuggestionPopup adjustTool = new UsernameSuggestionPopup(activity, userNames.getSuggestions(), this);
                adjustTool.show();
            }
        } else if (id == R.id.profile_image) {
            // The dialog uses the shared imagePickerCallback, so a photo from any of its options
            // ends up in profileBitmap.
            AvatarDialog dialog = new AvatarDialog(activity, imagePickerCallback);
            dialog.show();
        } else if (id == R.id.next_button) {
            Editable editable = ((EditText) rootView.findViewById(R.id.name_input)).getText();
            // Whitespace-only input such as "   " counts as empty and shows error_name_empty; only
            // after that is the length rule checked.
            if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(editable.toString().trim()))
                activity.showErrorResource(R.string.error_name_empty);
            else if (!RequestSigner.isNameLengthValid(editable.toString()))
                activity.showErrorResource(R.string.error_name_invalid);
            else {

                // The trimmed name is stored before the request, because buildUserNameParams reads
                // the field.
                name = editable.toString().trim();
                //  Check username for availability.
                activity.showDefaultLoadingDialog(true);

                // Check if the username is unique
                LoginApi.checkUserNameAvailable(buildUserNameParams(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        activity.dismissLoadingDialog();
                        UserNames usernames = (UserNames) response;

                        // Status code 2000 is treated as available; any other code shows the
                        // server's description.
                        if (usernames.getStatusCode() == 2000) {
                            // Create Signup fragment with username screen opened
                            SignUpFragment fragment = new SignUpFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("SIGNUP_NAME", name);
                            bundle.putSerializable("SIGNUP_USERNAME", usernames);
                            bundle.putString("SIGNUP_SYSTEM_REF_KEY", systemRefKey);
                            // Mode 1 makes the new fragment inflate the username layout even when
                            // a name is present.
                            bundle.putInt("VIEW_MODE", 1);
                            // clearSessionData reads this flag, and when it is true it skips the
                            // session reset for mode 1.
                            bundle.putBoolean("FROM_USER_NAME", true);
                            fragment.setArguments(bundle);

                            // The reply arrives asynchronously, so the next step is attached only
                            // if the activity is still active.
                            if (activity.isActivityActive())
                                ((LoginActivity) activity).attachFragment(fragment);
                        } else {
                            activity.showErrorMessage(usernames.getDescription());
                        }
                    }
                }, SignUpFragment.this);
            }

        } else if (id == R.id.signup_button) {
            // Despite its name, this reads the username_input field.
            EditText emailTextView = ((EditText) rootView.findViewById(R.id.username_input));
            EditText passwordTextView = ((EditText) rootView.findViewById(R.id.password_input));
            Editable userEditable = emailTextView.getText();
            Editable passwordEditable = passwordTextView.getText();

            // Checks run in order (username, then password, then terms), and only the first
            // failure is shown.
            if (!RequestSigner.isUsernameValid(userEditable))
                activity.showErrorResource(R.string.error_username_invalid);

            else if (!RequestSigner.isPasswordValid(passwordEditable))
                activity.showErrorResource(R.string.error_password_invalid);

            else if (!termsCheckBox.isChecked())
                activity.showErrorResource(R.string.error_accept_terms);
            else {

                // Stored in fields so that buildSignUpParams and the token below use the same
                // values.
                username = userEditable.toString();
                password = passwordEditable.toString();

                activity.showDefaultLoadingDialog(true);

                // Built in SIGNUP mode with this fragment as listener, so showLoading, onError and
                // onUserUpdated report back here.
                LoginManager.LoginRequest loginRequest = LoginManager.LoginRequest.create(LoginManager.LoginMode.SIGNUP).withActivity(getActivity()).withListener(SignUpFragment.this);
                // The token combines systemRefKey, username and the hashed password; the same hash
                // goes into the request body.
                String token = RequestSigner.signTripleK(systemRefKey, username, RequestSigner.hashValue(password));
                LoginManager.getInstance().startSignupLogin(loginRequest, buildSignUpParams(), token);
            }

        } else if (id == R.id.back_button) {
            onBackClicked(rootView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Check what screen to be shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing VIEW_MODE defaults to 0, the name step.
            viewMode = bundle.getInt("VIEW_MODE", 0);
            systemRefKey = bundle.getString("SIGNUP_SYSTEM_REF_KEY");
            name = bundle.getString("SIGNUP_NAME");
            userNames = (UserNames) bundle.getSerializable("SIGNUP_USERNAME");
            // When suggestions came with the arguments, the first one becomes the initial
            // username, so no extra fetch is made later.
            if (userNames != null && userNames.getSuggestions() != null && userNames.getSuggestions().size() > 0) {
                username = userNames.getSuggestions().get(0);
            }
        }

        // The name layout is used only in mode 0 with no name; every other case gets the username
        // layout. For example, mode 0 with SIGNUP_NAME set shows step 2.
        if (viewMode == 0 && TextUtils.isEmpty(name)) {
            rootView = inflater.inflate(R.layout.fragment_signup_name, container, false);
            EditText nameEditText = rootView.findViewById(R.id.name_input);

            if (!TextUtils.isEmpty(name)) {
                nameEditText.setText(name);
                nameEditText.setVisibility(View.GONE);
            }

            nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // The keyboard's Done action behaves like a Next tap; returning false leaves
                    // the default editor handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClick(rootView.findViewById(R.id.next_button));
                    }
                    return false;
                }
            });
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
            TextView steps = rootView.findViewById(R.id.steps_text);
            steps.setText(activity.getResources().getString(R.string.step_label) + " 1/2");

            TextView nextTextView = rootView.findViewById(R.id.next_button);
            nextTextView.setOnClickListener(this);
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);

            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, nextTextView, steps);
        } else {
            rootView = inflater.inflate(R.layout.fragment_signup_username, container, false);
            rootView.findViewById(R.id.signup_button).setOnClickListener(this);
            rootView.findViewById(R.id.back_button).setOnClickListener(this);
            usernameSuggestIcon = rootView.findViewById(R.id.username_suggestions_button);
            usernameSuggestIcon.setOnClickListener(this);
            rootView.findViewById(R.id.password_toggle).setOnClickListener(this);
            profileImage = rootView.findViewById(R.id.profile_image);
            profileImage.setOnClickListener(this);

            // Setting a listener makes the container clickable, so taps on it are consumed without
            // any action.
            rootView.findViewById(R.id.referral_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            rootView.findViewById(R.id.add_referral_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReferralDialog referralDialog = new ReferralDialog();
                    referralDialog.setHost(activity);
                    // A code accepted in ReferralDialog is marked valid directly, without the
                    // server check.
                    referralDialog.setCallback(new ReferralDialog.ReferralCallback() {
                        @Override
                        public void onCodeAccepted(String code) {
                            referralContainer.setVisibility(View.VISIBLE);
                            referralCodeField.setText(code);
                            referralValid = true;
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                    referralDialog.show(getChildFragmentManager(), "referralInputDialogFragment");
                }
            });
            TextView steps = rootView.findViewById(R.id.steps_text);
            steps.setText(activity.getResources().getString(R.string.step_label) + " 2/2");

            // The password field starts hidden, with the toggle icon in the matching state.
            PasswordFieldHelper.hidePassword(((EditText) rootView.findViewById(R.id.password_input)), ((ImageView) rootView.findViewById(R.id.password_toggle)));
            referralCodeField = rootView.findViewById(R.id.referral_code_text);
            referralContainer = rootView.findViewById(R.id.referral_container);
            // Clearing resets the text and the validity flag and hides the row, so
            // buildSignUpParams then omits the code.
            rootView.findViewById(R.id.clear_referral_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    referralCodeField.setText("");
                    referralValid = false;
                    referralContainer.setVisibility(View.GONE);
                }
            });

            // Runs after referralCodeField and referralContainer are assigned, because it writes
            // to both.
            prefillReferralCode();
            final EditText usernameEdittext = rootView.findViewById(R.id.username_input);
            // Restricts the username field to letters and digits.
            PasswordFieldHelper.allowOnlyLettersAndDigits(usernameEdittext);
            // Suggestions are fetched from the server only when no username came from the
            // arguments.
            if (!TextUtils.isEmpty(username)) {
                usernameEdittext.setText(username);
            } else {
                activity.showDefaultLoadingDialog(true);

                // Load usernames from server.
                LoginApi.checkUserNameAvailable(buildUserNameParams(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        activity.dismissLoadingDialog();
                        // Replaces userNames, so the suggestion button can open the popup with
                        // this reply.
                        userNames = (UserNames) response;

                        if (userNames.getSuggestions() != null && userNames.getSuggestions().size() > 0) {

                            // Show 1st suggestion.
                            username = userNames.getSuggestions().get(0);
                            // The first suggestion fills the field and the username field; an
                            // empty list leaves both unchanged.
                            usernameEdittext.setText(username);
                        }
                    }
                }, this);
            }

            termsCheckBox = rootView.findViewById(R.id.terms_checkbox);
            TextView termsTextView = rootView.findViewById(R.id.terms_text);
            String terms = activity.getResources().getString(R.string.terms_prefix);
            String terms1 = activity.getResources().getString(R.string.terms_of_service);
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spannableString = new SpannableString(terms + " " + terms1);
            // The underline starts after the prefix and its separating space and runs to the end.
            // For example, a 10-character prefix puts the span over indices 11 to the end.
            spannableString.setSpan(
                    new UnderlineSpan(),
                    terms.length() + 1,
                    spannableString.length(),
                    0
            );
            // A tap anywhere on the text opens WebViewActivity with the terms page for the current
            // locale and the terms title.
            termsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, WebViewActivity.class);
                    i.putExtra("param", "https://www.backend.example/andor-feeds-1.0/home/policies?type=terms&locale=" + Utils.getLocaleCode());
                    i.putExtra("param1", activity.getResources().getString(R.string.terms_of_service));
                    activity.startActivity(i);
                }
            });

            termsTextView.setText(spannableString);

            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, rootView);
            FontUtils.applyFontToViews(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, steps);
        }


        return rootView;
    }

    /**
     * Callback for user signin failure.
     */
    @Override
    public void onError(String errorMsg) {
        // Also called from onErrorResponse and from the upload error path; it shows the message as
        // a short toast.
        activity.dismissLoadingDialog();
        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when some error occurs in this activity
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error, including those from both username checks, becomes the generic error
        // text.
        activity.dismissLoadingDialog();
        onError(activity.getResources().getString(R.string.error_generic));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so permission events reach this fragment
        // only while it is started.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);

    }


    /**
     * Show/ hide loading dialog.
     */
    @Override
    public void showLoading(boolean showHide, String signInMode) {
        // true shows the loading dialog labeled with signInMode, and false dismisses it.
        if (showHide)
            activity.showLoadingDialog(true, signInMode);
        else
            activity.dismissLoadingDialog();

    }


    /**
     * Listen to storage permission changed event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder booleanHolder) {
        // The picker opens on each BooleanHolder event without reading its value; the result goes
        // to imagePickerCallback.
        activity.pickImage(imagePickerCallback);
    }

    /**
     * Called when user information is updated
     */
    @Override
    public void onUserUpdated(UserInfo userInfo) {

        // A status code of 2000 counts as success; any other code dismisses the loader and keeps
        // the screen open with the server's description.
        if (userInfo.getStatusCode() == 2000) {
            if (profileBitmap != null) {
                // Success and error both end with RESULT_OK and finish, so the signup result
                // stands even when the upload fails.
                AvatarUploader.uploadAvatar(ServerConfig.baseUrl() + "/andor-login-1.0/user/uploadProfilePicture", profileBitmap, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        activity.dismissLoadingDialog();
                        // Update profile image here.
                        try {
                            // Static and protected fields are left out of parsing, and array
                            // fields go through ArrayAdapterFactory.
                            Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                            UpdateProfilePic responseObject = gson.fromJson(response, UpdateProfilePic.class);
                            String photoUrl = responseObject.getProfilePicUrl();

                            // A status other than 2000, or an empty URL, shows the description;
                            // otherwise LoginManager records the new picture URL.
                            if (responseObject.getStatusCode() != 2000 || TextUtils.isEmpty(photoUrl))
                                Toast.makeText(activity, responseObject.getDescription(), Toast.LENGTH_SHORT).show();
                            else
                                LoginManager.getInstance().updateProfilePicture(photoUrl);


                        } catch (Exception e) {
                        }

                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.dismissLoadingDialog();

                        onError(activity.getResources().getString(R.string.error_generic));
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
            } else {
                // With no photo chosen, the activity finishes with RESULT_OK right away.
                activity.dismissLoadingDialog();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            activity.dismissLoadingDialog();
            // SHow error.
            activity.showErrorMessage(userInfo.getDescription());
        }
    }


    /**
     * Build the request parameters in json for username screen.
     */
    String buildUserNameParams() {
        // The same three fields are sent on the name step and on the suggestion fetch, even when
        // username has not been set yet.
        JsonObject object = new JsonObject();
        object.addProperty("name", name);
        object.addProperty("username", username);
        object.addProperty("systemRefKey", systemRefKey);


        return object.toString();

    }

    @Override
    public void onLoginInfo(UserInfo loginInfo, int type) {

    }

}
