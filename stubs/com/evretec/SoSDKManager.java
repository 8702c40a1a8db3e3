/*
 * Stand-in for the terminal's "SoSDKService" system service (a host, not rebuilt here):
 * it reports its API version and hands out the K21 command service it was built with.
 */
package com.evretec;

import android.os.RemoteException;

import com.evretec.aidl.command.CommandTransfer;

public class SoSDKManager {
	private final String apiVersion;
	private final CommandTransfer commandService;

	public SoSDKManager(String apiVersion, CommandTransfer commandService) {
		this.apiVersion = apiVersion;
		this.commandService = commandService;
	}

	public String getSoSDKApiVersion() {
		return apiVersion;
	}

	public CommandTransfer getK21CommandService() throws RemoteException {
		return commandService;
	}
}
