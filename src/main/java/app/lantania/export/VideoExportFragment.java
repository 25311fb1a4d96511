/*
 * Lets the user pick an output resolution for the current video project, runs the export through
 * EditorController, then saves the result to a file or shares it. Clicking save or share records
 * the button and asks the activity for storage permission. A granted-permission event on the main
 * thread calls startExport, which maps the seek bar index to a target size and starts encoding
 * with this fragment as the EncoderListener. When encoding finishes, a background thread
 * optionally passes the file through TrimEncoder.trim, then copies it for sharing or saving. The
 * cancelled flag and the controller's processing flag are shared by the cancel button and the
 * encoder callbacks.
 */
package app.lantania.export;

import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.databinding.ObservableBoolean;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.lantania_video.videos.trim.TrimEncoder;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.ShareHelper;
import com.altarel.photo.filter.editor.protools.video.VideoEncoder;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.protools.view.VideoLockedSeekBar;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ResolutionLabelView;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import app.analytics.AnalyticsTracker;
import app.auth.BooleanHolder;
import app.auth.EventBusHelper;
import app.databinding.ExportLayoutBindingBase;
import app.filters.EditorViewModel;
import app.filters.PortraitCutoutFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoExportFragment extends ToolFragment implements View.OnClickListener, VideoEncoder.EncoderListener {

    /**
     * Stays -1 until the seek bar reports a value. At -1, startExport matches no index branch and
     * keeps the stored export size.
     */
    private int resolutionIndex = -1;

    /**
     * View id of the save or share button that was clicked; it later decides between sharing and
     * saving, and is sent to analytics.
     */
    private int exportAction;
    /**
     * Highest index a non-purchaser may keep. initResolutionControls resets it to max - 1, so a
     * device below 1080 ends at 1 and a 2160 device at 4.
     */
    private int maxResolutionIndex = 2;
    private ExportLayoutBindingBase binding;
    /**
     * Set to the project size at setup, then overwritten by startExport with the requested size
     * clamped to the source.
     */
    private int exportWidth;
    private int exportHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set by the loading dialog's cancel button. The finish and fail callbacks check it, so a
     * cancelled export skips post-processing and the error message.
     */
    private boolean cancelled;
    private String[] resolutionLabels;
    private ResolutionLabelView resolutionSeekBar;
    /**
     * Created on the main thread in onCreateView. The background save thread posts dialog and
     * toast work through it.
     */
    private Handler handler;
    private boolean hasAudio;

    /**
     * Called from the loading dialog's cancel button to stop the running encode.
     */
    protected void releaseExporter() {
        EditorController.getInstance().cancelEncode();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // Skipped before the view is inflated, because binding is still null.
        if (binding != null) {
            binding.setVisible(PurchaseManager.getInstance().hasPurchased());
        }
    }

    /**
     * Passes this fragment as the listener, so progress, finish and failure come back to the
     * callbacks below.
     */
    protected void startExporting(int exportWidth, int exportHeight, boolean shareOnFlurry, boolean soundOn) {
        EditorController.getInstance().startVideoExport(exportWidth, exportHeight, shareOnFlurry, this, soundOn);
    }

    /**
     * The controller's shared flag. It is set true just before encoding starts, and false on
     * finish, failure or cancel.
     */
    public ObservableBoolean getExportingFlag() {
        return EditorController.getInstance().getProcessingFlag();
    }

    protected int getVideoHeight() {
        return EditorController.getInstance().getProject().getHeight();
    }

    protected int getVideoWidth() {
        return EditorController.getInstance().getProject().getWidth();
    }

    /**
     * Without a controller and project, initResolutionControls returns early and the seek bar is
     * left unconfigured.
     */
    protected boolean isExportReady() {
        return EditorController.getInstance() != null && EditorController.getInstance().getProject() != null;
    }

    @Override
    public void onProgress(final double progress) {
        // Progress may arrive off the UI thread, so the update is posted. Values outside (0, 1]
        // are dropped; 0.374 shows as 37.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress <= 1.0 && progress > 0.0) {
                    activity.updateProgress((int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void onExportFinished(final String path, final Uri uri) {
        // The flag and the 100% progress are set on the calling thread; the rest is posted to the
        // UI thread.
        getExportingFlag().set(false);
        activity.updateProgress(100);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetExportState();
                if (!cancelled) {
                    // The path of the encoder's Uri, or null, becomes the trim output path.
                    // saveProcessedVideo treats an empty or null path as "use the encoded file
                    // directly".
                    String outputFilePath = uri != null ? uri.getPath() : null;
                    processVideoAsync(path, outputFilePath);
                }
                activity.dismissLoadingDialog();
            }
        });
    }

    private void processVideoAsync(final String inputPath, final String outputPath) {
        // Trimming and copying do file I/O, so they run on a new thread. Mute is the inverse of
        // the audio switch.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(inputPath);
                if (file.exists()) {
                    saveProcessedVideo(file, outputPath, !binding.switchAudio.isChecked());
                } else {

                    // A missing encoded file is reported on the UI thread, because this code runs
                    // on the worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showErrorResource(R.string.generic_error);
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void onExportFailed(Exception ex) {
        // The flag is cleared even when cancelled. The error message is shown only for failures
        // the user did not cause.
        getExportingFlag().set(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetExportState();
                activity.dismissLoadingDialog();
                if (!cancelled) {
                    activity.showErrorResource(R.string.generic_error);
                }
            }
        });

        ex.printStackTrace();
    }

    private void resetExportState() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgCancel:
                activity.onBackPressed();
                break;
            // Save and share share one path: the action is remembered and export waits for the
            // permission event handled by storagePermissionChanged.
            case R.id.tv_save_export:
            case R.id.tv_share_export:
                this.exportAction = v.getId();
                activity.requestStoragePermission();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        resolutionLabels = getContext().getResources().getStringArray(R.array.video_resolution_labels);

        // The view and binding are built once and kept. setupListeners, and so
        // initResolutionControls, runs only on this first inflation.
        if (rootView == null) {
            binding = ExportLayoutBindingBase.inflate(inflater);
            binding.setVisible(PurchaseManager.getInstance().hasPurchased());
            rootView = binding.getRoot();
            handler = new Handler();
            setupListeners();
        } else {
            // A reused root view may still be attached to the old container; it must be detached
            // before it can be returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // The listener and the audio probe below run on every onCreateView, including when the
        // view is reused.
        binding.switchAudio.setOnCheckedChangeListener(this::onSoundToggled);
        if (EditorViewModel.getInstance() != null) {
            if (EditorViewModel.getInstance().getProject().getPlaybackUri() != null) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(EditorViewModel.getInstance().getProject().getPlaybackUri().getPath());
                String hasAudioString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                // Any non-null HAS_AUDIO metadata value counts as audio present; the string's
                // content is not checked.
                hasAudio = hasAudioString != null;
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                binding.switchAudio.setChecked(hasAudio);
                // The options row appears only when the clip has audio and this fragment is a
                // PortraitCutoutFragment.
                binding.layoutOptions.setVisibility(hasAudio && this instanceof PortraitCutoutFragment ? View.VISIBLE : View.GONE);
            }
        }
        return rootView;
    }

    private void setupListeners() {
        binding.imgPlay.setOnClickListener(this);
        initResolutionControls();
    }

    /**
     * Sets the slider range from the device tier: max height 2160 gives max 5 and unlocked
     * fraction 0.4, 1440 gives 4 and 0.5, 1080 gives 3 and 0.66. Below 1080, max stays at the
     * current maxResolutionIndex.
     */
    private void initResolutionControls() {
        if (!isExportReady()) {
            return;
        }
        videoWidth = getVideoWidth();
        videoHeight = getVideoHeight();
        exportWidth = videoWidth;
        exportHeight = videoHeight;
        binding.seekBar.setIsProUser(PurchaseManager.getInstance().hasPurchased());
        binding.imgClose.setVisibility(PurchaseManager.getInstance().hasPurchased() ? View.GONE : View.VISIBLE);
        // The previous limit becomes the starting position, so the first setup starts at index 2.
        int previousIndex = maxResolutionIndex;
        int max = maxResolutionIndex;
        float cutOff = 1f;
        if (ExportConfig.getMaxHeight() >= 2160) {
            max = 5;
            cutOff = 0.4f;
        } else if (ExportConfig.getMaxHeight() >= 1440) {
            max = 4;
            cutOff = 0.5f;
        } else if (ExportConfig.getMaxHeight() >= 1080) {
            max = 3;
            cutOff = 0.66f;
        }
        maxResolutionIndex = max - 1;
        resolutionSeekBar = new ResolutionLabelView(activity);
        resolutionSeekBar.setMax(max);
        resolutionSeekBar.setCurrentSeekBarPosition(previousIndex);
        resolutionSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only one label view may sit in the container, so the old one is removed first.
        binding.layoutExport.removeAllViews();
        binding.layoutExport.addView(resolutionSeekBar);
        binding.seekBar.setMinValue(0)
                .setMaxValue(max)
                .setSelectedValue(previousIndex)
                .setUnlockedFraction(cutOff)
                .setOnValueChangeListener(new VideoLockedSeekBar.OnValueChangeListener() {
                    @Override
                    public void onTrackingStarted(VideoLockedSeekBar seekBar) {

                    }

                    @Override
                    public void onTrackingStopped(VideoLockedSeekBar seekBar) {

                    }

                    @Override
                    public void onValueChanged(VideoLockedSeekBar seekBar, Number value) {
                        // Tracks the value while dragging. resolutionLabels must have an entry for
                        // every index up to max.
                        resolutionIndex = value.intValue();
                        binding.caption.setText(resolutionLabels[value.intValue()]);
                    }
                })
                .setOnFinalValueListener(new VideoLockedSeekBar.OnFinalValueListener() {

                    @Override
                    public void onFinalValue(VideoLockedSeekBar seekBar, Number value) {
                        // A non-purchaser who releases above the limit is clamped back and shown
                        // the upgrade dialog. The label view is first rebuilt at the released
                        // value. The dialog's decline button rebuilds it at the clamped index.
                        resolutionIndex = value.intValue();
                        if (!PurchaseManager.getInstance().hasPurchased() && resolutionIndex > maxResolutionIndex) {
                            resolutionIndex = maxResolutionIndex;
                            showProDialog();
                        }
                        updateResolutionSeekBar(value.intValue());
                        binding.seekBar.setSelectedValue(resolutionIndex).apply();
                    }
                })
                .apply();
        binding.tvDuration.setOnClickListener(this);
        binding.tvFormat.setOnClickListener(this);
    }

    /**
     * Rebuilds the label view at the given position, using the same height tiers as
     * initResolutionControls.
     */
    private void updateResolutionSeekBar(int resolutionIndex) {
        binding.seekBar.setIsProUser(PurchaseManager.getInstance().hasPurchased());
        int max = maxResolutionIndex;
        if (ExportConfig.getMaxHeight() >= 2160) {
            max = 5;
        } else if (ExportConfig.getMaxHeight() >= 1440) {
            max = 4;
        } else if (ExportConfig.getMaxHeight() >= 1080) {
            max = 3;
        }
        resolutionSeekBar = new ResolutionLabelView(activity);
        resolutionSeekBar.setCurrentSeekBarPosition(resolutionIndex);
        resolutionSeekBar.setMax(max);
        resolutionSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.layoutExport.removeAllViews();
        binding.layoutExport.addView(resolutionSeekBar);
    }

    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {

        // tvSize shows the sound state, not a file size.
        binding.tvSize.setText(isChecked ? getString(R.string.sound_on) : getString(R.string.sound_off));
    }

    private void showProDialog() {
        // The input text carries the message and the hint carries the upgrade label. The positive
        // button opens the purchase flow for export resolution.
        TextInputDialog prompt = new TextInputDialog();
        prompt.setMultiLine(false);
        prompt.setTitle(getString(R.string.pro_feature));
        prompt.setInputText(getString(R.string.go_premium_increase_resolution));
        prompt.setNegativeText(getString(R.string.no_thanks));
        prompt.setHint(getString(R.string.upgrade));
        prompt.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateResolutionSeekBar(resolutionIndex);
                dialog.dismiss();
            }
        });
        prompt.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startPurchaseIntent(Constants.PurchaseIntentType.EXPORT_VIDEO_RESOLUTON);
                dialog.dismiss();
            }
        });
        prompt.show(getChildFragmentManager(), "confirmDialogFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so permission results posted while stopped
        // are not received.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }

    /**
     * Delivered on the main thread. Only a granted result starts the export; a denial does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(BooleanHolder granted) {
        if (granted.getValue()) {
            startExport();
        }
    }

    /**
     * Wider than 16:9 picks a width from the index, otherwise a height, and derives the other side
     * from the source ratio. For a 2400x1000 source at index 2: 1280 wide, 1280 / 2.4 = 533 high.
     * For a 1080x1920 source at index 1: 480 high, 480 x 0.5625 = 270 wide. The unclamped
     * newWidth/newHeight go to the encoder.
     */
    private void startExport() {
        {
            AnalyticsTracker.getInstance().logVideoShare(activity.getString(R.string.ga_action_export_lantania), "Video", activity.getString(R.string.ga_dark_room), this.exportAction == R.id.tv_share_export);
        }
        float ratio = (float) videoWidth / videoHeight;
        int newWidth, width = videoWidth;
        int newHeight, height = videoHeight;
        if (ratio > (float) 16 / 9) {
            //using width as max value
            newWidth = exportWidth;
            if (resolutionIndex == 0) {
                newWidth = 640;
            } else if (resolutionIndex == 1) {
                newWidth = 854;
            } else if (resolutionIndex == 2) {
                newWidth = 1280;
            } else if (resolutionIndex == 3) {
                newWidth = 1920;
            } else if (resolutionIndex == 4) {
                newWidth = 2560;
            } else if (resolutionIndex == 5) {
                newWidth = 3840;
            }
            newHeight = (int) (newWidth / ratio);

            // only the stored size is limited to the video size; the requested size is exported
            exportWidth = newWidth;
            if (newWidth > width) {
                exportWidth = width;
            }

            exportHeight = (int) (exportWidth / ratio);
        } else {
            newHeight = exportHeight;
            if (resolutionIndex == 0) {
                newHeight = 360;
            } else if (resolutionIndex == 1) {
                newHeight = 480;
            } else if (resolutionIndex == 2) {
                newHeight = 720;
            } else if (resolutionIndex == 3) {
                newHeight = 1080;
            } else if (resolutionIndex == 4) {
                newHeight = 1440;
            } else if (resolutionIndex == 5) {
                newHeight = 2160;
            }
            // The stored height below is capped at the source height and the width is recomputed
            // from it; newHeight stays uncapped.
            newWidth = (int) (newHeight * ratio);
            exportHeight = newHeight;
            if (newHeight > height) {
                exportHeight = height;
            }

            exportWidth = (int) (exportHeight * ratio);
        }
        // The cancel button clears the flag, marks the export cancelled and stops the encoder, so
        // the later callbacks skip their follow-up.
        activity.showLoadingDialogWithAction(true, false, getString(R.string.string_exporting_data), null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExportingFlag().set(false);
                activity.dismissLoadingDialog();
                cancelled = true;
                releaseExporter();
                resetExportState();
            }
        });
        // Reset after the dialog is shown and before encoding, so the flag from an earlier cancel
        // does not suppress this run.
        cancelled = false;
        getExportingFlag().set(true);
        startExporting(newWidth, newHeight, this.exportAction == R.id.tv_share_export, binding.switchAudio.isChecked());
    }

    /**
     * Runs on the worker thread from processVideoAsync. With no trim path the encoded file is used
     * as is. If trim returns an empty path, it falls back to the encoded file.
     */
    private void saveProcessedVideo(File inputFile, String trimOutputPath, boolean mute) {
        String inputPath = inputFile.getAbsolutePath();
        String trimmedPath = "";
        if(!TextUtils.isEmpty(trimOutputPath)){
            trimmedPath = TrimEncoder.trim(new File(inputPath), Uri.parse(trimOutputPath), mute);
        }else{
            trimmedPath = inputPath;
        }

        try {
            final String outputPath = !TextUtils.isEmpty(trimmedPath) ? trimmedPath : inputPath;
            final File outputFile = new File(outputPath);
            if (this.exportAction == R.id.tv_share_export) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File myDir = new File(activity.getExternalCacheDir(), "my_images/");
                    myDir.mkdirs();
                    File imageToBeShared = new File(myDir, "" + Calendar.getInstance().getTimeInMillis());
                    copyFile(outputFile, imageToBeShared);

                    Uri shareImageFileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", imageToBeShared);

                    ShareHelper.getInstance().launchShareIntent(activity, shareImageFileUri, "video/*");
                } else {
                    ShareHelper.getInstance().launchShareIntent(activity, Uri.fromFile(outputFile), "video/*");
                }
            } else {
                // Saving shows a loading dialog through the handler, copies the file, then asks
                // the media scanner to index it.
                final File savedFile = Utils.getVideoOutputFile(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.showDefaultLoadingDialog(true);
                    }
                });
                copyFile(outputFile, savedFile);
                // Tell the media scanner about the new file so that it is immediately available
                MediaScannerConnection.scanFile(PhotoApplication.getInstance2().getAppContext(), new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        // The dialog is dismissed once scanning completes. The toast appears only
                        // when the scanner returns a Uri.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissLoadingDialog();
                                }
                            });
                        }
                        if (uri != null) {
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastHelper.showToast(getString(R.string.video_saved), 2000L);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingDialog();
                    activity.showErrorResource(R.string.generic_error);
                }
            });
        }
    }

    private void onFileReady(String fileName) {
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of file. Both streams are closed by
     * try-with-resources, and any Throwable is rethrown unchanged.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                onFileReady(dst.getAbsolutePath());
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler needs no throws clause.
     * The erased cast leaves the original throwable to be thrown as is. The return type only lets
     * callers write throw; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
