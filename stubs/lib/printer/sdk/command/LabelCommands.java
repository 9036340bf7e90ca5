// Stands in for the XPrinter SDK's label (TSPL) command builder (vendor jar, not on Maven Central): each method gives
// the bytes of one label-printer command.
package printer.sdk.command;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

public final class LabelCommands {

    private LabelCommands() {
    }

    /** Label size in millimetres. */
    public static byte[] size(double width, double height) {
        return text("SIZE " + mm(width) + " mm," + mm(height) + " mm\r\n");
    }

    /** Clears the image buffer. */
    public static byte[] clear() {
        return text("CLS\r\n");
    }

    /**
     * Draws the bitmap at x,y (dots) with the given mode (0 overwrite, 1 OR, 2 XOR). Rows are packed 8 dots to a
     * byte, most significant bit first; a 0 bit prints a dot.
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapConverter.BinarizationType type) {
        boolean[][] black = BitmapConverter.binarize(bitmap, type);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = text("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode + ",");
        out.write(header, 0, header.length);
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < widthBytes; b++) {
                int value = 0xFF;
                for (int bit = 0; bit < 8; bit++) {
                    int col = b * 8 + bit;
                    if (col < width && black[row][col]) {
                        value &= ~(0x80 >> bit);
                    }
                }
                out.write(value);
            }
        }
        out.write('\r');
        out.write('\n');
        return out.toByteArray();
    }

    /** Prints the buffer, copies times. */
    public static byte[] print(int copies) {
        return text("PRINT " + copies + "\r\n");
    }

    private static String mm(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static byte[] text(String command) {
        return command.getBytes(StandardCharsets.US_ASCII);
    }
}
