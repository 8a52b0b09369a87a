package com.fenvitor.player.library.utils;

import android.graphics.Color;

import com.fenvitor.player.library.ui.engine.Util;

public class ColorUtil {

    public static boolean isColorDark(int color) {
        return Util.isColorDark(color);
    }

    /**
     * The complementary color (each RGB channel inverted), with the same alpha.
     */
    public static int getComplimentColor(int color) {
        return Color.argb(Color.alpha(color), 0xFF - Color.red(color), 0xFF - Color.green(color), 0xFF - Color.blue(color));
    }
}
