package com.altarel.photo.filter.editor.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import app.editor.ui.FontManager;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device that Robolectric plays: a phone has an AVC decoder, whose sizes the Application's
 * start-up reads (ExportConfig); Robolectric lists no codecs. Its player plays any clip as one
 * second of video. Its fonts are this machine's. It is a supported phone: GLES 3 and the "armeabi" ABI. Call before the
 * Application is made (the caller runs with @LazyApplication(ON)); install makes it last.
 */
public final class HostDevice {
    private HostDevice() {
    }

    public static void install() {
        // A device starts each Application in a new process; the tests share one JVM, so Glide
        // starts over and its view tag counts as unused again (start-up sets it); the event bus
        // holds no sticky event from an earlier start (onboarding's end posts one).
        Glide.tearDown();
        EventBus.getDefault().removeAllStickyEvents();
        try {
            Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            tagUsed.setAccessible(true);
            tagUsed.setBoolean(null, false);
            // and FileProvider reads its roots (this test's storage folders) afresh
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A phone keeps its public Pictures folder under its one external storage (FileProvider's
        // external-path root); Robolectric gives the two separate folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Its fonts: this machine's (FontManager's app.fonts.dir setting), unless the run names others.
        if (System.getProperty(FontManager.FONTS_DIR) == null) {
            System.setProperty(FontManager.FONTS_DIR, "/usr/share/fonts/truetype/dejavu");
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // A supported phone (Utils.isDeviceSupported): the "armeabi" ABI and GLES 3. Each context's
        // ActivityManager tells the GL version, so this comes last (it makes the Application) and
        // each activity gets it as it is created.
        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a", "armeabi"});
        Application app = RuntimeEnvironment.getApplication();
        gles3(app);
        // A phone starts the content providers the app's manifest declares with the app (androidx.startup's
        // starts the process lifecycle); Robolectric starts none.
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                HostDevice.class.getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onActivityPreCreated")) {
                        gles3((Activity) args[0]);
                    }
                    return null;
                }));
    }

    /** A new process's purchase objects: PurchaseManager and BillingClientLifecycle are made afresh at their next getInstance. */
    public static void newPurchaseObjects() throws ReflectiveOperationException {
        for (Class<?> purchases : new Class<?>[]{com.altarel.photo.filter.editor.billing.PurchaseManager.class,
                com.altarel.photo.filter.editor.billing.BillingClientLifecycle.class}) {
            java.lang.reflect.Field instance = purchases.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private static void gles3(Context context) {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
    }
}
