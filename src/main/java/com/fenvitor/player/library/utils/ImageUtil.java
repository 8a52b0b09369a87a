package com.fenvitor.player.library.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.fenvitor.player.library.R;

public class ImageUtil {

    /**
     * The "new" badge shown before a recording's name, in the given color.
     */
    public static Drawable getNewIconWithColor(Context context, int color) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.an_ic_new).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return icon;
    }
}
