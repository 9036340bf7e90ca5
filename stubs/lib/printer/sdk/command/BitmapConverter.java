// Stands in for the XPrinter SDK's bitmap converter (vendor jar, not on Maven Central): turns a bitmap into black and
// white dots, by dithering or by a plain threshold.
package printer.sdk.command;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class BitmapConverter {

    public enum BinarizationType {
        Dithering,
        Threshold
    }

    private BitmapConverter() {
    }

    /** black[y][x] is true where a dot is printed. Transparent pixels count as white paper. */
    public static boolean[][] binarize(Bitmap bitmap, BinarizationType type) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        float[] gray = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float lum = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            gray[i] = 255f - Color.alpha(p) * (255f - lum) / 255f;
        }

        boolean[][] black = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                float old = gray[i];
                boolean dot = old < 128f;
                black[y][x] = dot;
                if (type == BinarizationType.Dithering) {
                    // Floyd-Steinberg: spread the rounding error onto the pixels not yet visited
                    float err = old - (dot ? 0f : 255f);
                    if (x + 1 < width) gray[i + 1] += err * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) gray[i + width - 1] += err * 3 / 16;
                        gray[i + width] += err * 5 / 16;
                        if (x + 1 < width) gray[i + width + 1] += err * 1 / 16;
                    }
                }
            }
        }
        return black;
    }
}
