package co.weldadex.printer_plugins.util;

/**
 * Defines supported printer types.
 */
public enum PrinterType {
    /**
     * Default printer type.
     */
    UNKNOWN,
    /**
     * Lanlavo printer type.
     */
    LANLAVO,
    /**
     * PeriPage printer type.
     */
    PERIPAGE,
    /**
     * Xprinter printer type.
     */
    XPRINTER
}
