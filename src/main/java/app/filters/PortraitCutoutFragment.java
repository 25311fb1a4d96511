/*
 * Portrait-cutout video export screen that hands each export step to the shared EditorViewModel
 * singleton. The export is ready only when the singleton and its project exist, the video size
 * comes from that project, and the exporting flag is the singleton's video-ready flag. The first
 * startExporting call on each fragment instance also adds one to the daily cutout-usage count in
 * preferences.
 */
package app.filters;

import androidx.databinding.ObservableBoolean;

import app.lantania.export.VideoExportFragment;

import com.altarel.photo.filter.editor.managers.PrefsHelper;

public class PortraitCutoutFragment extends VideoExportFragment {

    /**
     * Cleared by the first export, so repeated exports from the same instance add to the count
     * only once.
     */
    protected boolean cutoutCounted = true;

    @Override
    protected void releaseExporter() {
        // Releasing goes through the singleton, which holds the video.
        EditorViewModel.getInstance().releaseVideo();
    }

    @Override
    protected void startExporting(int imageWidth, int imageHeight, boolean hasAudio, boolean saveSilent) {
        EditorViewModel.getInstance().exportVideoFile(imageWidth, imageHeight, hasAudio, this, saveSilent);
        if (cutoutCounted) {
            cutoutCounted = false;
            // Reads and then writes the stored count, so the daily total goes up by exactly one
            // for this instance.
            int value = PrefsHelper.getDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW");
            PrefsHelper.putDailyCount(activity, "PREFERENCE_PORTRAIT_CUTOUT_USED_NEW", value + 1);
        }
    }

    @Override
    protected boolean isExportReady() {
        // Checked before the size getters below, which reach into the project without null checks.
        return EditorViewModel.getInstance() != null && EditorViewModel.getInstance().getProject() != null;
    }

    @Override
    public ObservableBoolean getExportingFlag() {
        return EditorViewModel.getInstance().getVideoReadyFlag();
    }

    @Override
    protected int getVideoHeight() {
        return EditorViewModel.getInstance().getProject().getHeight();
    }

    @Override
    protected int getVideoWidth() {
        return EditorViewModel.getInstance().getProject().getWidth();
    }
}
