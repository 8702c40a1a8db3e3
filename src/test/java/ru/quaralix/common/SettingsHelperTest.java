/*
 * Drives the static SettingsHelper. showSettingsPage maps a flag and a device name to an Intent,
 * and app pages start only once their package has a launcher activity. The hotspot and wifi
 * helpers change WifiManager state and system settings. Each page is read back as the next Intent
 * started on the context passed in, which is null when nothing started.
 */
package ru.quaralix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quaralix.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);

	/**
	 * Registers a launcher activity for the package so that it counts as installed.
	 */
	private void install(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	private Intent show(String flag, String deviceName) {
		SettingsHelper.showSettingsPage(flag, deviceName, app);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachSettingsPageStartsItsActivity() {
		// With an Activity as context, showMe restarts MainActivity with CLEAR_TOP and SINGLE_TOP
		// rather than NEW_TASK.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		SettingsHelper.showSettingsPage("showMe", "i80alpha", activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());

		// Each row is a flag and the package whose launcher activity that flag should start.
		String[][] launched = { { "hitob", "org.qtproject.example.hits_openbank" },
				{ "mtkFileManager", "com.mediatek.filemanager" }, { "appStore", "org.fdroid.fdroid" },
				{ "tvqs", "com.teamviewer.quicksupport.market" }, { "myself", "ru.quaralix.org.sdklauncher" } };
		for (String[] page : launched) {
			// Before the package is installed, the flag starts nothing.
			assertNull(page[0], show(page[0], "i80alpha"));
			install(page[1]);
			intent = show(page[0], "i80alpha");
			assertEquals(page[0], page[1], intent.getComponent().getPackageName());
			// Started from the Application, the Intent carries only NEW_TASK.
			assertEquals(page[0], Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		}
		// The file manager page opens at the external storage root, passed as saved_path.
		assertEquals("/storage/emulated/0", show("mtkFileManager", "i80alpha").getStringExtra("saved_path"));
		assertTrue(show("appStore", "i80alpha").getBooleanExtra("extraTab", false));

		// Columns are flag, device name, expected action and expected component class or null; the
		// targets of security and eth change with the device name.
		String[][] settings = { { "fullSts", "i80alpha", Settings.ACTION_SETTINGS, null },
				{ "date", "i80alpha", Settings.ACTION_DATE_SETTINGS, null },
				{ "wifi", "i80alpha", Settings.ACTION_WIFI_SETTINGS, null },
				{ "display", "i80alpha", Settings.ACTION_DISPLAY_SETTINGS, null },
				{ "security", "i80alpha", Settings.ACTION_SETTINGS, "com.android.settings.ChooseLockGeneric" },
				{ "security", "other", Settings.ACTION_SECURITY_SETTINGS, null },
				{ "eth", "tps570", Settings.ACTION_SETTINGS, "com.android.settings.Settings$EthernetSettingsActivity" },
				{ "eth", "i80alpha", Settings.ACTION_SETTINGS, null },
				{ "mobileData", "i80alpha", Settings.ACTION_SETTINGS, "com.android.settings.Settings$DataUsageSummaryActivity" },
				{ "gsm", "i80alpha", Settings.ACTION_WIRELESS_SETTINGS, null },
				{ "bluetooth", "i80alpha", Settings.ACTION_BLUETOOTH_SETTINGS, null } };
		for (String[] page : settings) {
			intent = show(page[0], page[1]);
			assertEquals(page[0], page[2], intent.getAction());
			assertEquals(page[0], page[3], intent.getComponent() == null ? null : intent.getComponent().getClassName());
			assertEquals(page[0], Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		}
		// Flags that start nothing for this device name.
		for (String flag : new String[] { "storka", "rtest", "hkb" }) {
			assertNull(flag, show(flag, "i80alpha"));
		}
	}

	@Test
	public void fileManagerOpensAtPathWhenInstalled() {
		SettingsHelper.showSystemFileManager("/sdcard/Download", app);
		// Nothing starts until the file manager package is installed.
		assertNull(shadowOf(app).getNextStartedActivity());
		install("com.mediatek.filemanager");
		SettingsHelper.showSystemFileManager("/sdcard/Download", app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.mediatek.filemanager", intent.getComponent().getPackageName());
		assertEquals("/sdcard/Download", intent.getStringExtra("saved_path"));
	}

	@Test
	public void hotspotSetsClientLimitAndSwitchesWifiOff() throws Exception {
		wifi.setWifiEnabled(true);
		// An empty string means success; wifi is switched off and the SSID is stored without
		// quotes.
		assertEquals("", SettingsHelper.startHotspot(app, "kassa", "secret12", "1"));
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), "wifi_hotspot_max_client_num"));
		assertFalse(wifi.isWifiEnabled());
		assertEquals("kassa", wifi.getConfiguredNetworks().get(0).SSID);
		// A client limit of "2" is stored as 5, while "1" was stored as 1.
		SettingsHelper.startHotspot(app, "kassa", "secret12", "2");
		assertEquals(5, Settings.System.getInt(app.getContentResolver(), "wifi_hotspot_max_client_num"));

		String address = SettingsHelper.getHotspotAddress(app);
		// The test accepts either an empty address or one in 192.168.
		assertTrue(address, address.isEmpty() || address.matches("192\\.168\\.\\d+\\.\\d+"));
	}

	@Test
	public void checkWifiSwitchesWifiOnAndAddsQuotedNetwork() {
		// Wifi starts enabled in this environment, so the first report only says it was already
		// on.
		assertEquals("WiFi уже был включен до этого\n", SettingsHelper.checkWifi(app, "kassa", "secret12"));
		wifi.setWifiEnabled(false);
		String report = SettingsHelper.checkWifi(app, "kassa", "secret12");
		assertTrue(report, report.startsWith("WiFi был выключен. Включение WiFi\n"));
		assertTrue(wifi.isWifiEnabled());
		// Unlike the hotspot configuration, this network's SSID is stored inside double quotes.
		assertEquals("\"kassa\"", wifi.getConfiguredNetworks().get(0).SSID);
	}
}
