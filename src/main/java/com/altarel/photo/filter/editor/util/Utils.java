/*
 * Static helpers for the photo editor: bitmap scaling, copying, rotation and drawing; device and
 * platform queries; identifiers and hashes; output file paths; small view and keyboard tweaks. The
 * identity helpers chain together: getDeviceId feeds getDeviceFingerprint, and buildSignature
 * hashes its own arguments plus that fingerprint through sha512Hex. Shared static state is limited
 * to a lazily cached ConnectivityManager, a counter that keeps generated file names distinct, and
 * the time of the last accepted click. Many helpers reach the application through
 * BaseApplication.getInstance() instead of a passed Context, so they depend on that instance being
 * available.
 */
package com.altarel.photo.filter.editor.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.VectorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.google.android.material.snackbar.Snackbar;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.managers.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;

import app.net.url.AppUrlBuilder;

import org.apache.commons.codec.binary.Hex;

public class Utils {
    private static ConnectivityManager connectivityManager;

    /**
     * Incremented once per generated timestamp name, so two names made within the same second
     * still differ.
     */
    private static AtomicInteger fileCounter=new AtomicInteger();

    /**
     * Builds a path under the public Movies directory in nested app folders and creates the
     * missing parent folders; the file itself is not created.
     */
    public static File getVideoOutputFile(boolean b) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String name = "PhotoFilterEditor/PhotoFilterEditor Video/" + buildTimestampFileName() + ".mp4";
        File retval = new File(file, name);
        retval.getParentFile().mkdirs();
        return retval;
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Fills a fresh MemoryInfo from the ActivityManager; hasEnoughMemory reads its totalMem.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context ctx) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)
                ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }


    /**
     * Pixel budget used by scaleToDefaultSize.
     */
    private static int defaultPixelCount=691200;

    public static Bitmap scaleToDefaultSize(Bitmap srcBmp) {
        return scaleBitmapToPixels(srcBmp, defaultPixelCount);

    }

    /**
     * Shrinks so width times height is at most about targetPixels while keeping the aspect ratio;
     * smaller images keep their size. Both sides are then made even. Example with the default
     * budget: 1000x1000 gives mx = sqrt(1000000 / 691200), about 1.203, so each side becomes 831,
     * then 830 after the even step. A null bitmap is returned as null.
     */
    public static Bitmap scaleBitmapToPixels(Bitmap srcBmp, int targetPixels) {
        Bitmap dstBmp;
        if (srcBmp == null) {
            return srcBmp;
        }
        // The square root applies the area ratio to each side, so dividing both sides by mx scales
        // the area by the full ratio.
        double mx = Math.sqrt((float) (srcBmp.getWidth() * srcBmp.getHeight()) / targetPixels);
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        if (mx > 1.0) {
            width = (int) (srcBmp.getWidth() / mx);
            height = (int) (srcBmp.getHeight() / mx);
        }
        // Odd sizes lose one pixel; this also applies to images that were not scaled down.
        if (width % 2 == 1) {
            --width;
        }
        if (height % 2 == 1) {
            --height;
        }
        dstBmp = Bitmap.createScaledBitmap(srcBmp, width, height, true);
        return dstBmp;
    }

    /**
     * Joins the three values and the device fingerprint with "|" and returns the lowercase SHA-512
     * hex of that string, so the same inputs on another device give a different result.
     */
    public static String buildSignature(String p, String r, long t) {
        String v = p + "|" + r + "|" + t + "|" + getDeviceFingerprint();
        return sha512Hex(v);
    }

    /**
     * Returns the display size in pixels as reported by Display.getSize, or -1 when the window
     * manager has no default display.
     */
    public static int getScreenHeight(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            return size.y;
        } else {
            return -1;
        }

    }

    public static int getScreenWidth(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {

            Point size = new Point();
            display.getSize(size);
            return size.x;

        } else {
            return -1;
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 128 lowercase hex
     * characters for the 64-byte digest; returns null if SHA-512 is unavailable.
     */
    public static String sha512Hex(String x) {
        try {
            java.security.MessageDigest d = java.security.MessageDigest.getInstance("SHA-512");
            d.update(x.getBytes());
            byte[] bytes = d.digest();
            return new String(Hex.encodeHex(bytes));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The file name is appended straight to the directory string, so it lands inside that
     * directory only when getTmpDir ends with a separator.
     */
    public static File getTempVideoFile(boolean b) {
        StoragePaths storagePaths = StoragePaths.getInstance();
        String dir = storagePaths.getTmpDir();
        String file = "Temp_PhotoFilterEditor_" + buildTimestampFileName() + ".mp4";
        String name = dir + file;
        File retval = new File(name);
        retval.getParentFile().mkdirs();
        return retval;
    }


    /**
     * Falls back to "Organic" when the stored preference is null or empty.
     */
    public static String getUtmSource() {
        String utmSource = PrefsHelper.getStringPref(BaseApplication.getInstance(), "PREFF_UTM_SOURCE");
        if (TextUtils.isEmpty(utmSource)) {
            utmSource = "Organic";
        }
        return utmSource;
    }

    /**
     * Returns 100 when the package lookup fails.
     */
    public static int getVersionCode(final Context context) {
        final String packageName = context.getPackageName();
        int versionCode = 100;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Returns "1.0.0" when the package lookup fails.
     */
    public static String getVersionName(final Context context) {
        final String packageName = context.getPackageName();
        String name = "1.0.0";
        try {
            name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Looks up the ConnectivityManager on first use and reuses it after that; true only when an
     * active network exists and reports connected.
     */
    public static boolean isNetworkConnected() {
        boolean retval = false;
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            retval = true;
        }
        return retval;
    }

    /**
     * Each of these checks compares the running SDK level with a fixed platform version.
     */
    public static final boolean isApi17OrAbove() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static final boolean isApi19OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static final boolean isApi21OrAbove() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    }

    public static final boolean isApi23OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final boolean isApi28OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }


    /**
     * A null view does nothing, and any failure from the input method service is swallowed.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sizes the buffer from available() and decodes it with the default charset. Checked
     * exceptions are thrown on unwrapped through rethrowUnchecked, so callers need no throws
     * clause.
     */
    public static String readStreamToString(InputStream in) {

        try {
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer, 0, size);

            return new String(buffer);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Uses isDestroyed, which exists only from API 17; isActivityUsable makes that version check
     * first.
     */
    public static boolean isActivityAlive(final Activity activity) {
        return ((activity != null) && !activity.isDestroyed() && !activity.isFinishing());
    }

    /**
     * Parses month/day/year and compares the age with the limit in the comment below; a date that
     * cannot be parsed gives false.
     */
    public static boolean isDateOlderThanLimit(String _date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date date = sdf.parse(_date);
            long diff = System.currentTimeMillis() - date.getTime();
            // 4745 days in milliseconds
            return (diff > 409968000000L);
        } catch (ParseException p) {
            p.printStackTrace();
        }
        return false;
    }

    public static boolean isActivityUsable(final Activity activity) {
        final boolean baseConf = (activity != null);
        if (!baseConf) {
            return false;
        }

        if (isApi17OrAbove()) {
            return isActivityAlive(activity);
        } else {
            return !activity.isFinishing();
        }
    }

    /**
     * requiredMemory is in decimal gigabytes: totalMem is turned into decimal megabytes and
     * compared with requiredMemory times 1000. Example: 3,500,000,000 bytes gives 3500, so
     * requiredMemory 4 (4000) returns false. Below API 21 the answer is always false.
     */
    public static boolean hasEnoughMemory(Context ctx, float requiredMemory) {
        if (isApi21OrAbove()) {
            double rawMemory = getMemoryInfo(ctx).totalMem / 1E6f;
            if (rawMemory < requiredMemory * 1000) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Treats NameNotFoundException as not installed; other exceptions are passed to the caller.
     */
    public static boolean isPackageInstalled(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isEuConsentAccepted() {
        return PrefsHelper.getBooleanPref(BaseApplication.getInstance(), "eu_consent_accepted", false);
    }

    /**
     * Adding 0x100 and dropping the first character pads each byte to two hex digits: 0x0A gives
     * 266, "10a", then "0a".
     */
    private static String toHexString(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            String str = Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
            buf.append(str);
        }

        return buf.toString();
    }

    /**
     * Requires both the OpenGL ES level check and an ARM ABI.
     */
    public static boolean isDeviceSupported(Context ctx) {
        return supportsOpenGlEs2(ctx) && isArmDevice();
    }

    /**
     * Returns a mutable copy, using ARGB_8888 when the source reports no config; null stays null.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            if (bitmapConfig != null) {
                bitmap = bitmap.copy(bitmapConfig, true);
            } else {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return bitmap;
    }

    /**
     * True only for a non-empty string with exactly one "<rect " and no "<path ".
     */
    public static boolean isSingleRectSvg(String paramString) {
        return (!TextUtils.isEmpty(paramString)) && (paramString.contains("<rect ")) && (!paramString.contains("<path ")) && (countOccurrences(paramString, "<rect ") == 1);
    }

    /**
     * split treats the second argument as a regular expression, and limit -1 keeps trailing empty
     * parts, so a match at the very end is counted: "a,b," split on "," gives three parts, so 2.
     * Empty or null input gives 0.
     */
    public static int countOccurrences(String paramString1, String paramString2) {
        if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
            return paramString1.split(paramString2, -1).length - 1;
        }
        return 0;
    }

    /**
     * Matches "ko" or "ja" anywhere in the full locale string, not only in the language part.
     */
    public static boolean isKoreanOrJapaneseLocale() {
        Locale locale = Locale.getDefault();
        String str = locale.toString();
        return (str.contains("ko")) || (str.contains("ja"));
    }

    /**
     * The dp helpers scale by the physical horizontal dpi over 160 and round; with xdpi 320, 10 dp
     * becomes 20 px.
     */
    public static int dpToPixelsDefault(float paramFloat) {
        DisplayMetrics localDisplayMetrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        return Math.round(paramFloat * (localDisplayMetrics.xdpi / 160.0F));
    }

    public static boolean isYoutubeInstalled(Context paramContext) {
        try {
            return paramContext.getPackageManager().getPackageInfo("com.google.android.youtube", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    public static int dpToPixelsApp(int paramInt) {
        DisplayMetrics localDisplayMetrics = BaseApplication.getInstance().getResources().getDisplayMetrics();
        return Math.round(paramInt * (localDisplayMetrics.xdpi / 160.0F));
    }

    /**
     * Both bounds are inclusive: 3 and 5 give nextInt(3), so 0 to 2, plus 3. If max is below min,
     * nextInt gets a non-positive bound and throws IllegalArgumentException.
     */
    public static int randomInRange(int minInclusive, int maxInclusive) {
        Random r = new Random();
        return (r.nextInt(maxInclusive - minInclusive + 1) + minInclusive);
    }

    public static int dpToPixelsWithContext(Context paramContext, int paramInt) {
        DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        return Math.round(paramInt * (localDisplayMetrics.xdpi / 160.0F));
    }

    /**
     * When the stored orientation is nonzero, the input is recycled and a rotated copy is
     * returned, so callers must use only the return value. With no rotation, or an IOException
     * while reading orientation, the input is returned unchanged.
     */
    public static Bitmap rotateBitmapByExif(Bitmap paramBitmap, Uri paramUri) {
        Bitmap bitmap;
        if (paramBitmap == null) {
            return null;
        }
        try {
            bitmap = paramBitmap;
            int orientation = getImageOrientation(paramUri);
            if (orientation != 0) {
                Matrix m = new Matrix();
                m.postRotate(orientation);
                Bitmap scaledBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), m, true);
                paramBitmap.recycle();
                bitmap = scaledBitmap;
            } else {
                return paramBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = paramBitmap;
        }

        return bitmap;
    }

    /**
     * Draws the outline and three evenly spaced inner lines each way, splitting the rectangle into
     * a 4x4 grid; for a rectangle from 0 to 400 wide the verticals fall at 100, 200 and 300.
     */
    public static void drawGridFrame(Canvas canvas, RectF rectF, boolean drawGrid) {
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.parseColor(drawGrid ? "#494B5E" : "#FFFFFF"));
        paint.setStrokeWidth(Utils.dpToPixelsApp(1));
        paint.setStyle(Paint.Style.STROKE);
        // Runs after setColor, so it replaces the parsed color's alpha: fully opaque in grid mode,
        // 150 of 255 otherwise.
        paint.setAlpha(drawGrid ? 255 : 150);
        canvas.drawRect(rectF, paint);
        for (int i = 1; i < 4; i++) {
            float x = rectF.left + rectF.width() * 0.25f * i;
            float y = rectF.top + rectF.height() * 0.25f * i;
            canvas.drawLine(x, rectF.top, x, rectF.bottom, paint);
            canvas.drawLine(rectF.left, y, rectF.right, y, paint);
        }
    }

    /**
     * Any failure while loading or applying the font is ignored, and the view keeps its current
     * typeface.
     */
    public static void setTextViewFont(String fontName, TextView textView) {
        try {
            Typeface type = FontUtils.loadFontFromFile(fontName);
            textView.setTypeface(type);
        } catch (Exception e) {
        }
    }

    public static void scanMediaFile(Context paramContext, String paramString) {
        try {
            String mimetype = paramString.endsWith(".png") ? "image/png" : "image/jpeg";
            ContentValues localContentValues = new ContentValues(2);
            localContentValues.put("mime_type", mimetype);
            localContentValues.put("_data", paramString);
            paramContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + paramString)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The delayed transition has to start before the visibility change so that the change is
     * captured and animated over 200 ms. The view's parent must be a ViewGroup.
     */
    public static void setVisibilityAnimated(View v, int visibleVaule) {
        Transition tra = new AutoTransition();
        tra.setDuration(200);
        tra.addTarget(v);
        ViewGroup parent = (ViewGroup) v.getParent();
        TransitionManager.beginDelayedTransition(parent, tra);
        v.setVisibility(visibleVaule);
    }

    public static String md5Hash(String password) {
        return md5Hex(password);
    }

    /**
     * HIDE_IMPLICIT_ONLY lets the toggle hide a keyboard only when it was shown implicitly.
     */
    public static void toggleSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //noinspection ConstantConditions
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
        Bitmap b = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        vectorDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        vectorDrawable.draw(c);
        return b;

    }

    public static void showSnackbarMultiline(Snackbar snackbar) {
        View snackbarView = snackbar.getView();
        if (snackbarView != null) {
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(5);  //  max 5 lines
        }
        snackbar.show();
    }

    /**
     * Falls back to ARGB_8888 both for a null bitmap and for a bitmap that reports no config.
     */
    public static Bitmap.Config getBitmapConfig(Bitmap bitmap) {
        Bitmap.Config retval = Bitmap.Config.ARGB_8888;
        if (bitmap != null) {
            retval = bitmap.getConfig();
        }
        if (retval == null) {
            retval = Bitmap.Config.ARGB_8888;
        }
        return retval;
    }

    public static void showSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            //noinspection ConstantConditions
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Model name, "_" and the secure Android ID, URL-encoded as UTF-8; if encoding throws, the
     * unencoded string is returned.
     */
    public static String getDeviceId() {
        String deviceid = Build.MODEL + "_";
        Context context = BaseApplication.getInstance();
        deviceid += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            deviceid = URLEncoder.encode(deviceid, "UTF-8");
        } catch (Exception ex) {

        }
        return deviceid;
    }

    /**
     * Checks whether device supports ARM device
     *
     * @return true if device is arm device o.w. false
     */
    public static boolean isArmDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedABIs = Build.SUPPORTED_ABIS;
            if (supportedABIs != null) {
                for (String supportedABI : supportedABIs) {
                    // From API 21 any "armeabi" or "arm64" entry counts, such as "armeabi-v7a" or
                    // "arm64-v8a". The older branch matches by substring.
                    if (supportedABI.contains("armeabi") || supportedABI.contains("arm64")) {
                        return true;
                    }
                }
            }
        } else {
            // Before API 21 only the two legacy ABI fields are checked, and only for "armeabi".
            String cpu = Build.CPU_ABI;
            String cpu2 = Build.CPU_ABI2;
            if (cpu.contains("armeabi") || cpu2.contains("armeabi")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Divides by 2^20, so a total of 3,221,225,472 bytes reads "3072MB"; below API 21 the label
     * stays "NOT SET".
     */
    public static String getTotalMemoryLabel() {
        String retval = "NOT SET";
        if (isApi21OrAbove()) {
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            final ActivityManager activityManager =
                    (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            final long totalMegs = mi.totalMem / 1048576L;
            retval = totalMegs + "MB";
        }
        return retval;
    }

    public static boolean supportsOpenGlEs2(Context context) {
        boolean supported = false;
        try {
            final ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo =
                    activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x30000 requires
            // OpenGL ES 3.0 or higher. Any exception leaves the answer false.
            supported = configurationInfo.reqGlEsVersion >= 0x30000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return supported;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Vibrates once for 80 ms, using VibrationEffect from API 26 and the older duration call below
     * it.
     */
    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(80);
        }
    }

    private static long lastClickTime;

    /**
     * False for a click within 500 ms of the last accepted one, so a double tap acts once.
     */
    public static boolean canHandleClick() {
        // elapsedRealtime ignores wall-clock changes, so changing the device time cannot block or
        // allow clicks.
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Formats with the default locale's full month name, for example "March 05, " followed by the
     * year; returns an empty string on any exception.
     */
    public static String formatDate(long timestamp) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            return format.format(cal.getTime());
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * SHA-512 hex of the device id joined with the application's base URL by "|".
     */
    public static String getDeviceFingerprint() {
        String deviceid = getDeviceId();
        String h = deviceid + "|" + BaseApplication.getInstance().getBaseUrl();
        return sha512Hex(h);
    }

    public enum ModesType {
        Normal,
        Word,
        Line,
        UpdateText,
        TEXT,
        FREESTYLE,
        COLOR

    }

    /**
     * Hashes the UTF-8 bytes and returns lowercase two-digit hex through toHexString; if MD5 or
     * UTF-8 is unavailable, it returns the Base64 of the default-charset bytes instead, which has
     * a different format.
     */
    public static String md5Digest(String password) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(password.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            return toHexString(messageDigest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
        }
    }

    /**
     * A second-resolution stamp followed by the next counter value, so the third call in a process
     * ends in "3".
     */
    private static String buildTimestampFileName() {
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String d = dateFormat.format(new Date());
        return d + fileCounter.incrementAndGet();
    }

    /**
     * Fills the bitmap with 10 dp squares in two dark greys. Starting the row color from paint2
     * flips row 0 to paint1, so rows begin on alternating colors. Squares at the right and bottom
     * edges can overrun the bitmap and are clipped.
     */
    public static Bitmap createCheckerboardBitmap(int width, int height, Bitmap.Config bitmapConfig) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(Color.argb(255, 74, 75, 76));
        paint1.setStyle(Paint.Style.FILL);
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(Color.argb(255, 60, 61, 62));
        paint2.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bitmap);
        int size = dpToPixelsWithContext(BaseApplication.getInstance().getApplicationContext(), 10);
        Paint lastPaint2 = paint2;  // this makes sure even elements start with other color
        for (int y = 0; y < height; y += size) {
            lastPaint2 = (lastPaint2 == paint2) ? paint1 : paint2;
            Paint lastPaint1 = lastPaint2;
            for (int x = 0; x < width; x += size) {
                canvas.drawRect(x, y, x + size, y + size, lastPaint1);
                lastPaint1 = (lastPaint1 == paint1) ? paint2 : paint1;
            }
        }
        return bitmap;
    }

    /**
     * The cast to the type parameter is erased at runtime, so a checked throwable passes through
     * undeclared. The RuntimeException return type only lets callers write "throw", so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable paramThrowable)
            throws T {
        throw ((T) paramThrowable);
    }

    protected static int getImageOrientation(Uri paramUri) throws IOException {
        return OpenGlUtils.getImageOrientation(BaseApplication.getInstance(), paramUri);

    }


    /**
     * Inserts the bitmap through MediaStore under a "QR_" timestamp title; returns null when
     * insertImage returns null.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
        ContentResolver cr = context.getContentResolver();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        String retval = MediaStore.Images.Media.insertImage(cr, bitmap,
                "QR_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png", null);
        return retval == null ? null : Uri.parse(retval);
    }


    /**
     * Takes the language from AppUrlBuilder, or the default locale when that is empty. Hong Kong,
     * Taiwan and mainland Chinese tags map to "zh-r" forms, other Chinese uses the suffix or
     * "zh-Hans", and anything else has "_" turned into "-", so "en_US" becomes "en-US". "en" is
     * returned only when both sources are empty.
     */
    public static String getLocaleCode() {
        String result = "en";
        String locale = AppUrlBuilder.language;
        if (TextUtils.isEmpty(locale)) {
            locale = Locale.getDefault().toString();
        }

        if (!TextUtils.isEmpty(locale)) {
            if (locale.startsWith("zh_HK")) {
                result = "zh-rHK";
            } else if (locale.startsWith("zh_TW")) {
                result = "zh-rTW";
            } else if (locale.startsWith("zh_CN")) {
                result = "zh-rCN";
            } else if (locale.startsWith("zh")) {
                String suffix = AppUrlBuilder.suffix;
                if (!TextUtils.isEmpty(suffix)) {
                    result = "zh-r" + suffix;
                } else {
                    result = "zh-Hans";
                }
            } else {
                result = locale.replace("_", "-");
            }
        }
        return result;
    }

    /**
     * LruCache's default sizeOf counts each entry as 1, so maxSize is an entry count unless a
     * subclass overrides sizeOf.
     */
    public static LruCache<String, Bitmap> createBitmapCache(int maxSize) {
        return new LruCache<>(maxSize);
    }

    /**
     * Hashes with the default charset and returns lowercase hex; returns an empty string if MD5 is
     * unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] bytes = md.digest();
            return new String(Hex.encodeHex(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";

    }


    /**
     * Removes every "/" and percent-encodes the rest, so "/sdcard/a b.mp4" becomes
     * "sdcarda%20b.mp4" under Movies/Compressed; parent folders are created.
     */
    public static File getCompressedFile(final String path) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String name = path.replace("/", "");
        String fileName = "Compressed/" + Uri.encode(name);
        File retval = new File(folder, fileName);
        retval.getParentFile().mkdirs();
        return retval;
    }

    public static String getPlatformName() {
        return "ANDROID";
    }

}
