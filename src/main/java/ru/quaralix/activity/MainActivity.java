/*
 * On creation shows the splash layout, constructs a SettingsHelper whose result is discarded, then
 * binds the shared Transfer using this activity as context.
 */
package ru.quaralix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evretec.command.Transfer;

import ru.quaralix.cashboxtouchtalphar2.R;
import ru.quaralix.common.SettingsHelper;

/* Главная страница приложения: заставка и привязка к K21 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new SettingsHelper();
		Transfer.getInstance().bindService(this);
	}
}
