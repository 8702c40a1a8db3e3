/*
 * Drives Transfer along both of its routes. With API version 0.9.5, commands go over the local K21
 * link, whose stub serial port echoes every written byte back; with 0.9.6 they go to the bound
 * command service. Because of the loopback, each sent frame comes back as its own answer, and the
 * first two data bytes become the response code. Hand-built frames written straight to the port
 * exercise each check in the parser.
 */
package com.evretec.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.RemoteException;

import com.evretec.SoSDKManager;
import com.evretec.aidl.command.CommandTransfer;
import com.evretec.aidl.command.TransferResult;
import com.evretec.exception.SDKException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	private static final byte[] CMD = { 0x1A, 0x05 };
	private final Transfer transfer = Transfer.getInstance();

	@Before
	public void useLocalLink() {
		bind("0.9.5", null);
		transfer.connect(0);
	}

	private static void bind(String apiVersion, CommandTransfer service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setSystemService("SoSDKService", new SoSDKManager(apiVersion, service));
		Transfer.getInstance().bindService(app);
	}

	/** A K21 frame around a body shorter than 100 bytes: STX, BCD length, body, ETX, LRC. */
	private static byte[] k21Frame(int... body) {
		byte[] frame = new byte[body.length + 5];
		frame[0] = 0x02;
		// The BCD body length goes in the low length byte and frame[1] stays 0, so a 14-byte body
		// gives 0x14.
		frame[2] = (byte) (body.length / 10 << 4 | body.length % 10);
		for (int i = 0; i < body.length; i++) frame[i + 3] = (byte) body[i];
		frame[frame.length - 2] = 0x03;
		// XOR over the length bytes, the body and ETX, the same range that lrc uses.
		for (int i = 1; i < frame.length - 1; i++) frame[frame.length - 1] ^= frame[i];
		return frame;
	}

	private void assertFault(String[] expected, byte[] answer) {
		// The answer is queued, then read with ONLY_READ so nothing is sent first; each case below
		// consumes everything it queued, leaving a clean port for the next.
		transfer.write(answer);
		SDKException e = assertThrows(SDKException.class,
				() -> transfer.translate(CMD, null, Transfer.TRANS_TYPE_ONLY_READ, 0));
		assertEquals(expected[0], e.getMessage());
	}

	@Test
	public void commandComesBackOverLocalLink() throws Exception {
		// Changing the rate on an open port reopens it, and the exchange that follows must still
		// work.
		transfer.setCustomBaudrateModel();
		d_2 result = transfer.translate(CMD, new byte[] { '0', '0', 7, 8 }, Transfer.TRANS_TYPE_SEND_READ, 0);
		assertEquals(0, result.executeId);
		assertArrayEquals(CMD, result.respCmd);
		assertEquals("00", result.respCode);
		assertArrayEquals(new byte[][] { { 7, 8 } }, result.params);

		transfer.setNormalBaudrateModel();
		// cutOuFlag 1 splits the echoed data after the code "A1" into the LLVAR fields marked 00
		// 02 and 00 01.
		result = transfer.translateForEcho(CMD, new byte[] { 'A', '1', 0x00, 0x02, 7, 8, 0x00, 0x01, 9 }, 1);
		assertEquals("A1", result.respCode);
		assertArrayEquals(new byte[][] { { 7, 8 }, { 9 } }, result.params);

		// ONLY_SEND leaves its frame waiting, and the ONLY_READ after it reads that frame back: it
		// holds only the code, so one empty parameter results.
		result = transfer.translate(CMD, new byte[] { '0', '0' }, Transfer.TRANS_TYPE_ONLY_SEND, 0);
		assertNull(result.respCmd);
		result = transfer.translate(CMD, null, Transfer.TRANS_TYPE_ONLY_READ, 0);
		assertArrayEquals(new byte[][] { {} }, result.params);

		// The length byte 0x14 is read as BCD 14, not binary 20, so all ten bytes after the code
		// come back.
		transfer.write(k21Frame(CMD[0], CMD[1], '0', '0', 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		result = transfer.translate(CMD, null, Transfer.TRANS_TYPE_ONLY_READ, 0);
		assertArrayEquals(new byte[][] { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 } }, result.params);
	}

	@Test
	public void faultyAnswersThrowTheirCode() {
		assertFault(SDKException.COMMUNICATE_ERROR_TIMEOUT, new byte[0]);
		// The head claims a 5-byte body, so seven more bytes are needed but only one is waiting.
		assertFault(SDKException.COMMUNICATE_ERROR_TIMEOUT, new byte[] { 0x02, 0x00, 0x05, 0x1A });
		assertFault(SDKException.COMMUNICATE_ERROR_STX_ERROR, new byte[] { 0x05, 0x00, 0x00 });
		byte[] noEtx = k21Frame(CMD[0], CMD[1], '0', '0');
		noEtx[noEtx.length - 2] = 0x04;
		assertFault(SDKException.COMMUNICATE_ERROR_ETX_ERROR, noEtx);
		byte[] badLrc = k21Frame(CMD[0], CMD[1], '0', '0');
		badLrc[badLrc.length - 1] ^= 0x01;
		assertFault(SDKException.COMMUNICATE_ERROR_LRC_ERROR, badLrc);
		assertFault(SDKException.COMMUNICATE_ERROR_BACK_CMD_ERROR, k21Frame(0x1A, 0x06, '0', '0'));
		// A body of only the two command bytes has no code, giving -8.
		assertFault(SDKException.COMMUNICATE_ERROR_OTHER, k21Frame(CMD[0], CMD[1]));
	}

	@Test
	public void newerServiceTakesOverTranslate() throws Exception {
		// An array, so that the proxy lambda sees the later change to -5.
		final int[] executeId = { 0 };
		CommandTransfer service = (CommandTransfer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommandTransfer.class },
				(proxy, method, args) -> new TransferResult(executeId[0], new byte[][] { { 9 } }, CMD, "00"));
		// With 0.9.6 the service answers; the proxy returns the same TransferResult for any call.
		bind("0.9.6", service);
		assertArrayEquals(new byte[][] { { 9 } }, transfer.translate(CMD, null, Transfer.TRANS_TYPE_SEND_READ, 0).params);
		executeId[0] = -5;
		// A negative executeId from the service surfaces as an SDKException whose message is that
		// number, which here equals the STX code.
		SDKException e = assertThrows(SDKException.class,
				() -> transfer.translate(CMD, null, Transfer.TRANS_TYPE_SEND_READ, 0));
		assertEquals(SDKException.COMMUNICATE_ERROR_STX_ERROR[0], e.getMessage());

		bind("0.9.6", (CommandTransfer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CommandTransfer.class }, (proxy, method, args) -> {
					throw new RemoteException("service died");
				}));
		// A RemoteException is not passed on; the result carries code -8 as its respCode instead.
		assertEquals(SDKException.COMMUNICATE_ERROR_OTHER[0], transfer.translateForEcho(CMD, null, 0).respCode);

		// Version 0.9.5 uses the local link even when a service is given, so the echoed '0','0'
		// yields one empty parameter.
		bind("0.9.5", service);
		assertArrayEquals(new byte[][] { {} },
				transfer.translate(CMD, new byte[] { '0', '0' }, Transfer.TRANS_TYPE_SEND_READ, 0).params);
	}
}
