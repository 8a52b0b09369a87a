/*
 * Draws a pie wedge whose sweep is proportional to an integer progress, inside the view's area
 * minus padding, in a colour chosen by the caller. Both setters only store their value and call
 * invalidate, so the next onDraw reads the current colour and progress together.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as a pie that fills clockwise from 12 o'clock, 0 to 100.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The start angle -90 is 12 o'clock. Because 360f makes the sum float, the sweep is not
        // truncated: 33 gives 118.8 degrees and 25 gives 90. With useCenter true, the arc closes
        // through the centre into a wedge.
        canvas.drawArc(bounds, -90, 360f * progress / 100, true, paint);
    }
}
