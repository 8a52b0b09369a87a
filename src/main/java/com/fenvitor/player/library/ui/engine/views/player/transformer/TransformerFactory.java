package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;

/**
 * Creates the transformers used by the player's mini bar.
 */
public class TransformerFactory {

    /**
     * @param anchorTop  true keeps the view's top edge in place while it scales
     * @param view       the view to scale
     * @param followView a view moved with the scaled edge, or null
     */
    public Transformer getTransformer(boolean anchorTop, View view, View followView) {
        return new Transformer(anchorTop, view, followView);
    }
}
