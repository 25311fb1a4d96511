/*
 * Draws an editable text layer over a photo and passes touches and style edits to a
 * LinearTextDrawModel and its ExtendedTextModel. The view measures its padded content area and
 * fits the source bitmap into it with one scale factor. loadTextModel uses that fitted size to
 * place new text. A single transform mode (resize, line edit or word edit) is kept both here and
 * on the model; it decides which touch handler runs and whether style getters and defaults act on
 * the current line, the current word or the whole text. enterLineEditMode and enterWordEditMode
 * save snapshots, finishEditing either commits or restores, and taps outside line and word editing
 * open a full-screen dialog for replacing the text.
 */
package com.altarel.photo.filter.editor.text;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.StackBlur;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.text.textmodel.ExtendedTextModel;
import com.altarel.photo.filter.editor.text.textmodel.LinearTextDrawModel;
import com.altarel.photo.filter.editor.text.textmodel.TextBg;
import com.altarel.photo.filter.editor.text.textmodel.TextDrawModel;
import com.altarel.photo.filter.editor.text.textmodel.TextEnums;
import com.altarel.photo.filter.editor.text.textmodel.TextGradient;
import com.altarel.photo.filter.editor.text.textmodel.TextModel;
import com.altarel.photo.filter.editor.text.textmodel.TextOutline;
import com.altarel.photo.filter.editor.text.textmodel.TextShadow;
import com.altarel.photo.filter.editor.util.Utils;
import app.editor.ui.TextActionBar;

import java.util.ArrayList;

/**
 * Many public methods dereference textDrawModel without a null check, so a model must be set
 * through loadTextModel or getTextDrawModel before they are called.
 */
public class TextOverlayView extends View {

    /**
     * Blurred copy of the application's current photo. It is created once on a worker thread and
     * reused by later dialogs until it is recycled.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Passed through to initText when text is loaded; set from outside via setBitmapCreating.
     */
    private boolean bitmapCreating;
    /**
     * A 100 by 100 render of the bottom-underline shape, built in the constructor and handed to
     * each model given to loadTextModel.
     */
    Bitmap bottomUnderLineBitmap;
    private Context context;
    private int opacityColor = 100;
    private TextOutline outline;
    private Paint outlineColorBrush;
    /**
     * Anti-aliased gray fill paint; onDraw changes its color for one rect and then restores it.
     */
    private Paint paint;
    private int sizeShape = 0;
    /**
     * Size of the source bitmap after it is fitted into the content area with one uniform scale;
     * recomputed only in onSizeChanged.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Dimensions of the last non-null bitmap given to setBitmap; zero until one is given.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Content height with vertical padding removed; viewInnerWidth below is the matching width.
     * Both are set in onSizeChanged.
     */
    private int viewHeight;
    /**
     * The active draw model; null until loadTextModel or getTextDrawModel assigns one.
     */
    private TextDrawModel textDrawModel;
    private int viewInnerWidth;
    private Bitmap sourceBitmap;
    /**
     * Null until loadTextModel sets resize mode; while null, onTouch consumes no events.
     */
    private TextEnums.TextTransformMode transformMode;
    /**
     * Bitmap-to-content ratios; after onSizeChanged both hold the larger of the two.
     */
    private float scaleX;
    private float scaleY;

    /**
     * Builds the gray paint and the underline bitmap; setWillNotDraw(false) makes sure onDraw is
     * called for this view.
     */
    public TextOverlayView(Context context) {
        super(context);
        Color.parseColor("#00000000");
        this.bitmapCreating = false;
        setWillNotDraw(false);
        setupTouchListener();
        this.context = context;
        initPaint();
        setBottomUnderlinePaint(context);
    }

    /**
     * Empties the model's sub-line info list; relayoutSubLines refills it right after.
     */
    private void refreshModel() {
        this.textDrawModel.getTextModel().clearSubLines();
    }

    private ArrayList<ExtendedTextModel.SubLineInfo> getSubLineInfo() {
        return this.textDrawModel.getTextModel().getSubLineInfos();
    }

    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(Color.GRAY);
        this.paint.setStyle(Paint.Style.FILL);
    }

    /**
     * When the current target has no gradient, installs a default one (direction 1.0, blue to red,
     * opacity 0.5) through applyGradient, which also redraws.
     */
    private void ensureDefaultGradient() {
        if (getTextGradientFromCurrentMode() == null) {
            applyGradient(1.0f, Color.BLUE, Color.RED, 0.5f);
        }
    }

    /**
     * Installs a default shadow at 0.5 intensity when the current target has none. In word edit
     * mode the offsets are 0.25 and the color comes from the current word's shadow, then from the
     * whole text's shadow, then 0. In every other mode, line edit included, the offsets are 0.12
     * and the color is 0.
     */
    private void ensureDefaultShadow() {
        if (getTextShadowFromCurrentMode() == null) {
            if (this.textDrawModel.getTextModel().isWordEditActive()) {
                TextModel model = this.textDrawModel.getTextModel().getCurrentWordModel();
                TextModel textModel = this.textDrawModel.getTextModel();
                if (model != null && model.getShadow() != null) {
                    applyShadow(0.25f, 0.25f, model.getShadow().getShadowColor(), 0.5f);
                } else if (textModel == null || textModel.getShadow() == null) {
                    applyShadow(0.25f, 0.25f, 0, 0.5f);
                } else {
                    applyShadow(0.25f, 0.25f, textModel.getShadow().getShadowColor(), 0.5f);
                }
            } else {
                applyShadow(0.12f, 0.12f, 0, 0.5f);
            }
        }
    }

    /**
     * Rebuilds the sub-line infos with one entry per line model, in line order, so entry a
     * describes line a; syncSubLines depends on that index match.
     */
    private void relayoutSubLines() {
        ExtendedTextModel model = this.textDrawModel.getTextModel();
        refreshModel();
        for (TextModel subModel : model.getLineModels()) {
            model.addSubLineInfo(subModel);
        }
    }

    /**
     * Installs one listener that feeds every event to a gesture detector first and then, depending
     * on transformMode, to the draw model. Any exception thrown while installing it is swallowed,
     * which leaves the view without touch handling.
     */
    private void setupTouchListener() {
        try {
            setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(TextOverlayView.this.context, new GestureDetector.SimpleOnGestureListener() {
                    // A double tap while neither line nor word editing is active opens the reset
                    // dialog; the event still reaches the default handler.
                    public boolean onDoubleTap(MotionEvent e) {
                        if (!(TextOverlayView.this.isLineEditActive() || TextOverlayView.this.isWordEditActive())) {
                            TextOverlayView.this.showResetDialog(TextOverlayView.this.context);
                        }
                        return super.onDoubleTap(e);
                    }

                    // A confirmed single tap has the same effect outside line and word editing.
                    // GestureDetector does not confirm a single tap that becomes a double tap, so
                    // one double tap opens the dialog only once.
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (!(TextOverlayView.this.isLineEditActive() || TextOverlayView.this.isWordEditActive())) {
                            TextOverlayView.this.showResetDialog(TextOverlayView.this.context);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });

                public boolean onTouch(View v, MotionEvent event) {
                    this.gestureDetector.onTouchEvent(event);
                    // Each of the three modes calls a different handler on the draw model. A
                    // redraw is requested only when the model reports a change, and the handler's
                    // result is returned as the consumed flag. In any other mode, including the
                    // null mode before text is loaded, the event is not consumed.
                    if (TextOverlayView.this.transformMode == TextEnums.TextTransformMode.TEXT_RESIZE_MODE) {
                        boolean done = TextOverlayView.this.textDrawModel.onTouchUp(v, event);
                        if (TextOverlayView.this.textDrawModel.isChanged()) {
                            TextOverlayView.this.invalidate();
                        }
                        return done;
                    } else if (TextOverlayView.this.transformMode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
                        boolean done = TextOverlayView.this.textDrawModel.onTouchDown(v, event);
                        if (TextOverlayView.this.textDrawModel.isChanged()) {
                            TextOverlayView.this.invalidate();
                        }
                        return done;
                    } else if (TextOverlayView.this.transformMode != TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE) {
                        return false;
                    } else {
                        boolean done = TextOverlayView.this.textDrawModel.onTouchMove(v, event);
                        if (TextOverlayView.this.textDrawModel.isChanged()) {
                            TextOverlayView.this.invalidate();
                        }
                        return done;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Makes model the active draw model and lays out its text. Without a bounding rect, the box
     * defaults to 60% of the fitted bitmap width and 80% of its height; for example, a fitted
     * width of 1000 gives 600. An existing rect supplies its own width and height instead. The
     * text is anchored at half the content width and a quarter of the content height, so
     * onSizeChanged must run first. text must be non-null because equals is called on it.
     */
    public void loadTextModel(LinearTextDrawModel model, boolean isFromSelected, String text, boolean isRandomArt) {
        this.textDrawModel = model;
        int width = (this.scaledWidth * 6) / 10;
        int height = (this.scaledHeight * 8) / 10;
        int xPos = this.viewInnerWidth / 2;
        int yPos = this.viewHeight / 4;
        if (!(model == null || model.getTextModel() == null || model.getTextModel().getBoundingRect() == null)) {
            Rect currentRect = model.getTextModel().getBoundingRect();
            height = currentRect.height();
            width = currentRect.width();
        }
        model.setBitmap(this.bottomUnderLineBitmap);
        String selectedText = isFromSelected ? this.textDrawModel.getTextModel().getText() : text;
        String finalText = !text.equals(this.textDrawModel.getTextModel().getText()) ? text : selectedText;
        model.getTextModel().initText(this.context, finalText, width, this.viewHeight, xPos, yPos, isFromSelected, this.bitmapCreating, isRandomArt);
        // Resize mode sends later touches to the first branch of onTouch and makes the style
        // getters target the whole text.
        this.transformMode = TextEnums.TextTransformMode.TEXT_RESIZE_MODE;
        invalidate();
    }

    public Bitmap getBottomUnderLineBitmap() {
        return this.bottomUnderLineBitmap;
    }

    /**
     * Chooses the edit target's background: the current line's in line edit mode, the current
     * word's in word edit mode, and otherwise the whole text's. A current line or word with no
     * background of its own yields null rather than the whole text's background.
     */
    public TextBg getCurrentTextBg() {
        ExtendedTextModel extendedTextModel = this.textDrawModel.getTextModel();
        TextBg textBg = extendedTextModel.getBg();
        if (isLineEditActive() && extendedTextModel.getCurrentLineModel() != null) {
            return extendedTextModel.getCurrentLineModel().getBg() != null ? extendedTextModel.getCurrentLineModel().getBg() : null;
        } else if (!isWordEditActive() || extendedTextModel.getCurrentWordModel() == null) {
            return textBg;
        } else {
            return extendedTextModel.getCurrentWordModel().getBg() != null ? extendedTextModel.getCurrentWordModel().getBg() : null;
        }
    }

    /**
     * Uses the same target choice as getCurrentTextBg but returns a color. When the chosen model
     * has no background, a fixed fallback color is returned: one constant for a line or word and
     * another for the whole text.
     */
    public int getCurrentTextBgColor() {
        Color.parseColor("#f98705");
        ExtendedTextModel extendedTextModel = this.textDrawModel.getTextModel();
        if (isLineEditActive() && extendedTextModel.getCurrentLineModel() != null) {
            return extendedTextModel.getCurrentLineModel().getBg() != null ? extendedTextModel.getCurrentLineModel().getBg().getColor() : -37632;
        } else if (!isWordEditActive() || extendedTextModel.getCurrentWordModel() == null) {
            return extendedTextModel.getBg() != null ? extendedTextModel.getBg().getColor() : -23552;
        } else {
            return extendedTextModel.getCurrentWordModel().getBg() != null ? extendedTextModel.getCurrentWordModel().getBg().getColor() : -37632;
        }
    }

    /**
     * Line edit mode with no current line, or word edit mode with no current word, falls through
     * to the whole text's color.
     */
    public int getFontColor() {
        if (this.textDrawModel.getTextModel().isLineEditActive()) {
            if (this.textDrawModel.getTextModel().getCurrentLineModel() != null) {
                return this.textDrawModel.getTextModel().getCurrentLineModel().getFontColor();
            }
        } else if (this.textDrawModel.getTextModel().isWordEditActive() && this.textDrawModel.getTextModel().getCurrentWordModel() != null) {
            return this.textDrawModel.getTextModel().getCurrentWordModel().getFontColor();
        }
        return this.textDrawModel.getTextModel().getFontColor();
    }

    public float getFontOutlineOpacity() {
        return this.textDrawModel.getTextModel().getOutlineOpacity();
    }

    public float getFontOutlineThickness() {
        return this.textDrawModel.getTextModel().getOutlineThickness();
    }

    public float getFontSpacing() {

        return this.textDrawModel.getTextModel().getFontSpacing();
    }

    /**
     * The four gradient getters share one pattern: install the default gradient if the target has
     * none, then read the requested field from the target's gradient.
     */
    public float getGradientDirection() {
        if (getTextGradientFromCurrentMode() == null) {
            ensureDefaultGradient();
        }
        return getTextGradientFromCurrentMode().getLineDirection();
    }

    public int getGradientEndColor() {
        if (getTextGradientFromCurrentMode() == null) {
            ensureDefaultGradient();
        }
        return getTextGradientFromCurrentMode().getEndColor();
    }

    public float getGradientOrientation() {
        if (getTextGradientFromCurrentMode() == null) {
            ensureDefaultGradient();
        }
        return getTextGradientFromCurrentMode().getLineOrientation();
    }

    public int getGradientStartColor() {
        if (getTextGradientFromCurrentMode() == null) {
            ensureDefaultGradient();
        }
        return getTextGradientFromCurrentMode().getStartColor();
    }

    public float getLineSpacing() {
        return this.textDrawModel.getTextModel().getLineSpacingExtra();
    }

    public float getLineSpacingFactor() {

        return this.textDrawModel.getTextModel().getLineSpacingFactor();
    }

    public int getOpacityColor() {

        return this.opacityColor;
    }

    /**
     * Returns 0 before any model is set. Otherwise it reads the shadow progress that is kept
     * separately for line mode, word mode and the whole text.
     */
    public int getOpacityShadowProgress() {
        if (this.textDrawModel == null) {
            return 0;
        }
        ExtendedTextModel tmEx = this.textDrawModel.getTextModel();

        if (tmEx.isLineEditActive()) {
            return tmEx.getTextLineShadowProgress();
        } else if (tmEx.isWordEditActive()) {
            return tmEx.getTextWordShadowProgress();
        }else{
            return tmEx.getTextShadowProgress();
        }

    }

    public Paint getOutlieColorBrush() {
        return this.outlineColorBrush;
    }

    /**
     * Returns an empty string before a model exists. Otherwise it uses the line or word target,
     * falling back to the whole text when no line or word is current.
     */
    public String getSelectedFont() {
        if (this.textDrawModel == null || this.textDrawModel.getTextModel() == null) {

            return "";
        }
        if (this.textDrawModel.getTextModel().isLineEditActive()) {
            return (this.textDrawModel.getTextModel().getCurrentLineModel() != null ?
                    this.textDrawModel.getTextModel().getCurrentLineModel() : this.textDrawModel.getTextModel())
                    .getFontFamily();
        } else if (!this.textDrawModel.getTextModel().isWordEditActive()) {
            return this.textDrawModel.getTextModel().getFontFamily();
        } else {
            return (this.textDrawModel.getTextModel().getCurrentWordModel() != null ?
                    this.textDrawModel.getTextModel().getCurrentWordModel() : this.textDrawModel.getTextModel())
                    .getFontFamily();
        }
    }

    /**
     * Each shadow getter first installs the default shadow if the target lacks one, so it returns
     * a value even on a fresh model.
     */
    public int getShadowColor() {
        ensureDefaultShadow();
        return getTextShadowFromCurrentMode().getShadowColor();
    }

    public float getShadowSpreadFactor() {
        ensureDefaultShadow();
        return getTextShadowFromCurrentMode().getSpreadFactor();
    }

    public float getShadowxOffset() {
        ensureDefaultShadow();
        return getTextShadowFromCurrentMode().getXOffsetPercent();
    }

    public float getShadowyOffset() {
        ensureDefaultShadow();
        return getTextShadowFromCurrentMode().getYOffsetPercent();
    }

    public int getSizeShape() {
        return this.sizeShape;
    }

    public Layout.Alignment getTextAlign() {
        return this.textDrawModel.getTextModel().getAlignment();
    }

    /**
     * Returns null before a model is set.
     */
    public Bitmap getTextBitmap() {

        if (this.textDrawModel != null) {
            return this.textDrawModel.getPreviewBitmap();
        }

        return null;
    }

    /**
     * Creates an empty LinearTextDrawModel on first use. The cast holds because loadTextModel
     * accepts only that type and this method creates only that type.
     */
    public LinearTextDrawModel getTextDrawModel() {
        if (this.textDrawModel == null) {
            this.textDrawModel = new LinearTextDrawModel();
        }
        return (LinearTextDrawModel) this.textDrawModel;
    }

    /**
     * The three FromCurrentMode getters resolve the target the same way. Line edit mode uses the
     * current line, or the whole text if there is none; word edit mode uses the current word if
     * one exists; everything else uses the whole text. Line mode is checked first, so if both
     * flags were set the line would win.
     */
    public TextGradient getTextGradientFromCurrentMode() {
        if (this.textDrawModel.getTextModel().isLineEditActive()) {
            return (this.textDrawModel.getTextModel().getCurrentLineModel() != null ?
                    this.textDrawModel.getTextModel().getCurrentLineModel() : this.textDrawModel.getTextModel())
                    .getGradient();
        } else if (this.textDrawModel.getTextModel().isWordEditActive() && this.textDrawModel.getTextModel().getCurrentWordModel() != null) {
            return this.textDrawModel.getTextModel().getCurrentWordModel().getGradient();
        } else {
            return this.textDrawModel.getTextModel().getGradient();
        }
    }

    public TextOutline getTextOutlineFromCurrentMode() {
        if (this.textDrawModel.getTextModel().isLineEditActive()) {
            return  (this.textDrawModel.getTextModel().getCurrentLineModel() != null ?
                    this.textDrawModel.getTextModel().getCurrentLineModel() :
                    this.textDrawModel.getTextModel())
                    .getOutline();
        } else if (this.textDrawModel.getTextModel().isWordEditActive() && this.textDrawModel.getTextModel().getCurrentWordModel() != null) {
            return this.textDrawModel.getTextModel().getCurrentWordModel().getOutline();
        } else {
            return this.textDrawModel.getTextModel().getOutline();
        }
    }

    public TextShadow getTextShadowFromCurrentMode() {
        if (this.textDrawModel.getTextModel().isLineEditActive()) {
            return (this.textDrawModel.getTextModel().getCurrentLineModel() != null ?
                    this.textDrawModel.getTextModel().getCurrentLineModel()
                    :  this.textDrawModel.getTextModel()).getShadow();
        } else if (this.textDrawModel.getTextModel().isWordEditActive() && this.textDrawModel.getTextModel().getCurrentWordModel() != null) {
            return this.textDrawModel.getTextModel().getCurrentWordModel().getShadow();

        } else {
            return this.textDrawModel.getTextModel().getShadow();
        }
    }

    public TextEnums.TextTransformMode getTransformMode() {
        return this.transformMode;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    /**
     * In resize mode the outline lives on the whole text model. A missing one is created as black
     * with the default width, written into the model through setOutLineInfo, and then read back
     * from the model.
     */
    public TextOutline getmOutlineInfo() {
        if (this.transformMode == TextEnums.TextTransformMode.TEXT_RESIZE_MODE) {
            if (this.textDrawModel.getTextModel().getOutline() == null) {
                TextOutline mOutlineInfo = new TextOutline();
                mOutlineInfo.setOutlineColor(Color.BLACK);
                mOutlineInfo.setThickness(EditTextView.defaultOutlineWidth);
                setOutLineInfo(mOutlineInfo);
            }
            return this.textDrawModel.getTextModel().getOutline();
        }
        // the newly created outline is returned but not stored in the field
        TextOutline mOutlineInfo = this.outline;
        if (mOutlineInfo == null) {
            mOutlineInfo = new TextOutline();
            mOutlineInfo.setOutlineColor(Color.BLACK);
            mOutlineInfo.setThickness(EditTextView.defaultOutlineWidth);
            setOutLineInfo(mOutlineInfo);
        }
        return mOutlineInfo;
    }

    /**
     * Renders the drawable into a new ARGB_8888 bitmap of exactly the given size. Width and height
     * must be positive, or Bitmap.createBitmap throws IllegalArgumentException.
     */
    public Bitmap drawableToBitmap(GradientDrawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Switches to line editing. refreshAll runs before the flags change, the model gets the same
     * mode as the view, size sync is turned on and word editing is cleared so only one edit flag
     * is set. The selected lines are then built with the activity's font map, so the context must
     * be an EditTextActivity or the cast throws. The line snapshot is taken last, after the spans
     * are reapplied; syncSubLines later resets the current line from it.
     */
    public void enterLineEditMode() {
        this.textDrawModel.getTextModel().refreshAll();
        this.transformMode = TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE;
        this.textDrawModel.getTextModel().setCurrentTransformMode(this.transformMode);
        this.textDrawModel.getTextModel().setSizeSyncEnabled(true);
        this.textDrawModel.getTextModel().setLineEditActive(true);
        this.textDrawModel.getTextModel().setWordEditActive(false);
        this.textDrawModel.getTextModel().initSelectedLines(((EditTextActivity) this.context).getFontMap(), this.context);
        this.textDrawModel.getTextModel().reapplySpans(false);
        this.textDrawModel.getTextModel().saveLineSnapshot();
        invalidate();
    }

    /**
     * Leaves line or word editing and returns to resize mode. With isSave, the model is refreshed
     * and re-laid out, its sub-line infos are rebuilt, its mode is stored as the last mode, and
     * both snapshots are taken from the committed state. Without isSave, the model's mode is set
     * back to the last stored one, and spans and layout spans are rebuilt.
     */
    public void finishEditing(boolean isSave) {

        TextEnums.TextTransformMode transformModeDe = TextEnums.TextTransformMode.TEXT_RESIZE_MODE;
        this.transformMode = transformModeDe;
        this.textDrawModel.getTextModel().setWordEditActive(false);
        this.textDrawModel.getTextModel().setSizeSyncEnabled(false);
        this.textDrawModel.getTextModel().setLineEditActive(false);
        if (isSave) {
            this.textDrawModel.getTextModel().refreshAll();
            this.textDrawModel.getTextModel().refreshLayout();
            relayoutSubLines();
            if (this.textDrawModel.getTextModel().getCurrentTransformMode() != transformModeDe) {
                this.textDrawModel.getTextModel().setLastTransformMode(this.textDrawModel.getTextModel().getCurrentTransformMode());
                this.textDrawModel.getTextModel().setCurrentTransformMode(this.textDrawModel.getTextModel().getCurrentTransformMode());
            }
            this.textDrawModel.getTextModel().saveLineSnapshot();
            this.textDrawModel.getTextModel().saveWordSnapshot();
        } else {
            this.textDrawModel.getTextModel().setCurrentTransformMode(this.textDrawModel.getTextModel().getLastTransformMode());
            this.textDrawModel.getTextModel().reapplySpans(true);
            this.textDrawModel.getTextModel().rebuildLayoutSpans(false);
        }
        // The redraw happens at once with the text background still visible. The delayed task
        // hides the background 500 ms later on the main thread and requests no redraw of its own.
        invalidate();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                TextOverlayView.this.textDrawModel.getTextModel().setBgVisible(false);
            }
        }, 500);
    }

    /**
     * Mirrors enterLineEditMode for words, except that size sync is turned off, words rather than
     * lines are selected, and the word snapshot is saved last.
     */
    public void enterWordEditMode() {
        this.textDrawModel.getTextModel().refreshAll();
        this.transformMode = TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE;
        this.textDrawModel.getTextModel().setCurrentTransformMode(this.transformMode);
        this.textDrawModel.getTextModel().setWordEditActive(true);
        this.textDrawModel.getTextModel().setSizeSyncEnabled(false);
        this.textDrawModel.getTextModel().setLineEditActive(false);
        this.textDrawModel.getTextModel().initSelectedWords();
        this.textDrawModel.getTextModel().rebuildLayoutSpans(false);
        this.textDrawModel.getTextModel().saveWordSnapshot();
        invalidate();
    }

    /**
     * Installs a default outline of thickness 5 and opacity 100 when the target has none. In word
     * and line edit modes the color comes from the current word's or line's outline, then from the
     * whole text's outline, then 0. In resize mode the color is 0.
     */
    public void ensureDefaultOutline() {
        if (getTextOutlineFromCurrentMode() == null) {
            if (this.textDrawModel.getTextModel().isWordEditActive()) {
                TextModel model = this.textDrawModel.getTextModel().getCurrentWordModel();
                TextModel textModel = this.textDrawModel.getTextModel();
                if (model != null && model.getOutline() != null) {
                    applyOutline(model.getOutline().getOutlineColor(), 5.0f, 100);
                } else if (textModel == null || textModel.getOutline() == null) {
                    applyOutline(0, 5.0f, 100);
                } else {
                    applyOutline(textModel.getOutline().getOutlineColor(), 5.0f, 100);
                }
            } else if (this.textDrawModel.getTextModel().isLineEditActive()) {
                TextModel model = this.textDrawModel.getTextModel().getCurrentLineModel();
                TextModel textModel = this.textDrawModel.getTextModel();
                if (model != null && model.getOutline() != null) {
                    applyOutline(model.getOutline().getOutlineColor(), 5.0f, 100);
                } else if (textModel == null || textModel.getOutline() == null) {
                    applyOutline(0, 5.0f, 100);
                } else {
                    applyOutline(textModel.getOutline().getOutlineColor(), 5.0f, 100);
                }
            } else {
                applyOutline(0, 5.0f, 100);
            }
        }
    }

    /**
     * Draws a full-view rect with color 0 through the shared paint, then restores the paint's
     * earlier color before the draw model renders onto the same canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int oldColor = this.paint.getColor();
        this.paint.setAlpha(0);
        this.paint.setColor(0);
        canvas.drawRect(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), this.paint);
        this.paint.setAlpha(256);
        this.paint.setColor(oldColor);
        if (this.textDrawModel != null) {
            this.textDrawModel.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingTop() + getPaddingBottom();
        this.viewInnerWidth = (int) (((float) w) - ((float) paddingHorizontal));
        this.viewHeight = (int) (((float) h) - ((float) paddingVertical));
        this.scaleX = ((float) this.bitmapWidth) / ((float) this.viewInnerWidth);
        this.scaleY = ((float) this.bitmapHeight) / ((float) this.viewHeight);
        // one uniform scale so the source bitmap fits inside the content area
        float f = Math.max(this.scaleX, this.scaleY);
        this.scaleX = f;
        this.scaleY = f;
        this.scaledHeight = (int) (((float) this.bitmapHeight) / this.scaleY);
        this.scaledWidth = (int) (((float) this.bitmapWidth) / this.scaleX);
    }

    /**
     * Returns false when no model is set, so the gesture callbacks can call it before any text is
     * loaded.
     */
    public boolean isLineEditActive() {
        return this.textDrawModel != null && this.textDrawModel.getTextModel() != null && this.textDrawModel.getTextModel().isLineEditActive();
    }

    /**
     * Tells whether shadow opacity may be changed in the current mode: the center flag decides in
     * line edit, the fit flag in word edit and the wrap flag otherwise. setOpacityShadow applies
     * the same checks. Returns false before a model exists.
     */
    public boolean isOpacityAdjustable() {

        if (this.textDrawModel == null) {
            return false;
        }
        ExtendedTextModel tmex = this.textDrawModel.getTextModel();
        if (tmex.isLineEditActive()) {
            return tmex.isCenterEnabled();
        } else if (this.textDrawModel.getTextModel().isWordEditActive()) {
            return tmex.isFitEnabled();
        }
        return tmex.isWrapEnabled();
    }

    public boolean isWordEditActive() {
        return this.textDrawModel != null && this.textDrawModel.getTextModel() != null && this.textDrawModel.getTextModel().isWordEditActive();
    }

    /**
     * Makes the background visible, then copies font family and color from the sub-line info at
     * each index onto the line model at that index, skipping lines without an info entry. Finally
     * it resets the current word and line to their snapshots. The index match depends on
     * relayoutSubLines having built the infos in line order.
     */
    public void syncSubLines() {
        ExtendedTextModel extendedTextModel = this.textDrawModel.getTextModel();
        this.textDrawModel.getTextModel().setBgVisible(true);
        for (int a = 0; a < extendedTextModel.getLineModels().size(); a++) {
            if (getSubLineInfo() != null && getSubLineInfo().size() > a && getSubLineInfo().get(a) != null) {
                TextModel line = extendedTextModel.getLineModels().get(a);
                ExtendedTextModel.SubLineInfo info = getSubLineInfo().get(a);
                line.setFontFamily(info.fontName);
                line.setFontColorWithDominance(info.fontColor, extendedTextModel.isKeepSpacing());
            }
        }
        this.textDrawModel.getTextModel().setCurrentWordModel(this.textDrawModel.getTextModel().getWordSnapshot());
        this.textDrawModel.getTextModel().setCurrentLineModel(this.textDrawModel.getTextModel().getLineSnapshot());
    }

    /**
     * Shows the blurred photo behind the dialog layout in view. The first call blurs the
     * application's current bitmap on a new thread and posts the result to the main thread. Later
     * calls reuse the cached bitmap at once unless it has been recycled. With no current bitmap,
     * or on KITKAT and below, nothing is shown. The posted step sets the image only if the blur
     * result is non-null and bgView is still found in view.
     */
    public void setBackgroundBitmap(final View view) {
        if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
            final Bitmap currentBitmap = PhotoApplication.getInstance2().getCurrentBitmap();
            if (currentBitmap != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // blur the current photo off the main thread, then show it behind the dialog
                new Thread(new Runnable() {
                    public void run() {
                        TextOverlayView.this.backgroundBitmap = StackBlur.stackBlur(currentBitmap, 0.3f, 1.0f);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (TextOverlayView.this.backgroundBitmap != null && view.findViewById(R.id.bgView) != null) {
                                    view.findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
                                    ((ImageView) view.findViewById(R.id.bgView)).setImageBitmap(TextOverlayView.this.backgroundBitmap);
                                }
                            }
                        });
                    }
                }).start();
                return;
            }
            return;
        }
        if (view.findViewById(R.id.bgView) != null) {
            view.findViewById(R.id.alphaView).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.bgView)).setImageBitmap(this.backgroundBitmap);
        }
    }

    public void setBgColor(int pickedColor) {
        this.textDrawModel.getTextModel().setBgColor(pickedColor);
        invalidate();
    }

    public void setBgSelected(boolean selected) {
    }

    public void setBgStyle(LayerEnums.BgStyleType style) {
        this.textDrawModel.getTextModel().setBgStyle(style);
        invalidate();
    }

    /**
     * A null bitmap is stored but leaves the previous width and height unchanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
        invalidate();
    }

    public void setBitmapCreating(boolean isBitmapCreating) {
        this.bitmapCreating = isBitmapCreating;
    }

    /**
     * The shape resource must be a GradientDrawable, or the cast throws ClassCastException.
     */
    public void setBottomUnderlinePaint(Context context) {
        this.bottomUnderLineBitmap = drawableToBitmap((GradientDrawable) getResources().getDrawable(R.drawable.shape_bottom_underline), 100, 100);
    }

    public void setFontColor(int fontColor) {
        this.textDrawModel.getTextModel();
        this.textDrawModel.getTextModel().setFontColor(fontColor);
        this.textDrawModel.getTextModel().onIndexChanged(0);
        invalidate();
    }

    public void setFontSpacing(float spacing) {

        this.textDrawModel.getTextModel().setFontSpacing(spacing);
        invalidate();
    }

    public void setGradientDirection(float direction) {
        this.textDrawModel.getTextModel().setGradientOffset(direction);
        invalidate();
    }

    public void setGradientDividerFactor(float dividerFactor) {
        this.textDrawModel.getTextModel().setGradientRadius(dividerFactor);
        invalidate();
    }

    public void setGradientEndColor(int endColor) {
        this.textDrawModel.getTextModel().setGradientStartColor(endColor);
        invalidate();
    }

    public void setGradientOrientation(float value) {
        this.textDrawModel.getTextModel().setGradientOpacity(value);
        invalidate();
    }

    public void setGradientStartColor(int startColor) {
        this.textDrawModel.getTextModel().setGradientEndColor(startColor);
        invalidate();
    }

    public void setLineSpacing(float spacing) {

        this.textDrawModel.getTextModel().setLineSpacingFactor(spacing);
        invalidate();
    }

    public void setOpacityColor(int opacity) {
        this.opacityColor = opacity;
    }

    /**
     * Stores the opacity only when isOpacityAdjustable would return true for the current mode;
     * otherwise the value is dropped. No redraw is requested.
     */
    public void setOpacityShadow(int opacity) {
        if (this.textDrawModel == null) {
            return;
        }
        ExtendedTextModel ex = this.textDrawModel.getTextModel();
        if (ex.isLineEditActive()) {
            if (ex.isCenterEnabled()) {
                ex.setTextLineShadowProgress(opacity);
            }
        } else if (ex.isWordEditActive()) {
            if (ex.isFitEnabled()) {
                ex.setTextWordShadowProgress(opacity);
            }
        } else if (ex.isWrapEnabled()) {
            ex.setTextShadowProgress(opacity);
        }
    }

    /**
     * Copies thickness, color and opacity into the model and re-lays out the text before
     * redrawing. The thickness is truncated, so 4.7 is stored as 4.
     */
    public void setOutLineInfo(TextOutline oinfo) {
        this.textDrawModel.getTextModel().setOutlineThickness((int) oinfo.getThickness());
        this.textDrawModel.getTextModel().setOutlineColor(oinfo.getOutlineColor());
        this.textDrawModel.getTextModel().setOutlineOpacity(oinfo.getOutlineOpacity());
        this.textDrawModel.getTextModel().layoutText();
        invalidate();
    }

    /**
     * Marks the current line, if any, with color dominance before the font color changes, then
     * notifies index 0 the same way setFontColor does.
     */
    public void setOutlineStrokeColor(int color) {
        ExtendedTextModel extendedTextModel = this.textDrawModel.getTextModel();
        if (extendedTextModel.getCurrentLineModel() != null) {
            extendedTextModel.getCurrentLineModel().setDominance(TextModel.DOMINANCE_COLOR);
        }
        this.textDrawModel.getTextModel().setFontColor(color);
        this.textDrawModel.getTextModel().onIndexChanged(0);
        invalidate();
    }

    /**
     * After the family changes, the sub-line infos are rebuilt from the line models, so a later
     * syncSubLines copies the current state back onto the lines.
     */
    public void setSelectedFont(String filename) {
        this.textDrawModel.getTextModel().setFontFamily(filename);
        relayoutSubLines();
        this.textDrawModel.getTextModel().onIndexChanged(0);
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.textDrawModel.getTextModel().setShadowColor(shadowColor);
        invalidate();
    }

    /**
     * A spread of exactly 0 is sent to the model as 0.01, so a slider at its minimum still yields
     * 0.01; any other value passes through unchanged.
     */
    public void setShadowSpread(float spreadFactor) {
        float spreadFactor2 = spreadFactor;
        if (spreadFactor2 == 0.0f) {
            spreadFactor2 = 0.01f;
        }
        this.textDrawModel.getTextModel().setShadowSpread(spreadFactor2);
        invalidate();
    }

    public void setShadowXOffset(float xOffsetPercent) {

        this.textDrawModel.getTextModel().setShadowOffsetX(xOffsetPercent);
        invalidate();
    }

    public void setShadowYOffset(float yOffsetPercent) {

        this.textDrawModel.getTextModel().setShadowOffsetY(yOffsetPercent);
        invalidate();
    }

    public void setSizeShape(int size) {
        this.sizeShape = size;
    }

    /**
     * Unlike most setters here, it does nothing when no model is set.
     */
    public void setTextAlign(Layout.Alignment alignment) {


        if (this.textDrawModel != null && this.textDrawModel.getTextModel() != null) {
            this.textDrawModel.getTextModel().setAlignment(alignment);
            invalidate();
        }
    }

    /**
     * Sets an image background from resId using the mode's name and fit type, forces the
     * rectangle-fill style and returns the TextBg the model produced.
     */
    public TextBg applyFilterMode(InstaModes.InstaMode mode, int resId) {
        TextBg bg = this.textDrawModel.getTextModel().setBgImage(resId, mode.getMode().toString(), mode.getFitType());
        this.textDrawModel.getTextModel().setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
        invalidate();
        return bg;
    }

    public void applyGradient(float direction, int startColor, int endColor, float opacity) {
        this.textDrawModel.getTextModel().setGradient(direction, startColor, endColor, opacity);
        invalidate();
    }

    /**
     * Writes the color, the thickness truncated to an int and the opacity into the model; for
     * example, ensureDefaultOutline's 5.0 arrives as 5.
     */
    public void applyOutline(int color, float thickness, int opacity) {
        TextOutline outline2 = new TextOutline();
        outline2.setOutlineColor(color);
        outline2.setThickness(thickness);
        this.textDrawModel.getTextModel().setOutlineColor(color);
        this.textDrawModel.getTextModel().setOutlineThickness((int) thickness);
        this.textDrawModel.getTextModel().setOutlineOpacity(opacity);
        invalidate();
    }

    /**
     * Sends all four shadow values to the model in one call and redraws.
     */
    public void applyShadow(float xPercent, float yPercent, int color, float intensity) {
        this.textDrawModel.getTextModel().setShadow(xPercent, yPercent, color, intensity);
        invalidate();
    }

    /**
     * Opens a full-screen dialog with no title bar and a transparent window, prefilled with the
     * current text and with the blurred photo behind it. The layout's toolbar is emptied and
     * filled with a TextActionBar. Its next button rejects empty text with a toast and otherwise
     * dismisses the dialog and hands the text to the activity; its back button only dismisses.
     * Every dismissal, by either button or otherwise, calls reselectCurrentFilter, so the context
     * must be an EditTextActivity. The soft keyboard is requested visible.
     */
    public void showResetDialog(Context context2) {
        final Dialog dialog = new Dialog(this.context, 16973829);
        dialog.requestWindowFeature(1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View dView = LayoutInflater.from(this.context).inflate(R.layout.layout_text_reset_view, null, false);
        EditText editText = dView.findViewById(R.id.txtSub);
        setBackgroundBitmap(dView);
        dialog.setContentView(dView);
        editText.setText(getTextDrawModel().getTextModel().getText());
        editText.requestFocus();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Selects all of the text when the field gains focus, so typing replaces it; an
                // empty field is left alone.
                if (hasFocus && !TextUtils.isEmpty(editText.getText())) {
                    ((EditText) v).selectAll();
                }
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final LinearLayout layout = new TextActionBar(this.context, Utils.ModesType.UpdateText.name(), null);
        Toolbar toolbar = dView.findViewById(R.id.toolbar);
        layout.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(TextOverlayView.this.context, "Please add some text before proceeding", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog.dismiss();
                ((EditTextActivity) TextOverlayView.this.context).setTextContent(editText.getText().toString());
            }
        });
        layout.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ((EditTextActivity) TextOverlayView.this.context).reselectCurrentFilter();
            }
        });
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.removeAllViews();
        toolbar.addView(layout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
