/*
 * Measures one line of text once at construction, with padding on all sides, and draws it inside
 * that fixed box through the sticker matrix.
 */
package sticker.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A sticker that draws one line of white text with a dark shadow, 32 dp high, so it reads on
 * light and dark photos alike.
 */
public class TextSticker extends Sticker {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final int width;
    private final int height;

    public TextSticker(Context context, String text) {
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        // Sizes scale with screen density, so at density 2 the text is 64 px, the shadow radius 6
        // px offset by 2 px, and the padding 12 px.
        paint.setTextSize(32 * density);
        paint.setShadowLayer(3 * density, density, density, Color.BLACK);
        padding = 6 * density;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width is text width plus padding on both sides, rounded up and never below 1; empty text
        // at density 2 gives 0 + 24 = 24 px.
        width = Math.max(1, (int) Math.ceil(paint.measureText(text) + 2 * padding));
        // descent minus ascent is the full line height, since ascent is negative.
        height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent + 2 * padding));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        // The baseline sits at padding minus ascent, so the top of the glyphs starts one padding
        // below the box top; with ascent -60 and padding 12 the baseline is at y = 72.
        canvas.drawText(text, padding, padding - paint.getFontMetrics().ascent, paint);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
