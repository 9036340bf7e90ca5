/*
 * Robolectric tests of the image tasks and of ImageProcessor. Each task goes through run, which
 * sets a listener, executes the task and drains the main looper, so its result can be checked at
 * once. The helpers build bitmaps with known gray levels. The expected values are black-and-white
 * pixels or print bytes packed one bit per pixel, dark as 1, most significant bit first.
 */
package app.image.task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanlavo.sdk.client.comm.Constants;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.printer.ImageProcessor;

@RunWith(RobolectricTestRunner.class)
public class ImageTasksTest {

    private static final int B = Color.BLACK;
    private static final int W = Color.WHITE;
    /**
     * A 2x2 ordered-dither matrix holding ranks 0 to 3, repeated across the image.
     */
    private static final int[][] BAYER2 = {{0, 2}, {3, 1}};

    @Before
    public void runInline() {
        // Runs AsyncTask background work on the calling thread, so execute has finished the
        // background step before run drains the looper for the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Object run(ImageTask task) {
        // Starts with a sentinel, so a task that never calls its listener fails the assertions
        // instead of passing as null.
        Object[] out = {"no result"};
        task.setListener(r -> out[0] = r);
        task.execute();
        // Idling the main looper delivers the posted result to the listener before out[0] is read.
        shadowOf(getMainLooper()).idle();
        return out[0];
    }

    // 16x4: eight 2x2 cells of gray 0, 100, 127, 128, 200, 254, 255 and transparent
    private static Bitmap cells() {
        int[] levels = {0, 100, 127, 128, 200, 254, 255};
        int[] px = new int[16 * 4];
        for (int i = 0; i < px.length; i++) {
            // Each cell is two pixels wide: x 0-1 is cell 0 and x 14-15 is cell 7, so one 16-pixel
            // row holds all eight cells, and the four rows are the same.
            int cell = (i % 16) / 2;
            px[i] = cell < 7 ? Color.rgb(levels[cell], levels[cell], levels[cell]) : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(px, 16, 4, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap gray(int w, int h, int level) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(level, level, level));
        return b;
    }

    private static int[] pixels(Object bitmap) {
        Bitmap b = (Bitmap) bitmap;
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void filterAndThresholdScaleToWidthAndBinarise() {
        Bitmap src = cells();
        // text filter: dark below 128, transparent counts as white; scaled 16x4 -> 8x2
        int[] row = {B, B, B, W, W, W, W, W};
        // Halving the width leaves one pixel per cell, so each output row lists the cells in
        // order: 0, 100 and 127 black, the rest white.
        assertArrayEquals(concat(row, row), pixels(run(new FilterTask(src, 8))));
        // One 8-pixel row packs into one byte: three black then five white is 11100000, 0xE0, and
        // the two rows give two bytes.
        assertArrayEquals(new byte[]{(byte) 0xE0, (byte) 0xE0}, (byte[]) run(new FilterBytesTask(src, 8)));
        // threshold at 255: everything but white turns black
        int[] th = {B, B, B, B, B, B, W, W};
        assertArrayEquals(concat(th, th), pixels(run(new ThresholdFilterTask(src, 8))));
        // Six black then two white is 11111100, 0xFC, for each row.
        assertArrayEquals(new byte[]{(byte) 0xFC, (byte) 0xFC}, (byte[]) run(new ThresholdBytesTask(src, 8)));
        // the caller's bitmap is left as it was
        assertEquals(Color.rgb(100, 100, 100), src.getPixel(2, 0));
    }

    @Test
    public void matrixDithersByTiledThresholds() {
        Bitmap src = gray(4, 2, 128);
        // At gray 128, the pixels on matrix ranks 0 and 1 come out white and those on ranks 2 and
        // 3 black, giving a checkerboard.
        assertArrayEquals(new int[]{W, B, W, B, B, W, B, W}, pixels(run(new MatrixFilterTask(src, BAYER2, 4))));
        // Row 0, W B W B, fills the top four bits as 0101, 0x50; row 1, B W B W, is 1010, 0xA0;
        // the low four bits stay 0, since each row has only four pixels.
        byte[] expected = {0x50, (byte) 0xA0};
        assertArrayEquals(expected, (byte[]) run(new MatrixFilterBytesTask(src, BAYER2, 4)));
        // no matrix: the scaled image comes back unfiltered
        int g = Color.rgb(128, 128, 128);
        // The width 4 equals the source width, so all eight pixels keep their gray unchanged.
        assertArrayEquals(new int[]{g, g, g, g, g, g, g, g}, pixels(run(new MatrixFilterTask(src, null, 4))));
    }

    @Test
    public void byteDecodeTurnsEncodedImageIntoPrintBytes() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cells().compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] out = (byte[]) run(new ByteDecodeTask(png.toByteArray(), 0));
        // 16 px a row: cells 0, 100, 127 dark
        byte f = (byte) 0xFC;
        // The decoded image is 16 pixels wide, so each of the four rows takes two bytes: the first
        // six pixels are black (0xFC) and the second byte is all white.
        assertArrayEquals(new byte[]{f, 0, f, 0, f, 0, f, 0}, out);
        // A null input must still call the listener, with null; otherwise the sentinel would make
        // assertNull fail.
        assertNull(run(new ByteDecodeTask(null, 0)));
    }

    @Test
    public void grayTypeDiffusesMidGray() {
        // 16 rows of two bytes give 32 bytes; mid-gray should darken about half of the 256 pixels,
        // and the bounds 101 to 155 allow for uneven diffusion.
        byte[] out = ImageProcessor.toProcessedBytes(gray(16, 16, 128), Constants.ImgType.GRAY);
        int dark = 0;
        for (byte b : out) {
            dark += Integer.bitCount(b & 0xFF);
        }
        assertEquals(32, out.length);
        assertTrue("dark=" + dark, dark > 100 && dark < 156);
        // Pure white leaves no dark pixel, so all 32 bytes are zero.
        assertArrayEquals(new byte[32], ImageProcessor.toProcessedBytes(gray(16, 16, 255), Constants.ImgType.GRAY));
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
