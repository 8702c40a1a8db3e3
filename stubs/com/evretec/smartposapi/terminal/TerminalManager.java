/*
 * Stand-in for the terminal's state manager (part of the terminal, not rebuilt here):
 * no K21 firmware update runs here.
 */
package com.evretec.smartposapi.terminal;

public class TerminalManager {
	private static final TerminalManager instance = new TerminalManager();

	public static TerminalManager getInstance() {
		return instance;
	}

	public boolean isOnUpdateK21() {
		return false;
	}
}
