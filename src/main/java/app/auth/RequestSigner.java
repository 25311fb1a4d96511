/*
 * Validates login form fields and builds request signatures and a session JSON string. Each sign
 * method joins its arguments with '|', appends deviceSignature, and hashes the whole through
 * hashValue. initSession stores the reference key and serializes the session JSON once. addApiHash
 * later builds a copy of that stored JSON, so it depends on initSession having run first.
 */
package app.auth;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonObject;

public class RequestSigner {
    private static String systemRefKey = "";
    private static String sessionJson;

    public static boolean isAlphanumericValid(String str) {
        // Allows only letters, digits, dots and underscores. The '+' rejects an empty string, and
        // nothing is trimmed, unlike isUsernameFormatValid.
        return str.matches("[a-zA-Z0-9._]+");
    }

    public static boolean isNameLengthValid(String str) {
        boolean z = false;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Length is counted after trimming, so "  abc  " has length 3 and fails the inclusive
        // 4..40 range.
        int length = str.trim().length();
        if (length >= 4 && length <= 40) {
            z = true;
        }
        return z;
    }

    public static boolean isEmailAddressValid(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static boolean isPhoneValid(String str) {
        return Patterns.PHONE.matcher(str).matches();
    }


    public static boolean isPasswordLengthValid(String str) {
        // Length is counted untrimmed, so spaces count toward the inclusive 6..14 range.
        return !TextUtils.isEmpty(str) && str.length() >= 6 && str.length() <= 14;
    }

    public static boolean isUsernameFormatValid(String str) {
        boolean z = false;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The trim applies to both the character check and the 4..25 length check, so outer spaces
        // are ignored but an inner space fails the pattern.
        str = str.trim();
        if (str.matches("[a-zA-Z0-9._]+") && str.length() >= 4 && str.length() <= 25) {
            z = true;
        }
        return z;
    }

    public static boolean isEmailValid(Editable editable) {
        // TextUtils.isEmpty rejects a null or empty Editable before toString is called.
        return !TextUtils.isEmpty(editable) && isEmailAddressValid(editable.toString());
    }

    public static boolean isPasswordValid(Editable editable) {
        return !TextUtils.isEmpty(editable) && isPasswordLengthValid(editable.toString());
    }

    public static boolean isUsernameValid(Editable editable) {
        return !TextUtils.isEmpty(editable) && isUsernameFormatValid(editable.toString());
    }

    public static String signTripleSwapped(String str, String str2, String str3) {
        // The first two arguments swap places: signTripleSwapped(a, b, c) hashes "b|a|c|" followed
        // by the device signature.
        return hashValue(str2 + "|" + str + "|" + str3 + "|" + deviceSignature());
    }

    public static String signNullableThree(String str, String str2, String str3) {
        // A null first part is dropped instead of being concatenated as the text "null", so the
        // hash covers only str2|str3|signature.
        if (str == null) {
            return hashValue(str2 + "|" + str3 + "|" + deviceSignature());
        }
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + deviceSignature());
    }

    public static String emptyString() {
        return "";
    }

    public static String signThreeParts(String str, String str2, String str3) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + deviceSignature());
    }

    public static String signPairR(String str, String str2) {
        return hashValue(str + "|" + str2 + "|" + deviceSignature());
    }

    public static String signSixParts(String str, String str2, String str3, String str4, String str5, String str6) {
        // Same null rule as signNullableThree: a null first part shrinks the input to five parts
        // plus the signature.
        if (str == null) {
            return hashValue(str2 + "|" + str3 + "|" + str4 + "|" + str5 + "|" + str6 + "|" + deviceSignature());
        }
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + str4 + "|" + str5 + "|" + str6 + "|" + deviceSignature());
    }

    public static String getSystemRefKey() {
        return systemRefKey;
    }

    public static String signFourPartsAlt(String str, String str2, String str3, String str4) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + str4 + "|" + deviceSignature());
    }

    public static String signTriplePart(String str, String str2, String str3) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + deviceSignature());
    }

    public static String signTripleJ(String str, String str2, String str3) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + deviceSignature());
    }

    // Device id followed by a salted hash of it.
    private static String deviceSignature() {
        String deviceId = Utils.getDeviceId();
        // The salted text is hashed with the same hashValue. For device id D the result is "D|" +
        // hashValue(salt + "|D"), so every signed string already contains one inner hash.
        StringBuilder stringBuilder = new StringBuilder("SIGNING_SALT_PLACEHOLDER|");
        stringBuilder.append(deviceId);
        return deviceId + "|" + hashValue(stringBuilder.toString());
    }

    public static String signTripleK(String str, String str2, String str3) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + deviceSignature());
    }

    public static String signWithTimestamp(String str, String str2, long j) {
        // The long is appended in decimal, so 42 contributes "42" between the '|' separators.
        return hashValue(str + "|" + str2 + "|" + j + "|" + deviceSignature());
    }

    public static String signQuadParts(String str, String str2, String str3, String str4) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + str4 + "|" + deviceSignature());
    }

    public static String signOnePart(String str) {
        return hashValue(str + "|" + deviceSignature());
    }

    public static String signPairS(String str, String str2) {
        return hashValue(str + "|" + str2 + "|" + deviceSignature());
    }

    public static String hashValue(String str) {
        // Every signature in this class passes through here, so changing this hash changes all of
        // them at once.
        return Utils.sha512Hex(str);
    }

    public static void initSession(String str) {
        // Stored separately so getSystemRefKey can return it without parsing the JSON below.
        systemRefKey = str;

        JsonObject gson = new JsonObject();
        gson.addProperty("clientHash", BaseApplication.getInstance().getAppVersionName());
        gson.addProperty("systemRefKey", str);
        gson.addProperty("accessToken", BaseApplication.getInstance().getApiKey());
        gson.addProperty("version", "0.1");
        gson.addProperty("deviceId", Utils.getDeviceId());
        gson.addProperty("model", Build.MODEL);
        // SDK_INT is an int, so "os" is written as a JSON number, not a string.
        gson.addProperty("os", Build.VERSION.SDK_INT);
        gson.addProperty("platform", "android");
        gson.addProperty("appname", BaseApplication.getInstance().getUserAgent());
        gson.addProperty("locale", Utils.getLocaleCode());
        gson.addProperty("appVersion", Utils.getVersionCode(BaseApplication.getInstance()));
        // Serialized once here. Later changes to locale, version or device id show up only after
        // initSession runs again.
        sessionJson = gson.toString();
    }


    public static String signFourParts(String str, String str2, String str3, String str4) {
        return hashValue(str + "|" + str2 + "|" + str3 + "|" + str4 + "|" + deviceSignature());
    }

    public static String addApiHash(String str) {
        // A null or empty hash returns the stored session JSON unchanged.
        if (TextUtils.isEmpty(str)) {
            return sessionJson;
        }
        try {
            // The JSON is parsed again on every call, so sessionJson itself is never altered.
            // initSession writes no apiHash key, so accumulate simply adds one.
            JSONObject jSONObject = new JSONObject(sessionJson);
            jSONObject.accumulate("apiHash", str);
            return jSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If parsing fails, the caller gets the JSON without apiHash instead of an exception.
            return sessionJson;
        }
    }
}
