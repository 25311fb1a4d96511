package com.altarel.photo.filter.editor.launcher;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import java.lang.reflect.Field;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device that Robolectric plays: a phone has an AVC decoder, whose sizes the Application's
 * start-up reads (ExportConfig); Robolectric lists no codecs. Its player plays any clip as one
 * second of video. Call before the Application is made
 * (the caller runs with @LazyApplication(ON)).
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }
}
