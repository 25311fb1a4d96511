/*
 * Shares edited images and opens the app's social pages. shareImage scales the bitmap and stores
 * it to obtain a content URI: a FileProvider file in external cache on Android 10 and later, or a
 * MediaStore insert before that. launchShareIntent then sends that URI through the system chooser
 * with a subject and, for users without a purchase, a promotional text. shareImage also records
 * the activity's current fragment in the singleton, so that once the chooser opens, a used
 * portrait cutout is added to a daily counter in preferences. The open methods try a dedicated app
 * first and fall back to a browser URL.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.ToolFragment;

import app.filters.PortraitEditFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class ShareHelper {

    /**
     * Set lazily by getInstance; because one instance is reused, the fragment fields below persist
     * between shares.
     */
    public static ShareHelper instance;

    /**
     * Last tool fragment recorded by shareImage; launchShareIntent checks it before
     * secondaryFragment.
     */
    private ToolFragment editorFragment;
    private BaseFragment secondaryFragment;

    private String getShareText(Context context) {
        // Purchasers share with an empty body; others get the share_body string followed by a
        // store link on a new line.
        if (PurchaseManager.getInstance().hasPurchased()) {
            return "";
        } else {
            return context.getResources().getString(R.string.share_body) +
                    "\nhttps://play.google.com/store/apps/details?id=com.altarel.photo.filter.editor&utm_source=example_android&utm_medium=app&utm_campaign=share_image";

        }
    }

    private Uri createShareUri(Context context, Bitmap bm, Bitmap.CompressFormat format, int width, int height) {
        // Scaling happens before either storage path, so the stored image always has the requested
        // width and height.
        Bitmap resultBmp = Bitmap.createScaledBitmap(bm, width, height, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String mimeType = (format == Bitmap.CompressFormat.PNG) ? "image/png" : "image/jpeg";
            // Current time in milliseconds becomes the file name, with no extension; two shares in
            // the same millisecond would use the same file name.
            String desplayName = "" + Calendar.getInstance().getTimeInMillis();
            String description = context.getResources().getString(R.string.app_name);

            try {
                // Write failures become a null URI, which launchShareIntent turns into an error
                // snackbar.
                return saveBitmapToUri(context, resultBmp, format, mimeType, desplayName, description);
            } catch (IOException e) {
                return null;
            }
        } else {
            // Before Android 10 the image goes into the shared MediaStore with the app name as
            // title; format is not used on this path.
            String bmPath = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    resultBmp, context.getResources().getString(R.string.app_name), null);

            // A null or empty result from insertImage falls through to return null.
            if (!TextUtils.isEmpty(bmPath)) {
                return Uri.parse(bmPath);
            }
        }

        return null;
    }

    private String getShareSubject(Context context) {
        return context.getResources().getString(R.string.share_subject);
    }

    private static boolean canHandleIntent(final Context context, final Intent intent) {
        // True when at least one activity accepting default intents resolves the intent.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Created on first call and kept in the public static field.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public static void openFacebook(Context context) {
        final String facebookUrl = "fb://page/000000000000000";
        final Uri uri = Uri.parse(facebookUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to one package makes canHandleIntent report whether that app is
        // installed; if not, the web page opens in any handler for the link.
        intent.setPackage("com.facebook.katana");

        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/examplephotoeditor"));
            context.startActivity(browserIntent);
        }
    }

    public static void openInstagram(Context context) {
        // Instagram profile
        final String instagramUrl = "http://www.instagram.com/_u/examplephotoeditor";
        final Uri uri = Uri.parse(instagramUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Same pattern: app-specific intent first, web page as fallback.
        intent.setPackage("com.instagram.android");

        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.instagram.com/examplephotoeditor"));
            context.startActivity(browserIntent);
        }
    }

    public static void openTwitter(Context context) {
        final String twitterUrl = "twitter:///user?screen_name=ExamplePhotoEditor";
        final Uri uri = Uri.parse(twitterUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.twitter.android");

        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/ExamplePhotoEditor"));
            context.startActivity(browserIntent);
        }
    }

    public static void openYouTube(Context context) {
        final String youtubeUrl = "youtube://channel/UC0000000000000000000000";
        final Uri uri = Uri.parse(youtubeUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.youtube");

        if (canHandleIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000"));
            context.startActivity(browserIntent);
        }
    }

    private Uri saveBitmapToUri(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType, String displayName, String description) throws IOException {

        // Create temporary output directory
        File outputDir = new File(context.getExternalCacheDir(), "my_images/");
        // mkdirs also returns quietly when the directory already exists; if it cannot be created,
        // opening the stream below throws FileNotFoundException, an IOException.
        outputDir.mkdirs();

        // Create temporary output file
        File outputFile = new File(outputDir, displayName);
        OutputStream outputStream = null;

        try {
            // Save bitmap data to output file
            outputStream = new FileOutputStream(outputFile);
            // Quality 95 matters only for JPEG, since PNG is lossless; compress returning false is
            // turned into an IOException so createShareUri returns null.
            if (!bitmap.compress(format, 95, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }

            // Get Uri from file content
            return FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    outputFile
            );

        } finally {
            // Closing in finally releases the file even when compress fails or getUriForFile
            // throws. getUriForFile needs the package name plus .fileprovider authority and a
            // paths configuration covering this cache directory, else it throws
            // IllegalArgumentException, which createShareUri does not catch.
            if (outputStream != null) outputStream.close();
        }
    }

    public void shareImage(Context context, Bitmap bm, boolean usePng, int width, int height) {

        // Only one of the two fragment fields is updated per call; the other keeps whatever an
        // earlier share stored there.
        if (context instanceof EditorBaseActivity) {
            editorFragment = ((EditorBaseActivity) context).getToolFragment();
        } else if (context instanceof PhotoEditorBaseActivity) {
            secondaryFragment = ((PhotoEditorBaseActivity) context).getCurrentFragment();

        }

        // usePng picks the format, e.g. false gives JPEG; width and height are passed on for
        // scaling.
        Bitmap.CompressFormat format = (usePng) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Uri uri = createShareUri(context, bm, format, width, height);
        // The MIME type is the generic image wildcard whatever format was used.
        launchShareIntent(context, uri, "image/*");
    }

    public void launchShareIntent(Context context, Uri uri, String type) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // The grant flags let the receiving app open the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject(context));
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(context));

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                // If startActivity throws, the catch below skips the cutout counting, so only an
                // opened chooser is counted; whether the user actually completes a share is not
                // known here.
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.send_to)));
                // secondaryFragment is consulted only when editorFragment is null.
                if (editorFragment != null) {
                    if (editorFragment instanceof PortraitEditFragment && ((PortraitEditFragment) editorFragment).getPortraitCutoutUsed()) {
                        ((PortraitEditFragment) editorFragment).setPortraitCutoutUsed(false);
                        // Read, increment and write of the daily counter, e.g. stored 2 becomes 3;
                        // the flag is reset first, so sharing the same cutout again is not counted
                        // twice.
                        int count = PrefsHelper.getDailyCount(context, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                        PrefsHelper.putDailyCount(context, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", count + 1);
                    }
                } else if (secondaryFragment != null) {
                    if (secondaryFragment instanceof PortraitEditFragment && ((PortraitEditFragment) secondaryFragment).getPortraitCutoutUsed()) {
                        ((PortraitEditFragment) secondaryFragment).setPortraitCutoutUsed(false);
                        int count = PrefsHelper.getDailyCount(context, "PREFERENCE_MAGIC_CUTOUT_USED_NEW");
                        PrefsHelper.putDailyCount(context, "PREFERENCE_MAGIC_CUTOUT_USED_NEW", count + 1);
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null URI from either storage path is reported through the activity's snackbar;
            // other contexts get no message.
            if (context instanceof EditorBaseActivity) {
                ((EditorBaseActivity) context).showSnackbar(context.getResources().getString(R.string.error_loading_media));
            } else if (context instanceof PhotoEditorBaseActivity) {
                ((PhotoEditorBaseActivity) context).showSnackbar(context.getResources().getString(R.string.error_loading_media));
            }
        }
    }
}
