/*
 * Stand-in for the terminal's GPIO controller (a device, not rebuilt here): it switches
 * nothing and logs each call.
 */
package com.evretec.k21gpio;

import android.util.Log;

public class K21GpioController {
	private static final String TAG = "K21GpioController";

	public void RussiaTaxPowerOn() {
		Log.d(TAG, "RussiaTaxPowerOn");
	}

	public void RussiaTaxPowerOff() {
		Log.d(TAG, "RussiaTaxPowerOff");
	}
}
