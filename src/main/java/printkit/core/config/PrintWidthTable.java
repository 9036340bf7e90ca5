/*
 * Finds a print head's dots per line by first turning the type string into a model code through
 * PrintProtocol.
 */
package printkit.core.config;

import app.print.protocol.PrintProtocol;

/**
 * 各型号打印头宽度（每行点数）
 */
public class PrintWidthTable {

    public static int getPrintWidth(String type) {
        return PrintProtocol.getPrintWidth(PrintProtocol.getModelCode(type));
    }
}
