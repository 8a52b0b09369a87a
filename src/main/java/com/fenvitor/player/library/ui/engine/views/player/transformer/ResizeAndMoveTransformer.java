package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Moves and scales a view between its laid-out bounds (value 0) and a target size and margins
 * (value 1, the mini target). Scale and position are driven separately.
 */
public class ResizeAndMoveTransformer {

    private View view;
    private int targetWidth;
    private int targetHeight;
    private int targetMarginTop;
    private int targetMarginLeft;

    public ResizeAndMoveTransformer(View view) {
        this.view = view;
        view.setPivotX(0);
        view.setPivotY(0);
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;
    }

    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;
    }

    /**
     * Before layout the view has no size, so it is left unscaled. A negative target counts as 0.
     * Example: width 400, target 100, value 0.5 gives scale 0.625.
     */
    public void updateScale(float value) {
        if (view.getWidth() > 0) {
            float target = Math.max(0, targetWidth) / (float) view.getWidth();
            view.setScaleX(1 + (target - 1) * value);
        }
        if (view.getHeight() > 0) {
            float target = Math.max(0, targetHeight) / (float) view.getHeight();
            view.setScaleY(1 + (target - 1) * value);
        }
    }

    public void updatePosition(float value) {
        view.setTranslationX((targetMarginLeft - view.getLeft()) * value);
        view.setTranslationY((targetMarginTop - view.getTop()) * value);
    }
}
