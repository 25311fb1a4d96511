/*
 * Hosts a layer of movable overlay items above a scaling frame layout. It draws them in list order
 * after its children and lets the user select, drag, pinch-scale, rotate, flip, reorder, remove
 * and edit them. When unlocked, onInterceptTouchEvent hit-tests and claims every touch, and
 * onTouchEvent then runs a small mode machine (idle, drag, pinch, icon, click) whose move step
 * rebuilds the selected item's matrix from the one saved at touch-down. Selecting an item builds
 * an option panel in an external layout whose tag records the item it serves, and a second click
 * on a shown text item opens a full-screen text dialog. A gesture reads the down coordinates, the
 * baseline distance and angle and the shared midPoint object, so a down must come before move and
 * up.
 */
package app.overlay.text;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import animation.ViewAnimations;
import app.editor.ui.TextActionBar;
import app.remote.ImageOptionsMenu;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.ExportManager;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.ScalingFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Items live in a plain list whose order is both the drawing order and the reverse of the hit-test
 * order, so the last item is drawn on top and found first.
 */
public class StickerView extends ScalingFrameLayout {
    /**
     * Copy of the selected item's matrix taken at touch-down; every drag or pinch step starts
     * again from it, so the moves do not build on each other.
     */
    private final Matrix downMatrix;

    // Last single touch down time for press duration/count logic.
    long lastDownTime;
    // Accumulated press duration in milliseconds (add up each press duration).
    long pressDuration;
    /**
     * Touch-down position in view pixels, written by both onInterceptTouchEvent and onActionDown;
     * the icon and item hit tests read it rather than the event.
     */
    private float downX;
    private float downY;
    /**
     * Scratch matrix used only by fitStickerToView, reset before each use.
     */
    private final Matrix transformMatrix;
    // Scratch matrix for touch transforms and the original matrix used while a sticker is flipped.
    private final Matrix tempMatrix;
    /**
     * The selected item's original matrix, captured at touch-down; flipped items apply gesture
     * deltas to this copy and pass the result to setFlipMatrix.
     */
    private final Matrix savedMatrix;
    /**
     * Icon hit at touch-down; while non-null the gesture runs in icon mode and move and up events
     * go to the icon.
     */
    private StickerIcon currentIcon;
    /**
     * Eight floats holding the selected item's four corners in view coordinates as x,y pairs,
     * refilled on each draw.
     */
    private final float[] stickerCorners;
    // Points of the bitmapSticker, to reduce object allocations in OnDraw.
    private final float[] tempPoints;
    /**
     * Scratch pair passed to the item's getCenter calls.
     */
    private final float[] tempPoint;
    // Reusable result holder to avoid allocating PointF objects in hot paths.
    private final PointF tempPointF;
    /**
     * Scratch pair reused as a point for containsPoint and as scratch for getCenter.
     */
    private final float[] tempFloats;
    /**
     * Baseline length for scaling: the distance from the item's center to the touch at down, or
     * between the two fingers at a second pointer down; the scale factor is current distance
     * divided by this.
     */
    private float oldDistance;
    /**
     * Baseline angle in degrees measured the same way as oldDistance; rotation applied is the
     * current angle minus this.
     */
    private float oldRotation;
    /**
     * Pivot for scale and rotation. getStickerCenter and getMidPoint write into this same object
     * and return it, so the reassignments keep one shared instance.
     */
    private PointF midPoint;
    // Touch slop distance.
    private final int touchSlop;
    /**
     * Gesture mode: 0 idle, 1 dragging an item, 2 two-finger pinch, 3 an icon owns the gesture, 4
     * set briefly in onActionUp when a touch counts as a click.
     */
    private int mode;
    /**
     * Selected item; it gets the border and icons, receives gestures and decides which option
     * panel is shown.
     */
    private CanvasItem2 currentSticker;
    private final List<CanvasItem2> stickers;
    private final List<StickerIcon> icons;
    /**
     * Used for both the border lines and the icon drawing.
     */
    private final Paint borderPaint;
    private final Paint iconPaint;
    private final RectF viewRect;
    /**
     * When true, touches fall through to the layout's default handling and no border or icons are
     * drawn.
     */
    private boolean locked;
    /**
     * Last flip state chosen by toggleFlip; it decides which drawable the touched icon shows.
     */
    private boolean flipped;
    /**
     * Both visibility flags are reset on each unlocked down to whether the touch hit an icon or an
     * item.
     */
    private boolean showIcons;
    private boolean showBorder;
    /**
     * When true, drag steps pull the item's center back inside the view.
     */
    private boolean constrained;
    /**
     * When true, touching an item moves it to the end of the list so it draws on top.
     */
    private boolean bringToFront;
    private TextOverlayEditor textEditor;
    /**
     * Counts downs since the last reset; the second down's up clears it together with
     * pressDuration.
     */
    private int pressCount;
    /**
     * Counts ups since the option panel last switched to a new item; a click while it is above
     * zero may open the text dialog.
     */
    private int releaseCount;
    private ImageOptionsMenu imageOptionsMenu;
    private int minClickDelayTime;
    private Context context;
    private OnEditOptionListener editOptionListener;
    /**
     * Blurred copy of the application's current image, built once off the main thread and reused
     * as the dialog background while it is not recycled.
     */
    private Bitmap backgroundBitmap;
    /**
     * Panel container whose tag is the item the panel was built for; updateOptionPanel compares
     * that tag with the selection to decide whether to rebuild.
     */
    private ViewGroup optionLayout;
    /**
     * When true, hiding the panel only clears the text editor's selection and the tag; it does not
     * slide the panel out or notify the listener.
     */
    private boolean showPanelAsOverlay;
    private OnStickerOperationListener operationListener;

    public StickerView(@NonNull Context context) {
        this(context, null);
    }

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets defaults, with the click delay at 200, reads the platform touch slop, prepares white
     * anti-aliased paints and builds the default icon set; no items are present until added.
     */
    public StickerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.showIcons = true;
        this.showBorder = true;
        this.flipped = false;
        this.stickers = new ArrayList<>();
        this.icons = new ArrayList<>(4);
        this.borderPaint = new Paint();
        this.iconPaint = new Paint();
        this.viewRect = new RectF();
        this.transformMatrix = new Matrix();
        this.downMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.stickerCorners = new float[8];
        this.tempPoints = new float[8];
        this.tempPoint = new float[2];
        this.tempPointF = new PointF();
        this.tempFloats = new float[2];
        this.midPoint = new PointF();
        this.oldDistance = 0.0f;
        this.oldRotation = 0.0f;
        this.mode = 0;
        this.minClickDelayTime = 200;
        this.pressCount = 0;
        this.releaseCount = 0;
        this.backgroundBitmap = null;
        this.showPanelAsOverlay = false;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStrokeWidth(5.0f);
        this.iconPaint.setAntiAlias(true);
        this.iconPaint.setColor(Color.WHITE);
        this.iconPaint.setStrokeWidth(1.0f);
        this.initIcons();
        this.context = context;
    }

    /**
     * Opens the text dialog only for a text item whose panel is the one currently shown, i.e. the
     * panel tag equals the selection.
     */
    private void editTextIfVisible(final CanvasItem2 sticker) {
        if (sticker instanceof TextSticker) {
            ViewGroup optionPanel = this.optionLayout;
            if (optionPanel != null && optionPanel.getTag() == this.currentSticker) {
                this.editText((TextSticker) sticker);
            }
        }
    }

    /**
     * Rebuilds the panel only when the selection changed since the panel was built, so repeated
     * calls for the same item do nothing. Text items get the text editor, items reporting simple
     * options get the opacity panel, and other bitmap items get image options, checked in that
     * order. With no selection it only notifies the listener and leaves the panel as it is.
     */
    private void updateOptionPanel() {
        if (this.optionLayout != null) {
            if (this.currentSticker != null) {
                if (this.optionLayout.getTag() != this.currentSticker) {
                    // A new panel restarts the click count, so the first click on a newly selected
                    // item never opens the dialog.
                    this.releaseCount = 0;
                    this.optionLayout.setVisibility(View.GONE);
                    CanvasItem2 currentSticker = this.currentSticker;
                    if (currentSticker instanceof TextSticker) {
                        this.createDefaultOptionView(this.optionLayout);
                    }
                    else if (currentSticker.hasSimpleOptions()) {
                        this.showSimpleOptions(this.optionLayout);
                    }
                    else if (this.currentSticker instanceof BitmapItem) {
                        this.showDrawableOptions(this.optionLayout);
                    }
                    ViewAnimations.slideIn(this.optionLayout);
                    if (this.editOptionListener != null) {
                        this.editOptionListener.onOptionVisibilityChanged(true);
                    }
                }
            }
            else {
                OnEditOptionListener editOptionListener = this.editOptionListener;
                if (editOptionListener != null) {
                    editOptionListener.onOptionVisibilityChanged(false);
                }
            }
        }
    }

    /**
     * The text editor is created once and reused; each call clears the layout and tags it with the
     * current selection before the editor fills it.
     */
    public View createDefaultOptionView(final ViewGroup layout) {
        if (this.textEditor == null) {
            this.textEditor = new TextOverlayEditor(this.getContext(), this, true);
        }
        this.optionLayout = layout;
        layout.removeAllViews();
        this.optionLayout.setTag(this.currentSticker);
        return this.textEditor.buildPanel(layout);
    }

    /**
     * Shares the lazily created image options menu with showSimpleOptions; the tag is set after
     * the view is added.
     */
    private void showDrawableOptions(final ViewGroup layout) {
        if (this.imageOptionsMenu == null) {
            this.imageOptionsMenu = new ImageOptionsMenu(this.getContext(), this);
        }
        this.optionLayout = layout;
        layout.removeAllViews();
        layout.addView(this.imageOptionsMenu.createImageOptionsView(this.optionLayout));
        this.optionLayout.setTag(this.currentSticker);
    }

    private void showSimpleOptions(final ViewGroup layout) {
        if (this.imageOptionsMenu == null) {
            this.imageOptionsMenu = new ImageOptionsMenu(this.getContext(), this);
        }
        this.optionLayout = layout;
        layout.removeAllViews();
        layout.addView(this.imageOptionsMenu.createOpacityPanel(this.optionLayout));
        this.optionLayout.setTag(this.currentSticker);
    }

    /**
     * busy is passed to setBusy only when the editor is first created here; later calls update
     * showPanelAsOverlay alone.
     */
    public View createOptionView(final ViewGroup layout, final boolean busy) {
        this.showPanelAsOverlay = busy;
        if (this.textEditor == null) {
            (this.textEditor = new TextOverlayEditor(this.getContext(), this, true)).setBusy(busy);
        }
        this.optionLayout = layout;
        layout.removeAllViews();
        this.optionLayout.setTag(this.currentSticker);
        return this.textEditor.buildPanel(layout);
    }

    /**
     * Rebuilds the selected item's matrix from downMatrix each move, so only the total offset,
     * scale and angle since down matter.
     */
    protected void handleTouchMove(MotionEvent event) {
        switch (mode) {
            case 2: {
                if (currentSticker == null) {
                    return;
                }

                float newDistance = getPinchDistance(event);
                float newRotation = getPinchRotation(event);
                tempMatrix.set(downMatrix);

                // setScale may adjust the requested factor, so the value read back from getScale
                // is what the matrix uses. Example: fingers 100 px apart at pointer down and 150
                // px now ask for 1.5.
                float scaleFactor = newDistance / oldDistance;
                currentSticker.setScale(scaleFactor);
                scaleFactor = currentSticker.getScale();

                if (!currentSticker.isFlipped()) {
                    tempMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                    tempMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                    currentSticker.setMatrix(tempMatrix);
                }
                else {
                    // A flipped item keeps its down matrix while the scale and rotation go onto
                    // the saved original matrix through setFlipMatrix.
                    currentSticker.setMatrix(tempMatrix);
                    tempMatrix.set(savedMatrix);	// NOTE: Apply to original matrix.
                    tempMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
                    tempMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
                    currentSticker.setFlipMatrix(tempMatrix);
                }

                break;
            }
            case 1: {
                if (currentSticker == null) {
                    return;
                }

                tempMatrix.set(downMatrix);
                if (!currentSticker.isFlipped()) {
                    // Offset is measured from downX/downY, not the previous move; a finger 30 px
                    // right of its down point puts the item 30 px right of its down position.
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(tempMatrix);
//                    --- Constrain to Canvas ---
                    if (constrained) {
                        keepStickerInView(currentSticker);
                    }
                }
                else {
                    currentSticker.setMatrix(tempMatrix);
                    tempMatrix.set(savedMatrix);	// NOTE: Apply to original matrix.
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setFlipMatrix(tempMatrix);
//                    --- Constrain to Canvas ---
                    if (constrained) {
                        keepStickerInView(currentSticker);
                    }
                }

                break;
            }
            case 3: {
                // Icon gestures are handed to the icon itself, which receives this view and the
                // raw event.
                if (currentSticker != null && currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                    return;
                }

                break;
            }
        }
    }

    /**
     * Clearing the tag means selecting the same item again rebuilds its panel.
     */
    public void hideOptionPanel() {
        if (this.optionLayout != null) {
            if (!this.showPanelAsOverlay) {
                ViewAnimations.slideOut(this.optionLayout);
                this.optionLayout.setTag(null);
                if (this.editOptionListener != null) {
                    this.editOptionListener.onOptionVisibilityChanged(false);
                }
            }
            else {
                if (this.textEditor != null) {
                    this.textEditor.clearSelection();
                    this.optionLayout.setTag(null);
                }
            }
        }
    }

    /**
     * Delegates the test to the item's containsPoint using the reused two-float array; a null item
     * never contains a point.
     */
    protected boolean isPointInSticker(final CanvasItem2 sticker, final float x, final float y) {
        if (sticker == null) {
            return false;
        }
        this.tempFloats[0] = x;
        this.tempFloats[1] = y;
        return sticker.containsPoint(tempFloats);
    }

    public void refresh() {
        this.invalidate();
    }

    /**
     * Selection only refreshes the option panel here; the selection itself is set by the caller.
     */
    public void onStickerSelected(CanvasItem2 sticker) {
        updateOptionPanel();
    }

    /**
     * Baseline distance and angle are measured from the center of the item selected before this
     * touch, which is what icon gestures scale and rotate about. Icons are tested first and only a
     * miss falls back to hit-testing items, so an icon overlapping another item wins. Returns
     * false when nothing was hit, which makes onTouchEvent decline the rest of the gesture.
     */
    protected boolean onActionDown(MotionEvent event) {
        mode = 1;
        downX = event.getX();
        downY = event.getY();
        midPoint = getStickerCenter();
        oldDistance = this.distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = this.calculateRotation(midPoint.x, midPoint.y, downX, downY);
        currentIcon = this.findTouchedIcon();
        if (currentIcon != null) {
            this.mode = 3;
            currentIcon.onActionDown(this, event);
        }
        else {
            currentSticker = this.findTouchedSticker();
        }
        if (this.currentSticker != null) {
            this.onStickerSelected(currentSticker);
            // Both matrices are captured before any move so that move steps can restart from them.
            this.downMatrix.set(this.currentSticker.getMatrix());
            this.savedMatrix.set(this.currentSticker.getOriginalMatrix());
            if (this.bringToFront) {
                // Removing then appending moves the item to the top of the drawing order and first
                // place in hit tests.
                this.stickers.remove(this.currentSticker);
                this.stickers.add(this.currentSticker);
            }
        }
        if (this.currentIcon == null && this.currentSticker == null) {
            this.invalidate();
            return false;
        }
        this.invalidate();
        return true;
    }

    /**
     * A touch counts as a click when it started as a drag and ended within the touch slop of the
     * down point on both axes. After a click mode is 4, so onStickerTapped fires only for drags
     * that left the slop. Example: down at (100,100) and up at (104,98) with an 8 px slop is a
     * click.
     */
    protected void onActionUp(MotionEvent event) {
        SystemClock.uptimeMillis();
        if (this.mode == 3 && this.currentIcon != null && this.currentSticker != null) {
            this.currentIcon.onActionUp(this, event);
        }
        if (this.mode == 1 && Math.abs(event.getX() - this.downX) < this.touchSlop && Math.abs(event.getY() - this.downY) < this.touchSlop && this.currentSticker != null) {
            this.mode = 4;
            this.onStickerSelected(currentSticker);
            // releaseCount is above zero only from the second up after the panel was built for
            // this item, so a second click on the same item opens the text dialog.
            if (this.releaseCount > 0) {
                this.editTextIfVisible(this.currentSticker);
            }
            if (this.operationListener != null) {
                this.operationListener.onStickerClicked(this.currentSticker);
            }
        }
        if (this.mode == 1 && this.currentSticker != null && this.operationListener != null) {
            this.operationListener.onStickerTapped(this.currentSticker);
        }
        this.mode = 0;
        ++this.releaseCount;
    }

    /**
     * The listener hears of the removal before the selection is cleared and the panel hidden; an
     * item not in the list only logs and returns false.
     */
    public boolean removeSticker(final CanvasItem2 sticker) {
        if (this.stickers.contains(sticker)) {
            this.stickers.remove(sticker);
            if (this.operationListener != null) {
                this.operationListener.onStickerRemoved(sticker);
            }
            if (this.currentSticker == sticker) {
                this.currentSticker = null;
                this.hideOptionPanel();
            }
            this.invalidate();
            return true;
        }
        Log.d("StickerView", "remove: the sticker is not in this StickerView");
        return false;
    }

    /**
     * Only the selected item has release called; no listener is notified here.
     */
    public void removeAllStickers() {
        this.stickers.clear();
        if (this.currentSticker != null) {
            this.currentSticker.release();
            this.currentSticker = null;
        }
        this.invalidate();
    }

    public boolean removeCurrentSticker() {
        return this.removeSticker(this.currentSticker);
    }

    /**
     * Moves the selected item one slot toward the back. Example: in [A,B,C] with B selected, B
     * leaves index 1 and returns at 0, giving [B,A,C]; an item already at 0 stays there, and one
     * not found returns before being re-added.
     */
    public void sendStickerBackward() {
        int indexToSend = this.stickers.indexOf(currentSticker);
        stickers.remove(currentSticker);
        if (indexToSend > 0) {
            indexToSend--;
        }
        if (indexToSend == -1) {
            return;
        }
        stickers.add(indexToSend, currentSticker);
        this.invalidate();
        if (this.editOptionListener != null) {
            this.editOptionListener.onStickerOrderChanged();
        }
    }

    /**
     * Redraws because the border and icons depend on the lock.
     */
    public StickerView setLocked(final boolean locked) {
        this.locked = locked;
        this.invalidate();
        return this;
    }

    public StickerView setOnStickerOperationListener(final OnStickerOperationListener operationListener) {
        this.operationListener = operationListener;
        return this;
    }

    /**
     * where is a bit mask: 0x2 and 0x10 pick a quarter or three quarters of the free height, 0x4
     * and 0x8 the same for the free width, and any other value centers that axis. Example: a
     * 200x100 item in a 1000x800 view with no matching bits moves to (400,350). The offset is
     * added to the item's existing matrix.
     */
    protected void placeSticker(CanvasItem2 sticker, int where) {
        float width = this.getWidth();
        float height = this.getHeight();
        float stickerWidth = width - sticker.getWidth();
        float stickerHeight = height - sticker.getHeight();
        float x, y;
        if ((where & 0x2) > 0) {
            y = stickerHeight / 4.0f;
        }
        else if ((where & 0x10) > 0) {
            y = stickerHeight * 0.75f;
        }
        else {
            y = stickerHeight / 2.0f;
        }
        if ((where & 0x4) > 0) {
            x = stickerWidth / 4.0f;
        }
        else if ((where & 0x8) > 0) {
            x = stickerWidth * 0.75f;
        }
        else {
            x = stickerWidth / 2.0f;
        }
        sticker.getMatrix().postTranslate(x, y);
    }

    /**
     * Full-screen dialog prefilled with the item's text; Next rejects empty input with a toast,
     * otherwise dismisses, stores the text and redraws, while Back only dismisses.
     */
    public void showTextEditDialog(final TextSticker sticker) {
        final Dialog editDialog = new Dialog(context, android.R.style.Theme_Light);
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View layout = LayoutInflater.from(this.context).inflate(R.layout.layout_text_reset_textview, null, false);
        final EditText inputField = (EditText)layout.findViewById(R.id.txtSub);
        // Shows the cached or freshly blurred image behind the dialog when the layout has the
        // background views.
        this.setBackgroundBitmap(layout);
        editDialog.setContentView(layout);
        inputField.setText(sticker.getText());
        inputField.requestFocus();
        inputField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !TextUtils.isEmpty(inputField.getText())) {
                ((EditText) v).selectAll();
            }
        });
        // The dialog fills the window.
        editDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final TextActionBar textActionBar = new TextActionBar(this.context, Utils.ModesType.UpdateText.name(), null);
        final Toolbar editToolbar = (Toolbar)layout.findViewById(R.id.toolbar);
        editToolbar.setVisibility(View.GONE);
        final Toolbar bottomToolbar = (Toolbar)layout.findViewById(R.id.bottomToolbar);
        bottomToolbar.setVisibility(View.VISIBLE);
        textActionBar.findViewById(R.id.btnNext).setOnClickListener(view -> {
            if (TextUtils.isEmpty(inputField.getText())) {
                Toast.makeText(context, "Please add some text before proceeding", Toast.LENGTH_SHORT).show();
            }
            else {
                editDialog.dismiss();
                sticker.setText(inputField.getText().toString());
                StickerView.this.invalidate();
            }
        });
        textActionBar.findViewById(R.id.btnBack).setOnClickListener(view -> editDialog.dismiss());
        editDialog.setOnDismissListener(dialogInterface -> {});
        bottomToolbar.setContentInsetsAbsolute(0, 0);
        bottomToolbar.removeAllViews();
        bottomToolbar.addView(textActionBar);
        editDialog.getWindow().setSoftInputMode(16);
        editDialog.show();
    }

    /**
     * Always opens the dialog, without the visibility check done by editTextIfVisible.
     */
    public void editText(TextSticker sticker) {
        showTextEditDialog(sticker);
    }

    /**
     * flipped is set to the opposite of the selected sticker's state and then copied to that
     * sticker. Only the icon under the current touch gets the selected or unselected drawable.
     */
    public void toggleFlip() {
        // With no selection the field just toggles and only the touched icon's drawable reflects
        // it.
        flipped = (currentSticker != null) ? !currentSticker.isFlipped() : (flipped ^ true);
        if (currentSticker != null) {
            currentSticker.setFlipped(flipped);
        }
        if (currentIcon != null) {
            if (flipped) {
                currentIcon.setDrawable(getResources().getDrawable(R.drawable.ic_move_shape_selected));
            }
            else {
                currentIcon.setDrawable(getResources().getDrawable(R.drawable.ic_move_shape));
            }
        }
    }

    /**
     * Replaces any earlier transform: centers the item, then scales it to half the factor fitting
     * the view's shorter side, about the view center. Example: a 200x100 item in a 1000x800 view
     * uses 800/100 = 8, halved to 4.
     */
    protected void fitStickerToView(@Nullable CanvasItem2 sticker) {
        if (sticker == null) {
            Log.e("StickerView", "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null");
            return;
        }
        this.transformMatrix.reset();
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        float stickerWidth = sticker.getWidth();
        float stickerHeight = sticker.getHeight();
        this.transformMatrix.postTranslate((viewWidth - stickerWidth) / 2.0f, (viewHeight - stickerHeight) / 2.0f);
        float scaleFactor = (viewWidth < viewHeight) ? (viewWidth / stickerWidth) : (viewHeight / stickerHeight);
        this.transformMatrix.postScale(scaleFactor / 2.0f, scaleFactor / 2.0f, viewWidth / 2.0f, viewHeight / 2.0f);
        sticker.getMatrix().reset();
        sticker.setMatrix(this.transformMatrix);
        this.invalidate();
    }

    public void scaleCurrentSticker(MotionEvent event) {
        scaleAndRotateSticker(currentSticker, event);
    }

    /**
     * Scale and angle come from a single touch measured against midPoint, the item center stored
     * at down. Example: center (100,100), down at (150,100) gives distance 50 and angle 180;
     * moving to (100,200) gives distance 100, scale 2, angle -90, so the item rotates by -270
     * degrees. The null check covers the argument, while the changes go to currentSticker.
     */
    public void scaleAndRotateSticker(CanvasItem2 sticker, MotionEvent event) {
        if (sticker != null) {
            float newDistance = this.distance(this.midPoint.x, this.midPoint.y, event.getX(), event.getY());
            float newRotation = this.calculateRotation(this.midPoint.x, this.midPoint.y, event.getX(), event.getY());
            float scaleFactor = newDistance / this.oldDistance;
            currentSticker.setScale(scaleFactor);
            scaleFactor = currentSticker.getScale();
            this.tempMatrix.set(this.downMatrix);
            this.tempMatrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
            this.tempMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
            this.currentSticker.setMatrix(this.tempMatrix);
        }
    }

    /**
     * Flag 1 matches none of the placement bits, so the item is centered on both axes.
     */
    public StickerView addSticker(final CanvasItem2 sticker) {
        return this.addStickerAt(sticker, 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Items are drawn after the children, so they always cover them.
        super.dispatchDraw(canvas);
        this.drawStickersAndBorder(canvas);
    }

    /**
     * Placement needs the view's size, so before the first layout the add is posted to run after
     * the view has been laid out.
     */
    public StickerView addStickerAt(final CanvasItem2 sticker, final int where) {
        if (ViewCompat.isLaidOut(this)) {
            this.addStickerInternal(sticker, where);
        }
        else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    StickerView.this.addStickerInternal(sticker, where);
                }
            });
        }
        return this;
    }

    /**
     * After placement the item is scaled by half the smaller of the view/item ratios about the
     * view center. Example: a 200x100 item in a 1000x800 view has ratios 5 and 8, so it is scaled
     * by 2.5 to 500x250. The new item becomes the selection and the top of the list.
     */
    protected void addStickerInternal(final CanvasItem2 sticker, final int where) {
        this.placeSticker(sticker, where);
        final float widthRatio = (float) this.getWidth() / sticker.getWidth();
        final float heightRatio = (float) this.getHeight() / sticker.getHeight();
        final float scaleFactor = (widthRatio > heightRatio) ? heightRatio : widthRatio;
        sticker.getMatrix().postScale(scaleFactor / 2.0f, scaleFactor / 2.0f, this.getWidth() / 2, this.getHeight() / 2);
        this.currentSticker = sticker;
        this.stickers.add(sticker);
        if (this.operationListener != null) {
            this.operationListener.onStickerAdded(sticker);
        }
        this.invalidate();
    }

    /**
     * Forwards to the text editor only if one has been created.
     */
    public void releaseOptionView() {
        if (this.textEditor != null) {
            this.textEditor.addText();
        }
    }

    public CanvasItem2 getCurrentSticker() {
        return this.currentSticker;
    }

    public List<StickerIcon> getIcons() {
        return this.icons;
    }

    public int getMinClickDelayTime() {
        return this.minClickDelayTime;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return this.operationListener;
    }

    public int getStickerCount() {
        return this.stickers.size();
    }

    /**
     * Returns -1 with no selection, which is also what indexOf gives for an item not in the list.
     */
    public int getStickerPos() {
        if (this.currentSticker == null) {
            return -1;
        }
        return this.stickers.indexOf(this.currentSticker);
    }

    /**
     * Moves the selected item one slot toward the front. Example: in [A,B,C] with A selected, A is
     * removed, giving [B,C], and reinserted at 1, giving [B,A,C]; the last item is reinserted at
     * the end, so it stays on top.
     */
    public void bringStickerForward() {
        int idx = this.stickers.indexOf(this.currentSticker);
        this.stickers.remove(this.currentSticker);
        if (idx < this.stickers.size()) {
            ++idx;
        }
        this.stickers.add(idx, this.currentSticker);
        this.invalidate();
        if (this.editOptionListener != null) {
            this.editOptionListener.onStickerOrderChanged();
        }
    }

    /**
     * Plain Euclidean distance computed in double; (0,0) to (3,4) gives 5.
     */
    protected float distance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Uses the first two pointers only and gives 0 when fewer than two are down.
     */
    protected float getPinchDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        return this.distance(x, y, x2, y2);
    }

    /**
     * Fills the shared midPoint with the selection's center, or (0,0) with no selection.
     */
    protected PointF getStickerCenter() {
        if (this.currentSticker == null) {
            this.midPoint.set(0.0f, 0.0f);
            return this.midPoint;
        }
        this.currentSticker.getCenter(this.midPoint, this.tempPoint, this.tempFloats);
        return this.midPoint;
    }

    /**
     * Average of the first two pointers; (0,0) and (100,50) give (50,25).
     */
    protected PointF getMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            this.midPoint.set(0.0f, 0.0f);
            return this.midPoint;
        }
        final float x = event.getX(0) + event.getX(1);
        final float y = event.getY(0) + event.getY(1);
        this.midPoint.set(x / 2.0f, y / 2.0f);
        return this.midPoint;
    }

    /**
     * Angle in degrees of the vector from the second point to the first, in -180..180; from (0,0)
     * to (10,10) the vector is (-10,-10), giving -135.
     */
    protected float calculateRotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    protected float getPinchRotation(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        return this.calculateRotation(x, y, x2, y2);
    }

    /**
     * Icon types are the corner slots used when drawing: delete at corner 0, zoom at corner 3 and
     * flip at corner 2; no default icon uses slot 1.
     */
    public void initIcons() {
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_action_close), 0);
        deleteIcon.setEvent(new DeleteIconEvent());
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_action_zoomin), 3);
        zoomIcon.setEvent(new ZoomIconEvent());
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_move_shape), 2);
        flipIcon.setEvent(new FlipIconEvent());
        this.icons.clear();
        this.icons.add(deleteIcon);
        this.icons.add(zoomIcon);
        this.icons.add(flipIcon);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.locked) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                boolean handled2 = this.findTouchedIcon() != null || this.findTouchedSticker() != null;
                if (!handled2) {
                    this.hideOptionPanel();
                }
                showBorder = handled2;
                showIcons = handled2;
            }
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < stickers.size(); i++) {
            final CanvasItem2 sticker = stickers.get(i);
            if (sticker != null) {
                fitStickerToView(sticker);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                ++this.pressCount;
                lastDownTime = System.currentTimeMillis();
                if (!this.onActionDown(event)) {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger resets the baselines to the two-finger distance, angle and
                // midpoint; pinch mode starts only when that finger lands inside the selected item
                // and no icon sits at the down point.
                oldDistance = getPinchDistance(event);
                oldRotation = getPinchRotation(event);
                midPoint = getMidPoint(event);
                if (currentSticker != null && isPointInSticker(currentSticker, event.getX(1), event.getY(1)) && findTouchedIcon() == null) {
                    mode = 2;
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handleTouchMove(event);
                this.invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any extra finger ends the gesture: mode goes to 0, so remaining moves
                // neither drag nor pinch until a new down.
                if (mode == 2 && currentSticker != null) {
                    if (operationListener != null) {
                        operationListener.onStickerZoomFinished(currentSticker);
                    }
                    currentSticker.finishZoom();
                }
                mode = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Wall-clock time from the last down to this up, added to the running total.
                long tappedTime = System.currentTimeMillis() - lastDownTime;
                pressDuration += tappedTime;
                // pressCount counts downs since the last reset. After the second press's up is
                // handled, both counters start over.
                if (pressCount >= 2) {
                    pressCount = 0;
                    pressDuration = 0;
                    onActionUp(event);
                    break;
                }
                onActionUp(event);
                break;
            }
        }
        return true;
    }

    /**
     * Rotates the icon about its own center, then shifts it so that center sits on (x,y). Example:
     * a 40x40 icon at (100,50) rotates about (20,20) and then moves by (80,30).
     */
    protected void configureIcon(StickerIcon icon, float tempX, float y, float rotation) {
        icon.setX(tempX);
        icon.setY(y);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(rotation, (float)(icon.getWidth() / 2), (float)(icon.getHeight() / 2));
        icon.getMatrix().postTranslate(tempX - (icon.getWidth() / 2), y - (icon.getHeight() / 2));
    }

    /**
     * Only the item's center is kept inside the view, so up to half the item can hang over an
     * edge. Example: in a 1000-wide view, a center at x=1020 gets dx=-20 and one at x=-15 gets
     * dx=15.
     */
    protected void keepStickerInView(final CanvasItem2 sticker) {
        final int canvasWidth = this.getWidth();
        final int canvasHeight = this.getHeight();
        sticker.getCenter(this.tempPointF, tempPoint, tempFloats);
        float dx = 0.0f;
        float dy = 0.0f;
        if (this.tempPointF.x > canvasWidth) {
            dx = canvasWidth - this.tempPointF.x;
        }
        else if (this.tempPointF.x < 0.0f) {
            dx = -this.tempPointF.x;
        }
        if (this.tempPointF.y > canvasHeight) {
            dy = canvasHeight - this.tempPointF.y;
        }
        else if (this.tempPointF.y < 0.0f) {
            dy = -this.tempPointF.y;
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Outside an export the selection is cleared first, so no border or icons appear in the image.
     * The whole view, children included, is drawn into a new ARGB_8888 bitmap of the view's
     * current size.
     */
    public Bitmap createStickerBitmap() {
        if (!ExportManager.getInstance().isExporting()) {
            this.currentSticker = null;
        }
        final Bitmap toolBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.draw(new Canvas(toolBitmap));
        return toolBitmap;
    }

    /**
     * Expects optionLayout to have been set, since it clears that layout's tag.
     */
    public void deselectSticker() {
        this.currentSticker = null;
        this.optionLayout.setTag(null);
        this.invalidate();
    }

    /**
     * The cached blur is used when it exists and is not recycled; otherwise the application's
     * current bitmap is blurred on a new thread. The result is cached and then shown through a
     * main-thread post, because views may only be touched on the main thread. Nothing is shown
     * when there is no current bitmap or the SDK check fails.
     */
    public void setBackgroundBitmap(final View view) {
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            if (view.findViewById(R.id.bgView) != null) {
                view.findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.bgView)).setImageBitmap(this.backgroundBitmap);
            }
        }
        else {
            final Bitmap currentBitmap = PhotoApplication.getInstance2().getCurrentBitmap();
            if (currentBitmap != null && Build.VERSION.SDK_INT > 19) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        StickerView.this.backgroundBitmap = StackBlur.stackBlur(currentBitmap, 0.3f, 3.0f);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (StickerView.this.backgroundBitmap != null && view.findViewById(R.id.bgView) != null) {
                                    view.findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
                                    ((ImageView)view.findViewById(R.id.bgView)).setImageBitmap(StickerView.this.backgroundBitmap);
                                }
                            }
                        });

                    }
                }).start();
            }
        }
    }

    /**
     * Copies the given icons into the existing list, so the caller's list can change later without
     * affecting this view.
     */
    public void setIcons(@NonNull List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        this.invalidate();
    }

    public void setOnEditOptionChanged(final OnEditOptionListener listener) {
        this.editOptionListener = listener;
    }

    public void setOptionLayout(final ViewGroup layout) {
        this.optionLayout = layout;
    }

    public void setShowBorder(final boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setShowIcons(final boolean showIcons) {
        this.showIcons = showIcons;
    }

    /**
     * Every item is drawn in list order; border and icons are added only for the selected item,
     * only when not locked and only if either flag is on.
     */
    protected void drawStickersAndBorder(final Canvas canvas) {
        for (int i = 0; i < this.stickers.size(); ++i) {
            final CanvasItem2 sticker = this.stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }
        if (this.currentSticker != null && !this.locked && (this.showBorder || this.showIcons)) {
            this.getMappedBounds(this.currentSticker, this.stickerCorners);
            float p1 = this.stickerCorners[0];
            float p2 = this.stickerCorners[1];
            float p3 = this.stickerCorners[2];
            float p4 = this.stickerCorners[3];
            float p5 = this.stickerCorners[4];
            float p6 = this.stickerCorners[5];
            float p7 = this.stickerCorners[6];
            float p8 = this.stickerCorners[7];
            if (this.showBorder) {
                // The four lines join corners 0-1, 0-2, 1-3 and 3-2, outlining the mapped
                // quadrilateral with no diagonal.
                canvas.drawLine(p1, p2, p3, p4, this.borderPaint);
                canvas.drawLine(p1, p2, p5, p6, this.borderPaint);
                canvas.drawLine(p3, p4, p7, p8, this.borderPaint);
                canvas.drawLine(p7, p8, p5, p6, this.borderPaint);
            }
            if (this.showIcons) {
                // Icons take the angle of the edge from corner 2 to corner 3, so they turn with
                // the item; with that edge running straight to the right the angle is 0.
                final float rotation = this.calculateRotation(p7, p8, p5, p6);
                for (int j = 0; j < this.icons.size(); ++j) {
                    final StickerIcon icon = this.icons.get(j);
                    boolean shouldDraw = true;
                    // Icon types are corner positions of the sticker bounds.
                    switch (icon.getType()) {
                        case 0: {
                            this.configureIcon(icon, p1, p2, rotation);
                            break;
                        }
                        case 1: {
                            this.configureIcon(icon, p3, p4, rotation);
                            break;
                        }
                        case 3: {
                            this.configureIcon(icon, p7, p8, rotation);
                            break;
                        }
                        case 2: {
                            // The flip icon is hidden for items with no text, matching the skip in
                            // findTouchedIcon.
                            if (currentSticker.getTextLength() <= 0) {
                                shouldDraw = false;
                                break;
                            }
                            this.configureIcon(icon, p5, p6, rotation);
                            break;
                        }
                    }
                    if (shouldDraw) {
                        icon.draw(canvas, this.borderPaint);
                    }
                }
            }
        }
    }

    /**
     * The hit circle has twice the icon's radius: with radius 30 a touch within 60 px of the icon
     * center hits. Icons are tried in list order and the first hit wins; no icon is found unless
     * an item is selected and icons are shown.
     */
    protected StickerIcon findTouchedIcon() {
        if (this.currentSticker == null || !this.showIcons) {
            return null;
        }
        for (final StickerIcon icon : this.icons) {
            if (icon.getType() == 2 && this.currentSticker.getTextLength() <= 0) {
                continue;
            }
            final float x = icon.getCenterX() - this.downX;
            final float y = icon.getCenterY() - this.downY;
            if (x * x + y * y <= Math.pow(icon.getRadius() + icon.getRadius(), 2.0)) {
                return icon;
            }
        }
        return null;
    }

    protected CanvasItem2 findTouchedSticker() {
        // Scans from the end of the list, so the topmost item under the touch wins.
        for (int i = this.stickers.size() - 1; i >= 0; --i) {
            if (this.isPointInSticker(this.stickers.get(i), this.downX, this.downY)) {
                return this.stickers.get(i);
            }
        }
        return null;
    }

    /**
     * computeBounds gives the item's own corners and mapPoints turns them into view coordinates
     * through its matrix; a null item yields all zeros.
     */
    public void getMappedBounds(final CanvasItem2 sticker, final float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0.0f);
            return;
        }
        sticker.computeBounds(this.tempPoints);
        sticker.mapPoints(dst, this.tempPoints);
    }

    /**
     * Told when the option panel is shown or hidden and when the selection changes place in the
     * drawing order.
     */
    public interface OnEditOptionListener {
        void onOptionVisibilityChanged(boolean visible);

        void onStickerOrderChanged();
    }

    /**
     * Callbacks for item changes. onStickerClicked fires for taps within the touch slop,
     * onStickerTapped for drags that ended outside it, and onStickerZoomFinished when an extra
     * finger lifts during a pinch.
     */
    public interface OnStickerOperationListener {
        void onStickerTapped(final CanvasItem2 sticker);

        void onStickerZoomFinished(final CanvasItem2 sticker);

        void onStickerClicked(final CanvasItem2 sticker);

        void onStickerRemoved(final CanvasItem2 sticker);

        void onStickerAdded(final CanvasItem2 sticker);
    }
}
