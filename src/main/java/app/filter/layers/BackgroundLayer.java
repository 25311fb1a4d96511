/*
 * Draws a template background as a solid colour fill, with an optional background image drawn over
 * it, and lets the user scale and pan that image or pick the fill colour. Image position and width
 * are fractions of the canvas, so the x position and width are multiplied by the canvas width and
 * the y position by the canvas height. Scaling and panning keep the image covering the canvas. The
 * colour is kept both as a string and as a parsed ARGB int, and draw uses the int.
 */
package app.filter.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.design.ColorUtils;
import app.editor.options2.TemplateOptionsController;
import app.manager.TemplateEditor;
import com.altarel.photo.filter.editor.template.models.BGImage;
import com.altarel.photo.filter.editor.template.models.BaseModel;
import com.altarel.photo.filter.editor.template.models.Image;
import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.models.NamedKey;
import com.altarel.photo.filter.editor.util.FilterCreater;

import java.util.List;

public class BackgroundLayer extends LayerBase {
    private String color = "#000000";
    /**
     * Opaque black, the parsed form of the default colour string; kept in step with color by
     * setColor.
     */
    private int argb = 0xFF000000;

    public BackgroundLayer(BaseModel model, IntPair size) {
        super(model, size);
        if (getImage() != null) initImage(getImage(), model);

    }

    @Override
    public BGImage getImage() {
        return (BGImage) super.getImage();
    }

    public void setColor(String color) {
        this.color = color;
        // Parse before notifying so a redraw triggered by the notification already sees the new
        // fill.
        this.argb = ColorUtils.parseColorString(color);
        TemplateEditor.getInstance().notifyChanged();

    }

    @Override
    public void applyScale(float scaleOriginX, float scaleFactor, float scaleOriginY) {
        Image image = getImage();
        if (image != null) {
            // Canvas height over width; later multiplied by width over height, giving 1, so the
            // bottom edge is tested against the canvas bottom.
            float heightRatio = (float) ((double) (getSize().second * 1.0f) / getSize().first);
            float w = image.getWidth();
            // Image height in canvas-width units; the extra width-over-height factor below
            // converts it to a fraction of the canvas height.
            float h = (float) (image.getWidth() / image.getAspectWH());
            float newWidth =  w * scaleFactor;
            float newheight =  h * scaleFactor;
            // Scales about the image centre: width 1 at x 0 with factor 2 gives width 2 and x
            // -0.5, which still covers, so it is kept.
            float newx = image.getXPos() - (newWidth - w) * 0.5f;
            float newy = (float) (image.getYPos() - (newheight - h) * 0.5f * ((double) getSize().first / getSize().second));
            // the image must always cover the whole canvas
            if (newheight<1 || newWidth<1) return;
            image.setWidth(newWidth);
            if(newx <= 0f && newx + newWidth >= 1f ){
                image.setXPos(newx);
            }else {
                // Otherwise snap the left edge to 0 or the right edge to 1.
                image.setXPos(newx > 0 ? 0 : (1 - newWidth));
            }
            if(newy <= 0f && (newWidth / image.getAspectWH()) * ((double) getSize().first / getSize().second) + newy >= 0f + (heightRatio * ((double) getSize().first / getSize().second))){
                image.setYPos(newy);
            }else {
                // If the bottom would lift above the canvas bottom, align the bottom edge with it
                // instead.
                image.setYPos(newy > 0 ? 0 : (0f + (heightRatio - newheight) * ((double) getSize().first / getSize().second)));
            }

        }
    }

    @Override
    public void panImage(float dx, float dy) {
        Image image = getImage();
        if (image != null) {
            // Pixel deltas become canvas fractions; each axis is applied only if that axis stays
            // covered, so a move along one edge can still slide along the other.
            double x = image.getXPos() + (double) dx / getSize().first;
            double y = image.getYPos() + (double) dy / getSize().second;
            float heightRatio = (float) ((double) (getSize().second * 1.0f) / getSize().first);
            // only move while the image still covers the canvas
            if(x <= 0f && image.getWidth() + x >= 1f){
                image.setXPos(x);
            }
            if(y <= 0f){
                if(image.getWidth() / image.getAspectWH() * ((double) getSize().first / getSize().second) + y >= 0f + (heightRatio * ((double) getSize().first / getSize().second))){
                    image.setYPos(y);
                }
            }
        }
    }

    @Override
    public FilterCreater.OptionType getOptionType() {
        return getImage() != null ? FilterCreater.OptionType.TEMPLATE_BG_IMAGE : FilterCreater.OptionType.TEMPLATE_BG_COLOR;
    }

    @Override
    public void onOptionChanged(NamedKey named) {
        super.onOptionChanged(named);
        // Matches the option whose name is the current colour string, the same string
        // collectOptions passes as the colour item's first argument.
        if (named.name.equals(color)) {
            argb = ColorUtils.parseColorString(named.value);
            TemplateEditor.getInstance().setBackgroundColor(argb);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(argb);
        if (getImage() != null) {
            Bitmap b = getBitmap(getImage().getImgName());
            if (b != null && !b.isRecycled()) {
                int w = getSize().first;
                int h = getSize().second;
                getImage().getAspectWH();
                // Pixels per bitmap pixel: width fraction 1.5 on a 1000 px canvas with a 500 px
                // bitmap gives 3.
                float scale = (getImage().getWidth() * getSize().first) / b.getWidth();
                canvas.save();
                canvas.translate(getImage().getXPos() * getSize().first, getImage().getYPos() * getSize().second);
                canvas.scale(scale, scale);
                canvas.drawBitmap(b, 0f, 0f, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public void collectOptions(List<NamedKey> namedKeys) {
        super.collectOptions(namedKeys);
        if (getImage() == null) {
            // Masking drops the alpha byte, so 0xFF1A2B3C becomes "#1A2B3C".
            String c = String.format("#%06X", 0xFFFFFF & argb);
            namedKeys.add(TemplateOptionsController.createColorItem(color, c));
        }
    }

    @Override
    public String getImagePath() {
        String path;
        if (getImage() != null) {
            path = getImage().getImgName();
        } else {
            path = super.getImagePath();
        }
        return path;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (getImage() != null) {
            // Only a layer with a background image has a bitmap to load.
            loadImage(getImage());
        }
    }

    @Override
    public boolean isEditable() {
        return true;
    }


}
