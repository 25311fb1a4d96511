/*
 * Renders an editable text layer onto a Canvas and turns touch gestures into selection and bounds
 * changes on the shared ExtendedTextModel held in textModel. draw and getPreviewBitmap paint the
 * backgrounds first. They then draw the text in one of two ways: the whole StaticLayout through
 * drawLayer, with shadow, outline and colour or gradient passes, or, when size sync or line edit
 * mode is on, each line layout stacked and centred with its own font and colour. Each of the three
 * touch overrides runs a whole gesture: onTouchDown toggles a tapped line, onTouchMove toggles a
 * tapped word, and onTouchUp drags the bounds or resizes them from the nearest corner. All three
 * share touchX, touchY and the flags below, and each relies on the ACTION_DOWN it handled itself.
 * toJson and the JSONObject constructor carry the last touch position.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.util.ArrayList;

import app.text.RenderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearTextDrawModel extends TextDrawModel {

    /**
     * Position of the last handled pointer event. onTouchUp moves it forward after every move,
     * accepted or not, so each dx and dy is the step since the previous event and not since the
     * gesture began.
     */
    private float touchX = 0, touchY = 0;
    /**
     * dragging is set by the first pointer in onTouchUp and cleared when a second pointer lands,
     * which stops moves for the rest of that gesture. resizing chooses corner resizing over moving
     * for the whole gesture.
     */
    private boolean dragging = false, resizing = false;
    /**
     * Marks a single-finger tap in progress; a second pointer clears it, so the later ACTION_UP
     * toggles nothing.
     */
    private boolean touchDown = false;
    /**
     * activePointerId is -1 when no pointer is tracked. cornerIndex is 0 top-left, 1 top-right, 2
     * bottom-right or 3 bottom-left, as set by nearestCornerDistance. hitIndex is the tapped word
     * index, or -1.
     */
    private int activePointerId = -1, cornerIndex = 0, hitIndex = -1;

    public LinearTextDrawModel() {
    }

    /**
     * Sets the colour for line i in a fixed precedence. First, a selected line during line
     * editing, with apply-to-all off, takes the active line model's colour. Next, a
     * colour-dominant line takes its sub-line info colour when an entry exists at index i. Last,
     * the model's font colour is used if the model is colour dominant. If no branch matches, the
     * paint is left as it was.
     */
    private void applySubLineColor(TextModel tm, int i) {
        ExtendedTextModel currentLineModel = this.textModel;
        // A line model without its own paint is given the model's TextPaint object itself, so
        // colour changes made through it also change the model's paint.
        if (tm.getPaint() == null) {
            tm.setPaint(currentLineModel.getPaint());
        }
        boolean isColor = currentLineModel.getDominance() == TextModel.DOMINANCE_COLOR;
        TextPaint paint = tm.getPaint();
        if (isColor && currentLineModel.isLineEditActive() && !currentLineModel.isApplyToAll() &&
                currentLineModel.getCurrentLineModel() != null && currentLineModel.selectedLines.contains(new Integer(i))) {
            // The model paint's shader is removed because an Android Paint with a shader ignores
            // the RGB of its solid colour, so a leftover gradient would hide the line colour.
            this.textModel.getPaint().setShader(null);
            paint.setColor(currentLineModel.getCurrentLineModel().getFontColor());
        } else if (tm.getDominance() == TextModel.DOMINANCE_COLOR &&
                currentLineModel.subLineInfos != null &&
                currentLineModel.subLineInfos.size() > i &&
                currentLineModel.subLineInfos.get(i) != null) {
            // Lines past the end of subLineInfos, or with a null entry, skip this branch and go on
            // to the model-wide colour test.
            paint.setColor(currentLineModel.subLineInfos.get(i).fontColor);
        } else if (currentLineModel.getDominance() == TextModel.DOMINANCE_COLOR) {
            paint.setColor(currentLineModel.getFontColor());
        }
    }

    /**
     * Selected lines take the active line font. Other lines take their sub-line font. The font
     * file is loaded on every call, and draw calls this once per line per frame.
     */
    private void applySubLineFont(TextModel tm, int i) {
        ExtendedTextModel currentLineModel = this.textModel;
        if (tm.getPaint() == null) {
            tm.setPaint(currentLineModel.getPaint());
        }
        TextPaint paint = tm.getPaint();
        // Unlike applySubLineColor, this choice does not require line editing to be active: any
        // selected line takes the active line font whenever apply-to-all is off.
        if (!currentLineModel.isApplyToAll() &&
                currentLineModel.getCurrentLineModel() != null &&
                currentLineModel.getCurrentLineModel().getFontFamily() != null &&
                currentLineModel.selectedLines.contains(new Integer(i))) {
            // An empty family name leaves the paint's current typeface in place; such a selected
            // line takes neither the active font nor its sub-line font.
            if (!TextUtils.isEmpty(currentLineModel.getCurrentLineModel().getFontFamily())) {
                paint.setTypeface(FontUtils.loadFontFromFile(currentLineModel.getCurrentLineModel().getFontFamily()));
            }
        } else if (currentLineModel.subLineInfos != null &&
                currentLineModel.subLineInfos.size() > i &&
                currentLineModel.subLineInfos.get(i) != null &&
                !TextUtils.isEmpty(currentLineModel.subLineInfos.get(i).fontName)) {
            paint.setTypeface(FontUtils.loadFontFromFile(currentLineModel.subLineInfos.get(i).fontName));
        }
    }

    /**
     * Draws the model's layout once more with a two-colour LinearGradient across the bounds width.
     * The start colour holds up to lineDirection minus 0.25, blends into the end colour by
     * lineDirection plus 0.25, and the end colour holds after that. For lineDirection 0.5 the
     * stops are 0, 0.25, 0.75 and 1, so the blend spans the middle half. With no gradient it only
     * clears the shader. It expects the canvas to be already translated by poX and poY, as
     * drawLayer does.
     */
    private void drawGradientText(TextModel textModel, Canvas canvas, int poX, int poY) {
        TextPaint paint = this.textModel.getPaint();
        Rect bounds = textModel.getBoundingRect();
        // The solid colour still matters once a shader is set, because the paint's alpha modulates
        // the shader.
        paint.setColor(this.textModel.getFontColor());
        if (textModel.getGradient() != null) {
            TextGradient gradient = textModel.getGradient();
            float h = (float) Math.sqrt(((double) bounds.width() * (double) bounds.width()) + ((double) bounds.height() * (double) bounds.height()));
            int w = bounds.right - bounds.left;
            Point point = new Point(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
            Point point3 = new Point(0, 0);
            Point point4 = new Point(w, 0);
            gradient.getLineDirection();
            // The shadow set by applyShadow is removed so this extra pass does not paint a second
            // shadow.
            paint.clearShadowLayer();
            paint.setShader(null);
            float e = gradient.getLineDirection();
            float c = e - 0.25f;
            float c2 = e + 0.25f;

            Shader lsg = new LinearGradient(point3.x, point3.y, point4.x, point4.y,
                    new int[]{
                            gradient.getStartColor(), gradient.getStartColor(), gradient.getEndColor(), gradient.getEndColor()
                    }, new float[]{
                    0f, c, c2, 1f
            }, Shader.TileMode.CLAMP);

            // The gradient is rotated by getLineOrientation degrees about the centre of the
            // bounds. poX and poY are subtracted because the canvas origin already sits at (poX,
            // poY), so the centre must be given in layout-local coordinates.
            Matrix matrix = new Matrix();
            matrix.setRotate(gradient.getLineOrientation(), ((float) point.x) - ((float) poX),
                    ((float) point.y) - ((float) poY));
            lsg.setLocalMatrix(matrix);
            paint.setShader(lsg);
            this.textModel.setPaint(paint);
            this.textModel.getLayout().draw(canvas);
        } else {
            // Without a gradient the shader is cleared so the paint draws in its solid colour.
            paint.setShader(null);
            this.textModel.setGradientModel(this.textModel.getGradient());
        }
    }

    /**
     * Finds the bounds corner closest to (x, y), stores its index in cornerIndex and returns its
     * distance. It compares squared distances and takes the square root only of the winner; the
     * strict less-than keeps the lower index on ties. For bounds (0, 0, 100, 50) and a touch at
     * (95, 45), the squares are 11050, 2050, 50 and 9050, so cornerIndex becomes 2 and the result
     * is about 7.07.
     */
    private float nearestCornerDistance(float x, float y) {
        Rect rect = textModel.getBoundingRect();
        ArrayList corners = new ArrayList();
        corners.add(new Point(rect.left, rect.top));
        corners.add(new Point(rect.right, rect.top));
        corners.add(new Point(rect.right, rect.bottom));
        corners.add(new Point(rect.left, rect.bottom));
        // Starting at Float.MAX_VALUE lets the first corner win the first comparison.
        float max = Float.MAX_VALUE;
        int nearest = 0;
        for (int index = 0; index < corners.size(); index++) {
            Point point = (Point) corners.get(index);
            int px = point.x;
            int py = point.y;
            float distance = ((px - x) * (px - x)) + ((py - y) * (py - y));
            if (distance < max) {
                max = distance;
                nearest = index;
            }
        }
        cornerIndex = nearest;
        return (float) Math.sqrt(max);
    }

    /**
     * Sets hitIndex to the first word whose bounds strictly contain (x, y), or leaves it at -1. A
     * point exactly on an edge counts as a miss.
     */
    private void findHitModel(int x, int y) {
        ArrayList<TextModel> wordModels = textModel.getWordModels();
        hitIndex = -1;
        for (int index = 0; index < wordModels.size(); index++) {
            TextModel model = wordModels.get(index);
            Rect rect = new Rect(model.getBoundingRect());
            if (((float) x) > ((float) rect.left) && ((float) y) > ((float) rect.top) && ((float) x) < ((float) rect.right) && ((float) y) < ((float) rect.bottom)) {
                hitIndex = index;
                return;
            }
        }
    }

    /**
     * Adds the last touch position to the base JSON, with touchX under "prev_y" and touchY under
     * "prev_x". The JSONObject constructor reads them back in the same crossed pairing, so a round
     * trip returns each value to its own field, with the fraction dropped. put rejects NaN and
     * infinite numbers with JSONException, which is printed, and those keys are then left out.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jSONObject = super.toJson();
        try {
            jSONObject.put("prev_y", touchX);
            jSONObject.put("prev_x", touchY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void setBitmap(Bitmap bitmap) {

    }

    /**
     * Paints in this order: backgrounds, the base class drawing, the text, then selection
     * underlines on top. The text block is sized from the line layouts (first line's width, sum of
     * line heights) or from the single layout, and is centred in the bounds. For example, a
     * 200-pixel-wide layout in 300-pixel bounds gets poX = left + 50.
     */
    @Override
    public void draw(Canvas canvas) {

        Rect bounds = textModel.getBoundingRect();
        ExtendedTextModel tm = textModel;
        TextEnums.TextTransformMode mode = tm.getCurrentTransformMode();
        StaticLayout textLayout = tm.getLayout();
        ArrayList<StaticLayout> localSLs = tm.getLineLayouts();

        drawBackgrounds(canvas, tm.getTextBgSize());
        super.draw(canvas);

        int localWidth = 0;
        int localHeight = 0;
        if (tm.isSizeSyncEnabled() || mode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            localSLs = tm.getLineLayouts();
            // The empty check keeps get(0) from throwing when there are no line layouts; the size
            // then stays 0 by 0.
            if (localSLs.size() > 0) {
                localWidth = localSLs.get(0).getWidth();
                for (int j = 0; j < localSLs.size(); ++j) {
                    StaticLayout sl = localSLs.get(j);
                    localHeight += sl.getHeight();
                }
            }
        } else {
            localWidth = textLayout.getWidth();
            localHeight = textLayout.getHeight();
        }

        int poX = bounds.left + (bounds.width() - localWidth) / 2;
        int poY = bounds.top + (bounds.height() - localHeight) / 2;

        // The save pairs with the restore below, because drawLayer leaves the canvas translated to
        // the text origin.
        canvas.save();
        // Each line is centred horizontally on its own width, and the lines are stacked with
        // getLineSpacingExtra between them, with the whole stack centred vertically. With line
        // heights 40 and 60, spacing 10 and bounds 200 high, the total is 110 and preLoc is 45, so
        // the lines start at top + 45 and top + 95.
        if (tm.isSizeSyncEnabled() || mode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            int totalHeight = 0;
            for (int len = 0; len < localSLs.size(); ++len) {
                StaticLayout sl = localSLs.get(len);
                totalHeight += sl.getHeight();
            }
            totalHeight += (localSLs.size() - 1) * tm.getLineSpacingExtra();
            int preLoc = (bounds.height() - totalHeight) / 2;

            for (int j = 0; j < localSLs.size(); ++j) {
                StaticLayout sl = localSLs.get(j);
                float locX = bounds.left + (bounds.width() - sl.getWidth()) / 2;
                float locY = bounds.top + preLoc;
                preLoc += sl.getHeight() + tm.getLineSpacingExtra();

                // getLineModels is indexed by layout position, so it must hold at least as many
                // entries as getLineLayouts.
                TextModel lineModel = tm.getLineModels().get(j);
                // The line font is applied before the first draw and the line colour only after
                // it. The second draw goes over the first, so it carries whatever
                // applySubLineColor set.
                applySubLineFont(lineModel, j);

                canvas.translate(locX, locY);
                sl.draw(canvas);

                // Each translate is undone right after drawing, so the next line's absolute locX
                // and locY apply in the bounds' coordinate space.
                canvas.translate(-locX, -locY);
                applySubLineColor(lineModel, j);

                canvas.translate(locX, locY);
                sl.draw(canvas);

                canvas.translate(-locX, -locY);
            }
        } else {
            drawLayer(tm, canvas, poX, poY, textLayout);
        }

        canvas.restore();
        // Underlines are drawn after restore, in the same coordinates as the bounds, and only
        // while line or word editing is active.
        if (tm.isLineEditActive() || tm.isWordEditActive()) {
            drawUnderlines(canvas);
        }
    }

    /**
     * Renders the text and its backgrounds into a new bitmap one and a half times the size of the text bounds.
     **/
    @Override
    public Bitmap getPreviewBitmap() {

        int movePreDX, movePreDY;
        movePreDX = 0;
        movePreDY = 0;
        ExtendedTextModel extendTextModel = textModel;
        StaticLayout cacheLayout = extendTextModel.getLayout();
        Rect textRect = textModel.getBoundingRect();
        // The bitmap is half as large again as the text bounds in each direction, so 200 by 100
        // bounds give 300 by 150, leaving room around the bounds. Empty bounds give a zero size,
        // which Bitmap.createBitmap rejects with an exception.
        int newWidth = textRect.width() + textRect.width() / 2, newHeight = textRect.height() + textRect.height() / 2;
        Bitmap returnBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(returnBmp);

        //Size of the text to draw.
        TextEnums.TextTransformMode mode = extendTextModel.getCurrentTransformMode();
        ArrayList<StaticLayout> localSLs = extendTextModel.getLineLayouts();
        int localWidth = 0;
        int localHeight = 0;
        if ((extendTextModel.isSizeSyncEnabled() || mode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE)) {
            localSLs = extendTextModel.getLineLayouts();
            localWidth = localSLs.get(0).getWidth();
            for (int j = 0; j < localSLs.size(); ++j) {
                StaticLayout sl = localSLs.get(j);
                localHeight += sl.getHeight();
            }
        } else {
            localWidth = cacheLayout.getWidth();
            localHeight = cacheLayout.getHeight();
        }

        int poX = textRect.left + (textRect.width() - localWidth) / 2;
        int poY = textRect.top + (textRect.height() - localHeight) / 2;
        // cachePoX and cachePoY centre the text block in the bitmap, while tRight and tBottom are
        // the margins that centre the bounds themselves. For bounds (100, 200, 300, 300) in a 300
        // by 150 bitmap, tRight is 50 and tBottom is 25, so compareDX is 50 and compareDY is 175.
        int cachePoX = (newWidth - localWidth) / 2;
        int cachePoY = (newHeight - localHeight) / 2;
        int tRight = (newWidth - textRect.width()) / 2;
        int tBottom = (newHeight - textRect.height()) / 2;
        int compareDX = textRect.left - tRight;
        int compareDY = textRect.top - tBottom;

        //Draw the background.
        newCanvas.translate(movePreDX + (-compareDX), movePreDY + (-compareDY));
        // Shifting by minus compareDX and minus compareDY maps the bounds' corner at (100, 200) to
        // (50, 25) in the example, so backgrounds drawn in view coordinates land centred in the
        // bitmap.
        drawBackgrounds(newCanvas, extendTextModel.getTextBgSize());

        //Translation back to the text
        newCanvas.translate(movePreDX + compareDX, movePreDY + compareDY);

        //drawLayer
        newCanvas.save();
        // The translate above undid the background shift, so the canvas is back at the bitmap's
        // own origin here.
        if ((extendTextModel.isSizeSyncEnabled() || mode == TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE)) {
            int totalHeight = 0;
            for (int len = 0; len < localSLs.size(); ++len) {
                StaticLayout sl = localSLs.get(len);
                totalHeight += sl.getHeight();
            }
            // Total height of the line layouts plus the spacing between them
            totalHeight += (localSLs.size() - 1) * extendTextModel.getLineSpacingExtra();
            // preLoc is the stack's offset inside the bounds and bitmapPreLoc its offset inside
            // the bitmap. The translate below shifts the view-space positions computed in the
            // loop, so the first line lands at cachePoX horizontally and at bitmapPreLoc
            // vertically.
            int preLoc = (textRect.height() - totalHeight) / 2;
            int bitmapPreLoc = 0;
            bitmapPreLoc = (newHeight - totalHeight) / 2;
            newCanvas.translate(movePreDX + (-(poX - cachePoX)), movePreDY + (-(textRect.top + preLoc - bitmapPreLoc)));
            for (int j = 0; j < localSLs.size(); ++j) {
                StaticLayout sl = localSLs.get(j);
                float locX = textRect.left + (textRect.width() - sl.getWidth()) / 2;
                float locY = textRect.top + preLoc;
                preLoc += sl.getHeight() + extendTextModel.getLineSpacingExtra();

                TextModel lineModel = extendTextModel.getLineModels().get(j);
                // As in draw, the line is drawn once, recoloured, then drawn again on top.
                newCanvas.translate(locX, locY);
                sl.draw(newCanvas);

                newCanvas.translate(-locX, -locY);
                applySubLineColor(lineModel, j);

                newCanvas.translate(locX, locY);
                sl.draw(newCanvas);

                newCanvas.translate(-locX, -locY);

            }
        } else {
            // drawLayer translates to cachePoX and cachePoY, which are already bitmap coordinates,
            // so the single-layout path needs no extra shift.
            drawLayer(extendTextModel, newCanvas, cachePoX, cachePoY, cacheLayout);
        }
        return returnBmp;
    }

    /**
     * Draw lines.
     **/
    private void drawUnderlines(Canvas canvas) {
        // Collects one rectangle per underline. In line editing these are the bounds of each
        // selected line. Otherwise they are word bounds, with each run of selected words on the
        // same line merged into one rectangle, from the first word's left and top to the last
        // word's right and bottom. With words 0, 1 and 2 on one line and only 0 and 1 selected,
        // one rectangle runs from word 0's left to word 1's right.
        ArrayList<Rect> rects = new ArrayList<Rect>();

        boolean isLine = textModel.isLineEditActive();
        if (isLine) {
            ArrayList<TextModel> lineModels = textModel.lineModels;
            for (int i = 0; i < lineModels.size(); i++) {
                Rect bounds = lineModels.get(i).getBoundingRect();
                if (!textModel.isLineSelected(i)) {
                    continue;
                }
                rects.add(bounds);
            }
        } else {
            ArrayList<TextModel> wordModels = textModel.wordModels;
            for (int i = 0; i < wordModels.size(); i++) {
                TextModel wordModel = wordModels.get(i);
                Rect bounds = new Rect(wordModel.getBoundingRect());
                Rect lastRect = null;
                if (i == 0) {
                    if (!textModel.isWordSelected(i)) {
                        continue;
                    }
                    rects.add(bounds);
                } else {
                    if (!textModel.isWordSelected(i)) {
                        continue;
                    }
                    TextModel lastMo = wordModels.get(i - 1);
                    if (textModel.isWordSelected(i - 1) && lastMo.getLineIndex() == wordModel.getLineIndex()) {
                        // rects cannot be empty here: the previous word was selected, so its turn
                        // added or merged a rectangle, and that last entry is the one widened.
                        Rect lr = rects.get(rects.size() - 1);
                        lastRect = new Rect(lr.left, lr.top, bounds.right, bounds.bottom);
                        if (rects.size() > 0) {
                            rects.remove(rects.size() - 1);
                        }
                        rects.add(lastRect);
                    } else {
                        rects.add(bounds);
                    }
                }
            }
        }

        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            // Each underline is drawn twice along the rectangle's bottom edge, first with
            // whitePaint and then with dashedPaint over it.
            canvas.drawLine((float) rect.left, rect.bottom, rect.right, rect.bottom, whitePaint);
            canvas.drawLine((float) rect.left, rect.bottom, rect.right, rect.bottom, dashedPaint);
        }
    }

    /**
     * Returns the first line whose bounds strictly contain (x, y), testing edges the same way as
     * findHitModel. It returns -1 when no line does, including when there are no lines.
     */
    private int indexAt(int x, int y) {
        ArrayList<TextModel> lineModels = textModel.getLineModels();
        int index = 0;
        while (index < lineModels.size()) {
            TextModel model = lineModels.get(index);
            Rect rect = new Rect(model.getBoundingRect());
            if (x <= rect.left || y <= rect.top || x >= rect.right || y >= rect.bottom) {
                index++;
            } else {
                return index;
            }
        }
        return -1;
    }

    /**
     * True only when a current word model exists and it has a background.
     */
    private boolean hasActiveBackground() {
        ExtendedTextModel textModel = this.textModel;
        if (textModel.getCurrentWordModel() == null || textModel.getCurrentWordModel().getBg() == null) {
            return false;
        }
        return true;
    }

    /**
     * Draws the whole-text background over the full bounds, then per-word or per-line backgrounds.
     * Word backgrounds are drawn when line editing is off and either word editing is active or, in
     * word edit mode, the current word has a background. Line backgrounds are drawn whenever line
     * editing is active or the mode is line edit.
     */
    private void drawBackgrounds(Canvas canvas, int i) {
        TextBg bg;
        Rect rect;
        int lineCount;
        ArrayList<TextModel> lineModels;
        TextModel tm;
        ExtendedTextModel textModel = this.textModel;
        if (textModel.getBg() != null) {
            bg = textModel.getBg();
            // The background is refitted to the current bounds and size before each draw, so it
            // follows drags and resizes.
            bg.setSizeAndRect(textModel.getTextBgSize(), textModel.getBoundingRect());
            bg.draw(canvas);
        }

        int textLineBgSize;
        if (!textModel.isLineEditActive() && textModel.getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_LINE_EDIT_MODE) {
            // Returns early unless word editing is active, or the mode is word edit with an active
            // word background.
            if (!textModel.isWordEditActive() && (!hasActiveBackground() || textModel.getCurrentTransformMode() != TextEnums.TextTransformMode.TEXT_WORD_EDIT_MODE)) {
                return;
            }
            ArrayList<TextModel> wordModels = textModel.getWordModels();
            int size = wordModels.size();
            int wordBgSize = textModel.getTextWordBgSize();
            for (int index = 0; index < size; index++) {
                rect = wordModels.get(index).getBoundingRect();
                tm = wordModels.get(index);
                // With apply-to-all off, the selected words share one background object. The
                // current word model's background is moved to each selected word's rect in turn,
                // restyled with its own style and colour, and drawn there.
                if (!textModel.isApplyToAll() && textModel.getCurrentWordModel() != null && textModel.getCurrentWordModel().getBg() != null && textModel.selectedWords.contains(new Integer(index))) {
                    TextModel activeWordModel = textModel.getCurrentWordModel();
                    TextBg activeBg = textModel.getCurrentWordModel().getBg();
                    if (activeWordModel.getBg() != null) {
                        activeWordModel.setBgStyle(activeBg.getStyleType());
                        activeWordModel.getBg().setRect(rect);
                        activeWordModel.getBg().setColor(activeBg.getColor());
                        activeWordModel.getBg().setSizeAndRect(wordBgSize, rect);
                        activeWordModel.getBg().draw(canvas);
                    }
                } else if (tm != null && tm.getBg() != null) {
                    // A word with its own background draws it once as stored, then refits it to
                    // the word rect and word background size and draws it again.
                    TextModel wordModel = wordModels.get(index);
                    if (wordModel.getBg() != null) {
                        wordModel.getBg().draw(canvas);
                    }
                    TextBg backModel = tm.getBg();
                    if (wordModel.getBg() != null) {
                        wordModel.setBgStyle(backModel.getStyleType());
                        wordModel.getBg().setRect(rect);
                        wordModel.getBg().setColor(backModel.getColor());
                        wordModel.getBg().setSizeAndRect(wordBgSize, rect);
                        wordModel.getBg().draw(canvas);
                    }
                } else if (textModel.getBg() != null) {
                    TextModel wordModel = wordModels.get(index);
                    if (wordModel.getBg() != null) {
                        wordModel.getBg().draw(canvas);
                    }
                    TextBg textB = textModel.getBg();

                    if (wordModel.getBg() != null) {
                        wordModel.setBgStyle(textB.getStyleType());
                        wordModel.getBg().setRect(rect);
                        wordModel.getBg().setColor(textB.getColor());
                        wordModel.getBg().setSizeAndRect(wordBgSize, rect);
                        wordModel.getBg().draw(canvas);
                    }
                }
            }
            return;
        }

        // Line backgrounds follow a precedence like the words'. While line editing is on and
        // apply-to-all is off, selected lines use the active line background; other lines use
        // their own background. Each of these is forced to a filled rectangle sized by the line
        // background size.
        lineModels = textModel.getLineModels();
        lineCount = lineModels.size();

        for (int strPosition = 0; strPosition < lineCount; strPosition++) {
            textLineBgSize = textModel.getTextLineBgSize();
            tm = lineModels.get(strPosition);
            rect = tm.getBoundingRect();
            if (textModel.isLineEditActive() && !textModel.isApplyToAll() && textModel.getCurrentLineModel() != null && textModel.getCurrentLineModel().getBg() != null && textModel.selectedLines.contains(new Integer(strPosition))) {
                TextModel activeLineModel = textModel.getCurrentLineModel();
                TextBg activeBg = textModel.getCurrentLineModel().getBg();
                if (activeLineModel.getBg() != null) {
                    // activeBg is read before initBg runs, so the colour, size and radius passed
                    // in come from the background held before re-initialisation.
                    activeLineModel.initBg(activeBg.getColor(), activeBg.getSize(), activeBg.getRadius());
                    activeLineModel.setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
                    activeLineModel.getBg().setRect(rect);
                    activeLineModel.getBg().setColor(activeBg.getColor());
                    activeLineModel.getBg().setSizeAndRect(textLineBgSize, rect);
                    activeLineModel.getBg().draw(canvas);
                }
            } else if (tm.getBg() != null) {
                TextModel activeLineModel = lineModels.get(strPosition);
                TextBg activeBg = tm.getBg();
                if (activeLineModel.getBg() != null) {
                    activeLineModel.initBg(tm.getBg().getColor(), tm.getBg().getSize(), tm.getBg().getRadius());
                    activeLineModel.setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
                    activeLineModel.getBg().setRect(rect);
                    activeLineModel.getBg().setColor(activeBg.getColor());
                    activeLineModel.getBg().setSizeAndRect(textLineBgSize, rect);
                    activeLineModel.getBg().draw(canvas);
                }
            } else if (textModel.getBg() != null) {
                TextModel activeLineModel = lineModels.get(strPosition);
                TextBg activeBg = textModel.getBg();
                if (activeLineModel.getBg() != null) {
                    activeLineModel.initBg(activeBg.getColor(), activeBg.getSize(), activeBg.getRadius());
                    activeLineModel.setBgStyle(LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL);
                    activeLineModel.getBg().setRect(rect);
                    activeLineModel.getBg().setColor(activeBg.getColor());
                    activeLineModel.getBg().setSizeAndRect(textLineBgSize, rect);
                    activeLineModel.getBg().draw(canvas);
                }
            }
        }
    }

    /**
     * Handles a whole tap for line selection. ACTION_DOWN records the position and a second
     * pointer cancels the tap. ACTION_UP then toggles the line under the position recorded at
     * ACTION_DOWN, not where the finger lifted, and sets changed. changed is reset on every event,
     * so it is true only for the event that toggled.
     */
    @Override
    public boolean onTouchDown(View view, MotionEvent event) {
        super.onTouchDown(view, event);
        changed = false;
        // ANDing getAction with getActionMasked yields the masked action, because the masked bits
        // are a subset of getAction. The pointer index bits are dropped, so ACTION_POINTER_DOWN
        // matches for any pointer.
        int action = event.getAction() & event.getActionMasked();
        int x = 0;
        int y = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                touchX = event.getX();
                touchY = event.getY();
                x = (int) touchX;
                y = (int) touchY;
                indexAt(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                if (touchDown) {
                    x = (int) touchX;
                    y = (int) touchY;
                    int index = indexAt(x, y);
                    // -1 means the recorded point lay in no line, so nothing toggles.
                    if (index != -1) {
                        textModel.toggleLineSelection(index);
                        changed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchMove(View view, MotionEvent event) {
        super.onTouchMove(view, event);
        int action = event.getAction() & event.getActionMasked();
        changed = false;
        int x = 0;
        int y = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                touchX = event.getX();
                touchY = event.getY();
                x = (int) touchX;
                y = (int) touchY;
                findHitModel(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                if (touchDown) {
                    if (hitIndex >= 0) {
                        textModel.toggleWordSelection(hitIndex);
                        changed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    /**
     * Moves or resizes the text bounds over one gesture. ACTION_DOWN tracks pointer 0 and chooses
     * resizing when the nearest corner lies within twice touchRadius; with touchRadius 20, a touch
     * up to 40 pixels from a corner resizes. Each ACTION_MOVE applies the step since the last
     * event, and a second pointer stops the gesture.
     */
    @Override
    public boolean onTouchUp(View view, MotionEvent event) {
        super.onTouchUp(view, event);
        int action = event.getAction() & event.getActionMasked();
        changed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                touchX = event.getX();
                touchY = event.getY();
                event.getX();
                event.getY();
                resizing = false;
                activePointerId = event.getPointerId(0);
                float nearest = nearestCornerDistance(touchX, touchY);
                // Touching near a corner resizes instead of moving
                if (nearest < (2 * touchRadius)) {
                    resizing = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return true;
                }

                // The tracked pointer is looked up by id because its index can change as other
                // pointers come and go; -1 means it is not in this event.
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    return true;
                }

                int touchedX = (int) event.getX(pointerIndex);
                int touchedY = (int) event.getY(pointerIndex);
                // dx and dy are whole-pixel steps from the previous position, truncated by the int
                // casts.
                int dx = touchedX - (int) touchX;
                int dy = touchedY - (int) touchY;
                Rect rect = textModel.getBoundingRect();
                if (resizing) {
                    Rect nRect = new Rect();

                    // Each corner moves its two adjoining edges and keeps the opposite ones.
                    // Dragging corner 2 of (0, 0, 100, 50) by (10, 5) gives (0, 0, 110, 55).
                    if (cornerIndex == 0) {
                        nRect.left = rect.left + dx;
                        nRect.top = rect.top + dy;
                        nRect.right = rect.right;
                        nRect.bottom = rect.bottom;
                    } else if (cornerIndex == 1) {
                        nRect.left = rect.left;
                        nRect.bottom = rect.bottom;
                        nRect.right = rect.right + dx;
                        nRect.top = rect.top + dy;
                    } else if (cornerIndex == 2) {
                        nRect.left = rect.left;
                        nRect.top = rect.top;
                        nRect.right = rect.right + dx;
                        nRect.bottom = rect.bottom + dy;
                    } else if (cornerIndex == 3) {
                        nRect.right = rect.right;
                        nRect.top = rect.top;
                        nRect.left = rect.left + dx;
                        nRect.bottom = rect.bottom + dy;
                    }

                    // A change is ignored if it would leave the height at most touchRadius or the
                    // width at most twice touchRadius. With a positive touchRadius this also
                    // rejects inverted rectangles. The stored position below still advances, so a
                    // rejected step is dropped rather than carried into the next move.
                    if (nRect.height() > touchRadius && nRect.width() > 2 * touchRadius) {
                        textModel.onBoundsChanged(nRect);
                    }
                } else {
                    // Without resizing, the whole rectangle is shifted and keeps its size.
                    Rect nRect = new Rect(rect);
                    nRect.offset(dx, dy);
                    textModel.onBoundsChanged(nRect);
                }
                touchX = touchedX;
                touchY = touchedY;
                changed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return true;
                }
                // Only a resize marks the lift as a change; a plain move already set changed on
                // each ACTION_MOVE.
                if (resizing) {
                    changed = true;
                }
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
        }
        return true;
    }

    /**
     * Translates the canvas to (poX, poY) and leaves it there, which is why draw wraps the call in
     * save and restore. With effects hidden or disabled, only the layout is drawn. Otherwise the
     * passes run in order: shadow, outline, text, then a colour or gradient pass chosen by
     * dominance, each drawn over the last.
     */
    public void drawLayer(ExtendedTextModel tm, Canvas canvas, int poX, int poY, StaticLayout textLayout) {
        if ((tm.isEffectsHidden() || tm.isEffectsDisabled())) {
            canvas.translate(poX, poY);
            textLayout.draw(canvas);
        } else {
            canvas.translate(poX, poY);
            applyShadow(tm, canvas);
            if (tm.getOutline() != null && !tm.isEffectsDisabled() &&
                    !tm.isEffectsHidden() && tm.getOutline().getThickness() > 0 &&
                    tm.getOutlineLayout() != null) {
                // The outline's own paint has its shadow layer cleared, so the outline pass draws
                // without a shadow.
                tm.getOutlineLayout().getPaint().clearShadowLayer();
                tm.getOutlineLayout().draw(canvas);
            }
            textLayout.draw(canvas);
            if (tm.getDominance() == TextModel.DOMINANCE_COLOR) {
                // For colour dominance the shader is cleared and the layout drawn once more, then
                // the model paint's colour is reset to the font colour.
                this.textModel.getPaint().setShader(null);
                textLayout.draw(canvas);
                this.textModel.getPaint().setColor(tm.getFontColor());
            } else if (tm.getDominance() == TextModel.DOMINANCE_GRADIENT) {
                drawGradientText(tm, canvas, poX, poY);
            }
        }
    }

    /**
     * Shadow settings come from the textModel argument, while the paint and layout drawn are this
     * drawer's own model's. The offsets are the percent values times 100, so 0.05 gives 5 pixels.
     * The blur radius is spreadFactor times 15 sp in pixels, so 0.5 gives half of 15 sp. With a
     * shadow set, the layout is drawn twice. Without one, the layer is cleared so an earlier
     * shadow does not stay on the shared paint.
     */
    private void applyShadow(ExtendedTextModel textModel, Canvas canvas) {
        TextPaint paint = this.textModel.getPaint();
        TextEnums.TextTransformMode mode = this.textModel.getCurrentTransformMode();
        Rect tempRect = textModel.getBoundingRect();
        if (textModel.getShadow() != null) {
            // The shader is removed first so these shadow passes are not drawn with a gradient
            // still set on the shared paint.
            paint.setShader(null);
            TextShadow conf = textModel.getShadow();
            float dx = conf.getXOffsetPercent() * 100;
            float dy = conf.getYOffsetPercent() * 100;
            float radius = conf.getSpreadFactor();
            float r1 = 15;
            paint.setShadowLayer(radius * RenderUtils.spToPx(PhotoApplication.getInstance2(), r1), dx, dy, conf.getShadowColor());
            this.textModel.setPaint(paint);
            this.textModel.getLayout().draw(canvas);

            this.textModel.getLayout().draw(canvas);
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * Restores the base state from JSON, then the touch position from the crossed keys that toJson
     * writes. optInt yields 0 for a missing key and drops any fraction.
     */
    public LinearTextDrawModel(JSONObject jSONObject) {
        super(jSONObject);
        touchX = jSONObject.optInt("prev_y");
        touchY = jSONObject.optInt("prev_x");

    }

}
