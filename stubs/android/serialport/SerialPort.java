/*
 * Stand-in for the terminal's serial port driver (a device, not rebuilt here): a loopback,
 * what is written to the open port is read back from it.
 */
package android.serialport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;

public class SerialPort {
	private final ArrayDeque<Byte> waiting = new ArrayDeque<Byte>();
	private boolean open = false;

	public boolean openSerialPort(File device, int baudrate) throws SecurityException, IOException {
		waiting.clear();
		open = true;
		return true;
	}

	public void closeSerialPort() {
		open = false;
		waiting.clear();
	}

	public void write(byte[] data) throws IOException {
		checkOpen();
		for (byte b : data) {
			waiting.add(b);
		}
	}

	/** Drains what is waiting: 2 when nothing was there, else 0. */
	public int read(byte[] buffer, int length, long timeout) throws IOException {
		if (read2(buffer, length, timeout) == 0) {
			return 2;
		}
		return 0;
	}

	/** Reads what is waiting, up to length bytes, and returns how many were read. */
	public int read2(byte[] buffer, int length, long timeout) throws IOException {
		checkOpen();
		int count = 0;
		while (count < length && !waiting.isEmpty()) {
			buffer[count++] = waiting.poll();
		}
		return count;
	}

	private void checkOpen() throws IOException {
		if (!open) {
			throw new IOException("serial port is not open");
		}
	}
}
