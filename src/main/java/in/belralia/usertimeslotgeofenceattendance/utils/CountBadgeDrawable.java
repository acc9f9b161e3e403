/*
 * Draws a red filled circle with a centered white count in the top-right area of its bounds, for
 * use as a badge over an icon. The constructor prepares both paints from resources, setCount
 * stores the text and turns visibility on or off, and draw reads that state on each redraw. Text
 * longer than two characters is shown as "99+".
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.res.DimenIds;
import app.res.ViewIds;

public class CountBadgeDrawable extends Drawable {
    // where to put the text
    private Rect textBounds = new Rect();
    private String count = "";
    /**
     * Stays false until setCount receives something other than "0", so a badge that has never been
     * given a count draws nothing.
     */
    private boolean visible;

    // Text and circle color & size
    private Paint textPaint, circlePaint;

    public CountBadgeDrawable(Context context) {
        // getDimension returns the size already converted to pixels for the current display.
        float textSize = context.getResources().getDimension(DimenIds.badgeTextSize);

        // Circle properties
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), android.R.color.holo_red_dark));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // Text properties
        textPaint = new Paint();
        textPaint.setColor(android.graphics.Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // This font resource replaces the DEFAULT typeface set a few lines above.
        textPaint.setTypeface(ResourcesCompat.getFont(context, ViewIds.badgeFont));
        // Centered alignment makes the x passed to drawText the middle of the text, which lines it
        // up with the circle's centerX.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * count must not be null, because equalsIgnoreCase is called on it; invalidateSelf asks the
     * host to redraw with the new value.
     */
    public void setCount(String count) {
        this.count = count;

        // Only draw the badge if the count is not "0"
        visible = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = width - radius - 1 + 5;
        float centerY = radius - 5;
        // With radius 12, the drawn circle radius is (int) 17.5 = 17 for one or two characters and
        // (int) 18.5 = 18 for longer text.
        if (count.length() <= 2) {
            // Draw badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), circlePaint);
        } else {
            //Draw badge circle
            canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), circlePaint);
        }

        // Draw badge count text inside the circle
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;
        // Adding half the measured text height to centerY moves the baseline down, so the glyphs
        // sit roughly centered vertically in the circle.
        float textY = centerY + (textHeight / 2f);
        if (count.length() > 2) {
            canvas.drawText("99+", centerX, textY, textPaint);
        } else {
            canvas.drawText(count, centerX, textY, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
