/*
 * Callback base for a registration result; onDone does nothing.
 */
package co.weldadex.printer_plugins;

abstract class RegistrationListener {
    void onDone(boolean success) {

    }
}
