package com.lanlavo.algorithm.utils;

import com.lanlavo.algorithm.m.MMJImgAlgModel;

/**
 * Static wrappers over native code. Each public method passes its arguments straight to its native
 * function and returns that result unchanged.
 */
public class MMJImgAlgCore {

    static {
        // Runs once, when the class is first initialised. If the library cannot load,
        // UnsatisfiedLinkError is thrown and no method here can be used.
        System.loadLibrary("mmj_img_alg_core");
    }

    private static native int MMJ_Threshold(MMJImgAlgModel model, int pos, int width, int height);//黑白化

    /**
     * JNI binds these by package, class and method name, so renaming or moving any of them breaks
     * the link to the library.
     */
    private static native int MMJPrinterImgBin(MMJImgAlgModel model, int[][] data, int nWidth, int nHeight);

    private static native byte[] MMJ_GetImgBinData(MMJImgAlgModel model, int nAlgoType);//获取Native得到的图片的二值化结果

    private static native byte[] MMJ_PrinterImgBinData(MMJImgAlgModel model, int[][] data, int nWidth, int nHeight, int nAlgoType);

    private static native int MMJ_TextBinary(MMJImgAlgModel model, int nAlgoType);//菲林加字


    /**
     * 黑白化处理
     * @param model
     * @param pos 设置黑白阈值
     * @param width 图片宽度
     * @param height 图片高度
     * @return
     */
    public static int threshold(MMJImgAlgModel model, int pos, int width, int height) {
        return MMJ_Threshold(model,pos,width,height);
    }

    /**
     * 二值化处理
     * @param model
     * @param binaryArray
     * @param nWidth
     * @param nHeight
     * @return
     */
    public static int printBinary(MMJImgAlgModel model, int binaryArray[][], int nWidth, int nHeight) {
        return MMJPrinterImgBin(model,binaryArray,nWidth,nHeight);
    }

    /**
     * 根据不同算法获取二值化之后的像素数据
     * @param model
     * @param nAlgoType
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
