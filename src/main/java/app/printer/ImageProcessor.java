/*
 * Thin static wrappers around the MMJImgAlg library. Each method builds a model from the bitmap,
 * runs one library operation and returns either the model's bitmap or a byte array produced by the
 * library. getPixelBytes instead copies the bitmap's raw pixel memory directly.
 */
package app.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanlavo.algorithm.m.MMJImgAlgModel;
import com.lanlavo.algorithm.utils.MMJImgAlgCore;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageProcessor {
    public static Bitmap applyFilter(Bitmap bitmap, int level) {
        MMJImgAlgModel model = MMJImgAlgModel.initModelByBitmap(bitmap);
        MMJImgAlgCore.textBinary(model, level);
        return model.getOriginBitmap();
    }

    public static Bitmap applyFilterRange(Bitmap bitmap, int lower, int option) {
        MMJImgAlgModel model = MMJImgAlgModel.initModelByBitmap(bitmap);
        // The upper bound is fixed at 255, so callers choose only the lower bound and the option.
        MMJImgAlgCore.threshold(model, lower, 255, option);
        return model.getOriginBitmap();
    }

    public static Bitmap applyRegions(Bitmap bitmap, int[][] regions) {
        return applyRegionsWithMode(bitmap, regions, 0);
    }

    public static Bitmap applyRegionsWithMode(Bitmap bitmap, int[][] regions, int mode) {
        MMJImgAlgModel model = MMJImgAlgModel.initModelByBitmap(bitmap);
        // A null region array is passed with a count of 0 instead of being dereferenced.
        MMJImgAlgCore.printBinary(model, regions, regions != null ? regions.length : 0, mode);
        return model.getOriginBitmap();
    }

    public static byte[] getPixelBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // byteCount equals rowBytes times height, so the buffer holds every pixel in the bitmap's
        // own config layout, including row padding.
        int byteCount = bitmap.getByteCount();
        int rowBytes = bitmap.getRowBytes();
        Log.i("track", "" + width + "" + height + "" + rowBytes + "" + byteCount);
        // A heap buffer, so array() returns its backing array; clear only resets the position and
        // leaves the returned bytes as they are.
        ByteBuffer allocate = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(allocate);
        byte[] array = allocate.array();
        ((Buffer) allocate).clear();
        return array;
    }

    public static byte[] toProcessedBytes(Bitmap bitmap, int level) {
        return MMJImgAlgCore.getImgBinData(MMJImgAlgModel.initModelByBitmap(bitmap), level);
    }

    public static byte[] toRegionBytes(Bitmap bitmap, int[][] regions, int mode) {
        return MMJImgAlgCore.printBinaryData(MMJImgAlgModel.initModelByBitmap(bitmap), regions, regions != null ? regions.length : 0, 0, mode);
    }
}
