/*
 * Hosts a trimming timeline for one video and reports its outcome. onCreate reads the video path,
 * a maximum duration, play, trim and upload options, an earlier trim range and a tool type from
 * the intent. It configures the layout's TimelineView with these, with the temp storage directory
 * as destination and this activity as listener. Lifecycle callbacks pause, resume and destroy the
 * timeline. Errors show a dialog and cancellation finishes at once; both end with RESULT_CANCELED
 * and a cleared second bitmap slot.
 */
package com.altarel.photo.filter.editor.lantania_video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.TrimEncoder;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.TrimInfo;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.io.File;

public class VideoTrimmerActivity extends PhotoEditorBaseActivity implements TrimEncoder.TrimListener {



    private VideoTrimmerActivity.TimelineView timeline;
    private long maxDuration = 0;
    private boolean autoPlay = true;
    private boolean singleTrim = false;
    private boolean uploadMode = false;
    private TrimInfo trimInfo = null;
    private FilterCreater.TOOLS tool;

    /**
     * What the layout's timeLine view must implement; the cast in onCreate throws
     * ClassCastException otherwise.
     */
    public interface TimelineView {
        void destroy();
        void pause();
        void resume();
        void setAutoPlay(boolean autoPlay);
        void setDestinationPath(String path);
        void setIsUpload(boolean isUpload);
        void setListener(TrimEncoder.TrimListener listener);
        void setMaxDuration(int maxDuration);
        void setMediaUri(Uri uri);
        void setSingleTrim(boolean singleTrim);
        void setTrimRange(int start, int end);
    }

    @Override
    public void showErrorResource(int message) {
        if (message == -1) {
            return;
        }

        if (!isActivityActive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(message));
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                PhotoApplication.getInstance2().setCurrentBitmap2(null);
                finish();
            }
        });
        Dialog dialog = builder.create();
        // Checked again because the dialog may be shown from a posted runnable after the activity
        // stopped being active.
        if (isActivityActive()) {
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String encodedPath;
        if (intent != null) {
            String videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH");
            // The encoded path keeps special characters percent-encoded so Uri.parse can rebuild
            // the same path later.
            encodedPath = Uri.fromFile(new File(videoPath)).getEncodedPath();
            maxDuration = intent.getLongExtra("param", 0L);
            autoPlay = intent.getBooleanExtra("param1", true);
            singleTrim = intent.getBooleanExtra("param2", false);
            uploadMode = intent.getBooleanExtra("param3", false);
            trimInfo = (TrimInfo) intent.getSerializableExtra("param4");
            tool = (FilterCreater.TOOLS) intent.getSerializableExtra("EXTRA_TOOL_SUB_TYPE");
        } else {
            // With no intent an empty path is passed to the timeline and every option keeps its
            // field default.
            encodedPath = "";
        }
        setContentView(R.layout.activity_video_trimmer);
        timeline = (VideoTrimmerActivity.TimelineView) findViewById(R.id.timeLine);
        // Zero means the caller set no limit: the P_VIDEO_BG tool gets 24000 and every other case
        // 300000, whether or not a purchase was made.
        if (maxDuration == 0L) {
            if (tool == FilterCreater.TOOLS.P_VIDEO_BG) {
                maxDuration = 24000L;
            } else if (PurchaseManager.getInstance().hasPurchased()) {
                maxDuration = 300000L;
            } else {
                maxDuration = 300000L;
            }
        }
        // Narrowed from long to int, so a caller value above Integer.MAX_VALUE would wrap.
        timeline.setMaxDuration((int) maxDuration);
        timeline.setAutoPlay(autoPlay);
        timeline.setSingleTrim(singleTrim);
        timeline.setIsUpload(uploadMode);
        timeline.setListener(this);
        timeline.setDestinationPath(StoragePaths.getInstance().getTmpDir());
        timeline.setMediaUri(Uri.parse(encodedPath));
        if (trimInfo != null) {
            // Restores an earlier trim so the timeline opens on the same start and end positions.
            timeline.setTrimRange(trimInfo.getStartPosition(), trimInfo.getEndPosition());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        dismissLoadingDialog();
        // Only the exact text "Error:SDCard" selects the SD card message; null, empty or any other
        // text gives the video-not-supported message.
        final int iMessage = (TextUtils.isEmpty(message) || !message.equals("Error:SDCard"))
                ? R.string.video_not_supported
                : R.string.error_sd_card;
        // runOnUiThread lets onError be called from any thread, since the dialog has to be built
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorResource(iMessage);
            }
        });
    }

    @Override
    protected void onPause() {
        timeline.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timeline != null) {
            timeline.resume();
        }
    }

    @Override
    protected void onStop() {
        // The timeline is released when the activity stops, not when it is destroyed.
        timeline.destroy();
        super.onStop();
    }

    //Cancelled
    @Override
    public void cancelTrim() {
        dismissLoadingDialog();
        setResult(RESULT_CANCELED);
        PhotoApplication.getInstance2().setCurrentBitmap2(null);
        finish();
    }

    @Override
    public void attachFragment(BaseFragment fragment) {
    }
}
