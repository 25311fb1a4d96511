package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;

import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.TransformedPair;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.List;

/**
 * A text layer drawn from a GlobalCanvas: the text metrics its subclasses compute (size, spacing,
 * alignment) and the style setters they extend. Children are the background shapes of the text.
 */
public abstract class TextShape extends BaseShapeItem {
    protected Typeface typeface;
    protected float textSize;
    /** Letter spacing in ems, as Paint.setLetterSpacing takes it. */
    protected float letterSpacing;
    /** Extra space between lines, in pixels. */
    protected float lineSpacing;
    protected Paint.FontMetrics fontMetrics;
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /** Text alpha: 0-255 in TextLayer, a percentage in TextLayer2. */
    protected float unusedSize;
    protected float scaleFactor;
    protected float width;
    protected float height;
    /** Width in pixels of the widest line of the text, set by computeMaxLineWidth. */
    protected float maxWidth;
    /** Height in pixels of the laid-out text. */
    protected float totalHeight;
    /** Vertical shift of the text inside the layer, in pixels. */
    protected float topOffset;
    private boolean editing;

    public TextShape(GlobalCanvas model, TransformedPair placement) {
        super(model, placement);
    }

    /** The children as the shape layers they are: initChildren adds only BaseShapeItems. */
    @SuppressWarnings("unchecked")
    public List<BaseShapeItem> getShapeChildren() {
        return (List<BaseShapeItem>) (List<?>) children;
    }

    /**
     * Subclasses draw the text and its shapes from the canvas origin: the owning group node has
     * already moved, rotated and scaled the canvas to the layer.
     */
    @Override
    public void draw(Canvas onCanvas) {
    }

    public GlobalCanvas getGlobalCanvas() {
        return (GlobalCanvas) getModel();
    }

    public TextPaint createPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setLetterSpacing(getLetterSpacing());
        return textPaint;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    /** Width the text may take, in pixels. */
    public float getAvailableWidth() {
        return getWidthPx();
    }

    /** Width in pixels of the widest line of text with the current paint. */
    public float measureTextWidth(String text) {
        float widest = 0;
        if (text != null && paint != null) {
            for (String line : text.split("\n")) {
                widest = Math.max(widest, paint.measureText(line));
            }
        }
        return widest;
    }

    public void computeMaxLineWidth() {
        maxWidth = measureTextWidth(getGlobalCanvas().getTrimmedText());
    }

    /** Asks the editor to redraw after a change. */
    public void notifyChanged() {
        TemplateEditor.getInstance().notifyChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Rebuilds the children; subclasses add the text's background shapes again. */
    public void initChildren() {
        children.clear();
    }

    /** Normalized font size that makes the text fit the layer. */
    public float getTextScale() {
        return getFontSize() / 100f;
    }

    public float getLetterSpacing2() {
        return getLetterSpacing();
    }

    /** Text alpha from 0 to 1. */
    public float getScale() {
        return getAlpha();
    }

    public void setAlignment(int type) {
    }

    public void setFontName(String name, String fontName) {
    }

    public void setSizePercent(int size) {
    }

    public void setLineSpacing(float lineSpacing) {
    }

    public void setCharSpacing(float charSpacing) {
    }

    public void setSpacing(float spacing) {
    }

    public void applyColorChange(NamedKey named) {
    }

    public void setOutlineOpacity(int opacity) {
    }

    public void setOutlineThickness(int thickness) {
    }

    /** Places the layer on a canvas of another size. */
    public void setModel(IntPair size) {
        setPlacement(size);
    }

    public void setLayerIndex(int layerIndex) {
    }

    public void setText(String text) {
        getGlobalCanvas().setTextToRender(text);
    }

    /** The leaf of BaseLayer's walk that TemplateEditor.setItemText starts: the typed text. */
    @Override
    public void setTextAll(String text) {
        setText(text);
    }

    /** The leaf of the walk that TemplateEditor.setItemFont starts: the font chosen in the font store. */
    @Override
    public void setFontAll(String name, String fontName) {
        setFontName(name, fontName);
    }

    /** Font panel, Size (setItemFontSize): the size in percent. */
    @Override
    public void setFontSizeAll(int size) {
        setSizePercent(size);
    }

    /** Font panel, Align (setItemAlignment): 0 left, 1 centre, 2 right. */
    @Override
    public void setAlignmentAll(int alignment) {
        setAlignment(alignment);
    }

    /** Font panel, Spacing's letter spacing (setItemLetterSpacing); TextLayer keeps it by setLineSpacing. */
    @Override
    public void setStrokeAll(float spacing) {
        if (this instanceof TextLayer2) setSpacing(spacing); else setLineSpacing(spacing);
    }

    /** Font panel, Spacing's line height (setItemLineSpacing); TextLayer keeps it by setCharSpacing. */
    @Override
    public void setLineSpacingAll(float spacing) {
        if (this instanceof TextLayer2) setLineSpacing(spacing); else setCharSpacing(spacing);
    }

    /** Colour: the text colours listed (fillDecorations); the one chosen ends in BaseShapeItem.setDecorationAll. */
    @Override
    public void fillDecorations(List<NamedKey> keys) {
        collectEditItems(keys);
    }

    /** Outline: its colours listed (fillBorders) and chosen (setItemBorder), thickness (setItemOutlineThickness), opacity (setItemOutlineOpacity). */
    @Override
    public void fillBorders(List<NamedKey> keys) {
        collectStyleItems(keys);
    }

    @Override
    public void setBorderAll(NamedKey key) {
        applyColorChange(key);
    }

    @Override
    public void setOutlineThicknessAll(int thickness) {
        setOutlineThickness(thickness);
    }

    @Override
    public void setBlendAll(int opacity) {
        setOutlineOpacity(opacity);
    }

    /** Outline's none button (TemplateEditor.applyOptionToItem) switches the outline; isChildSelected shows whether it is on. */
    @Override
    public boolean supportsOption(FilterCreater.OptionType type) {
        return toggleOutline(type);
    }

    @Override
    public boolean isChildSelected() {
        return isOutlined();
    }

    public void onTransformChanged(float sx, float sy, int size) {
        getPlacement().scaleX = sx;
        getPlacement().scaleY = sy;
    }

    public boolean isOutlined() {
        return false;
    }

    public void collectEditItems(List<NamedKey> items) {
    }

    public void collectStyleItems(List<NamedKey> items) {
    }

    public void collectShapeItems(List<NamedKey> items) {
    }

    /** Switches the option on or off; returns whether it is on. */
    public boolean toggleOutline(FilterCreater.OptionType type) {
        return false;
    }
}
