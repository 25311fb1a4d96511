package com.altarel.photo.filter.editor.launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import app.onboarding.OnBoardingFragment;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's start under Robolectric: the manifest's MAIN/LAUNCHER activity, started with the
 * intent that {@code app.intent} gives (none, {@code send:FILE} or {@code view:FILE}), resumed and
 * shown, after a first run through onboarding as on a fresh device; screenshots of its window go to
 * target/screenshots and their paths are printed.
 * Not a *Test, so {@code mvn test} leaves it to {@link RunApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherScreenshot {

    public static Intent launchIntent(String spec) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (spec == null || spec.isEmpty() || spec.indexOf(':') < 0) return intent;
        int colon = spec.indexOf(':');
        String kind = spec.substring(0, colon);
        Uri uri = Uri.fromFile(new File(spec.substring(colon + 1)));
        Intent sent = new Intent("send".equals(kind) ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        sent.setComponent(intent.getComponent());
        if ("send".equals(kind)) {
            sent.setType("image/*");
            sent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            sent.setDataAndType(uri, "image/*");
        }
        return sent;
    }

    /** The first run on a fresh device shows onboarding; its own button leads through it to the home. */
    public static void finishOnboarding(Activity activity) {
        for (int i = 0; i < 10 && ((PhotoEditorBaseActivity) activity).getCurrentFragment() instanceof OnBoardingFragment; i++) {
            activity.findViewById(R.id.tv_get_started).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        AtomicInteger copied = new AtomicInteger(-1);
        PixelCopy.request(activity.getWindow(), bitmap, copied::set, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + (copied.get() == PixelCopy.SUCCESS ? "ok" : "copy result " + copied.get()) + "): " + png.getAbsolutePath());
        return png;
    }

    @Test
    public void start() throws Exception {
        HostDevice.install();
        String spec = System.getProperty("app.intent", "");
        Intent main = launchIntent("");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(main.getComponent().getClassName());
        ActivityController<? extends Activity> first = Robolectric.buildActivity(cls, main).setup().visible();
        ShadowLooper.idleMainLooper();
        screenshot(first.get(), cls.getSimpleName() + "-first-run");
        finishOnboarding(first.get());
        if (spec.indexOf(':') < 0) {
            screenshot(first.get(), cls.getSimpleName());
            return;
        }
        // the image is sent on a later start, once the first run is through
        first.pause().stop().destroy();
        ActivityController<? extends Activity> sent = Robolectric.buildActivity(cls, launchIntent(spec)).setup().visible();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screenshot(sent.get(), cls.getSimpleName() + "-" + spec.substring(0, spec.indexOf(':')));
    }
}
