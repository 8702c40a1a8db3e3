/*
 * Signals a failed K21 exchange. Each constant pairs a code with its text, and callers pass only
 * element 0 to the constructor, so getMessage gives the bare code, such as "-6", for comparison
 * with a constant's element 0.
 */
package com.evretec.exception;

/**
 * 与K21通讯的异常, 消息为错误码
 */
public class SDKException extends Exception {
	/* 错误码, 说明 */
	public static final String[] COMMUNICATE_ERROR_OTHER = { "-8", "communication error" };
	public static final String[] COMMUNICATE_ERROR_IO_ERROR = { "-7", "communication I/O error" };
	public static final String[] COMMUNICATE_ERROR_TIMEOUT = { "-6", "communication timeout" };
	public static final String[] COMMUNICATE_ERROR_STX_ERROR = { "-5", "answer does not start with STX" };
	public static final String[] COMMUNICATE_ERROR_ETX_ERROR = { "-4", "answer does not end with ETX" };
	public static final String[] COMMUNICATE_ERROR_LRC_ERROR = { "-2", "answer LRC check failed" };
	public static final String[] COMMUNICATE_ERROR_BACK_CMD_ERROR = { "-1", "answer is for another command" };

	public SDKException(String errorCode) {
		super(errorCode);
	}
}
