/*
 * Converts a length to and from two packed BCD bytes, four decimal digits in all.
 */
package com.evretec.utils;

/**
 * 长度转换: 两字节BCD码的LLVAR长度
 */
public class LengthUtil {

	/**
	 * 长度转为两字节BCD码, 例如 123 -> 0x01 0x23
	 */
	public static byte[] len2LLVAR(int len) {
		// Only the last four digits survive, so 12345 gives 0x23 0x45.
		return new byte[] { (byte) ((len / 1000 % 10) << 4 | len / 100 % 10),
				(byte) ((len / 10 % 10) << 4 | len % 10) };
	}

	/**
	 * 两字节BCD码转为长度
	 */
	public static int llvar2Len(byte high, byte low) {
		return bcd2Int(high) * 100 + bcd2Int(low);
	}

	private static int bcd2Int(byte b) {
		return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
	}
}
