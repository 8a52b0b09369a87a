/*
 * Draws three bars that animate by redrawing themselves each frame: start records a start time and
 * invalidates, and onDraw keeps posting the next frame while running is set. stop clears the flag,
 * and the one redraw it asks for paints all bars at rest.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" equalizer: three bars that bounce while started and rest low when stopped.
 */
public class PlayAnimationView extends View {

    private static final int BARS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        // A second start while running keeps the first start time, so the bars do not jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and gaps share 2*BARS-1 equal slots: width 50 gives bars 10 wide at 0, 20 and 40.
        float barWidth = getWidth() / (2f * BARS - 1);
        int height = getHeight();
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < BARS; i++) {
            // Each bar follows its own phase of a sine, between 30% and 100% of the height.
            float level = running ? 0.3f + 0.7f * (float) Math.abs(Math.sin(elapsed / 250.0 + i * 1.3)) : 0.3f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height * (1 - level), left + barWidth, height, paint);
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
