/*
 * A progress bar that also draws a text string centred over itself, and repaints whenever that
 * text is set.
 */
package com.telnevia.downloadmanagervainfotech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarText extends ProgressBar {
    String text = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E65100"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so this baseline puts the middle of the text at the middle of the
        // bar: height 40, ascent -11 and descent 3 give (40 + 11 - 3) / 2 = 24.
        canvas.drawText(text, getWidth() / 2, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
