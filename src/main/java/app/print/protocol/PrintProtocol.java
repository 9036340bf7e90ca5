/*
 * Maps printer model names to numeric model codes and from those to print widths, row byte counts
 * and paper or head widths, and it measures and builds the binary frames sent to or read from the
 * printer. getPacketLength reads the first byte to pick a frame layout and derives the whole frame
 * length from a two-byte field. splitIntoPackets chooses how to cut image data by the packet type
 * held in ReceiveBuffer, and the build methods then wrap one chunk, picked by index, with headers,
 * a checksum and end bytes. Several methods read BlePrinter's current model name or
 * ReceiveBuffer's packet type, so both must be set before these calls.
 */
package app.print.protocol;

import app.printer.bluetooth.BlePrinter;
import checksum.ChecksumCalculator;
import app.printer.protocol.PrinterProtocol;
import app.printer.protocol.ReceiveBuffer;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol, firmware-opcode, or wire-format support.
 */
public class PrintProtocol {
    static { AppUtils.logTag(PrintProtocol.class); }

    /**
     * The float is truncated to int before matching, so 80.9 maps to 72, and any value outside the
     * two groups falls to 48.6.
     */
    public static float getPaperWidth(float paperWidth) {
        switch ((int)paperWidth) {
            case 79: // 79('O')
            case 80: // 80('P')
            case 81: // 81('Q')
                return 72;
            case 110: // 110('n')
            case 111: // 111('o')
            case 112: // 112('p')
                return 105;
            default:
                return 48.6f;
        }
    }

    /**
     * Unlisted codes, including the -1 that getModelCode returns for unknown names, fall through
     * to 16.
     */
    public static int getPrintExtraLength(int modelCode) {
        switch (modelCode) {
            case 68: // 68('D')
                return 14;
            case 69: // 69('E')
                return 18;
            case 83: // 83('S')
            case 84: // 84('T')
                return 20;
            case 81: // 81('Q')
            case 82: // 82('R')
                return 14;
            case 85: // 85('U')
                return 0;
        }
        return 16;
    }

    /**
     * 一行数据的Bytes数(单位Byte) = 字节单位数 × 字节单位长度(单位Byte 等同于一行数据的Bytes)
     * @param service 统一之前传进来的MIN_SIZE 实则为传进来的数目
     * @param mPrintModel 区别打印机型号
     * @return 一行数据的Bytes数，未知型号返回-1
     */
    private static int calcRowBytes(int service, String mPrintModel) {
        // The multiplier is the model's bytes per row at 8 dots per byte, e.g. 40 bytes for 320
        // dots; service 2 on such a model gives 80. A null model name throws NullPointerException
        // in a Java String switch.
        switch (mPrintModel){
            case "P1S":
            case "D1":
            case "P1L":
            case "P2L":
            case "P1": return service * 40; // 320个点
            case "T1":return service * 252; // 2016个点
            case "C1":
            case "C1M": return service * 13; // 104个点
            case "P2":
            case "P2S":
            case "P3":
            case "P3 Pro":
            case "BS1":
                return service * 6; // 48个点
        }
        return -1;
    }

    public static int getModelCode(String modelName) {
        // The null check guards the String switch; null or unknown names return -1, which
        // getPrintWidth turns into -1 and getHeadRowBytes into 0.
        if (modelName != null) {
            switch (modelName){
                case "P1S":
                case "P1L":
                case "P1":
                case "P2L": return 81; // 'Q'
                case "P2S":
                case "P2": return 82; // 'R'
                case "BS1": return 84; //'T'
                case "P3 Pro":
                case "P3": return 83; //'S'
                case "T1": return 85; // 'U'
                case "D1": return 69; // 'E'
                case "C1": return 68; // 'D'
                case "C1M": return 68; // 'D'
            }
        }
        return -1;
    }

    /**
     * These three values only select a branch inside getPacketLength; they are not the packet
     * types stored in ReceiveBuffer.
     */
    private static final int PACKAGE_TYPE_OK_FOR_LANLAVO = 0;
    private static final int PACKAGE_TYPE_OK_FOR_MY_COMMAND = 1;
    private static final int PACKAGE_TYPE_OK_FOR_INKSI = 2;
    public static int getPacketLength(byte[] bytes) {
        int packetType = -1;
        if (bytes == null || bytes.length == 0) {
            return -1;
        }
        // Any other first byte leaves packetType at -1, which matches no case and returns -1, so
        // callers treat the data as not a recognised frame.
        if (bytes[0] == 2) {
            packetType = PACKAGE_TYPE_OK_FOR_LANLAVO;
        } else if (bytes[0] == 7) {
            packetType = PACKAGE_TYPE_OK_FOR_MY_COMMAND;
        } else if (bytes[0] == ((byte) 0xA5)) {
            packetType = PACKAGE_TYPE_OK_FOR_INKSI;
        }

        switch (packetType){
            case PACKAGE_TYPE_OK_FOR_LANLAVO:
                // Each layout needs its length field to be present; a shorter buffer returns -1 so
                // the caller keeps waiting for more bytes.
                if (bytes.length < 5) {
                    return -1;
                }
                int tmpLengthLow = AppUtils.bytesToInt(new byte[]{bytes[3], bytes[4]});
                // Adds 10 bytes of framing to the field at bytes 3-4; a field of 100 gives 110,
                // the same size buildBlockPacket produces for a 100-byte chunk.
                return (tmpLengthLow + 5 + 4 + 1);
            case PACKAGE_TYPE_OK_FOR_MY_COMMAND:
                if (bytes.length < 6) {
                    return -1;
                }
                int tmpLengthHigh = AppUtils.bytesToInt(new byte[]{bytes[4], bytes[5]});
                // Adds 11 header bytes to the field at bytes 4-5, matching buildIndexedPacket's
                // header; a field of 20 gives 31.
                return (tmpLengthHigh + 11);
            case PACKAGE_TYPE_OK_FOR_INKSI:
                if (bytes.length < 4) {
                    return -1;
                }
                int length1 = AppUtils.bytesToInt(new byte[]{bytes[2], bytes[3]});
                // A field of 20 gives 29; the +9 matches the length PacketAssembler.dispatchFrames
                // uses to split frames that start with 0xA5.
                return (length1 + 4 + 4 + 1);
        }
 return -1;
    }

    public static String getModelName() {
        return BlePrinter.getInstance().getModelName();
    }

    /**
     * 按当前包类型把数据切成若干包；类型1且校验类型为0时，每行数据前先加一个校验字节。
     */
    public static List<byte[]> splitIntoPackets(byte[] data, byte checkType, int packetSize) {
        // Types 0, 2 and 3 are cut into plain chunks, type 1 may first get row checksums, and any
        // other type returns null, which callers must handle.
        switch (ReceiveBuffer.getPacketType()) {
            case 0:
            case 2:
            case 3:
                return chunkBytes(data, packetSize);
            case 1:
                if (checkType == 0) {
                    int rowBytes = getHeadRowBytes(BlePrinter.getInstance().getModelName());
                    // Integer division drops trailing bytes that do not fill a row: 100 bytes at
                    // 48 bytes per row give 2 rows, so the output holds 2 × 49 = 98 bytes. An
                    // unknown model gives rowBytes 0 and this division throws ArithmeticException.
                    int rows = data.length / rowBytes;
                    int rowSize = rowBytes + 1;
                    byte[] withChecksums = new byte[rowSize * rows];
                    for (int row = 0; row < rows; row++) {
                        byte[] rowData = new byte[rowSize];
                        System.arraycopy(data, row * rowBytes, rowData, 1, rowBytes);
                        int sum = 0;
                        // Byte 0 is still zero here, so the sum covers only the row's data bytes.
                        for (int j = 0; j < rowSize; j++) {
                            sum += rowData[j] & 0xff;
                        }
                        // The checksum is the sum's low byte plus 85, wrapped to 8 bits: a sum of
                        // 300 gives 44, and 44 + 85 = 129, which is stored as 0x81.
                        rowData[0] = (byte) ((byte) sum + 85);
                        System.arraycopy(rowData, 0, withChecksums, row * rowSize, rowSize);
                    }
                    data = withChecksums;
                }
                return chunkBytes(data, packetSize);
            default:
                return null;
        }
    }

    public static List<byte[]> splitIntoChunks(byte[] data, int chunkSize) {
        return chunkBytes(data, chunkSize);
    }

    /**
     * Frame layout: 2, check type, chunk index as one byte (so an index above 255 wraps),
     * little-endian data length, data, 4-byte little-endian checksum, then 3. Check type 24
     * selects CRC32 and any other value selects ChecksumCalculator.calculate.
     */
    public static byte[] buildBlockPacket(List<byte[]> bytes, byte checkType, int i) {
        ArrayList<Byte> command = new ArrayList<>();

        command.add((byte) 2);
        command.add(checkType);
        command.add((byte) i);
        byte[] length = AppUtils.shortToBytesLittleEndian(bytes.get(i).length);
        for (byte item : length) {
            command.add(item);
        }

        byte[] data = bytes.get(i);
        for (byte item : data) {
            command.add(item);
        }

        int checkSum = (int) (checkType == 24
                ? ChecksumCalculator.calculateCrc32(bytes.get(i), bytes.get(i).length)
                : ChecksumCalculator.calculate(bytes.get(i), bytes.get(i).length));
        byte[] checkSumBytes = AppUtils.intToBytesLittleEndian(checkSum);
        for (byte item : checkSumBytes) {
            command.add(item);
        }

        command.add((byte) 3);
        return AppUtils.toByteArray(command);
    }

    /**
     * Builds an inner record of 0x01, rowBytes / 8, num, 0x00, the block length and the block, so
     * its size is block length + 8. It then prefixes a 1-based id and the inner size, adds
     * PrinterProtocol's length command, and wraps everything with buildFrame.
     */
    public static byte[] buildWrappedPacket(List<byte[]> imageList, int rowBytes, int num, int serialNumber) {
        ArrayList<Byte> command = new ArrayList<>();

        command.add((byte) 0x01);
        // The value written is rowBytes divided by 8, so a rowBytes of 384 is sent as 48.
        byte[] widthBytes = AppUtils.shortToBytesLittleEndian(rowBytes / 8); // byte
        for (byte item : widthBytes) {
            command.add(item);
        }

        byte[] numBytes = AppUtils.shortToBytesLittleEndian(num);
        for (byte item : numBytes) {
            command.add(item);
        }
        command.add((byte) 0x00);

        byte[] block = imageList.get(serialNumber);
        byte[] blockSize = AppUtils.shortToBytesLittleEndian(block.length);
        for (byte item : blockSize) {
            command.add(item);
        }
        for (byte item : block) {
            command.add(item);
        }

        byte[] wrappedHeader = AppUtils.toByteArray(command);


        ArrayList<Byte> header2 = new ArrayList<>();
        // serialNumber is the 0-based index into imageList, while the id sent is 1-based, so block
        // 0 goes out as id 1.
        byte[] headId = AppUtils.shortToBytesLittleEndian(serialNumber + 1);
        for (byte item : headId) {
            header2.add(item);
        }
        byte[] wrappedSize = AppUtils.shortToBytesLittleEndian(wrappedHeader.length);
        for (byte item : wrappedSize) {
            header2.add(item);
        }

        byte[] packetHeader = AppUtils.toByteArray(header2);
        byte[] wrappedPacket = AppUtils.concat(packetHeader, wrappedHeader);

        byte[] packetWithHeader = PrinterProtocol.buildIntCommand(wrappedPacket.length);
        byte[] packet = AppUtils.concat(packetWithHeader, wrappedPacket);

        return PrinterProtocol.buildFrame(packet);
    }

    /**
     * The default of 48.6 also covers -1 from an unknown model name.
     */
    public static float getHeadWidth(int modelCode) {
        switch (modelCode) {
            case 68: // 68('D')
                return 105;
            case 83: // 83('S')
            case 84: // 84('T')
                return 72;
            case 85: // 85('U')
                return (float) 1;
            default:
                return 48.6f;
        }
    }

    public static int getPageWidthLimit() {
        // The model name comes from BlePrinter at call time; any unlisted name gets 280, and a
        // null name throws NullPointerException in the String switch.
        switch (getModelName()){
            case "D1": return 400;
            case "C1": return 160;
            case "P2S": return 100;
            case "T1": return 130;
            case "P3":
            case "P3 Pro":return 220;
        }
        return 280;
    }

    public static int getRowBytes(int rowBytes, String modelName) {
        switch (ReceiveBuffer.getPacketType()){
            // Packet type 1 adds one to the count before multiplying: 10 on a model with 40 bytes
            // per row gives 440 for type 1 and 400 for type 0. Other types return -1.
            case 1: rowBytes++;return calcRowBytes(rowBytes, modelName);
            case 0: return calcRowBytes(rowBytes, modelName);
        }
        return -1;
    }

    /**
     * Header layout: 7, check type, index byte, the model's row byte count, little-endian data
     * length, 4-byte checksum, then a sum byte, which makes 11 bytes before the data and matches
     * the +11 in getPacketLength.
     */
    public static byte[] buildIndexedPacket(List<byte[]> bytesList, byte byCheckType, int i) {
        ArrayList<Byte> command = new ArrayList<>();
        String modelName = BlePrinter.getInstance().getModelName();
        command.add((byte) 7);
        command.add(byCheckType);
        command.add((byte) i);
        // For known models the width divided by 8 is at most 156, so the cast keeps the full value
        // as an unsigned byte.
        byte dataSize = (byte) getHeadRowBytes(modelName);
        command.add(dataSize);
        byte[] length = AppUtils.shortToBytesLittleEndian(bytesList.get(i).length);
        for (byte item : length) {
            command.add(item);
        }

        byte[] checksum = AppUtils.intToBytesLittleEndian((int) (byCheckType == 24 ? ChecksumCalculator.calculateCrc32(bytesList.get(i), bytesList.get(i).length)
                : ChecksumCalculator.calculate(bytesList.get(i), bytesList.get(i).length)));
        for (byte item : checksum) {
            command.add(item);
        }

        // 头部字节累加和作为校验字节
        int commandCheckSum = 0;
        byte commandCheckSumByte = 0;
        // Sums the ten header bytes added so far as unsigned values; only the low 8 bits are kept
        // as the check byte.
        for (int j = 0; j < command.size(); j++) {
            commandCheckSum += (command.get(j)&0xff);
        }
        commandCheckSumByte = (byte) commandCheckSum;
        command.add(commandCheckSumByte);

        byte[] data = bytesList.get(i);
        for (byte item : data) {
            command.add(item);
        }

        return AppUtils.toByteArray(command);
    }

    /**
     * Unknown codes return -1, which getHeadRowBytes turns into 0 through integer division.
     */
    public static int getPrintWidth(int modelCode) {
        switch (modelCode) {
            case 69: // 69('E')
                return 384;
            case 85: // 85('U')
                return 64;
            case 83: // 83('S')
                return 864;
            case 82: // 82('R')
            case 84: // 84('T')
                return 576;
            case 81: // 81('Q')
                return 384;
            case 68: // 68('D')
                return 1248;
        }
        return -1;
    }

    public static int getHeadWidthPixels(int modelCode) {
        return getPrintWidth(modelCode);
    }

    public static int getHeadRowBytes(String modelName) {
        // Example: code 82 has a width of 576, so each row holds 72 bytes.
        return PrintProtocol.getPrintWidth(getModelCode(modelName)) / 8;
    }

    /**
     * 根据设备名获取显示名称
     * @param modelName 设备名
     * @return 显示名称
     */
    public static String getModelLabel(String modelName) {
        switch (modelName) {
            case "Lanlavo_P2":     return "";
            case "Lanlavo_P2S":    return "";
            case "Lanlavo_T1":     return "";
            case "bang-S1":         return "";
            case "Lanlavo_C1":     return "";
            case "Lanlavo_C1M":    return "";
            case "Lanlavo_D1":     return "";
            case "Lanlavo_P3":     return "";
            case "Lanlavo_P3 Pro": return "";
            case "MiaoMiaoJi":
            case "Lanlavo":
            default:                return "";
        }
    }

    /**
     * Splits data into full chunks followed by one shorter tail: 10 bytes with chunkSize 4 give
     * chunks of 4, 4 and 2. Empty data gives an empty list, and a chunkSize of 0 throws
     * ArithmeticException.
     */
    private static List<byte[]> chunkBytes(byte[] data, int chunkSize) {
        List<byte[]> result = new ArrayList<>();
        int fullChunks = data.length / chunkSize;
        byte[] chunk;
        int i;
        for (i = 0; i < fullChunks; i++) {
            chunk = new byte[chunkSize];
            // Each chunk is a new array, so later changes to data do not reach the returned
            // chunks.
            System.arraycopy(data, i * chunkSize, chunk, 0, chunkSize);
            result.add(chunk);
        }
        int remainIndex = i * chunkSize;
        int remain = data.length - remainIndex;
        if (remain > 0) {
            chunk = new byte[remain];
            System.arraycopy(data, remainIndex, chunk, 0, remain);
            result.add(chunk);
        }
        return result;
    }
}
