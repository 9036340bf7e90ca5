/*
 * Adds a sub-type and sub-id to PrintTask's type and id pair; all four values are fixed in the
 * constructor and are read only through getters.
 */
package app.printer.protocol;

/**
 * 带子任务的文件传输任务: 子类型 + 子id (buildUploadCommand 的 TLV3/TLV4)
 */
public class ExtendedPrintTask extends PrintTask {

    private final int subType;
    private final long subId;

    public ExtendedPrintTask(int type, long id, int subType, long subId) {
        super(type, id);
        this.subType = subType;
        this.subId = subId;
    }

    public int getSubType() {
        return subType;
    }

    public long getSubId() {
        return subId;
    }
}
