/*
 * Draws a count badge sized from the drawable's bounds. setCount stores the text and asks for a
 * redraw, and draw reads it on each pass. Alpha and colour filter calls are ignored.
 */
package br.com.tortevio.racco.modules.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The cart count as a red circle with white digits in the top right corner of its bounds (the
 * cart icon's ic_badge layer). Nothing is drawn for "0" or "".
 */
public class BadgeDrawable extends Drawable {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must not be null: draw calls isEmpty on it, so setCount(null) would throw at the next draw.
     */
    private String count = "";

    public BadgeDrawable(Context context) {
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count.isEmpty() || count.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        // A third of the shorter side; with 48x48 bounds the radius is 16 and the centre sits at
        // (right - 16, top + 16).
        float radius = Math.min(bounds.width(), bounds.height()) / 3f;
        float x = bounds.right - radius;
        float y = bounds.top + radius;
        canvas.drawCircle(x, y, radius, circlePaint);
        // Two or more characters get a smaller size (1.1 times the radius instead of 1.4) so they
        // fit inside the circle.
        textPaint.setTextSize(radius * (count.length() > 1 ? 1.1f : 1.4f));
        // Ascent is negative, so subtracting half of descent plus ascent from y centres the glyphs
        // vertically on the circle.
        canvas.drawText(count, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
