/*
 * Stand-in for the result that the terminal's K21 command service returns.
 */
package com.evretec.aidl.command;

public class TransferResult {
	private final int executeId;
	private final byte[][] params;
	private final byte[] respCmd;
	private final String respCode;

	public TransferResult(int executeId, byte[][] params, byte[] respCmd, String respCode) {
		this.executeId = executeId;
		this.params = params;
		this.respCmd = respCmd;
		this.respCode = respCode;
	}

	public int getExecuteId() {
		return executeId;
	}

	public byte[][] getParams() {
		return params;
	}

	public byte[] getRespCmd() {
		return respCmd;
	}

	public String getRespCode() {
		return respCode;
	}
}
