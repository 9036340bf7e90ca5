/*
 * Holds an immutable type and id pair for one file transfer; both are set once in the constructor
 * and are only read after that.
 */
package app.printer.protocol;

/**
 * 文件传输任务: 类型 + id (buildUploadCommand 的 TLV1/TLV2)
 */
public class PrintTask {

    private final int type;
    private final long id;

    public PrintTask(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }
}
