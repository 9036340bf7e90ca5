// Stands in for the XPrinter SDK's data supplier of writeData (vendor jar, not on Maven Central): builds the command
// list just before it is sent.
package printer.sdk.port;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
