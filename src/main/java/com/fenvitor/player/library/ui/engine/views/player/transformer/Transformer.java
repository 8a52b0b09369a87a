package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Scales a view by factors that are reached at value 0 (the open player, where the mini bar is faded
 * out) and undone at value 1 (the mini target), so that the resting mini bar keeps its size.
 * A view that follows the scaled edge can be given; it is moved with that edge.
 */
public class Transformer {

    private View view;
    private View followView;
    private float xScaleFactor = 1f;
    private float yScaleFactor = 1f;

    Transformer(boolean anchorTop, View view, View followView) {
        this.view = view;
        this.followView = followView;
        view.setPivotX(0);
        // anchored at the top, the view grows or shrinks downward; else upward
        view.setPivotY(anchorTop ? 0 : view.getHeight());
    }

    public void setXScaleFactor(float xScaleFactor) {
        this.xScaleFactor = xScaleFactor;
    }

    public void setYScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
    }

    /**
     * A factor of 0 leaves that axis unscaled. Example: y factor 3 at value 0.5 gives scale 2, at 1 scale 1.
     */
    public void updateScale(float value) {
        if (xScaleFactor != 0) {
            view.setScaleX(1 + (xScaleFactor - 1) * (1 - value));
        }
        if (yScaleFactor != 0) {
            view.setScaleY(1 + (yScaleFactor - 1) * (1 - value));
        }
        if (followView != null) {
            followView.setTranslationY(view.getHeight() * (view.getScaleY() - 1));
        }
    }
}
