/*
 * Helpers for packing and unpacking command packets. The append methods write fields into a buffer
 * the caller has sized and return the next free offset. The get methods read fields back and
 * report in ParsedBuffer.end where the next field starts, so calls chain from one offset to the
 * next.
 */
package com.evretec.command;

import com.evretec.utils.LengthUtil;

/**
 * 命令基类,主要提供封装包和解析包的公共方法
 */
public abstract class BaseCommand {
	protected final String TAG = "Command";

	protected BaseCommand() {
	}

	/**
	 * 附加固定长度的数据
	 */
	protected int appandFIXEDBuffer(byte[] outBuff, int offset,byte[] data){
		// A null field writes nothing and leaves the offset unchanged; outBuff must already have
		// room for every field.
		if(data != null){
			System.arraycopy(data, 0, outBuff, offset, data.length);
			return offset + data.length;
		}
		return offset;
	}
	
	/**
	 * 附加双字节可变长度的数据
	 */
	protected int appendLLVARBuffer(byte[] outBuff, int offset , byte[] data){
		// Writes the two LengthUtil length bytes and then the data. For 3 bytes at offset 5, the
		// length goes in 5 and 6, the data in 7 to 9, and 10 is returned. Null writes two zero
		// bytes.
		if(data != null){
			byte[] llvar = LengthUtil.len2LLVAR(data.length);
			outBuff[offset++] = llvar[0];
			outBuff[offset++] = llvar[1];
			System.arraycopy(data, 0, outBuff, offset, data.length);
			return offset + data.length; 
		}else{
			outBuff[offset++] = 0;
			outBuff[offset++] = 0;
			return offset; 
		}
	}
	
	/**
	 * end is the offset just past the parsed field, ready for the next get call.
	 */
	protected class ParsedBuffer{
		public int end = 0;
		public byte[] data = new byte[0];		
	}
	
	/**
	 * 获得可变长度的数据 2字节长度
	 * @param msg
	 * @param offset
	 * @return
	 */
	protected ParsedBuffer getLLVARBuffer(byte[] msg, int offset) {
		int start = offset;
		byte len1 = msg[start++];
		byte len2 = msg[start++];
		// If the decoded length runs past the end of msg, arraycopy throws
		// IndexOutOfBoundsException.
		int totalLen = LengthUtil.llvar2Len(len1, len2);
		ParsedBuffer ret = new ParsedBuffer();
		byte[] outBuff = new byte[totalLen];
		System.arraycopy(msg, start, outBuff, 0, totalLen);
		start += totalLen;
		ret.end = start;
		ret.data = outBuff;
		return ret;
	}
	
	/**
	 * 获取指定长度的数据 固定长度
	 * @param msg
	 * @param length
	 * @return
	 */
	protected ParsedBuffer getFIXBuffer(byte[] msg,int length,int offset) {
		int start = offset;
		int totalLen = length;
		ParsedBuffer ret = new ParsedBuffer();
		byte[] outBuff = new byte[totalLen];
		System.arraycopy(msg, start, outBuff, 0, totalLen);
		start += totalLen;
		ret.end = start;
		ret.data = outBuff;
		return ret;
	}
	
	/**
	 * 获得指定长度的分割数据
	 * 
	 * @param data
	 * @return
	 */
	protected byte[] cutOffLLVARLength(byte[] data) {
		// Drops the two length bytes at the front; null input gives null.
		byte[] ret = null;
		if (data != null) {
			ret = new byte[LengthUtil.llvar2Len(data[0], data[1])];
			System.arraycopy(data, 2, ret, 0, ret.length);
		}
		return ret;
	}

}
