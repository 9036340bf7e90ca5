/*
 * Checks how BitmapBits.toMonoBytes packs a bitmap into one bit per pixel, with dark pixels set
 * and the most significant bit first.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapBitsTest {

    @Test
    public void packsDarkPixelsMsbFirstWithPaddedRows() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        bitmap.setPixel(3, 1, Color.rgb(100, 100, 100));
        bitmap.setPixel(4, 1, Color.rgb(200, 200, 200));

        // Ten columns need two bytes per row. Row 0 gives 0x80 (x=0) and 0x40 (x=9). Row 1 gives
        // 0x10, since grey 100 counts as dark and grey 200 as light.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40, 0x10, 0x00}, BitmapBits.toMonoBytes(bitmap));
    }
}
