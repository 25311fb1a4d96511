package app.filter.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.altarel.photo.filter.editor.template.models.BoxItem;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.models.TemplateInfo;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.nio.charset.Charset;

import app.auth.DocumentFileUtils;
import app.design.CacheFiles;

/**
 * An image box of a template: the box's first image drawn into the item's place, with the box's
 * SVG mask as overlay and its border.
 */
public class SvgBoxRenderer extends LayerBase {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SvgBoxRenderer(DesignItem item, IntPair canvasSize) {
        super(item, canvasSize);
        borderPaint.setStyle(Paint.Style.STROKE);
        if (getImagePath() != null) {
            bitmap = loadBitmap(getImagePath());
        }
        updateMatrix();
    }

    /** The box draws the project's cached bitmap, which the project keeps: a flush leaves it drawn. */
    @Override
    public void recycleBitmap() {
    }

    @Override
    public DesignItem getModel() {
        return (DesignItem) super.getModel();
    }

    /** The name the option code uses for getModel. */
    public DesignItem getItem() {
        return getModel();
    }

    /** A tapped box opens the photo options. */
    @Override
    public FilterCreater.OptionType getDefaultOption() {
        return FilterCreater.OptionType.TEMPLATE_IMAGE;
    }

    @Override
    public boolean isDrawable() {
        return true;
    }

    /** value is the border slider's progress, 0 to 100. */
    public void setSizeProgress(int value) {
        getModel().getBox().setBorderWidth(value / 100.0);
    }

    /** Recolours the border: the key's value replaces the template's border colour. */
    public void applyTemplateColor(NamedKey color) {
        getModel().getBox().setBorderColorAltered(color.value);
    }

    /**
     * A mask style picked for the box: its downloaded svg becomes the box's mask and the item
     * remembers the template; null ("none") clears both.
     */
    @Override
    public void onLoaded(Template template) {
        BoxItem box = getModel().getBox();
        if (box == null) {
            return;
        }
        if (template == null) {
            getModel().setTemplateInfo(null);
            box.setSvgUrl(null);
            box.setSvgString(null);
            return;
        }
        getModel().setTemplateInfo(new TemplateInfo(template.getThumbUrl()));
        box.setSvgUrl(template.getImgUrl());
        try {
            byte[] svg = DocumentFileUtils.readFileBytes(CacheFiles.templateFile(template.getImgUrl()).getAbsolutePath());
            box.setSvgString(new String(svg, Charset.defaultCharset()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws the box's SVG mask over the box's place, at the box's alpha. */
    public void drawOverlayMask(Canvas canvas) {
        BoxItem box = getModel().getBox();
        if (box == null || TextUtils.isEmpty(box.getSvgString())) {
            return;
        }
        try {
            RectF place = new RectF(getLeftPx(), getTopPx(), getLeftPx() + getWidthPx(), getTopPx() + getAspectRatio());
            canvas.saveLayerAlpha(place, toAlpha((float) box.getAlpha()));
            SVG.getFromString(box.getSvgString()).renderToCanvas(canvas, place);
            canvas.restore();
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas onCanvas) {
        RectF place = new RectF(getLeftPx(), getTopPx(), getLeftPx() + getWidthPx(), getTopPx() + getAspectRatio());
        if (bitmap != null && !bitmap.isRecycled()) {
            onCanvas.save();
            onCanvas.clipRect(place);
            onCanvas.drawBitmap(bitmap, null, place, getPaint());
            onCanvas.restore();
        }
        BoxItem box = getModel().getBox();
        if (box != null && !box.isHideBorder() && box.getBorderWidth() > 0) {
            String color = !TextUtils.isEmpty(box.getBorderColorAltered()) ? box.getBorderColorAltered() : box.getBorderColor();
            borderPaint.setColor(TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
            borderPaint.setStrokeWidth((float) box.getBorderWidth() * getWidthPx() / 10f);
            onCanvas.drawRect(place, borderPaint);
        }
    }
}
