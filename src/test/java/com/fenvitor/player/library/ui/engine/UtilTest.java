/*
 * Tests Util.getNegativeColor: each channel becomes 0xFF minus itself and the result is opaque.
 * For example, 0x33 gives 0xFF - 0x33 = 0xCC.
 */
package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Util's colour helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void theNegativeOfAColourIsOpaque() {
        assertEquals(Color.WHITE, Util.getNegativeColor(Color.BLACK));
        assertEquals(Color.rgb(0xCC, 0x99, 0x66), Util.getNegativeColor(Color.rgb(0x33, 0x66, 0x99)));
    }
}
