/*
 * Holds one command result; its setters return this so unpack can chain them, and code in the same
 * package reads the package-private fields directly.
 */
package com.evretec.command;

/**
 * 一条命令的执行结果
 */
public class d_2 {
	int executeId;
	byte[][] params;
	byte[] respCmd;
	String respCode;

	public d_2 setExecuteId(int executeId) {
		this.executeId = executeId;
		return this;
	}

	public d_2 setParams(byte[][] params) {
		this.params = params;
		return this;
	}

	public d_2 setRespCmd(byte[] respCmd) {
		this.respCmd = respCmd;
		return this;
	}

	public d_2 setRespCode(String respCode) {
		this.respCode = respCode;
		return this;
	}
}
