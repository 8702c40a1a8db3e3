/*
 * Tests the static FN helper over a serial port. A frame echoes back unchanged while the port is
 * open. A closed port, a frame not starting with 0x04, or input shorter than the 3-byte header
 * each give an empty array.
 */
package ru.quaralix.cachboxtouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alex.myapplication.util.SerialPortHelper;

@RunWith(RobolectricTestRunner.class)
public class I80AlphaFnHelperTest {
	private static final byte[] NONE = new byte[0];

	/** An FN frame: 0x04, little-endian length, payload, 2 check bytes. */
	private static byte[] fnFrame(int payloadLength) {
		byte[] frame = new byte[payloadLength + 5];
		frame[0] = 0x04;
		// Length low byte first, so 200 gives C8 00.
		frame[1] = (byte) payloadLength;
		frame[2] = (byte) (payloadLength >> 8);
		// Everything after the header is filled with its index as a byte, so the two check bytes
		// are not computed.
		for (int i = 3; i < frame.length; i++) frame[i] = (byte) i;
		return frame;
	}

	@Test
	public void openExecClose() {
		byte[] frame = fnFrame(200);
		assertTrue(I80AlphaFnHelper.openPort(RuntimeEnvironment.getApplication()));
		assertArrayEquals(frame, I80AlphaFnHelper.exec(frame, 1000));
		assertTrue(I80AlphaFnHelper.closePort());
		// Closing a port that is already closed returns false.
		assertFalse(I80AlphaFnHelper.closePort());
	}

	@Test
	public void failuresGiveEmptyAnswer() {
		// Nothing is open yet, so send returns -1; this test relies on the port being closed when
		// it starts.
		assertEquals(-1, SerialPortHelper.getInstance().send(fnFrame(3)));
		assertArrayEquals(NONE, I80AlphaFnHelper.exec(fnFrame(3), 1000));
		assertTrue(I80AlphaFnHelper.openPort(RuntimeEnvironment.getApplication()));
		byte[] notFn = fnFrame(3);
		notFn[0] = 0x05;
		assertArrayEquals(NONE, I80AlphaFnHelper.exec(notFn, 1000));
		assertArrayEquals(NONE, I80AlphaFnHelper.exec(new byte[] { 0x04, 0x01 }, 1000));
		assertTrue(I80AlphaFnHelper.closePort());
	}
}
