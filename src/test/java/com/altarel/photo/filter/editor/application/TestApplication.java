package com.altarel.photo.filter.editor.application;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.callback.IndexChangeCallback;

import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * For tests of screens while the program's own Application (PhotoApplication) is still pending:
 * BaseApplication's start-up with the shared instance set, and no services of its own.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onCreate() {
        instance = this;
        // A device starts each Application in a new process; the tests share one JVM, so Glide
        // starts over and its view tag counts as unused again (start-up sets it).
        Glide.tearDown();
        try {
            Field tagUsed = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            tagUsed.setAccessible(true);
            tagUsed.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Start-up asks for the device's AVC decoder (ExportConfig); Robolectric lists no codecs.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        super.onCreate();
    }

    public void initServices() { }
    public String getCacheDirectory() { return getCacheDir().getAbsolutePath(); }
    public void reportError(Exception e) { }
    public String getStringResource(String name) { return name; }
    public String getAppVersionName() { return "test"; }
    public String getUserAgent() { return "test"; }
    public String getBaseUrl() { return null; }
    public String getApiKey() { return null; }
    public void initDependencies() { }
    public void showMessage(PhotoEditorBaseActivity activity, String message, String title) { }
    public void setActivityListener(PhotoEditorBaseActivity activity) { }
    public void showDialog(Activity activity, IndexChangeCallback dialog) { }
    public Class<?> getMainActivityClass() { return null; }
    public int getMaxResolution() { return 1280 * 960; }
    public int getMaxResolutionWidth() { return 1280; }
    public int getMaxResolutionHeight() { return 960; }
    public boolean isRelease() { return false; }
    public Context getAppContext() { return this; }
    public float getRendererColor(int index) { return 0f; }
    public boolean isAppInDataSaveMode() { return false; }
}
