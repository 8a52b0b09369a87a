/*
 * Draws a filled circle in the border paint whose diameter is the view's width, then a segment in
 * the progress paint cut by a 45-degree arc starting at the three o'clock position; setProgress
 * stores a value and calls invalidate to request a redraw.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressIndicatorView extends View {
    private Paint borderPaint;
    private Paint progressPaint;
    private int progress = 0;

    public ProgressIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ProgressIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FAFAFA"));
        borderPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#15A6D0"));
        progressPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int w = getWidth();
        // Integer division happens before the float conversion, so a width of 101 gives a radius
        // and centre coordinate of 50.0.
        float r = w / 2;
        canvas.drawCircle(r, r, r, borderPaint);
        RectF rectF = new RectF(0, 0, w, w);
        // With useCenter false and the paint's default fill style, the filled shape is the segment
        // between the arc and its chord; the square bounds use the width for both sides.
        canvas.drawArc(rectF, 0, 45, false, progressPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
