// Stands in for the XPrinter SDK's task callback (vendor jar, not on Maven Central): the outcome of a port task,
// reported on the main thread.
package printer.sdk.port;

public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
