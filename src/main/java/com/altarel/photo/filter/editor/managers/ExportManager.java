/*
 * Drives exporting of the current edit. It wires the export buttons and lets the user pick format,
 * size and share-or-save in a bottom sheet. It then gets the final bitmap from a cutout activity,
 * the active tool view or the app-wide GPU image view. startExport picks the source, and results
 * arrive in deliverBitmap or saveOrShare, which either hand the bitmap to a one-shot
 * BitmapCallback or save or share it. The processing flag rejects a new export until a result or
 * failure clears it, and bindButtons must run before setEditorView because the latter reads the
 * root view.
 */
package com.altarel.photo.filter.editor.managers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import app.analytics.AnalyticsTracker;
import app.callback.BitmapCallback;
import app.callback.SaveCallback2;
import app.frame.FramePage;
import app.manager.TemplateEditor;
import collage.CollageTool;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutActivity;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.BaseToolView2;
import com.altarel.photo.filter.editor.view.BrushFilterView;
import com.altarel.photo.filter.editor.view.BrushTool;
import com.altarel.photo.filter.editor.view.CurveView;
import com.altarel.photo.filter.editor.view.LayerToolView;
import com.altarel.photo.filter.editor.view.LayerView;
import com.altarel.photo.filter.editor.view.RateAppDialog;
import com.altarel.photo.filter.editor.view.SelectiveSplashView;
import com.altarel.photo.filter.editor.view.SelfieFilterView;
import com.altarel.photo.filter.editor.view.ShareBottomSheet;
import com.altarel.photo.filter.editor.view.TextToolView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ExportManager implements View.OnClickListener, GPUImageView.OnPictureSavedListener {

    /**
     * Package-private so SaveTask and PostSaveTask can reach the activity for its dialogs and main
     * looper.
     */
    PhotoEditorBaseActivity activity;
    /**
     * Replaced on every create call; getInstance returns null until create has run once.
     */
    private static ExportManager instance;
    private BaseToolView2 editorView;
    /**
     * Drawer item id, used only to look up the analytics label for export and pro-page events.
     */
    private int mode;
    private ExportCallback doneCallback;
    /**
     * Bound to the looper of the constructing thread; the result steps that touch dialogs and
     * views are posted here.
     */
    private Handler handler;
    private boolean shareAfterSave;
    private View rootView;
    private SizeProvider sizeProvider;
    private boolean usePng;
    private GPUImageView gpuImageView;
    /**
     * True from the moment the user confirms the share sheet until the bitmap has been handed to
     * save or share; exposed through isExporting.
     */
    private boolean exporting = false;
    /**
     * Reentry guard for startExport, cleared when a bitmap or null is delivered or when a failure
     * is caught.
     */
    private boolean processing;
    /**
     * Size chosen in the share sheet and passed on to the saver or the share helper.
     */
    public int outputWidth;
    public int outputHeight;
    /**
     * One-shot receiver set by exportWithCallback; while set, a delivered bitmap skips save and
     * share, and the field is cleared after use.
     */
    private BitmapCallback resultCallback;

    public static ExportManager getInstance() {
        return instance;
    }

    public static ExportManager create(PhotoEditorBaseActivity activity, BaseFragment fragment) {
        instance = new ExportManager(activity, fragment);
        return instance;
    }

    private ExportManager(PhotoEditorBaseActivity activity, BaseFragment fragment) {
        this.activity = activity;

        // new Handler() takes the calling thread's looper, so the manager must be created on a
        // thread that has one.
        handler = new Handler();
    }

    public void setEditorView(BaseToolView2 editorView) {
        this.editorView = editorView;
        // setExportVisible dereferences rootView, so bindButtons must already have been called.
        setExportVisible(editorView.isZoomSupported());
    }

    public void setSizeProvider(SizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider;
    }

    public void bindButtons(View view) {
        this.rootView = view;

        // Listeners are attached only when the layout contains both buttons; other layouts are
        // left alone.
        if (rootView.findViewById(R.id.imgExport) != null &&
                rootView.findViewById(R.id.imgExportPro) != null) {
            rootView.findViewById(R.id.imgExport).setOnClickListener(this);
            rootView.findViewById(R.id.imgExportPro).setOnClickListener(this);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public void setDoneCallback(ExportCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * The worker thread only posts a PostSaveTask back to the main looper, which dismisses this
     * dialog and does the actual sharing.
     */
    public void shareBitmap(Bitmap bitmap, boolean usePng, int width, int height) {
        activity.showLoadingDialog(false, activity.getResources().getString(R.string.string_sharing));
        new Thread(new SaveTask(this, bitmap, usePng, width, height)).start();
    }

    public void updateExportButtons() {
        if (rootView != null) {
            if (rootView.findViewById(R.id.imgExport) != null && rootView.findViewById(R.id.imgExportPro) != null) {
                // A FramePage editor hides whichever export button would otherwise show.
                final boolean exportAllowed = !(editorView instanceof FramePage);
                // Without a purchase and with an editor view whose canClose is false, only the pro
                // button can show. In every other case, including a null editor view, only the
                // plain button can show.
                if (!PurchaseManager.getInstance().hasPurchased() && editorView != null &&
                        (editorView == null || !editorView.canClose())) {
                    rootView.findViewById(R.id.imgExport).setVisibility(View.GONE);
                    rootView.findViewById(R.id.imgExportPro).setVisibility(exportAllowed ? View.VISIBLE : View.GONE);
                } else {
                    rootView.findViewById(R.id.imgExport).setVisibility(exportAllowed ? View.VISIBLE : View.GONE);
                    rootView.findViewById(R.id.imgExportPro).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgExport:
                if (gpuImageView != null) {
                    // Size is resolved in order: the size provider, then the template override,
                    // then the current bitmap or the GPU image when either side is still zero.
                    int outputWidth = 0;
                    int outputHeight = 0;
                    if (sizeProvider != null) {
                        outputWidth = sizeProvider.getWidth();
                        outputHeight = sizeProvider.getHeight();
                    }
                    // template results are exported at a fixed pixel count
                    if (v.getContext() instanceof CutoutActivity && ((CutoutActivity) v.getContext()).isTemplateResult() &&
                            TemplateEditor.getInstance() != null && TemplateEditor.getInstance().getProject() != null) {

                        float ratio = TemplateEditor.getInstance().getProject().getAspectRatio();
                        // Ratio is height over width here. For example, a ratio of 1.0 gives
                        // sqrt(7990272) ≈ 2826.7, which truncates to 2826 × 2826.
                        outputWidth = (int) Math.sqrt(7990272 / ratio);
                        outputHeight = (int) (outputWidth * ratio);
                    }

                    // A provider that returns 0 for either side also lands here.
                    if (outputHeight == 0 || outputWidth == 0) {
                        // fall back to the current bitmap or the GPU image size
                        final Bitmap bmp = PhotoApplication.getInstance2().getCurrentBitmap();
                        if (bmp != null) {
                            outputWidth = bmp.getWidth();
                            outputHeight = bmp.getHeight();
                        } else {
                            outputWidth = gpuImageView.getImageWidth();
                            outputHeight = gpuImageView.getImageHeight();
                        }
                    }
                    // The sheet starts from the resolved size and reports back the format, share
                    // flag and size the user picked.
                    new ShareBottomSheet(activity, new ShareBottomSheet.ShareCallback() {
                        @Override
                        public void onShare(boolean usePng, boolean shareAfterSave, int width, int height) {
                            // Settings are stored before startExport because deliverBitmap and
                            // saveOrShare read them later, after the sheet has closed.
                            exporting = true;
                            ExportManager.this.usePng = usePng;
                            ExportManager.this.shareAfterSave = shareAfterSave;
                            ExportManager.this.outputWidth = width;
                            ExportManager.this.outputHeight = height;
                            startExport();

                            DrawerMenu.DrawerItem item = null;
                            item = DrawerMenu.findItem(activity, mode);

                            AnalyticsTracker.getInstance().logShare(activity.getString(R.string.ga_action_export_photo), activity.getString(item.analyticsLabel), activity.getResources().getString(R.string.ga_photo_editor), shareAfterSave, usePng);
                        }
                    }, outputWidth, outputHeight).show();
                }
                break;
            case R.id.imgExportPro:
                DrawerMenu.DrawerItem item = null;
                item = DrawerMenu.findItem(activity, mode);
                ((EditorBaseActivity) activity).openProPage(Constants.PurchaseIntentType.EXPORT.name() + "-" + activity.getString(item.analyticsLabel));
                break;
        }
    }

    @Override
    public void onPictureSaveStarted() {
        activity.showLoadingDialog(true, activity.getString(R.string.string_saving));
    }

    @Override
    public void onPictureSaved(final Uri uri) {
        // Nothing is done for a null Uri.
        if (uri == null) {
            return;
        }

        // Posted to the main looper because this listener can be called from the saver's
        // background thread.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Scanning the path makes the new file visible to media queries before the
                // snackbar and rate prompt appear.
                Utils.scanMediaFile(activity, uri.getPath());
                activity.dismissLoadingDialog();
                activity.showSnackbar(activity.getResources().getString(R.string.image_saved));
                showRateDialogIfDue();
            }
        });
    }

    private void saveBitmap(Bitmap bitmap, boolean usePng, int width, int height) {
        PrefsHelper.putBooleanPref(activity, "PREFF_EDIT_STATUS", false);

        File output = createOutputFile(usePng);
        // PictureSaver runs on its own thread with the app's EXIF data, and this manager is passed
        // in as its save listener.
        runInBackground(new PictureSaver(bitmap, output, PhotoApplication.getInstance2().getExifInterface(), this, usePng, width, height));
    }

    public void setExportVisible(boolean visible) {
        // Requires rootView from bindButtons and a layout that contains imgExport.
        rootView.findViewById(R.id.imgExport).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showRateDialogIfDue() {
        // show the rate dialog at most once every 15 days
        int status = PrefsHelper.getIntPref(activity, "PREFF_RATE_STATUS_NEW", -1);
        // Status -1 means never shown: the dialog appears once, and the time is recorded with
        // status 0. Statuses 0 and 1 never show the dialog here.
        if (status == -1) {
            RateAppDialog rateAppDialog = new RateAppDialog(activity, -1);
            rateAppDialog.show();
            PrefsHelper.putLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
            PrefsHelper.putIntPref(activity, "PREFF_RATE_STATUS_NEW", 0);
        } else if (status > 1) {
            long lastRate = PrefsHelper.getLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", 0L);
            long diff = System.currentTimeMillis() - lastRate;
            // Integer division truncates, so 15.9 days counts as 15, and the dialog returns only
            // after 16 whole days.
            long diffInDays = diff / (24 * 60 * 60 * 1000);
            if (diffInDays > 15) {
                RateAppDialog rateAppDialog = new RateAppDialog(activity, -1);
                rateAppDialog.show();
                PrefsHelper.putLongPref(activity, "PREFF_RATE_LAST_SHOWN_NEW", System.currentTimeMillis());
                PrefsHelper.putIntPref(activity, "PREFF_RATE_STATUS_NEW", 0);
            }
        }
    }

    private File createOutputFile(boolean usePng) {
        // The name is the current time in milliseconds with .png or .jpg, inside a
        // PhotoFilterEditor folder under the public Pictures directory.
        String name = String.valueOf(System.currentTimeMillis());
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File outFile = new File(path, "PhotoFilterEditor/" + name + (usePng ? ".png" : ".jpg"));
        File parent = outFile.getParentFile();
        // Creates the folder on first export so the saver can open the file.
        parent.mkdirs();
        return outFile;
    }

    private void startExport() {
        if (processing) return;

        try {
            processing = true;
            activity.showLoadingDialog(false, activity.getString(R.string.string_processing));
            // For a cutout, the worker thread only posts onEditResult to the UI thread. The bitmap
            // comes back through onCutoutResult to saveOrShare, which never consults
            // resultCallback.
            if (activity instanceof CutoutActivity) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((CutoutActivity) activity).onEditResult(new CutoutActivity.BitmapResultCallback() {
                                        @Override
                                        public void onBitmapReady(Bitmap result) {
                                            onCutoutResult(result);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            } else if (editorView instanceof LayerView) {
                // A layer view with a null or empty layer list is captured straight from the GPU
                // view.
                if (((LayerView) editorView).getLayerList() == null || ((LayerView) editorView).getLayerList().size() == 0) {
                    captureFromGpu();
                    return;
                }
            } else if (editorView instanceof LayerToolView) {
                if (((LayerToolView) editorView).getLayerList() == null || ((LayerToolView) editorView).getLayerList().size() == 0) {
                    captureFromGpu();
                    return;
                }
            } else if (editorView instanceof CollageTool) {
                // no extra handling for collages
            }

            // Otherwise the tool's state picks the path. Busy renders at the chosen size,
            // redo-able renders at full size, and apply-able does the same from a worker thread;
            // anything else is captured from the GPU view.
            if (editorView.isBusy()) {
                exportScaled(outputWidth, outputHeight);
            } else if (editorView.canRedo()) {
                exportFullSize();
            } else if (editorView.canApply()) {
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        exportFullSize();
                    }
                });
            } else {
                captureFromGpu();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissLoadingDialog();
            processing = false;
            if (resultCallback != null) {
                resultCallback.onBitmapReady(null);
            }
        }
    }

    private void exportFullSize() {
        // Registering the listener is what produces the result; the bitmap arrives later through
        // deliverBitmap.
        editorView.setResultListener(new BaseToolView2.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                deliverBitmap(result);
            }
        });
    }

    private void exportScaled(int width, int height) {
        // Asks the tool to render at width × height, delivering through the same path as a
        // full-size export.
        editorView.onSizeChanged2(width, height, new BaseToolView2.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                deliverBitmap(result);
            }
        });
    }

    private void onCutoutResult(Bitmap result) {
        saveOrShare(result);
    }

    private void saveOrShare(final Bitmap result) {
        // The guard is cleared before posting, so a new export can begin as soon as the bitmap is
        // in hand.
        processing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                if (!shareAfterSave) {
                    saveBitmap(result, usePng, outputWidth, outputHeight);
                } else {
                    shareBitmap(result, usePng, outputWidth, outputHeight);
                }
                exporting = false;
            }
        });
    }

    public void exportWithCallback(BitmapCallback resultCallback) {
        this.resultCallback = resultCallback;
        // The editor view is attached before the normal source selection runs; except on the
        // cutout path, the result then goes to the callback instead of being saved.
        editorView.onViewAttached();
        startExport();
    }

    private void deliverBitmap(final Bitmap result) {
        // Runs on whichever thread produced the bitmap, and a waiting callback is invoked directly
        // on that thread.
        processing = false;
        if (resultCallback != null) {
            resultCallback.onBitmapReady(result);
            resultCallback = null;
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                // On the handler thread the dialog is dismissed and the tool gets onDoubleTap
                // before the bitmap is saved or shared.
                editorView.onDoubleTap();
                if (!shareAfterSave) {
                    saveBitmap(result, usePng, outputWidth, outputHeight);
                } else {
                    shareBitmap(result, usePng, outputWidth, outputHeight);
                }

                // These tool types are torn down after export, and a text tool is unlocked so
                // editing can continue.
                if (editorView instanceof BrushFilterView || editorView instanceof SelectiveSplashView ||
                        editorView instanceof FramePage || editorView instanceof CurveView ||
                        editorView instanceof BrushTool) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editorView.onDestroyTool();
                        }
                    });
                }
                if (editorView instanceof TextToolView) {
                    ((TextToolView) editorView).setLocked(false);
                }

                // Fires once saving or sharing has been started; both continue on other threads.
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
                exporting = false;
            }
        });
    }

    private void captureFromGpu() {
        // The tool finishes first. The app-wide GPUImageView, not the one from setGpuImageView, is
        // then captured on a worker thread.
        editorView.finishWithCallback(true, new SaveCallback2() {
            @Override
            public void onComplete() {
                // Skips capture if the editor view has been cleared by the time the tool finishes.
                if (editorView == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final GPUImageView gpuImageView = PhotoApplication.getInstance2().getGpuImageView();
                            // The selfie tool view is released before the GPU view is captured.
                            if (editorView instanceof SelfieFilterView) {
                                ((SelfieFilterView) editorView).releaseToolView();
                            }

                            deliverBitmap(gpuImageView.capture());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the guard is cleared, the dialog is dismissed on the
                            // handler thread, and a waiting callback gets null once.
                            processing = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.dismissLoadingDialog();
                                }
                            });
                            if (resultCallback != null) {
                                resultCallback.onBitmapReady(null);
                                resultCallback = null;
                            }
                        }
                    }
                }).start();
            }
        });
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }

    public boolean isExporting() {
        return exporting;
    }

    public void hideExportButtons() {
        if (rootView.findViewById(R.id.imgExport) != null &&
                rootView.findViewById(R.id.imgExportPro) != null) {
            rootView.findViewById(R.id.imgExport).setVisibility(View.GONE);
            rootView.findViewById(R.id.imgExportPro).setVisibility(View.GONE);
        }
    }

    /**
     * Notified on the handler thread after a non-callback export has started its save or share.
     */
    public interface ExportCallback {
        void onDone();
    }

    /**
     * Preferred export size; a zero in either dimension makes onClick fall back to the bitmap or
     * GPU image size.
     */
    public interface SizeProvider {
        int getHeight();

        int getWidth();
    }
}
