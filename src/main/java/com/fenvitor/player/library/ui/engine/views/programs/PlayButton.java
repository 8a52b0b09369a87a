package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvitor.player.library.R;

/**
 * Play/pause/loading button of a program channel card. It shows its states as PlayButtonStream
 * does, so PlayButton.State is PlayButtonStream.State, but without the filled circle: the card
 * tints the icon itself with its call-to-action colour.
 */
public class PlayButton extends PlayButtonStream {

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViewById(R.id.layout).setBackground(null);
    }

}
