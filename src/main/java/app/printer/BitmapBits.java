/*
 * Converts a Bitmap into a packed monochrome byte array, reading its pixels one row at a time.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapBits {
    /**
     * Reset on every call from the latest bitmap's width and shared by all callers.
     */
    private static int bytesPerRow;

    // Packs the bitmap into one bit per pixel (dark pixels set), each row padded to whole bytes.
    public static byte[] toMonoBytes(Bitmap bitmap) {
        int paddedWidth;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Width is rounded up to a multiple of 8: a width of 10 gives paddedWidth 16 and 2
            // bytes per row.
            int remainder = width % 8;
            if (remainder == 0) {
                paddedWidth = width;
            } else {
                paddedWidth = ((width / 8) + 1) * 8;
            }
            bytesPerRow = paddedWidth / 8;
            byte[] bytes = new byte[bytesPerRow * height];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = 0;
            }
            int row = 0;
            int byteIndex = 0;
            while (row < height) {
                int[] pixels = new int[width];
                int bit = 0;
                bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
                for (int x = 0; x < width; x++) {
                    // bit counts from 1 to 8 within the current byte, most significant bit first.
                    // At x=8 it reaches 9, so the index moves to the next byte and bit 1 gives
                    // mask 0x80.
                    bit++;
                    int pixel = pixels[x];
                    if (bit > 8) {
                        byteIndex++;
                        bit = 1;
                    }
                    // -1 is opaque white and is skipped without working out brightness; alpha is
                    // ignored otherwise.
                    if (pixel != -1) {
                        int mask = 1 << (8 - bit);
                        // A pixel counts as dark when its RGB average is below 128: (100,100,100)
                        // averages 100 and sets the bit.
                        if (((Color.red(pixel) + Color.green(pixel)) + Color.blue(pixel)) / 3 < 128) {
                            bytes[byteIndex] = (byte) (mask | bytes[byteIndex]);
                        }
                    }
                }
                row++;
                // Each row starts at its own offset, so the padding bits at the end of a row stay
                // zero.
                byteIndex = bytesPerRow * row;
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
