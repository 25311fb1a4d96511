/*
 * Shows the template project's layers and lets the user select, drag, resize, rotate and scale
 * them by touch, with magnetic snapping to the canvas center and edges and to multiples of 45°. It
 * also runs the project's options sheet: rename, move to folder, and cloud sync. Touch events
 * enter onTouch, which handles one-finger drags itself and passes every event to a two-finger
 * detector whose listener handles taps, double taps and rotate/scale; all edits go to the
 * TemplateEditor singleton. The editor's observables (refresh counter, selected item, zoom level)
 * call back into the view to redraw, mirror the selection or resize it. Work queued with
 * queueAction runs inside the next onDraw, after the layers are drawn and before the guides.
 * Syncing saves the project, uploads local images one by one to presigned URLs, posts the design
 * payload, then rebuilds the editor from the payload that was sent, sharing assetId,
 * presignedUrls, uploadIndex and pendingData across the callbacks.
 */
package ralnonix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.lifecycle.ViewModelProvider;

import app.action.HistoryEntry;
import app.auth.TwoFingerGestureDetector;
import app.callback.BitmapErrorCallback;
import app.callback.BooleanCallback;
import app.callback.FolderCallback;
import app.callback.SaveCallback2;
import app.design.DesignUtilsKt;
import app.filter.layers.BaseLayer;
import app.filter.layers.SvgBoxRenderer;
import app.manager.FloatMath;
import app.manager.TemplateEditor;
import app.callback.ActionCallback;
import app.template.TemplateController;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.FolderDialogFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.models.PresignedUrlData;
import com.altarel.photo.filter.editor.models.SyncResponse;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.util.Vector2D;
import com.altarel.photo.filter.editor.view.SyncBottomSheet;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CanvasView extends View implements View.OnTouchListener{
    /**
     * Editor chosen at construction. Much of the class calls TemplateEditor.getInstance() instead;
     * this field serves invalidate(), lock checks and tap handling.
     */
    private TemplateEditor editor;
    /**
     * Re-read from the editor on every invalidate(), so drawing and hit tests follow whatever
     * project the editor currently holds.
     */
    private TemplateProject project;
    /**
     * Id of the pointer that started the drag, captured on ACTION_DOWN; -1 means none. MOVE looks
     * up its index and ignores the event when that pointer is gone.
     */
    private int activePointerId = -1;
    /**
     * True while a one-finger drag may move the selection; ACTION_DOWN sets it only if something
     * is selected, and a second pointer clears it.
     */
    private boolean dragging;
    /**
     * Previous touch position in view pixels; each MOVE measures its delta from here, then stores
     * the new position.
     */
    private float lastX;
    private float lastY;
    private TwoFingerGestureDetector gestureDetector;
    private Paint guidePaint;
    private Paint handlePaint;
    private Paint borderPaint;
    private Paint snapPaint;
    /**
     * Shared stroke width of all four paints; snapPaint uses four times this for the thick handle
     * ticks.
     */
    public static final int strokeWidth = Utils.dpToPixelsDefault(1.4f);
    /**
     * Dash length of the guide lines; the gap after each dash is 1.2 times this.
     */
    public static final int dashLength = Utils.dpToPixelsApp(5);
    /**
     * Divisor for drag deltas and snap-release distances; at 1.0 a 6 px finger move gives a delta
     * of 6.
     */
    private float scale = 1.0f;
    /**
     * Runnables added by queueAction and drained in FIFO order by onDraw, so each runs right after
     * the layers are drawn.
     */
    private final Queue<Runnable> pendingActions;
    /**
     * Set when a second pointer lands, so the final ACTION_UP of a two-finger gesture returns
     * before the detector or drag code sees it.
     */
    private boolean multiTouch;
    /**
     * Posts the delayed editor reload after a successful sync; created on the constructing thread.
     */
    private Handler handler;
    /**
     * Kept so showElementMenu doesn't open a second delete menu while one is showing.
     */
    private TemplateDeleteDialog imageMenuDialog;
    /**
     * When set, a successful sync leaves the editor through onBackPressed instead of reloading the
     * design.
     */
    private boolean shouldExitEditor;

    /**
     * Passes a null template, so the editor is the existing TemplateEditor instance.
     */
    public CanvasView(Context context) {
        this(context, null);
        handler = new Handler();
    }

    /**
     * History entry matching the last cloud copy: set from the editor's last action when the view
     * is built and again after each successful sync.
     */
    private HistoryEntry currentSyncedState;

    public HistoryEntry getCurrentSyncedState() {
        return currentSyncedState;
    }

    public void setCurrentSyncedState(HistoryEntry currentSyncedState) {
        this.currentSyncedState = currentSyncedState;
    }

    public void setShouldExitEditor(boolean shouldExitEditor) {
        this.shouldExitEditor = shouldExitEditor;
    }

    /**
     * With a template, builds a fresh editor for it; with null, reuses the current instance. The
     * editor, project and pending queue must exist before initPaintsAndObservers, whose observer
     * callbacks call invalidate(), which reads the editor.
     */
    public CanvasView(Context context, Template template) {
        super(context);
        FilterCreater.OptionType type = FilterCreater.OptionType.TEMPLATE;
        editor = template != null ? TemplateEditor.createForTemplate(template) :
                TemplateEditor.getInstance();
        project = editor.getProject();
        this.pendingActions = new LinkedList<>();
        handler = new Handler();
        initPaintsAndObservers();
    }

    /**
     * A layer counts as selected for dragging, handles and two-finger transforms only when it
     * isn't editable; an editable selection is ignored by all three.
     */
    private boolean hasSelection() {
        return selectedElement != null && !selectedElement.isEditable();
    }

    /**
     * Returns exactly what isQuotaLow reports for the given byte total; uploadPresignedImages
     * requests upload URLs only when this is true and shows the space-full dialog otherwise.
     */
    private boolean getLoginAccess(int totalSize) {
        if (LoginManager
                .getInstance().isQuotaLow(totalSize)) {
            return true;
        }
        return false;
    }

    /**
     * True when the editor reports the selected layer as locked; such layers skip drag and
     * rotation snapping and get their drag coordinates rotated in onTouch.
     */
    public boolean isInGroup(){
        return editor.isItemLocked(selectedElement);
    }

    /**
     * Touch position where the current snap began; the element is held until the finger moves 2 ×
     * snapThreshold away from it.
     */
    private float snapStartX, snapStartY;
    /**
     * While true, the matching drag delta is replaced by 0 and drawGuides draws a guide on that
     * axis. applySnapping declares locals with the same names, so it writes these fields only
     * through this.
     */
    private boolean snappedX = false,snappedY = false;
    /**
     * Guide anchors: snapPointY supplies the y of the horizontal guide, snapPointX the x of the
     * vertical guide; both otherwise sit at the element center.
     */
    private PointF snapPointY = new PointF();
    private PointF snapPointX = new PointF();
    /**
     * Snap distance, compared with raw differences between element and canvas positions; release
     * needs twice this, 5.
     */
    private float snapThreshold = 2.5f;

    /**
     * Tests the selected element's center, then its edges, against the canvas center and borders.
     * Results go into locals first; the fields change only when an axis that wasn't snapped
     * becomes snapped, and then both fields take the new values. An existing snap is never cleared
     * here, since onTouch releases it by distance.
     */
    private void applySnapping(float x, float y) {
        // Unlocked elements without edit support rotated at most π/180 rad (1°) can snap. The
        // remainder is taken as absolute, so 0.01 rad (about 0.57°) still snaps and 0.02 rad
        // (about 1.15°) does not; both flags are cleared on the skip path.
        if(selectedElement.supportsEdit() || isInGroup() || (Math.abs(selectedElement.getRotation() % (Math.PI * 2)) > (Math.PI/180)) ){
            snappedY = false;
            snappedX = false;
            return;
        }

        // Get current canvas dimensions

        IntPair dim = TemplateEditor.getInstance().getProject().getCanvasSize();
        // Bounds come from the project's canvas size, not from this view's width and height.
        float canvasWidth = dim.first;
        float canvasHeight = dim.second;

        // Get selected element bounds
        PointF selectedCenter = selectedElement.getCenter();
        float elementWidth = selectedElement.getScaledWidth();
        float elementHeight = selectedElement.getScaledHeight();
        float elementLeft = selectedElement.getLeft();
        float elementTop = selectedElement.getTop();

        // Calculate raw snap positions without updating the snap state yet

        // Image center
        float canvasCenterX = canvasWidth / 2;
        float canvasCenterY = canvasHeight / 2;

        // Both anchors start at the element center, so a vertical guide is centered on the
        // element's y and a horizontal guide on its x.
        snapPointY.x = selectedCenter.x;
        snapPointY.y = selectedCenter.y;
        snapPointX.x = selectedCenter.x;
        snapPointX.y = selectedCenter.y;
        // Center alignment is checked first. With a canvas 1000 wide the center is 500; an element
        // center at 498 differs by 2 < 2.5 and snaps, at 497 by 3 and does not.
        boolean snappedX = (Math.abs(canvasCenterX - selectedCenter.x) < snapThreshold);
        boolean snappedY = (Math.abs(canvasCenterY - selectedCenter.y) < snapThreshold);

        // Edge tests run only when the center didn't snap. The left edge may match the canvas's
        // left border or its center line, as may the right edge match the right border or center;
        // left wins when both qualify. Example: canvas 1000 wide, left 1.5 → |0 − 1.5| < 2.5,
        // guide at x = 1.5.
        if(!snappedX) {

            boolean isSnapped = false;

            boolean snapLeftEdges  = Math.abs(0 - elementLeft) < snapThreshold;
            boolean snapRightEdges = Math.abs(canvasWidth - (elementLeft + elementWidth)) < snapThreshold;
            boolean snapLeftCenter = Math.abs(canvasCenterX  - (elementLeft)) < snapThreshold;
            boolean snapRightCenter = Math.abs(canvasCenterX  - (elementLeft + elementWidth)) < snapThreshold;

            // Apply drag snapping
            if (snapLeftEdges || snapLeftCenter) {
                // The guide goes where the edge is now; the element isn't moved onto the exact
                // line, onTouch just stops it by zeroing dx.
                snapPointX.x = elementLeft;  // Align left edge
                isSnapped = true;
            } else if (snapRightEdges || snapRightCenter) {
                snapPointX.x = (elementLeft + elementWidth);
                isSnapped = true;
            }
            if (isSnapped) {
                snappedX = true;
            }
        }

        // Same edge tests on the vertical axis: top edge against the top border or center line,
        // bottom edge against the bottom border or center line, top first.
        if(!snappedY) {
            boolean isSnapped = false;
            boolean snapTopEdges = Math.abs(0 - elementTop) < snapThreshold;
            boolean snapBottomEdges = Math.abs(canvasHeight - (elementTop + elementHeight)) < snapThreshold;
            boolean snapTopCenter = Math.abs(canvasCenterY - (elementTop)) < snapThreshold;
            boolean snapBottomCenter = Math.abs(canvasCenterY - (elementTop + elementHeight)) < snapThreshold;

            if (snapTopEdges || snapTopCenter) {
                snapPointY.y = elementTop;  // Align top edge
                isSnapped = true;
            } else if (snapBottomEdges || snapBottomCenter) {
                snapPointY.y = (elementTop + elementHeight);
                isSnapped = true;
            }

            if (isSnapped) {
                snappedY = true;
            }
        }

        // Remember where a new snap started and give feedback
        if((snappedY && !this.snappedY) || (snappedX && !this.snappedX)) {
            // Reached only on a new snap, so the vibration fires once per snap rather than on
            // every move while snapped.
            this.snapStartX = x;
            this.snapStartY = y;
            this.snappedX = snappedX;
            this.snappedY = snappedY;
            Utils.vibrateShort(getContext());
        }
    }


    /**
     * Corners of the most recent handle hit box, rebuilt on each isPointInHandle call.
     */
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomRight;
    private PointF bottomLeft;
    /**
     * Handle size: a drawn tick reaches 9 dp each side of an edge's midpoint, and the hit box
     * extends 2.5 × 9 = 22.5 dp each way.
     */
    float handleWidth = Utils.dpToPixelsApp(9);
    float handleHeight = Utils.dpToPixelsApp(9);
    /**
     * HANDLE_NONE, or 0/1 from findHandleAt at ACTION_DOWN; any other value makes MOVE resize
     * instead of move, for the whole drag.
     */
    private int dragHandleIndex = HANDLE_NONE;

    /**
     * Builds an axis-aligned square centered on the midpoint of the edge between the two given
     * corners, 45 dp wide (22.5 dp each side), and tests the point with BaseLayer.isPointInQuad.
     * The box doesn't follow the edge's rotation.
     */
    private boolean isPointInHandle(PointF point, float leftX, float leftY, float rightX, float rightY) {
        float x = ((leftX + rightX) / 2);  // Center X
        float y = ((leftY + rightY) / 2);  // Center Y

        // Compute box dimensions
        float halfWidth = handleHeight * 2.5f;
        float halfHeight = handleWidth * 2.5f;
        // Compute the four corners of the box
        topLeft = new PointF(x - halfWidth, y - halfHeight);
        topRight = new PointF(x + halfWidth, y - halfHeight);
        bottomRight = new PointF(x + halfWidth, y + halfHeight);
        bottomLeft = new PointF(x - halfWidth, y + halfHeight);

        // Check if point is inside the quadrilateral
        return BaseLayer.isPointInQuad(topLeft, topRight, bottomRight, bottomLeft, point);
    }

    /**
     * Clears the local selection, enqueues the action and requests a redraw; onDraw runs it. After
     * the action, the selection is restored from the editor if it has one, with another redraw.
     */
    public void queueAction(ActionCallback action){
        selectedElement = null;
        this.pendingActions.add(new Runnable() {
            @Override
            public void run() {
                action.onAction();
                if(TemplateEditor.getInstance() != null){
                    if(TemplateEditor.getInstance().getSelectedItem().get() != null){
                        selectedElement = TemplateEditor.getInstance().getSelectedItem().get();
                        invalidate();
                    }
                }
            }
        });
        invalidate();
    }

    /**
     * Drains under the queue's lock in FIFO order; anything enqueued while an action runs is taken
     * by the same loop because it rechecks isEmpty each pass.
     */
    private void runPendingActions(Queue<Runnable> queue){
        synchronized (queue) {
            while (!queue.isEmpty()) {
                Runnable action = queue.poll();
                action.run();
            }
        }
    }

    /**
     * Local mirror of the editor's selected item, updated by the selection observer and queued
     * actions and cleared after deletions; hit tests, snapping and guides all read it.
     */
    private BaseLayer selectedElement;

    /**
     * Passes the current selection and cutout mode to the project's hit test. In cutout mode a hit
     * that isn't drawable becomes null.
     */
    private BaseLayer findElementAt(float x, float y) {
        if(usedInCutout){
            BaseLayer layer = project.findLayerAt( selectedElement, x, y, usedInCutout);
            if(layer != null && layer.isDrawable()){
                return layer;
            } else {
                return null;
            }
        } else {
            return project.findLayerAt( selectedElement, x, y, usedInCutout);
        }
    }

    /**
     * The view is its own touch listener; onTouch forwards each event to this detector, which
     * reports to GestureListener.
     */
    private void initGestureDetector() {

        setOnTouchListener(this);
        gestureDetector = new TwoFingerGestureDetector(getContext(), new GestureListener());
    }

    /**
     * Handles taps and two-finger rotate/scale. startVector and currentVector hold the gesture
     * focus at the last applied step and now; their angle is the rotation applied.
     */
    private class GestureListener extends TwoFingerGestureDetector.EmptyGestureListener{
        private Vector2D startVector = new Vector2D();
        private Vector2D currentVector = new Vector2D();

        /**
         * Rotation snap distance in degrees: a rotation within 0.5° of a multiple of 45° snaps.
         */
        private float snapTolerance = 0.5f;
        /**
         * While true, startVector is frozen, so the measured angle accumulates from the snap point
         * until it passes the release threshold.
         */
        private boolean rotationSnapped = false;

        /**
         * Ends any rotation snap so the next gesture starts free.
         */
        @Override
        public void onScaleEnd(TwoFingerGestureDetector detector) {
            super.onScaleEnd(detector);
            rotationSnapped = false;
        }

        /**
         * Measures the focus angle since the last step, converts the element's rotation to
         * degrees, optionally snaps to the nearest 45° multiple, then hands the angle and the
         * detector's scale factor to moveItem. Always returns true.
         */
        @Override
        public boolean onScale(TwoFingerGestureDetector detector) {
            if(hasSelection()){
                float angle = 0;
                currentVector.set(detector.getFocusX(), detector.getFocusY());
                angle = Vector2D.angleBetween(startVector, currentVector);
                // Absolute remainder in degrees: −0.785 rad becomes 45°, so negative rotations are
                // compared by magnitude.
                float rotationDegrees = (float) ((float)Math.abs(selectedElement.getRotation() % (Math.PI * 2))*(180/Math.PI));
                float rotAmount = 0;
                // Locked layers and layers supporting edit rotate freely with no snapping.
                if(!isInGroup() && !selectedElement.supportsEdit()){
                    if (!rotationSnapped) {
                        // Check for snapping (with threshold)

                        // Snap to 0/360°
                        if(Math.abs(rotationDegrees) < snapTolerance) {
                            // rotAmount is twice the gap to the target, in radians. At rotationDegrees = 44.7
                            // the gap is 0.3°, giving 0.6° = 0.01047 rad.
                            rotAmount = (float)((0 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 45°
                        else if(Math.abs(rotationDegrees - 45) < snapTolerance) {
                            rotAmount = (float)((45 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 90°
                        else if(Math.abs(rotationDegrees - 90) < snapTolerance) {
                            rotAmount = (float)((90 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 135°
                        else if(Math.abs(rotationDegrees - 135) < snapTolerance) {
                            rotAmount = (float)((135 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 180°
                        else if(Math.abs(rotationDegrees - 180) < snapTolerance) {
                            rotAmount = (float)((180 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 225°
                        else if(Math.abs(rotationDegrees - 225) < snapTolerance) {
                            rotAmount = (float)((225 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 270°
                        else if(Math.abs(rotationDegrees - 270) < snapTolerance) {
                            rotAmount = (float)((270 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }
                        // Snap to 315°
                        else if(Math.abs(rotationDegrees - 315) < snapTolerance) {
                            rotAmount = (float)((315 - rotationDegrees) * 2.0f * Math.PI / 180.0);
                            rotationSnapped = true;
                        }

                        // If snapped, give feedback
                        if(rotationSnapped) {
                            // One vibration when a rotation snap engages.
                            Utils.vibrateShort(getContext());
                        }
                    } else {
                        // Keep snapped until significant movement
                        if(Math.abs(angle) > snapTolerance * Math.PI / 180.0 * 2.0) {
                            // The release test runs against the angle since the frozen start
                            // vector: 0.5 × π/180 × 2 ≈ 0.01745 rad, so the finger must turn about
                            // 1° past the snap point.
                            rotationSnapped = false;
                        }
                    }
                }

                // While snapped, the correction replaces the finger angle. rotAmount is nonzero
                // only in the call that engaged the snap, so later snapped calls pass 0 and the
                // element holds its angle while scaling still applies.
                angle = rotationSnapped ? rotAmount : angle;
                TemplateEditor.getInstance().moveItem(selectedElement, angle, detector.getScaleFactor());
                // The start vector advances only when free, so every free step applies just the
                // rotation since the previous step.
                if(!rotationSnapped){
                    startVector.set(currentVector.x, currentVector.y);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(TwoFingerGestureDetector detector) {
            // A second finger landing ends any drag snap, so the position guides disappear during
            // the two-finger gesture.
            snappedY = false;
            snappedX = false;
            startVector.set(detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Double tap on an unlocked SvgBoxRenderer finishes its edit; on a group it opens the
            // text editor. Always consumes the event.
            if(selectedElement != null){
                if(selectedElement instanceof SvgBoxRenderer){

                    if(isInGroup()){
                        return true;
                    }
                    // item type 3 is not edited on double tap
                    if(((SvgBoxRenderer)selectedElement).getModel().getBox().getEntityType() == 3){
                        // Entity type 3 is excluded here, as the comment above says.
                        return true;
                    }
                    editor.finishItemEdit(selectedElement);
                    // Re-checks the lock after finishing the edit; if the box is now locked it
                    // becomes the hover item.
                    if(isInGroup()){
                        editor.setHoverItem(selectedElement);
                    }
                    CanvasView.this.postInvalidate();
                } else if(selectedElement.isGroup()){
                    showTextEditDialog(selectedElement);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tap flow: finish editing a locked selection, clear the hover item, hit-test, then
            // either select the hit (null included) or, for a remote image box, pick a replacement
            // image from the gallery.
            float x = e.getX();
            float y = e.getY();
            if(isInGroup()){
                TemplateEditor.getInstance().finishItemEdit(selectedElement);
            }

            TemplateEditor.getInstance().setHoverItem(null);
            BaseLayer tapped = findElementAt(x, y);
            if(!editor.isRemoteImageItem(tapped)){
                editor.setSelectedItem(tapped);
            } else {
                ((TemplateActivity)getContext()).openGalleryPicker(new TemplateController() {
                    @Override
                    public void loadTemplateFromUri(Uri uri, boolean crop) {
                        TemplateEditor.getInstance().cancelPendingEdits();
                        // A URI whose text contains "http" and doesn't start with "file:" is
                        // passed as the whole string; any other URI is passed by its path
                        // component.
                        if(uri.toString().contains("http") && !uri.toString().startsWith("file:")){
                            TemplateEditor.getInstance().openProjectFromPath(uri.toString(), (SvgBoxRenderer)tapped, crop);
                        } else {
                            TemplateEditor.getInstance().openProjectFromPath(uri.getPath(), (SvgBoxRenderer)tapped, crop);
                        }
                        CanvasView.this.postInvalidate();
                    }
                },false, false);
            }
            CanvasView.this.postInvalidate();
            return true;
        }
    }

    private void showSyncError() {
        // Must run on the main thread because it shows a toast and touches the activity's dialog;
        // postSyncError ensures that.
        ToastHelper.showRedToast(((TemplateActivity)getContext()).getString(R.string.sync_error_try_again), 2500);
        ((TemplateActivity)getContext()).dismissLoadingDialog();
    }

    /**
     * Posts to the main looper so upload and network callbacks on any thread can report sync
     * failure.
     */
    private void postSyncError(){
        new Handler(Looper.getMainLooper()).post(this::showSyncError);
    }

    private void postSyncDialog(){
        new Handler(Looper.getMainLooper()).post(this::showSyncDialog);
    }

    /**
     * Shown when the quota check in uploadPresignedImages fails: the positive button opens
     * ManageSpaceActivity, the negative one only closes the activity's loading dialog.
     */
    private void showSpaceFullDialog() {
        TextInputDialog inputDialog = new TextInputDialog();
        inputDialog.setMessage(getContext().getString(R.string.upload_space_full));
        inputDialog.setInputText(getContext().getString(R.string.please_delete_some_old));
        inputDialog.setHint(getContext().getString(R.string.manage_space));
        inputDialog.setNegativeText(getContext().getString(R.string.message_got_it));
        inputDialog.setMultiLine(false);
        inputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), ManageSpaceActivity.class);
                getContext().startActivity(intent);
            }
        });
        inputDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((TemplateActivity)getContext()).dismissLoadingDialog();
            }
        });
        inputDialog.show(((TemplateActivity)getContext()).getSupportFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * Folder sheet shown by showMoveToFolderDialog; the move callback reads it to update the
     * selection and dismiss it.
     */
    private FolderDialogFragment folderSheet;

    /**
     * Together with project.isLoaded(), makes the options sheet interactive for a logged-in user.
     */
    private boolean syncRequested = false;
    /**
     * Folder chosen in the move dialog; syncProject and both reload paths copy it back into the
     * template's folder ids, since a reload replaces the template with the synced design.
     */
    private String movedFolderId = "";
    /**
     * Fetches the folder list (status 2000 means success), preselects the template's current
     * folder ids, and on a pick moves the design on the server; success replaces the folder ids
     * with just the chosen one.
     */
    private void showMoveToFolderDialog() {
        final TemplateActivity activity = (TemplateActivity)getContext();
        activity.showDefaultLoadingDialog(false);
        FolderRequestManager.getInstance().getFolders(new Response.Listener<FoldersResponseModel>() {
            @Override
            public void onResponse(FoldersResponseModel response) {
                activity.dismissLoadingDialog();
                if (response.getStatusCode() == 2000) {
                    folderSheet = new FolderDialogFragment();
                    List<String> selected = new ArrayList<>();
                    if(getTemplate().getFolderIds() != null){
                        selected.addAll(getTemplate().getFolderIds());
                    }
                    folderSheet.setSelectedAssetIds(selected);
                    folderSheet.initWithFolders(activity, new FolderCallback() {
                        @Override
                        public void onFolderSelected(String folderId) {
                            activity.showDefaultLoadingDialog(false);
                            Response.ErrorListener errCallback = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    activity.dismissLoadingDialog();
                                    activity.showErrorMessage(activity.getString(R.string.something_went_wrong));
                                }
                            };
                            // The server id is the cloud assetId once a sync has returned one,
                            // else the local project id.
                            FolderRequestManager.getInstance().moveDesignsToFolder(folderId, !TextUtils.isEmpty(assetId) ?  assetId :  project.getProjectId(), new Response.Listener<Base>() {
                                @Override
                                public void onResponse(Base response) {

                                    activity.dismissLoadingDialog();
                                    if (response.getStatusCode() == 2000) {
                                        List<String> selected = new ArrayList<>();
                                        selected.add(folderId);
                                        movedFolderId = folderId;
                                        getTemplate().setFolderIds(selected);
                                        folderSheet.setSelectedAssetIds(selected);
                                        ToastHelper.showToolsToast(activity.getString(R.string.design_moved), 1000, false);
                                        folderSheet.dismiss();
                                    } else {
                                        activity.showErrorMessage(response.getDescription());
                                    }
                                }
                            }, errCallback);
                        }
                    }, (ArrayList) response.getBody().getFolders());
                    folderSheet.show(activity.getSupportFragmentManager(), "bottom_sheet");
                } else {
                    activity.showErrorMessage(response.getDescription());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                activity.showErrorMessage(activity.getString(R.string.something_went_wrong));
            }
        });
    }

    private SyncBottomSheet menuPopup;
    private void onMenuItemClick(View view) {
        // Dispatches the options sheet's clicks. Sync: logged in with a loaded project saves and
        // syncs at once; logged in without one asks for confirmation first; logged out asks to log
        // in, then shows the confirmation after login.
        switch (view.getId()){
            case R.id.downArrow:
                menuPopup.dismiss();
                break;
            case R.id.rename:
                showRenameDialog(project);
                break;
            case R.id.menuMoveToFolder:
                showMoveToFolderDialog();
                break;
            case R.id.syncOnCloudLayout:

                if (LoginManager.getInstance().isLoggedIn()) {
                    if (project.isLoaded()) {
                        startSyncAndSave();
                    } else {
                        postSyncDialog();
                    }
                } else {
                    TextInputDialog syncDialog = new TextInputDialog();
                    syncDialog.setMessage(getContext().getString(R.string.login_to_sync_project));
                    syncDialog.setInputText(getContext().getString(R.string.sync_your_local_project_using_login_or_Signup));
                    syncDialog.setHint(getContext().getString(R.string.login));
                    syncDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Login is started only when Utils.canHandleClick allows it and the
                            // user is still logged out.
                            if (Utils.canHandleClick()) {
                                if (!LoginManager.getInstance().isLoggedIn()) {
                                    ((TemplateActivity) getContext()).requireLogin(new LoginManager.LoginCallback() {
                                        @Override
                                        public void onUserLoaded(UserInfo info) {
                                            postSyncDialog();
                                        }
                                    }, Constants.LoginIntentType.SYNC_PROJECTS);
                                }
                            }
                        }
                    });
                    syncDialog.show(((TemplateActivity) getContext()).getSupportFragmentManager(), TextInputDialog.class.getName());
                }
                break;
        }
    }

    public void showPopupMenu() {
        // Dismisses any open sheet so only one exists; an empty project name shows as "Untitled".
        if(menuPopup != null && menuPopup.isShowing()){
            menuPopup.dismiss();
        }
        String name = TextUtils.isEmpty(project.getName()) ? "Untitled" : project.getName();
        menuPopup = new SyncBottomSheet(getContext(), name,
                Boolean.TRUE, this::onMenuItemClick);
        // Actions are enabled only for a logged-in user whose project is loaded or whose sync was
        // requested.
        menuPopup.setInteractive((syncRequested || project.isLoaded()) && LoginManager.getInstance().isLoggedIn());
        menuPopup.showLoading();
        menuPopup.show();
    }

    /**
     * First upload stage. Resets the per-run upload map and index, collects local image paths, and
     * either uploads them or, with none, posts the design directly. Shows the loading dialog,
     * which later stages dismiss.
     */
    public void startSyncUpload() {
        ((TemplateActivity)getContext()).showDefaultLoadingDialog(false);
        presignedUrls = new HashMap<>();
        uploadIndex = 0;
        if(menuPopup != null && menuPopup.isShowing()){
            menuPopup.dismiss();
        }

        ImageData data = project.getTemplate().getImageData();
        List<String> imageUrls = new ArrayList<>();
        // Paths starting with "http" (after trimming, which also covers https) are already remote
        // and skipped; duplicates are added once.
        for (String path : project.getTemplate().collectImageUrls()) {
            if(path.trim().startsWith("http") || imageUrls.contains(path)){
                continue;
            }
            imageUrls.add(path);
        }

        if (data.getBgImageObj() != null && TextUtils.isEmpty(data.getBgImageObj().getImgName())
                 && !imageUrls.contains(data.getBgImageObj().getImgName())) {
            imageUrls.add(data.getBgImageObj().getImgName());
        }

        // The file at ProjectManager's "thumbnail" path for this project joins the upload only if
        // it exists on disk.
        String thumb = ProjectManager.getInstance().getFilePath("thumbnail", project.getProjectId());
        if(new File(thumb).exists()){
            imageUrls.add(thumb);
        }

        // Stored for uploadPresignedImages and syncProject, which run later inside network
        // callbacks.
        pendingData = data;

        if (imageUrls.size() > 0) {
            uploadPresignedImages(imageUrls);
        } else {
            syncProject();
        }
    }

    private void checkAllAssetsDone(int urlCount, HashMap<String, Boolean> downloads, BooleanCallback callback) {
        // Fires once the settled URL count reaches the expected count; with zero expected and an
        // empty map it fires at once. The callback gets true even if every download failed.
        if(urlCount == downloads.keySet().size()){
            callback.onResult(true);
        }
    }

    /**
     * Downloads each distinct image URL of the design and calls back once all have succeeded or
     * failed. Example: URLs [a, b, a] become [a, b]; the callback fires when the second of those
     * two responds.
     */
    private void preloadDesignAssets(Design design, BooleanCallback callback) {
        TemplateActivity activity = (TemplateActivity)getContext();
        HashMap<String, Boolean> downloads = new HashMap<>();
        ArrayList<String> imageUrls = DesignUtilsKt.getImageUrls(design);
        ArrayList<String> uniqueUrls = new ArrayList<>();

        if (imageUrls.size() == 0) {
            checkAllAssetsDone(imageUrls.size(), downloads, callback);
        }

        for (String url : imageUrls) {
            if (!uniqueUrls.contains(url)) {
                uniqueUrls.add(url);
            }
        }

        for (String url : uniqueUrls) {
            activity.loadFeedImage(url, UrlTypes.TYPE.teplateAssets, new BitmapErrorCallback()

            {
                @Override
                public void onBitmapResponse(Bitmap b) {
                    activity.dismissLoadingDialog();
                    downloads.put(url, true);
                    checkAllAssetsDone(uniqueUrls.size(), downloads, callback);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    downloads.put(url, false);
                    activity.dismissLoadingDialog();
                    checkAllAssetsDone(uniqueUrls.size(), downloads, callback);
                }
            });
        }
    }

    private ImageData pendingData;
    /**
     * Second upload stage: builds the sync payload and posts it, as a new design when the project
     * isn't loaded yet. A 2000 status in the Gson-parsed reply means success; the editor is then
     * rebuilt from the payload that was sent.
     */
    private void syncProject() {
        if(!TextUtils.isEmpty(movedFolderId)){
            List<String> ids = new ArrayList<>();
            ids.add(movedFolderId);
            getTemplate().setFolderIds(ids);
        }
        // Payload uses the cloud assetId once known, else the project id, plus the uploaded-asset
        // map, the pending image data and the 0/1 pro flag from countImageItems.
        String designData = DesignSyncManager.getInstance().buildSyncPayload(
                TextUtils.isEmpty(assetId) ? project.getProjectId() : assetId, project, presignedUrls, pendingData,
                countImageItems(project));
        DesignSyncManager.getInstance().saveDesign(designData, !project.isLoaded(), new com.android.volley.Response.Listener() {

            @Override
            public void onResponse(Object response) {

                // A null reply skips both branches and goes straight to the common cleanup below.
                if (response != null) {
                    Gson gson = new Gson();
                    SyncResponse responseModel = gson.fromJson(response.toString(), SyncResponse.class);
                    if (responseModel == null || responseModel.getStatusCode() != 2000) {
                        ((TemplateActivity) getContext()).dismissLoadingDialog();
                        postSyncError();

                        // The editor singleton may already be gone when the reply arrives; then
                        // nothing more is touched.
                        if(TemplateEditor.getInstance() == null){
                            return;
                        }

                        Design syncedDesign = gson.fromJson(designData, Design.class);
                        // On failure, a project that was already synced is still exported, deleted locally
                        // and reloaded from the payload that was sent.
                        if(project.isLoaded()){
                            if(!TextUtils.isEmpty(assetId)){
                                syncedDesign.setAssetId(assetId);
                            }
                            TemplateEditor
                                    .getInstance()
                                    .exportTemplate(null, null);
                            deleteLocalCopy();
                            preloadDesignAssets(syncedDesign, new BooleanCallback() {
                                @Override
                                public void onResult(boolean e) {
                                    reloadDesign(syncedDesign, e);
                                }
                            });
                        };

                        ((TemplateActivity) getContext()).setBusy(false);
                        return;
                    }

                    // The first successful sync stores the server's asset id, so later syncs,
                    // moves and payloads use it instead of the local id.
                    if(responseModel.getData() != null && TextUtils.isEmpty(assetId)){
                        assetId = responseModel.getData().getAssetId();
                    }

                    // Only the first successful response is kept.
                    if(syncResponse == null){
                        syncResponse = responseModel;
                    }

                    ToastHelper.showToolsToast(getContext().getString(R.string.sync_sucessfull), 2500, false);
                    ((TemplateActivity) getContext()).setBusy(true);

                    // Same guard as the failure path: without an editor instance the remaining
                    // steps are skipped.
                    if(TemplateEditor.getInstance() == null){
                        return;
                    }

                    TemplateEditor
                            .getInstance()
                            .setModified(false);
                    // Marks the editor clean and records its last action as the synced baseline.
                    setCurrentSyncedState(TemplateEditor
                            .getInstance()
                            .getLastAction());

                    // From now on the project counts as a cloud project: later syncs send it as
                    // existing, and rename goes through the server.
                    project.setLoaded(true);
                    TemplateEditor
                            .getInstance()
                            .discardChanges();
                    // Deletes the local files because the activity was just set busy;
                    // deleteLocalCopy does nothing unless busy.
                    deleteLocalCopy();

                    TemplateEditor
                            .getInstance()
                            .exportTemplate(null, null);
                    // Either leave the editor, or preload the sent design's images and rebuild the
                    // editor from it.
                    if (shouldExitEditor) {
                        ((TemplateActivity) getContext()).onBackPressed();
                    } else {
                        Design syncedDesign = gson.fromJson(designData, Design.class);
                        if(!TextUtils.isEmpty(assetId)){
                            syncedDesign.setAssetId(assetId);
                        }
                        preloadDesignAssets(syncedDesign, new BooleanCallback() {
                            @Override
                            public void onResult(boolean e) {
                                reloadDesignDelayed(syncedDesign, e);
                            }
                        });
                    }

                }
                ((TemplateActivity) getContext()).dismissLoadingDialog();
                // Shared tail for a null reply and a successful one; failure paths return earlier.
                // When leaving is requested, the project is saved through saveWithCallback before
                // going back.
                if(TemplateEditor.getInstance() != null){
                    TemplateEditor.getInstance().discardChanges();
                }
                if (shouldExitEditor) {
                    saveWithCallback(null);
                    if (shouldExitEditor) {
                        ((TemplateActivity) getContext()).onBackPressed();
                    }
                }

            }

            // Rebuilds the editor singleton from the design, asks the activity to reload 100 ms
            // later through handler, then restores the moved folder id on the template.
            private void reloadDesignDelayed(Design syncedDesign, boolean e) {
                TemplateEditor.createForDesign(syncedDesign);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getContext() instanceof TemplateActivity) {
                            ((TemplateActivity) getContext()).reloadEditor();
                        }
                    }
                }, 100);
                if(!TextUtils.isEmpty(movedFolderId)){
                    List<String> ids = new ArrayList<>();
                    ids.add(movedFolderId);
                    getTemplate().setFolderIds(ids);
                }

            }

            // Same as reloadDesignDelayed but reloads the activity at once; used after a failed
            // sync.
            private void reloadDesign(Design syncedDesign, boolean e) {
                TemplateEditor.createForDesign(syncedDesign);
                if (getContext() instanceof TemplateActivity) {
                    ((TemplateActivity) getContext()).reloadEditor();
                }
                if(!TextUtils.isEmpty(movedFolderId)){
                    List<String> ids = new ArrayList<>();
                    ids.add(movedFolderId);
                    getTemplate().setFolderIds(ids);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            // Network failure: closes the loading dialog, shows the sync error and clears the busy
            // flag.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((TemplateActivity) getContext()).dismissLoadingDialog();
                postSyncError();
                ((TemplateActivity) getContext()).setBusy(false);
            }
        });
    }

    private SyncResponse syncResponse;
    /**
     * Delegates to project.loadBitmaps with the given callback, which may be null.
     */
    public void saveWithCallback(BooleanCallback callback) {
        project.loadBitmaps(callback);
    }

    public void deleteLocalCopy() {
        // Local files are removed only while the activity reports busy, which syncProject arranges
        // before calling here.
        if (((TemplateActivity)getContext()).isBusy()){
            ProjectManager.getInstance().deleteProject(project.getProjectId());
        }
    }

    /**
     * Confirmation before syncing a project that isn't loaded yet; only the positive button does
     * anything here.
     */
    private void showSyncDialog() {
        TextInputDialog syncDialog = new TextInputDialog();
        syncDialog.setMessage(getContext().getString(R.string.sync_project));
        syncDialog.setInputText(getContext().getString(R.string.project_willbe_moved_to_sync));
        syncDialog.setHint(getContext().getString(R.string.string_sync));
        syncDialog.setMultiLine(false);
        syncDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSyncAndSave();
            }
        });
        syncDialog.show(((TemplateActivity)getContext()).getSupportFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * Queued so it runs inside the next onDraw; saves the project, passing the view's drawing
     * cache, and starts the upload once the save completes.
     */
    private void startSyncAndSave(){
        queueAction(new ActionCallback() {
            @Override
            public void onAction() {
                ProjectManager
                        .getInstance()
                        .saveProjectAsync(TemplateEditor.getInstance().getProject(),
                                CanvasView.this.getDrawingCache(true), new SaveCallback2() {
                                    @Override
                                    public void onComplete() {
                                        startSyncUpload();
                                    }
                                });
            }
        });
    }

    private DesignViewModel designViewModel;
    /**
     * Renames a loaded (cloud) project through the view model, or a local one through
     * ProjectManager; empty names are ignored and input is capped at 25 characters. The parameter
     * shadows the field: the loaded check and server id use the field, while the new name is set
     * on the parameter.
     */
    public void showRenameDialog(TemplateProject project) {
        TextInputDialog titleDialog = new TextInputDialog();
        titleDialog.setMessage(getContext().getString(R.string.rename_project));
        titleDialog.setTitle(project.getName());
        titleDialog.setHint(getContext().getString(R.string.save));
        titleDialog.setMultiLine(true);
        titleDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = titleDialog.getInputText();
                if (CanvasView.this.project.isLoaded()) {
                    if (!TextUtils.isEmpty(name)) {
                        ((TemplateActivity)getContext()).showDefaultLoadingDialog(false);
                        designViewModel.renameDesign(CanvasView.this.project.getProjectId(), name, new Response.Listener<Base>() {
                            @Override
                            public void onResponse(Base response) {
                                ((TemplateActivity)getContext()).dismissLoadingDialog();
                                // The local name and sheet title change only after the server
                                // answers 2000.
                                if(response.getStatusCode() == 2000){
                                    project.setName(name);
                                    menuPopup.setMessage(name);
                                } else {
                                    ((TemplateActivity)getContext()).showErrorMessage(getContext().getString(R.string.something_went_wrong));
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ((TemplateActivity) getContext()).dismissLoadingDialog();
                                ((TemplateActivity)getContext()).showErrorMessage(getContext().getString(R.string.something_went_wrong));
                            }
                        });
                    }
                } else {
                    if (!TextUtils.isEmpty(name)) {
                        ((TemplateActivity)getContext()).showDefaultLoadingDialog(false);
                        ProjectManager
                                .getInstance()
                                .renameTemplate(project, name);
                        project.setName(name);
                        menuPopup.setMessage(project.getName());
                        ((TemplateActivity)getContext()).dismissLoadingDialog();
                    }
                }

            }
        });
        titleDialog.setMaxLength(25);
        titleDialog.focusInputDelayed();
        titleDialog.show(((TemplateActivity)getContext()).getSupportFragmentManager(), TextInputDialog.class.getName());
    }

    @Override
    public void invalidate() {
        // Every redraw request re-reads the project, so a project swapped in the editor is drawn
        // without rebuilding the view.
        project = editor.getProject();
        super.invalidate();
    }

    // Draws the selection outline, the group handles and the snap guides
    private void drawGuides(Canvas canvas) {

        // Nothing is drawn without a selection or for an element that supports edit.
        if(selectedElement == null || selectedElement.supportsEdit()){
            return;
        }
        // A solid white outline first, then the dashed accent outline on top, so the gaps between
        // dashes show white.
        canvas.drawLines(selectedElement.getCorners(), borderPaint);
        canvas.drawLines(selectedElement.getCorners(), guidePaint);
        if(selectedElement.isGroup() && selectedElement.getSelectedChild() != null){
            // drawLines reads the corner array as segments of four floats, so indices 4–7 are the
            // second edge and 12–15 the fourth, passed end first; these are the same edges
            // findHandleAt tests.
            canvas.drawLines(selectedElement.getSelectedChild().getCorners(), handlePaint);

            // draw the resize handles.
            drawHandleTick(canvas, selectedElement.getCorners()[4], selectedElement.getCorners()[5], selectedElement.getCorners()[6], selectedElement.getCorners()[7]);
            drawHandleTick(canvas, selectedElement.getCorners()[14], selectedElement.getCorners()[15], selectedElement.getCorners()[12], selectedElement.getCorners()[13]);
        }

        // Guide lengths are 1.5 × the element's scaled height (vertical guide) or width
        // (horizontal guide), centered on the anchor.
        if(snappedX){
            float length = selectedElement.getScaledHeight()*1.5f;
            canvas.drawLine(snapPointX.x, snapPointX.y - length/2, snapPointX.x, snapPointX.y + length/2, guidePaint);
        }
        if(snappedY){
            float length = selectedElement.getScaledWidth()*1.5f;
            canvas.drawLine(snapPointY.x - length/2, snapPointY.y, snapPointY.x + length/2, snapPointY.y, guidePaint);
        }
    }

    /**
     * Draws a thick white tick of length 2 × handleWidth centered on the edge's midpoint and lying
     * along the edge. Example: edge (0,0)→(10,0) has slope 0, so the tick runs from x = 5 −
     * handleWidth to 5 + handleWidth at y = 0.
     */
    private void drawHandleTick(Canvas canvas, float x1, float y1, float x2, float y2){
        float slope = (y1 - y2) / (x1 -x2);

        float handleX = (x1 + x2) / 2;
        float handleY = (y1 + y2) / 2;

        // vertical edge
        if(Float.isInfinite(slope)) {
            // Equal x with different y makes the slope infinite, so the vertical tick is drawn
            // directly.
            canvas.drawLine(handleX, handleY - handleWidth, handleX, handleY + handleWidth, snapPaint);
        } else {
            // Unit direction scaled by handleWidth: for slope m the x step is w/√(m²+1) and y =
            // m·x; with m = 1 both steps are w/√2.
            float intersectionX = (float) ((handleWidth) * Math.sqrt(1.0f / ((slope * slope) + 1.0f)));
            float intersectionY = slope * intersectionX;
            canvas.drawLine(handleX + intersectionX, handleY + intersectionY,
                    handleX - intersectionX, handleY - intersectionY, snapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an editor instance nothing is drawn, not even the layers.
        if(TemplateEditor.getInstance() == null){
            return;
        }

        project.drawLayers(canvas);
        // Queued actions run after the layers are drawn and before the guides, so they see a fully
        // drawn frame.
        runPendingActions(pendingActions);
        drawGuides(canvas);
    }

    /**
     * Cloud id of the design; empty until a sync reply supplies one.
     */
    private String assetId = "";
    /**
     * Position, in presignedUrls key order, of the file being uploaded.
     */
    private int uploadIndex = 0;
    /**
     * Local file path → asset with its upload URL; the map's key order is the upload order.
     */
    private HashMap<String, PresignedUrlData.Asset> presignedUrls;
    /**
     * Builds the asset request JSON from the pending data and paths, checks the total size against
     * the quota, requests presigned URLs, maps each returned asset to its local path through
     * assetRefId, and starts uploading from the first one.
     */
    private void uploadPresignedImages(List<String> imageUrls) {

        String json = DesignSyncManager.getInstance().prepareUploadAssets(pendingData, imageUrls, presignedUrls, getContext());
        // getTotalSize and getUploads are read after prepareUploadAssets, on the same
        // DesignSyncManager instance.
        if (getLoginAccess(DesignSyncManager.getInstance().getTotalSize())) {
            DesignSyncManager.getInstance().requestPresignedUrls(
                    json,
                    new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object o1) {
                            PresignedUrlData data = (PresignedUrlData) o1;
                            if (data != null && data.getBody() != null) {
                                if (data.getBody().getAssets().size() > 0) {
                                    PresignedUrlData.AssetList bodyData = data.getBody();
                                    HashMap<String, DesignSyncManager.UploadItem> uploads = DesignSyncManager.getInstance().getUploads();
                                    for (PresignedUrlData.Asset asset : bodyData.assets) {
                                        final DesignSyncManager.UploadItem uploadItem = uploads.get(asset.assetRefId);
                                        presignedUrls.put(uploadItem.getPath(), asset);
                                    }
                                    uploadNextImage(bodyData.assets.get(0).getName());
                                }
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ((TemplateActivity) getContext()).dismissLoadingDialog();
                        }
                    }
            );
        } else {
            ((TemplateActivity) getContext()).dismissLoadingDialog();
            showSpaceFullDialog();
        }
    }

    private void uploadNextImage(String fileId){
        // Takes the key at uploadIndex, checks the file can be opened, uploads it, and on success
        // moves to the next; after the last one it posts the design. Example: with 3 keys, indices
        // 0 and 1 advance, and at index 2 (= size − 1) syncProject runs.
        if (uploadIndex > presignedUrls.size()) {
            uploadIndex = 0;
            return;
        }
        if (presignedUrls.keySet().toArray()[uploadIndex] == null) {
            return;
        }
        String key = presignedUrls.keySet().toArray()[uploadIndex].toString();
        Uri path = Uri.fromFile(new File(key));
        InputStream stream = null;
        // The stream is opened only to confirm the file can be read; a missing file reports a sync
        // error and stops the chain.
        try {
            stream  = getContext().getContentResolver().openInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            postSyncError();
            return;
        }

        PresignedUrlData.Asset asset = presignedUrls.get(key);
        DesignSyncManager.getInstance().uploadFile(path, asset.metadata.getUploadUrl(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (uploadIndex < presignedUrls.size() - 1) {

                    uploadIndex++;
                    asset.metadata.setSyncedToCloud(true);
                    presignedUrls.put(key, asset);
                    // fileId is only carried along for the next call; files are looked up by
                    // uploadIndex.
                    uploadNextImage(fileId + uploadIndex);

                } else {
                    // all files are uploaded, sync the design
                    syncProject();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed upload reports a sync error and ends the chain without posting the
                // design.
                postSyncError();
            }
        });
    }

    /**
     * Reads through the current project field, which invalidate() refreshes.
     */
    private ImageData getImageData() {
        return getTemplate().getImageData();
    }

    private Template getTemplate() {
        return project.getTemplate();
    }

    /**
     * Clips the view to a rectangle with 8 dp rounded corners; the radius is recomputed each time
     * the outline is requested.
     */
    public void setupOutline() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        8, getResources().getDisplayMetrics());
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
        setClipToOutline(true);
    }

    private static final int HANDLE_NONE = -1;

    /**
     * Find which handle is being touched (if any)
     */
    private int findHandleAt(float x, float y) {
        // Only an unlocked-for-editing group selection has handles; anything else returns
        // HANDLE_NONE.
        if (!hasSelection()) {
            return HANDLE_NONE;
        }

        if(!selectedElement.isGroup()){
            return HANDLE_NONE;
        }

        // Touch pixels are divided by the project scale to match the corner coordinates: at scale
        // 2 a touch at (400, 300) is tested as (200, 150).
        x = x / project.getScale();
        y = y / project.getScale();
        // Handle touch areas are larger than the drawn handles


        PointF touchPoint = new PointF(x, y);

        // Check if the point is inside either handle's area
        if (isPointInHandle(touchPoint, selectedElement.getCorners()[4], selectedElement.getCorners()[5], selectedElement.getCorners()[6], selectedElement.getCorners()[7])) {
            // 0 for the handle on the second edge, 1 for the fourth; resizeItemWidth receives this
            // index.
            return 0;
        } else if (isPointInHandle(touchPoint, selectedElement.getCorners()[14], selectedElement.getCorners()[15], selectedElement.getCorners()[12], selectedElement.getCorners()[13])) {
            return 1;
        }

        return HANDLE_NONE;
    }

    public BaseLayer getImageBoxForRalnonix() {
        return project.findFirstFlaggedLayer();
    }

    public BaseLayer getFirstImageBox() {
        return project.findFirstImageLayer();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int action = event.getAction();
        // With touch disabled every event is swallowed, so no taps, drags or gestures happen.
        if (touchDisabled) {
            return true;
        }

        // First pass tracks the multi-touch state; an UP ending a multi-touch gesture returns
        // here, before the detector or drag code.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                if (multiTouch) {
                    multiTouch = false;
                    dragging = false;
                    return true;
                }
                break;
        }

         gestureDetector.onTouchEvent(event);
        // Combines the raw and masked action: for the second pointer going down the raw action is
        // 0x0105 and the masked one 5, and 0x0105 & 5 = 5, so it still matches
        // ACTION_POINTER_DOWN.
        switch (action & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The handle is chosen once at finger-down, so a drag that starts on a handle
                // resizes until the finger lifts.
                dragHandleIndex = findHandleAt(lastX, event.getY());
                activePointerId = event.getPointerId(0);
                // Replaces the true set by the first switch: with nothing selected, MOVE events
                // are ignored.
                dragging = selectedElement != null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) break;

                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                // Deltas from the last position; lastX/lastY are updated after every valid MOVE,
                // with or without a selection.
                float dx = (x - lastX) / scale;
                float dy = (y - lastY) / scale;
                if (hasSelection()) {
                    if (dragHandleIndex == HANDLE_NONE) {
                        // Snapping is re-evaluated only when the finger actually moved.
                        if (dx != 0 || dy != 0) {
                            applySnapping(x, y);
                        }
                        // Release: once the finger is 2 × snapThreshold = 5 px from where the snap
                        // began, the delta becomes the whole distance since then, so the element
                        // catches up. Example: snap began at x = 100, finger at 105.5 → released,
                        // dx = 5.5.
                        if (snappedX && Math.abs((snapStartX - x) / scale) >= 2 * snapThreshold) {
                            snappedX = false;
                            dx = (x - snapStartX) / scale;
                        }
                        if (snappedY && Math.abs((snapStartY - y) / scale) >= 2 * snapThreshold) {
                            snappedY = false;
                            dy = (y - snapStartY) / scale;
                        }

                        // For a locked layer the touch point is rotated by the negative rotation
                        // so movement follows the layer's own axes; the y line uses the unrotated
                        // x from the event because x has already been replaced. At rotation 0 both
                        // stay unchanged.
                        if(isInGroup()) {
                            float rot = (float) -selectedElement.getRotation();
                            x = x * FloatMath.cosineOf(rot) - FloatMath.sineOf(rot) * y;
                            y = y * FloatMath.cosineOf(rot) + event.getX(pointerIndex) * FloatMath.sineOf(rot);
                            dx = (x - lastX) / scale;
                            dy = (y - lastY) / scale;
                        }
                        // A snapped axis gets a zero delta, holding the element on its guide while
                        // the other axis moves.
                        TemplateEditor.getInstance().setItemPosition(selectedElement, snappedX ? 0 : dx, snappedY ? 0 : dy);
                    } else {
                        // Handle drags pass both deltas and the handle index to the editor's
                        // resize.
                        TemplateEditor.getInstance().resizeItemWidth(selectedElement, dx, dy, dragHandleIndex);
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops the one-finger drag so only the two-finger gesture
                // transforms the element.
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            // Lifting the finger after a drag clears both snaps so the guides disappear on the
            // redraw.
            case MotionEvent.ACTION_UP:
                if (!dragging) break;

                activePointerId = -1;
                snappedX = false;
                snappedY = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Toggles: if the dialog is already open it is closed and nothing else happens. Otherwise it
     * opens a full-screen editor preloaded with the text of the group's selected child; Next
     * commits non-empty text through setItemText and Back just closes. The parameter shadows the
     * field.
     */
    public void showTextEditDialog(BaseLayer selectedElement) {
        if(textDialog != null && textDialog.isShowing()){
            textDialog.dismiss();
            return;
        }

        textDialog = new Dialog(getContext(), android.R.style.Theme_Light);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_reset_view, null, false);
        final EditText edText = (EditText) parent.findViewById(R.id.txtSub);
        parent.setBackgroundColor(getResources().getColor(R.color.color_bg_selected));
        textDialog.setContentView(parent);
        // Expects the group to have a selected child whose model is a GlobalCanvas; anything else
        // makes the cast or call throw.
        edText.setText((((GlobalCanvas)selectedElement.getSelectedChild().getModel())).getTrimmedText());
        edText.requestFocus();
        // Selects all existing text whenever the field gains focus, so typing replaces it.
        edText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(edText.getText())) {
                    ((EditText) view).selectAll();
                }
            }
        });
        textDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final LinearLayout topEditorLayout = new TemplateEditActionBar(getContext(), Utils.ModesType.UpdateText.name(), null);
        final Toolbar toolbar = parent.findViewById(R.id.toolbar);
        topEditorLayout.findViewById(R.id.btnNext).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is refused with a short toast and the dialog stays open.
                if(TextUtils.isEmpty(edText.getText())){
                    Toast.makeText(getContext(), "Please add some text before proceeding", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.hideKeyboard(getContext(), edText);
                textDialog.dismiss();
                TemplateEditor.getInstance().setItemText(selectedElement, edText.getText().toString());
            }
        });

        topEditorLayout.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
                                                                          @Override public void onClick(View view) {
                                                                              Utils.hideKeyboard(getContext(), edText);
                                                                              textDialog.dismiss();
                                                                          }
                                                                      });
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        // Clears the toolbar's insets and children so the action bar fills it edge to edge.
        toolbar.setContentInsetsAbsolute(0, 0);

        toolbar.removeAllViews();
        toolbar.addView(topEditorLayout);
        textDialog.show();
        // Posted so the keyboard toggle runs after the field is laid out in the shown dialog.
        edText.post(new Runnable() {
            @Override
            public void run() {
                Utils.toggleSoftKeyboard(getContext());
            }
        });
    }

    private Dialog textDialog;

    public void showElementMenu(final BaseLayer item) {

        // Items that don't support flip are removed at once without a menu.
        if(!item.supportsFlip()){
            TemplateEditor.getInstance().removeItem(item);
            selectedElement = null;
            CanvasView.this.postInvalidate();
            return;
        }
        // Only one delete menu at a time: a second call while it shows does nothing.
        if(imageMenuDialog != null && imageMenuDialog.isShowing()){
            return;
        }

        imageMenuDialog = new TemplateDeleteDialog(getContext(), new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.tvDeleteGroup:
                        TemplateEditor.getInstance().removeItem(item);
                        selectedElement = null;
                        CanvasView.this.postInvalidate();
                        break;
                    case R.id.tvDeleteElement:
                        // Removes only the group's selected child; the other option removes the
                        // whole item.
                        TemplateEditor.getInstance().removeLayer(item, item.getSelectedChild());
                        selectedElement = null;
                        CanvasView.this.postInvalidate();
                        break;
                }
                imageMenuDialog.dismiss();
            }
        });
        imageMenuDialog.show();
    }

    /**
     * Returns a 0/1 flag, not a count: 1 if the template is pro or any design item has pro == 1.
     * Example: non-pro template with item pro values [0, 1, 1] → count 2 → 1.
     */
    private int countImageItems(TemplateProject project) {
        int count = 0;
        Template template = project.getTemplate();
        if(template.isPro()){
            count += 1;
        }

        final ImageData data = template.getImageData();
        for (DesignItem item : data.getDesignItems()) {
            if(item.getPro() == 1){
                count += 1;
            }
        }

        return count > 0 ? 1 : 0;
    }

    /**
     * Builds the four paints, the gesture detector, a software layer and the editor observers.
     * Their callbacks are kept in fields so detaching and reattaching can remove and re-add them.
     */
    private void initPaintsAndObservers(){
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getContext().getResources().getColor(R.color.white));
        borderPaint.setStrokeWidth(strokeWidth);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        // Dash pattern: on for dashLength, off for 1.2 × dashLength, starting at phase 0.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength * 1.2f}, 0)); // dashed guide lines
        guidePaint.setColor(getContext().getResources().getColor(R.color.colorAccent));
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(strokeWidth);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(getContext().getResources().getColor(R.color.colorAccent));
        handlePaint.setStrokeWidth(strokeWidth);

        snapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        snapPaint.setStyle(Paint.Style.STROKE);
        snapPaint.setStrokeCap(Paint.Cap.ROUND);
        snapPaint.setColor(Color.WHITE);
        snapPaint.setStrokeWidth(strokeWidth*4);
        initGestureDetector();

        // Disable hardware acceleration for this view
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Any refresh-counter change redraws; postInvalidate allows changes from any thread.
        if(TemplateEditor.getInstance().getRefreshCounter() != null){
            refreshObservable = TemplateEditor.getInstance().getRefreshCounter();
            refreshObservable.addOnPropertyChangedCallback(refreshCallback = new
                                                                       Observable.OnPropertyChangedCallback() {

                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    postInvalidate();
                }
            });
        }

        // Keeps selectedElement equal to the editor's selection and redraws when it changes.
        if(TemplateEditor.getInstance().getSelectedItem() != null){
            selectedObservable = TemplateEditor.getInstance().getSelectedItem();
            selectedObservable.addOnPropertyChangedCallback(selectedCallback = new
                                                                     Observable.OnPropertyChangedCallback() {

                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    selectedElement = TemplateEditor.getInstance().getSelectedItem().get();
                    invalidate();
                }
            });
        }

        zoomObservable = TemplateEditor.getInstance().getZoomLevel();
        zoomObservable.addOnPropertyChangedCallback(zoomCallback = new Observable.OnPropertyChangedCallback() {

            @Override
            public void onPropertyChanged(Observable observable, int i) {
                // Resizes only when a size can be computed and the view already has layout params;
                // a zoom change before that is ignored.
                if(TemplateEditor.getInstance().computeCanvasSize(TemplateEditor.getInstance().getZoomLevel().get()) != null && getLayoutParams() != null){
                    applyCanvasSize(TemplateEditor.getInstance().getZoomLevel().get());
                }
            }
        });

        // The state at open is the synced baseline, and the editor's pending changes are
        // discarded.
        currentSyncedState = TemplateEditor.getInstance().getLastAction();
        designViewModel = new ViewModelProvider((PhotoEditorBaseActivity)getContext()).get(DesignViewModel.class);

        TemplateEditor
                .getInstance()
                .discardChanges();
    }

    // Resizes the view to the canvas size computed for the given width
    public void applyCanvasSize(float width) {
        // Precondition: the view has layout params. A null size or unchanged dimensions return
        // early, skipping the scale update and re-layout; otherwise the project scale, the view
        // size and the editor's canvas count are updated in that order.
        IntPair imageDim = TemplateEditor.getInstance().computeCanvasSize(width);
        if(imageDim == null){
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if(lp.width == imageDim.first && lp.height == imageDim.second){
            return;
        }

        project.updateScale(imageDim);
        lp.width = imageDim.first;
        lp.height = imageDim.second;
        setLayoutParams(lp);
        TemplateEditor.getInstance().updateCanvasCount();
    }

    /**
     * Set through setTounchDisable; onTouch checks it before anything else.
     */
    private boolean touchDisabled = false;

    private Observable refreshObservable;
    private Observable selectedObservable;
    private Observable zoomObservable;
    private Observable.OnPropertyChangedCallback refreshCallback;
    private Observable.OnPropertyChangedCallback selectedCallback;
    private Observable.OnPropertyChangedCallback zoomCallback;
    /**
     * Starts true because the constructor already registered the callbacks, so the first attach
     * adds nothing and each detach removes them once.
     */
    private boolean observersRegistered = true;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setObserversRegistered(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        setObserversRegistered(false);
        super.onDetachedFromWindow();
    }

    private void setObserversRegistered(boolean register) {
        // Idempotent: repeated attach or detach calls don't add a callback twice or remove one
        // that isn't there.
        if (observersRegistered == register) {
            return;
        }
        observersRegistered = register;
        toggleCallback(refreshObservable, refreshCallback, register);
        toggleCallback(selectedObservable, selectedCallback, register);
        toggleCallback(zoomObservable, zoomCallback, register);
    }

    /**
     * Skips a pair whose observable or callback is null, as happens when the editor had no refresh
     * counter or selected item at construction.
     */
    private void toggleCallback(Observable observable, Observable.OnPropertyChangedCallback callback, boolean add) {
        if (observable == null || callback == null) {
            return;
        }
        if (add) {
            observable.addOnPropertyChangedCallback(callback);
        } else {
            observable.removeOnPropertyChangedCallback(callback);
        }
    }


    public void setTounchDisable(boolean disable){
        touchDisabled = disable;
    }
    /**
     * In cutout mode hit tests also pass this flag to the project and drop non-drawable hits.
     */
    private boolean usedInCutout = false;
    public void setUsedInCutout(boolean usedInCutout){
        this.usedInCutout = usedInCutout;
    }

}
