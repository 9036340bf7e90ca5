/*
 * Decodes encoded image bytes into a Bitmap, wraps that in an MMJImgAlgModel and passes it to
 * MMJImgAlgCore with the NOPROCESS type.
 */
package com.lanlavo.algorithm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlavo.algorithm.m.MMJImgAlgModel;
import com.lanlavo.sdk.client.comm.Constants;

public class PrtUtil {

    /**
     * Encoded image bytes (PNG, JPEG...) to print bytes in the layout of MMJImgAlgCore.getImgBinData.
     * Returns null when the bytes do not decode.
     */
    public static byte[] toPrintBytes(byte[] data) {
        // data must not be null, because data.length is read before decoding starts.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        return MMJImgAlgCore.getImgBinData(MMJImgAlgModel.initModelByBitmap(bitmap), Constants.ImgType.NOPROCESS);
    }
}
