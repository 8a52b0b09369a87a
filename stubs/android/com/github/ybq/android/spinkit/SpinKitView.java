/**
 * Stand-in for SpinKit (com.github.ybq.android.spinkit), which no registry here serves: a plain
 * indeterminate progress view that spins a drawn shape.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new CubeGrid());
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return (Sprite) super.getIndeterminateDrawable();
    }
}
