/*
 * A ShapeDrawable whose shape, size, text colour and weight come from the Builder. The constructor
 * reads the builder once. draw fills the shape with the given colour and then draws the text
 * centred over it, at a size taken from the current bounds.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/** A shape filled with one colour with a letter drawn in its centre (avatar and layer placeholders). */
public class LetterDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;

    /**
     * The builder's values are copied here, so later changes to the builder do not affect this
     * drawable.
     */
    private LetterDrawable(Builder builder, String text, int color) {
        super(builder.shape);
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, builder.bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // The size is recomputed on every draw from the current bounds. For example, 80x120 bounds
        // give a text size of 40.
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // The ascent is negative and the descent positive, so subtracting half their sum centres
        // the glyphs vertically. For example, an ascent of -30 and a descent of 8 put the baseline
        // 11 below centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The default of -1 means no intrinsic size, so the drawable takes whatever bounds it is
        // given.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static class Builder {
        private Shape shape = new RectShape();
        private int width = -1;
        private int height = -1;
        /**
         * Opaque white.
         */
        private int textColor = 0xFFFFFFFF;
        private boolean bold;
        private boolean toUpperCase;

        /**
         * This and endConfig return the builder unchanged; they only shape the call chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public Builder rect() {
            shape = new RectShape();
            return this;
        }

        public Builder round() {
            shape = new OvalShape();
            return this;
        }

        public LetterDrawable build(String text, int color) {
            return new LetterDrawable(this, text, color);
        }

        /**
         * This switches the builder's own shape to an oval, so later build calls on the same
         * builder draw round as well.
         */
        public LetterDrawable buildRound(String text, int color) {
            return round().build(text, color);
        }
    }
}
