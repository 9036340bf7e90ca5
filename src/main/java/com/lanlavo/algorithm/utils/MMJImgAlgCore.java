package com.lanlavo.algorithm.utils;

import android.graphics.Bitmap;

import com.lanlavo.algorithm.m.MMJImgAlgModel;
import com.lanlavo.sdk.client.comm.Constants;

/**
 * The image algorithms, in plain Java. Each works on the pixels of an {@link MMJImgAlgModel}. The ones
 * returning int write their black and white result back into the model's bitmap (0 = done, -1 = the
 * bitmap is not mutable or the input is unusable); the ones returning byte[] give print bytes: 1 bit a
 * pixel, rows padded to whole bytes, MSB = leftmost pixel, 1 = dark (as app.printer.BitmapBits).
 */
public class MMJImgAlgCore {

    // Gray level below which a pixel prints dark
    private static final int DARK = 128;

    private static int MMJ_Threshold(MMJImgAlgModel model, int pos, int width, int height) {//黑白化
        int[] gray = toGray(model);
        threshold(gray, pos);
        return store(model, gray);
    }

    private static int MMJPrinterImgBin(MMJImgAlgModel model, int[][] data, int nWidth, int nHeight) {
        int[] gray = toGray(model);
        if (!dither(gray, model.getWidth(), data)) {
            return -1;
        }
        return store(model, gray);
    }

    private static byte[] MMJ_GetImgBinData(MMJImgAlgModel model, int nAlgoType) {//获取二值化结果
        int[] gray = toGray(model);
        switch (nAlgoType) {
            case Constants.ImgType.GRAY:
                diffuse(gray, model.getWidth(), model.getHeight());
                break;
            case Constants.ImgType.TEXT:
                threshold(gray, model.getFilterPara().getiShadow());
                break;
            case Constants.ImgType.THRESHOLD:
                // the same cut as the threshold tasks (ImageProcessor.applyFilterRange(b, 255, THRESHOLD))
                threshold(gray, 255);
                break;
            default:
                // NOPROCESS, and any other value (the tasks pass the print width): packed as it is
                break;
        }
        return pack(gray, model.getWidth(), model.getHeight());
    }

    private static byte[] MMJ_PrinterImgBinData(MMJImgAlgModel model, int[][] data, int nWidth, int nHeight, int nAlgoType) {
        int[] gray = toGray(model);
        if (!dither(gray, model.getWidth(), data)) {
            return null;
        }
        return pack(gray, model.getWidth(), model.getHeight());
    }

    private static int MMJ_TextBinary(MMJImgAlgModel model, int nAlgoType) {//菲林加字
        int[] gray = toGray(model);
        threshold(gray, model.getFilterPara().getiShadow());
        return store(model, gray);
    }

    // Gray level 0..255 of each pixel: mean of r, g, b, laid over white by alpha
    private static int[] toGray(MMJImgAlgModel model) {
        int[] pixels = model.getPixels();
        int[] gray = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int mean = (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3;
            gray[i] = (mean * a + 255 * (255 - a)) / 255;
        }
        return gray;
    }

    private static void threshold(int[] gray, int pos) {
        for (int i = 0; i < gray.length; i++) {
            gray[i] = gray[i] < pos ? 0 : 255;
        }
    }

    // Ordered dither: dark where gray < the matrix cell (tiled), cells scaled so the largest maps to 255
    private static boolean dither(int[] gray, int width, int[][] matrix) {
        if (matrix == null || matrix.length == 0 || width == 0) {
            return false;
        }
        int max = 0;
        for (int[] row : matrix) {
            for (int v : row) {
                max = Math.max(max, v);
            }
        }
        for (int i = 0; i < gray.length; i++) {
            int[] row = matrix[(i / width) % matrix.length];
            int t = (row[(i % width) % row.length] + 1) * 255 / (max + 1);
            gray[i] = gray[i] < t ? 0 : 255;
        }
        return true;
    }

    // Floyd-Steinberg error diffusion, for gray images
    private static void diffuse(int[] gray, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int level = gray[i] < DARK ? 0 : 255;
                int err = gray[i] - level;
                gray[i] = level;
                if (x + 1 < width) gray[i + 1] += err * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) gray[i + width - 1] += err * 3 / 16;
                    gray[i + width] += err * 5 / 16;
                    if (x + 1 < width) gray[i + width + 1] += err / 16;
                }
            }
        }
    }

    // Writes the gray levels back into the model's pixels and its bitmap as opaque gray
    private static int store(MMJImgAlgModel model, int[] gray) {
        Bitmap bitmap = model.getOriginBitmap();
        if (bitmap == null || !bitmap.isMutable()) {
            return -1;
        }
        int[] pixels = model.getPixels();
        for (int i = 0; i < gray.length; i++) {
            pixels[i] = 0xFF000000 | (gray[i] << 16) | (gray[i] << 8) | gray[i];
        }
        bitmap.setPixels(pixels, 0, model.getWidth(), 0, 0, model.getWidth(), model.getHeight());
        return 0;
    }

    private static byte[] pack(int[] gray, int width, int height) {
        int rowBytes = (width + 7) / 8;
        byte[] bytes = new byte[rowBytes * height];
        for (int i = 0; i < gray.length; i++) {
            if (gray[i] < DARK) {
                int x = i % width;
                bytes[(i / width) * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return bytes;
    }


    /**
     * 黑白化处理
     * @param model
     * @param pos 设置黑白阈值 (gray below it turns black, the rest white)
     * @param width not used: the size comes from the model (ImageProcessor passes 255)
     * @param height not used (ImageProcessor passes the ImgType, THRESHOLD)
     * @return
     */
    public static int threshold(MMJImgAlgModel model, int pos, int width, int height) {
        return MMJ_Threshold(model,pos,width,height);
    }

    /**
     * 二值化处理
     * @param model
     * @param binaryArray threshold matrix, tiled over the image (Bayer indices or gray levels)
     * @param nWidth not used: the matrix size comes from the array
     * @param nHeight not used
     * @return
     */
    public static int printBinary(MMJImgAlgModel model, int binaryArray[][], int nWidth, int nHeight) {
        return MMJPrinterImgBin(model,binaryArray,nWidth,nHeight);
    }

    /**
     * 根据不同算法获取二值化之后的像素数据
     * @param model
     * @param nAlgoType Constants.ImgType: 2 error diffusion, 3 text, 4 threshold; 1 or any other value packs as is
     * @return
     */
    public static byte[] getImgBinData(MMJImgAlgModel model, int nAlgoType) {
        return MMJ_GetImgBinData(model,nAlgoType);
    }

    /**
     * 与printBinary类似，返回二值化数据给java
     * @param model
     * @param binaryArray
     * @param nWidth
     * @param nHeight
     * @param nAlgoType
     * @return
     */
    public static byte[] printBinaryData(MMJImgAlgModel model, int binaryArray[][], int nWidth, int nHeight, int nAlgoType) {
        return MMJ_PrinterImgBinData(model,binaryArray,nWidth,nHeight,nAlgoType);
    }

    /**
     * 菲林加字
     * @param model
     * @param algFlag  菲林加字方式
     * @return
     */
    public static int textBinary(MMJImgAlgModel model, int algFlag) {
        return MMJ_TextBinary(model,algFlag);
    }
}
