package app.print.packet;

import app.print.protocol.PrintProtocol;
import app.printer.protocol.InksiCommandProtocol;
import app.printer.protocol.PacketProtocol;
import app.printer.protocol.PacketSender;
import app.printer.protocol.PrinterProtocol;
import app.printer.protocol.ReceiveBuffer;
import app.util.AppUtils;
import app.util.DebugLog;

/**
 * Accumulates incoming byte fragments and dispatches complete packets.
 *
 * <p>Uses a static temporary buffer ({@code tmp}) to hold partial data across
 * multiple {@link #receiveData(byte[])} calls.</p>
 */
public class PacketAssembler {

	/** Temporary receive buffer for partial/fragmented packets. */
	private static byte[] tmp = null;

	/** Dispatch a candidate frame, splitting off any data that follows it.
	 * @param contents byte[] candidate frame
	 */
	private static void splitAndDispatch(final byte[] contents) {
		final int byteLength = contents.length;
		int length = PrintProtocol.getPacketLength(contents);

		if(length > 0){
			ReceiveBuffer.setPacketType(PacketProtocol.getPacketType(contents[0]));

			// If current frame has more data after it, split them.
			// The remainder is handled recursively on a new thread.
			if(byteLength > length){
				final byte[] finals = new byte[length];
				System.arraycopy(contents, 0 , finals, 0 , length);

				Thread splitThread = new Thread(){
					public void run() {
						int tmpLength = byteLength - finals.length;
						byte[] second = new byte[tmpLength];
						System.arraycopy(contents, finals.length , second, 0 , tmpLength);
						DebugLog.logErrorWithLocation("in 3, finals: " + AppUtils.bytesToHex(finals));
						DebugLog.logErrorWithLocation("in 3, byteLength: " + byteLength + ", finals.length: " + finals.length);
						DebugLog.logErrorWithLocation("in 3, second: " + AppUtils.bytesToHex(second));
						splitAndDispatch(second);
					}
				};
				splitThread.start();

				if(isCompleteFrame(finals)){
					// If a formal frame, dispatch them all
					dispatchFrames(finals);
				}else{
					// Otherwise hand it to the packet sender
					PacketSender.dispatch(finals);
				}

			}else{
				if(isCompleteFrame(contents)){
					// If a formal frame, dispatch them all
					dispatchFrames(contents);
				}else{
					// Otherwise hand it to the packet sender
					PacketSender.dispatch(contents);
				}
			}

		}
	}


	/** Accumulate fragmented bytes until complete packets can be identified. */
	public static synchronized void receiveData(byte[] bytes) {
		int byteLenght = bytes.length;
		boolean needSaveData = true;

		if (isCompleteFrame(bytes)) {
			ReceiveBuffer.setPacketType(2);
			dispatchFrames(bytes);
			return;
		}

        // 当前数据内容
        if (bytes.length > 0) {
            byte prefix = bytes[0];
            byte suffix = bytes[bytes.length-1];
            if (prefix == '{' && suffix == '}') {
				DebugLog.logWarnWithLocation("Lanlavo --> 17协议");

                // 17协议
                needSaveData = false;

            }else if (prefix == 'N' || prefix == 'R' || prefix == 'D'){
				DebugLog.logWarnWithLocation("Lanlavo --> 17协议 - 特殊帧头" + AppUtils.bytesToHex(new byte[]{}));

				// 17协议
				needSaveData = false;
			}
        }

		if (!needSaveData){
			InksiCommandProtocol.dispatch(bytes);

			// 清空之前保留的无用数据
			tmp = null;

			// 结束后续处理
			return;
		}


		if (ReceiveBuffer.getPacketType() == 3) {
			// type 3 逐段收取，直到以7D结尾
			tmp = AppUtils.concat(tmp, bytes);

			if (bytes.length == 0 || bytes[bytes.length-1] != '}'){
				DebugLog.logWarnWithLocation("Lanlavo --> 非7D结尾 (tmp) [" + AppUtils.bytesToHex(tmp) + "]");
			} else {
				DebugLog.logWarnWithLocation("Lanlavo --> 是7D结尾 (tmp) [" + AppUtils.bytesToHex(tmp) + "]");

				// 先清空缓存; 不以7B开头的数据不是完整包, 丢弃
				byte[] pending = tmp;
				tmp = null;
				if (pending[0] == '{') {
					receiveData(pending);
				}
			}

		} else {
			// 其他type 采用 循环处理方式
			// 不定收取
			if (byteLenght <= 5) {
				DebugLog.logWarnWithLocation("Lanlavo --> 不够 (bytes<=最小长度) [" + AppUtils.bytesToHex(bytes) + "]");

				if (tmp == null){
					DebugLog.logWarnWithLocation("Lanlavo --> 没有 (tmp) []");

					tmp = bytes;
					// 本次结束
				} else {
					tmp = AppUtils.concat(tmp, bytes);

					DebugLog.logWarnWithLocation("Lanlavo --> 有了 (tmp) [" + AppUtils.bytesToHex(tmp) + "]");

					// 先清空缓存，避免递归时重复拼接
					byte[] pending = tmp;
					tmp = null;
					receiveData(pending);
				}

			}else {
				DebugLog.logWarnWithLocation("Lanlavo --> 够了 (bytes>最小长度) [" + AppUtils.bytesToHex(bytes) + "]");

				tmp = AppUtils.concat(tmp, bytes);

				DebugLog.logWarnWithLocation("Lanlavo --> 临时 (tmp) [" + AppUtils.bytesToHex(tmp) + "]");

				int len = tmp.length;
				int length = PrintProtocol.getPacketLength(tmp);

				if (length > len || length <= 0) {
					DebugLog.logWarnWithLocation("Lanlavo --> 不够 (" + len + "" + length + "" +AppUtils.bytesToHex(tmp) + "]");

					// 数据不够
					// 本次结束

					if (PacketProtocol.getPacketType(tmp[0]) < 0) {
						// 首字节不是包头: 丢掉它, 余下的重新处理
						byte[] rest = AppUtils.copyBytes(tmp, 1, len - 1);
						tmp = null;
						receiveData(rest);
					}
				} else {
					if(length < len) {
						// 数据太多
						DebugLog.logWarnWithLocation("Lanlavo --> 够了 (" + len + "" + length + "" +AppUtils.bytesToHex(tmp) + "]");

						byte[][] splitBytes = AppUtils.splitBytes(tmp, 0, length);
						DebugLog.logErrorWithLocation("" + AppUtils.bytesToHex(splitBytes[0]));
						splitAndDispatch(splitBytes[0]);
						tmp = null;

						// 剩下的交给新流程处理
						receiveData(splitBytes[1]);

					} else if (length == len) {
						DebugLog.logWarnWithLocation("Lanlavo --> 刚好 (" + len + "" + length + "" +AppUtils.bytesToHex(tmp) + "]");

						// 数据刚刚好
						DebugLog.logErrorWithLocation("" + AppUtils.bytesToHex(tmp));
						splitAndDispatch(tmp);
						tmp = null;

						// 本次结束
					}
				}
			}
		}
	}

    /** Check complete frame boundaries before dispatching immediately. */
	private static boolean isCompleteFrame(byte[] bytes) {
		if (bytes.length > 0){
			if (bytes[0] == ((byte) 0xA5) && bytes[bytes.length - 1] == ((byte) 0x5A))
				return true;
		}
		return false;
	}
	private static void dispatchFrames(byte[] bytes) {
        int idealLength;
        if (bytes.length < 4) {
            DebugLog.logWarnWithLocation("Lanlavo --> short frame = " + AppUtils.bytesToHex(bytes));
            return;
        }
        // 从第三位开始，一个长度标志 int两位
        int packetLen = AppUtils.bytesToInt(new byte[]{bytes[2], bytes[3]});

        // 整包长度 = 数据长度 + 9
        idealLength = packetLen + 9;
        // 如果预计长度小于实际长度
        if (idealLength > 0 && idealLength < bytes.length){
            // 分成两段数据
            byte[][] splitBytes = AppUtils.splitBytes(bytes, 0, idealLength);
			DebugLog.logWarnWithLocation("Lanlavo --> splitByte0 = " + AppUtils.bytesToHex(splitBytes[0]));
			DebugLog.logWarnWithLocation("Lanlavo --> splitByte1 = " + AppUtils.bytesToHex(splitBytes[1]));

            // 交给解析
            PrinterProtocol.parseBuffer(splitBytes[0]);
            // 剩余交给自己
            dispatchFrames(splitBytes[1]);
        }else {
            // 完整包交给解析
            PrinterProtocol.parseBuffer(bytes);
        }
    }
}
