/*
 * Groups shared int constants in nested holder classes: image processing types numbered 1 to 4,
 * and density levels from 0 light to 2 dark.
 */
package com.lanlavo.sdk.client.comm;

public class Constants {

    public static final class ImgType {
        public static final int NOPROCESS = 1;
        public static final int GRAY = 2;
        public static final int TEXT = 3;
        public static final int THRESHOLD = 4;
    }

    public static final class Density {
        public static final int Light = 0;
        public static final int Moderate = 1;
        public static final int Dark = 2;
    }

}
