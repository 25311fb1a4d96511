/*
 * Builds and draws the background shape behind a text block: applyStyle turns a text rect plus the
 * chosen style into a padded rect, a Paint style and the Path that draw later paints. Preset
 * styles (rectangle, rounded rectangle, circle, underline) build their paths directly, while a
 * non-empty fillType or any other style takes its outline from a vector drawable through
 * updateShapePath, sized according to fitType. setRect and setSizeAndRect both end in applyStyle,
 * so the path is rebuilt whenever the rect changes, whereas setColor only changes the color and
 * the paint. toJson and the JSON constructor carry the settings, paint and rect under matching
 * keys, but not the paths.
 */
package com.altarel.photo.filter.editor.text.textmodel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;

import app.units.VectorLoader;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.models.InstaModes;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.Serializable;

import app.text.RenderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TextBg implements Serializable, Cloneable {


    /**
     * Chosen background preset; BG_STYLE_NONE draws nothing unless a custom or clip path is set.
     */
    private LayerEnums.BgStyleType styleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
    /**
     * Matched in applyStyle against the literal names BG_STYLE_FILL, BG_STYLE_STROKE,
     * BG_STYLE_STROKE_FILL and BG_STYLE_NONE; any non-empty value makes the path come from the
     * vector shape.
     */
    private String fillType;

    private InstaModes.InstaMode.FIT_TYPE fitType;
    private int color = Color.WHITE;
    private float scale = 1;
    private Paint paint;
    private Rect rect;
    private float strokeWidth = 3;
    private Path bgPath = null;

    private Path customPath = null;
    private Path clipPath = null;
    /**
     * Extra pixels added on every side of the rect by getExpandedRect; 0 means no expansion.
     */
    private int size = 0  ;

    /**
     * -1 makes resolveDrawable fall back to the default circle drawable.
     */
    private int drawableId = -1;
    private int index = -1;
    /**
     * Last path built by updateShapePath; it keeps its old value when fitType is neither FIT nor
     * NOT_FIT.
     */
    private Path shapePath;
    private int filterStyle;
    private boolean centered;
    private float radius = 10;
    /**
     * Replaced by a twentieth of the rect width on each applyStyle with a non-null rect, then
     * halved or zeroed by style.
     */
    int padding = Utils.dpToPixelsApp(20);

    /**
     * A custom path takes precedence; a clip path comes next and limits bgPath to its area, with
     * save and restore so the clip does not carry into later drawing on the same canvas; otherwise
     * bgPath is drawn only when a style is chosen.
     */
    public void draw(Canvas canvas) {

        if (customPath != null)
            canvas.drawPath(customPath, paint);
        else if (clipPath != null) {
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawPath(bgPath, paint);
            canvas.restore();
        }
        else if (styleType != LayerEnums.BgStyleType.BG_STYLE_NONE && bgPath != null)
            canvas.drawPath(bgPath, paint);
    }



    public int getColor() {
        return color;
    }

    @Override
    protected Object clone() {
        // Assigns references, so the clone shares the same Paint, Rect and Path objects. For
        // example, setColor on either one recolors both. shapePath, centered and padding keep
        // their defaults.
        TextBg bg = new TextBg();
        bg.bgPath = bgPath;
        bg.rect = rect;
        bg.paint = paint;
        bg.scale = scale;
        bg.color = color;

        bg.styleType = styleType;
        bg.clipPath = clipPath;
        bg.strokeWidth = strokeWidth;
        bg.customPath = customPath;
        bg.size = size;
        bg.drawableId = drawableId;
        bg.fillType = fillType;
        bg.fitType = fitType;
        bg.filterStyle = filterStyle;
        return bg;
    }

    public String getFillType() {
        return fillType;
    }

    public InstaModes.InstaMode.FIT_TYPE getFitType() {
        return fitType;
    }

    public Rect getRect() {
        return rect;
    }

    public int getSize() {
        return size;
    }

    public int getFilterStyle() {
        return filterStyle;
    }


    /**
     * Missing numeric keys read as 0, so an absent bg_drawable gives 0 rather than the -1 that
     * selects the default shape, and a bg_scale written as 1.5 comes back as 1 because it is read
     * with optInt. No path is built here; a later setRect or applyStyle does that.
     */
    public TextBg(JSONObject jsonObj) {
        // valueOf throws IllegalArgumentException when the name is missing or unknown, here, and
        // for an unknown bg_fitType.
        this.styleType = LayerEnums.BgStyleType.valueOf(jsonObj.optString("text_bg_style_type"));
        this.color = jsonObj.optInt("bg_color");
        this.scale = (float) jsonObj.optInt("bg_scale");
        this.paint = RenderUtils.jsonToPaint(jsonObj.optJSONObject("bg_brush"), Color.GREEN);
        this.rect = RenderUtils.jsonToRect(jsonObj.optJSONObject("bg_rect"));

        this.size = jsonObj.optInt("bg_size");
        this.drawableId = jsonObj.optInt("bg_drawable");
        this.fillType = jsonObj.optString("bg_fillType");
        this.fitType = TextUtils.isEmpty(jsonObj.optString("bg_fitType")) ? null : InstaModes.InstaMode.FIT_TYPE.valueOf(jsonObj.optString("bg_fitType"));
        this.filterStyle = jsonObj.optInt("bg_style_filter");
    }

    public LayerEnums.BgStyleType getStyleType() {
        return styleType;
    }

    /**
     * Grows the current rect by factor on each side, e.g. (0,0,200,100) with 5 gives
     * (-5,-5,205,105); rect must not be null.
     */
    public Rect getExpandedRect(int factor) {
        return new Rect(rect.left - factor , rect.top -factor , rect.right +factor  , rect.bottom +factor );
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public TextBg() {
    }


    /**
     * The paint is recolored too when one exists, so the existing path shows the new color on the
     * next draw without being rebuilt.
     */
    public void setColor(int color) {
        this.color = color;
        if (paint != null)
            paint.setColor(color);
    }

    /**
     * For a non-null rect, applyStyle replaces the stored rect with its padded and possibly
     * size-expanded version, so getRect does not return the argument itself.
     */
    public void setRect(Rect rect) {
        this.rect = rect;
        applyStyle(styleType, rect);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFilterStyle(int filterStyle) {
        this.filterStyle = filterStyle;
    }

    /**
     * Returns the padded rect the path was built on, or null for a null rect, in which case only
     * the style and paint are updated.
     */
    public Rect  applyStyle(LayerEnums.BgStyleType styleType, Rect rect){
        this.styleType = styleType;
        // The paint is created lazily with a 3 dp stroke, so a TextBg made with the no-arg
        // constructor has no paint until this first runs.
        if (paint == null) {
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(Utils.dpToPixelsApp(3) );

        }

        if(rect==null){
            return null;
        }
        // For a 200x100 rect at (0,0) with BG_STYLE_RECTANGLE_LINE: padding 200/20=10 halves to 5,
        // v 100/20=5 halves to 2, so r is (-5,-2,205,102).
        padding = rect.width() / 20;
        int v = rect.height() / 20;
        // Only the rectangle and line styles get padding around the text
        if(styleType == LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_FILL || styleType == LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_LINE || styleType == LayerEnums.BgStyleType.BG_STYLE_RECTANGLE_ROUNDED || styleType == LayerEnums.BgStyleType.BG_STYLE_LINE ) {
            padding/=2;
            v/=2;
        }
        else {
            padding = 0;
            v = 0;
        }
        Rect r = new Rect(rect.left - padding, rect.top - v, rect.right + padding, rect.bottom + v);

        this.rect = r;
        // The stored rect takes the extra size, but the path and the return value keep using r
        // without it.
        if(size!=0)
            this.rect  = getExpandedRect(size);
        // With a fillType set, the paint style comes from it and the preset switch below is
        // skipped; BG_STYLE_NONE instead clears the style and falls through to the NONE case,
        // which builds the same shape path.
        if (!TextUtils.isEmpty(getFillType())) {
            switch (getFillType()) {
                case "BG_STYLE_FILL":
                    this.paint.setStyle(Paint.Style.FILL);
                    break;
                case "BG_STYLE_STROKE":
                    this.paint.setStyle(Paint.Style.STROKE);
                    break;
                case "BG_STYLE_STROKE_FILL":
                    this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    break;
                case "BG_STYLE_NONE":
                    this.styleType = LayerEnums.BgStyleType.BG_STYLE_NONE;
                    break;
            }
            if (!getFillType().equals("BG_STYLE_NONE") || this.styleType != LayerEnums.BgStyleType.BG_STYLE_NONE) {
                updateShapePath(r);

                bgPath = shapePath;
                return r;
            }
        }
        int w = 0, h = 0;
        switch (this.styleType) {
            case BG_STYLE_NONE:
                updateShapePath(r);
                bgPath = shapePath;

                break;
            case BG_STYLE_RECTANGLE_FILL:
                bgPath = new Path();
                bgPath.addRect(r.left , r.top , r.right , r.bottom , Path.Direction.CW);
                // Fill presets use FILL_AND_STROKE, so the shape extends half the paint's stroke
                // width beyond r.
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            case BG_STYLE_RECTANGLE_LINE:
                bgPath = new Path();
                bgPath.addRect(r.left , r.top , r.right , r.bottom , Path.Direction.CW);
                this.paint.setStyle(Paint.Style.STROKE);
                break;
            case BG_STYLE_RECTANGLE_ROUNDED:
                bgPath = new Path();
                // Corner radius is radius px (10 unless set), whatever the rect size.
                bgPath.addRoundRect(r.left, r.top, r.right , r.bottom , radius , radius , Path.Direction.CW);
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            // The radius is half the longer side and the circle is centered on r, so (0,0,200,100)
            // gives center (100,50) and radius 100, reaching past r above and below.
            case BG_STYLE_CIRCLE:

                bgPath = new Path();
                w = Math.abs(r.right - r.left);
                h = Math.abs(r.bottom - r.top);
                if (r.bottom - r.top > r.right - r.left)
                    bgPath.addCircle(r.left + (r.right - r.left) / 2, r.top + (r.bottom - r.top) / 2, (r.bottom - r.top) / 2, Path.Direction.CW);
                else
                    bgPath.addCircle(r.left + (r.right - r.left) / 2, r.top + (r.bottom - r.top) / 2, (r.right - r.left) / 2, Path.Direction.CW);
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;

            // Underline along the bottom edge of r; its thickness comes only from the stroke
            // width.
            case BG_STYLE_LINE:
                bgPath = new Path();
                bgPath.moveTo(r.left, r.bottom);
                bgPath.lineTo(r.right, r.bottom);
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            // Any other style uses the vector shape, the same as BG_STYLE_NONE.
            default:

                updateShapePath(r);

                bgPath = shapePath;
                break;
        }
        return r;
    }

    /**
     * Only stores the values; the path changes on the next applyStyle, setRect or setSizeAndRect.
     */
    public void setShapeStyle(int drawableId, String fillType , InstaModes.InstaMode.FIT_TYPE fitType){
        this.drawableId = drawableId;
        this.fillType = fillType;
        this.fitType = fitType;
    }

    /**
     * Builds shapePath from the resolved drawable for FIT or NOT_FIT; any other fitType, including
     * null, leaves shapePath as it was.
     */
    private void updateShapePath(Rect rect){
        if (getFitType() == InstaModes.InstaMode.FIT_TYPE.FIT) {
            int w = Math.abs(rect.right - rect.left);
            int h = Math.abs(rect.bottom - rect.top);
            int x =rect.left;
            int y =rect.top;

            // For a wide rect, x moves right by half the surplus: (0,0,200,100) gives
            // x=0-(100-200)/2=50 and y=0, and getPath still receives w=200, h=100.
            if(w >= h)
                x =rect.left - ((h - w)/2) ;
            else
                y =rect.top - ((w - h)/2) ;
            // centered places the shape at padding/2 from the canvas origin, ignoring the rect's
            // position.
            if(centered){
                x =padding/2;
                y =padding/2;
            }
            shapePath = new Path();
            int drawable = resolveDrawable();
            if (drawable > -1) {
                shapePath = VectorLoader.getInstance().getPath(drawable, w, h, x, y, true);
                shapePath.close();
            }
        } else if (getFitType() == InstaModes.InstaMode.FIT_TYPE.NOT_FIT) {
            int w = Math.abs(rect.right - rect.left);
            int h = Math.abs(rect.bottom - rect.top);
            int x =rect.left;
            int y =rect.top;

            // The side is the longer edge and the offset centers that square on the rect:
            // (0,0,100,200) gives x=-50, y=0, max=200, so the square spans -50 to 150
            // horizontally, centered on x=50 like the rect.
            if(w <= h)
                x =rect.left - ((h - w)/2) ;
            else
                y =rect.top - ((w - h)/2) ;
            if(centered) {
                x = padding / 2;
                y = padding / 2;
            }
            int max = Math.max(w, h);
            shapePath = new Path();
            int drawable = resolveDrawable();
            if (drawable > -1) {
                shapePath = VectorLoader.getInstance().getPath(drawable, max, max, x, y, true);
                shapePath.close();
            }
        }
    }
    private int resolveDrawable(){

        if(drawableId!=-1)
            return drawableId;
        return R.drawable.ic_shape_style_circle;
    }

    /**
     * The rect is grown by size before setRect, and applyStyle then grows the stored rect by size
     * again: for size 5, (0,0,200,100) and BG_STYLE_RECTANGLE_LINE, the path uses (-10,-7,210,107)
     * and getRect returns (-15,-12,215,112). A null rect leaves size unchanged.
     */
    public void setSizeAndRect(int size, Rect rect) {
        if(rect==null)
            return;
        this.size = size;
        setRect(new Rect(rect.left - size ,rect.top - size , rect.right + size , rect.bottom+size));
    }

    /**
     * Null fillType or fitType leave their keys out, which the constructor reads back as empty
     * strings, giving a null fitType. A JSONException, thrown by put for a NaN or infinite scale,
     * stops writing at that key and the partial object is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("text_bg_style_type", this.styleType.toString());
            jsonObj.put("bg_color", this.color);
            jsonObj.put("bg_scale", this.scale);
            jsonObj.put("bg_brush", RenderUtils.paintToJson(this.paint));
            // The empty Rect is stored on this object, not just written.
            if (this.rect == null)
                this.rect = new Rect();
            jsonObj.put("bg_rect", RenderUtils.rectToJson(this.rect));
            jsonObj.put("bg_size", size);
            jsonObj.put("bg_drawable", drawableId);
            jsonObj.put("bg_fillType", fillType);
            jsonObj.put("bg_fitType", fitType);
            jsonObj.put("bg_style_filter", filterStyle);

        }catch (JSONException e){

        }
        return jsonObj;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
