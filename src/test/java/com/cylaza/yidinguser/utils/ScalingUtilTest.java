/*
 * Checks ScalingUtil.createScaledBitmap on band-striped bitmaps. FIT is checked only by output
 * size. CROP is checked by size and by corner colours, which stay green only when the middle third
 * was kept.
 */
package com.cylaza.yidinguser.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cylaza.yidinguser.utils.ScalingUtil.ScalingLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** FIT keeps the whole picture inside the box; CROP fills the box with the picture's middle. */
@RunWith(RobolectricTestRunner.class)
public class ScalingUtilTest {

    @Test
    public void fitKeepsTheAspectInsideTheBox() {
        // For 400x300 into a 1024 square, width limits: 1024 wide and 300*1024/400 = 768 high, so
        // FIT also scales up.
        assertSize(1024, 768, ScalingUtil.createScaledBitmap(bands(400, 300), 1024, 1024, ScalingLogic.FIT));
        assertSize(75, 100, ScalingUtil.createScaledBitmap(bands(300, 400), 100, 100, ScalingLogic.FIT));
        // 1000x1 into 100 gives 100 by 0.1, and the expected height is still 1 pixel, not 0.
        assertSize(100, 1, ScalingUtil.createScaledBitmap(bands(1000, 1), 100, 100, ScalingLogic.FIT));
    }

    @Test
    public void cropFillsTheBoxWithTheMiddle() {
        // One wide and one tall source, so cropping is checked along each axis.
        for (Bitmap source : new Bitmap[]{bands(300, 100), bands(100, 300)}) {
            Bitmap scaled = ScalingUtil.createScaledBitmap(source, 10, 10, ScalingLogic.CROP);
            assertSize(10, 10, scaled);
            // For 300x100, the centred 100x100 square spans columns 100-199, which are all green.
            assertEquals(Color.GREEN, scaled.getPixel(0, 0));
            assertEquals(Color.GREEN, scaled.getPixel(9, 9));
        }
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Red outer thirds along the long side, a green middle. */
    private static Bitmap bands(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int length = Math.max(width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int along = width >= height ? x : y;
                // For a length of 300, 300/3 = 100 and 2*300/3 = 200, so positions 0-99 and
                // 200-299 are red and 100-199 green.
                bitmap.setPixel(x, y, along < length / 3 || along >= 2 * length / 3 ? Color.RED : Color.GREEN);
            }
        }
        return bitmap;
    }
}
