/*
 * Talks to the K21 over one serial device using framed commands. translate packs a command and its
 * data into STX, a two-byte BCD length, the body, ETX and an XOR check, and writes the frame.
 * unpack then reads an answer frame, verifies each part and splits it into a response command, a
 * two-character code and parameters. One shared instance owns the port, and connect must open it
 * before translate. A baud rate change reopens an open port, and every failure surfaces as
 * SDKException carrying a negative code as its message.
 */
package com.evretec.command;

import android.serialport.SerialPort;
import android.util.Log;

import com.evretec.exception.SDKException;
import com.evretec.utils.LengthUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地K21命令通道: STX, LLVAR长度, 命令+数据, ETX, LRC
 */
public class LocalCommandTransfer extends BaseCommand {
	private static final String K21_DEVICE = "/dev/ttyK21";
	private static final int NORMAL_BAUDRATE = 115200;
	private static final int CUSTOM_BAUDRATE = 921600;
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	/**
	 * An answer body begins with the two command bytes echoed back, then two ASCII code
	 * characters; a body shorter than these four gives code -8.
	 */
	private static final int CMD_LENGTH = 2;
	private static final int CODE_LENGTH = 2;
	private static final long READ_TIMEOUT = 5000;

	private static LocalCommandTransfer instance = null;
	private final SerialPort serialPort = new SerialPort();
	/**
	 * Rate used by the next connect, kept across reconnects.
	 */
	private int baudrate = NORMAL_BAUDRATE;
	/**
	 * Result of the last open; setBaudrate reopens the port only when this is true.
	 */
	private boolean isOpen = false;

	private LocalCommandTransfer() {
	}

	public static synchronized LocalCommandTransfer getInstance() {
		if (instance == null) {
			instance = new LocalCommandTransfer();
		}
		return instance;
	}

	/** 连接K21 */
	public void connect(int ipMode) {
		try {
			// ipMode is ignored: the port opens at the currently stored rate, and a false return
			// or an IOException leaves isOpen false.
			isOpen = serialPort.openSerialPort(new File(K21_DEVICE), baudrate);
		} catch (IOException e) {
			Log.e(TAG, "open " + K21_DEVICE + " failed", e);
			isOpen = false;
		}
	}

	/** 自定义波特率 */
	public void setCustomBaudrateModel() {
		setBaudrate(CUSTOM_BAUDRATE);
	}

	/** 正常波特率 */
	public void setNormalBaudrateModel() {
		setBaudrate(NORMAL_BAUDRATE);
	}

	private void setBaudrate(int rate) {
		baudrate = rate;
		// A closed port only keeps the new rate for the next connect; an open one is closed and
		// opened again at once, with ipMode 0.
		if (isOpen) {
			serialPort.closeSerialPort();
			connect(0);
		}
	}

	public void write(byte[] data) throws IOException {
		serialPort.write(data);
	}

	public d_2 translate(byte[] cmd, byte[] data, int transType, int cutOuFlag) throws SDKException {
		try {
			// ONLY_READ skips the write, so it parses bytes already waiting on the port; ONLY_SEND
			// returns right after writing with only executeId set, leaving params, respCmd and
			// respCode null.
			if (transType != Transfer.TRANS_TYPE_ONLY_READ) {
				write(pack(cmd, data));
			}
			if (transType == Transfer.TRANS_TYPE_ONLY_SEND) {
				return new d_2().setExecuteId(0);
			}
			return unpack(cmd, cutOuFlag);
		} catch (IOException e) {
			// A failed write or read becomes code -7.
			throw new SDKException(SDKException.COMMUNICATE_ERROR_IO_ERROR[0]);
		}
	}

	/** 回显命令 */
	public d_2 translateForEcho(byte[] cmd, byte[] data, int cutOuFlag) throws SDKException {
		return translate(cmd, data, Transfer.TRANS_TYPE_SEND_READ, cutOuFlag);
	}

	private byte[] pack(byte[] cmd, byte[] data) {
		byte[] body = new byte[cmd.length + (data == null ? 0 : data.length)];
		// The inner call copies cmd and returns the offset after it, where data is copied next, so
		// the body is cmd followed by data.
		appandFIXEDBuffer(body, appandFIXEDBuffer(body, 0, cmd), data);
		// Five bytes frame the body: STX, two length bytes, ETX and LRC; a 4-byte body gives a
		// 9-byte frame with ETX at index 7 and the LRC at 8.
		byte[] frame = new byte[body.length + 5];
		frame[0] = STX;
		int end = appendLLVARBuffer(frame, 1, body);
		frame[end] = ETX;
		// lrc covers index 1 up to and including the ETX just written, so the length bytes and ETX
		// are checked as well as the body.
		frame[end + 1] = lrc(frame, end + 1);
		return frame;
	}

	/** 从长度到ETX的异或 */
	private static byte lrc(byte[] frame, int end) {
		byte lrc = 0;
		for (int i = 1; i < end; i++) {
			lrc ^= frame[i];
		}
		return lrc;
	}

	private d_2 unpack(byte[] cmd, int cutOuFlag) throws IOException, SDKException {
		// STX and the two length bytes are read first because the length says how many bytes
		// remain; a short count is treated as a timeout.
		byte[] head = new byte[3];
		if (serialPort.read2(head, head.length, READ_TIMEOUT) < head.length) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT[0]);
		}
		if (head[0] != STX) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_STX_ERROR[0]);
		}
		// The rest is the body plus ETX and LRC: a head of 02 00 14 gives a BCD length of 14 and a
		// 16-byte tail.
		byte[] tail = new byte[LengthUtil.llvar2Len(head[1], head[2]) + 2];
		if (serialPort.read2(tail, tail.length, READ_TIMEOUT) < tail.length) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_TIMEOUT[0]);
		}
		// Rejoins head and tail so that the body, ETX and LRC sit at the same offsets pack wrote
		// them at.
		byte[] frame = new byte[head.length + tail.length];
		appandFIXEDBuffer(frame, appandFIXEDBuffer(frame, 0, head), tail);
		ParsedBuffer body = getLLVARBuffer(frame, 1);
		if (frame[body.end] != ETX) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_ETX_ERROR[0]);
		}
		if (frame[body.end + 1] != lrc(frame, body.end + 1)) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_LRC_ERROR[0]);
		}
		if (body.data.length < CMD_LENGTH + CODE_LENGTH) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_OTHER[0]);
		}
		// A cmd that is not two bytes long can never equal the echoed command, so it always fails
		// with -1.
		byte[] respCmd = getFIXBuffer(body.data, CMD_LENGTH, 0).data;
		if (!Arrays.equals(respCmd, cmd)) {
			throw new SDKException(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR[0]);
		}
		String respCode = new String(getFIXBuffer(body.data, CODE_LENGTH, CMD_LENGTH).data, StandardCharsets.US_ASCII);
		int offset = CMD_LENGTH + CODE_LENGTH;
		List<byte[]> params = new ArrayList<byte[]>();
		// Flag 1 splits the rest into consecutive LLVAR fields, so 00 02 07 08 00 01 09 gives
		// {7,8} and {9}; any other flag returns the rest as one parameter, which is empty when the
		// body holds only the command and code.
		if (cutOuFlag == 1) {
			while (offset < body.data.length) {
				ParsedBuffer field = getLLVARBuffer(body.data, offset);
				params.add(field.data);
				offset = field.end;
			}
		} else {
			params.add(getFIXBuffer(body.data, body.data.length - offset, offset).data);
		}
		return new d_2().setExecuteId(0).setParams(params.toArray(new byte[0][])).setRespCmd(respCmd).setRespCode(respCode);
	}
}
