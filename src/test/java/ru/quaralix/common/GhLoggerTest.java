/*
 * Checks that log2 appends a time-stamped line to log_java_fn.txt under quaralix/logs on external
 * storage for tag fn, but only once that folder exists, and that each message also goes to the
 * log.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GhLoggerTest {
	@Test
	public void log2AppendsTimeStampedLineOnceFolderExists() throws Exception {
		GhLogger.log2("fn", "before the folder");
		File logs = new File(Environment.getExternalStorageDirectory(), "quaralix/logs");
		assertTrue(logs.mkdirs());
		GhLogger.log2("fn", "first");
		// byteArrayToString gives two upper-case hex digits per byte, so 0A 7F FF becomes 0A7FFF.
		GhLogger.log2("fn", "second " + GhLogger.byteArrayToString(new byte[] { 0x0A, 0x7F, (byte) 0xFF }));

		List<String> lines = Files.readAllLines(new File(logs, "log_java_fn.txt").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}: second 0A7FFF"));
		// Entry 1 is checked because the call made before the folder existed was logged too,
		// though it was not written to the file.
		assertEquals("GH_LOGGER: first", ShadowLog.getLogsForTag("fn").get(1).msg);
	}
}
