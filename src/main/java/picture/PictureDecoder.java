package picture;

import android.graphics.Canvas;
import android.graphics.Picture;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.util.Locale;

/**
 * Turns SVG text into a Picture with AndroidSVG. A tint colour other than 0 fills every shape
 * with that colour; alpha 255 is opaque.
 */
public class PictureDecoder {

    private final Picture picture;

    private PictureDecoder(Picture picture) {
        this.picture = picture;
    }

    /**
     * Text that is not SVG gives a decoder whose picture is null.
     */
    public static PictureDecoder parse(String svgText, int tintColor, int alpha) {
        try {
            SVG svg = SVG.getFromString(svgText);
            RenderOptions options = RenderOptions.create();
            if (tintColor != 0) {
                options.css(String.format(Locale.US, "* { fill: #%06X; }", tintColor & 0xFFFFFF));
            }
            Picture picture = svg.renderToPicture(options);
            if (alpha < 255) {
                Picture faded = new Picture();
                Canvas canvas = faded.beginRecording(picture.getWidth(), picture.getHeight());
                canvas.saveLayerAlpha(0, 0, picture.getWidth(), picture.getHeight(), alpha);
                canvas.drawPicture(picture);
                canvas.restore();
                faded.endRecording();
                picture = faded;
            }
            return new PictureDecoder(picture);
        } catch (Exception e) {
            return new PictureDecoder(null);
        }
    }

    public Picture getPicture() {
        return picture;
    }
}
