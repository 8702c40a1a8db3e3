/*
 * Stand-in for the interface of the terminal's K21 command service (the host implements it).
 */
package com.evretec.aidl.command;

import android.os.RemoteException;

public interface CommandTransfer {
	TransferResult translate(byte[] cmd, byte[] data, int transType, int cutOuFlag) throws RemoteException;

	TransferResult translateForEcho(byte[] cmd, byte[] data, int cutOuFlag) throws RemoteException;

	void setCustomBaudrateModel() throws RemoteException;

	void setNormalBaudrateModel() throws RemoteException;

	void connectK21(int ipMode) throws RemoteException;

	void write(byte[] data) throws RemoteException;
}
