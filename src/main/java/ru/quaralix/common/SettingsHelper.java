/*
 * Provides static helpers for network and system screens. They find a 192.168. address, start a
 * Wi-Fi hotspot, re-enable Wi-Fi and join a given network, open settings pages or other apps
 * chosen by a keyword, and open a file manager at a path. Each helper takes the caller's Context
 * and keeps no state between calls. The only exception is m_instance, which each constructor call
 * overwrites.
 */
package ru.quaralix.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.RecoverySystem;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import ru.quaralix.activity.MainActivity;

/* Класс отображения специальных или заменяемых нативных страниц */
public class SettingsHelper {
	private static SettingsHelper m_instance = null;
	public SettingsHelper () {
		m_instance = this;
	}
	
	/**
	 * Every interface and address is scanned, and when several start with 192.168. the last one
	 * found wins; the result is an empty string if none match or the enumeration throws.
	 */
	public static String getHotspotAddress (Context baseContext) {
		String address = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			            NetworkInterface intf = en.nextElement();
			            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            	InetAddress inetAddress = enumIpAddr.nextElement();

		                String hostAddr = inetAddress.getHostAddress();
		                
		                if (hostAddr.startsWith("192.168.") ) {
		                    address = hostAddr;
		                }
		            }
			    }
			}
			catch (Exception ex) {
			}
			return address;
	}

	public static String startHotspot(Context baseContext, String ssid, String pass, String maxnum) {
		GhLogger.log("shl", "BEFORE_APP_HOTSPOT: " + ssid);
		// Any maxnum other than exactly "1" sets a limit of 5; maxnum must not be null, because
		// equals is called on it.
		Settings.System.putInt(baseContext.getContentResolver(), "wifi_hotspot_max_client_num", maxnum.equals("1") ? 1 : 5 );

		// Отключаем Wifi
		WifiManager wifiManager = (WifiManager) baseContext.getSystemService(Context.WIFI_SERVICE);
		// A running Wi-Fi radio is switched off first, and the calling thread then blocks for 5000
		// ms.
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
			// И ждем пока отключится вайфай
			try {
				Thread.sleep(5000);
			}
			catch (Exception e) {}
		}
		
		WifiConfiguration wifiConfiguration = new WifiConfiguration();
		// The SSID and key are used as given, without the quotes that checkWifi adds around them.
		wifiConfiguration.SSID                 = ssid;		
		wifiConfiguration.preSharedKey         = pass;
		GhLogger.log("hs", "INIT_CONF " + ssid);
		wifiConfiguration.hiddenSSID           = false;
		wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		// 4 - WPA2_PSK (скрытая константа)
		wifiConfiguration.allowedKeyManagement.set(4);
		wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		
		try {
			// If wifiManager was null, this call throws and the exception is only logged;
			// otherwise the hotspot is enabled through the non-public setWifiApEnabled, found by
			// reflection. The method returns "" in every case.
			wifiManager.addNetwork(wifiConfiguration);
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(wifiManager, wifiConfiguration, true);
		}
		catch (Exception e) {
			GhLogger.log("hs", e.toString());
		}
		return "";
	}
	
	/**
	 * Acts only when Wi-Fi is off: it turns Wi-Fi on, adds and selects the given network, and
	 * checks connectivity, blocking about 14 s in total; the returned text collects status lines,
	 * or becomes the exception text on any failure.
	 */
	public static String checkWifi(Context baseContext, String ssid, String pass) {
		String res = "";
		try {
			WifiManager	 wifiManager = (WifiManager) baseContext.getSystemService(Context.WIFI_SERVICE);
			// В некоторых случаях wifi может выключиться.
			// Тогда мы включаем его и подключаемся.
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
				res += "WiFi был выключен. Включение WiFi\n";
				wifiManager.setWifiEnabled(true);
				Thread.sleep(7000);
						res += "Пытаюсь подключиться к сети examplenet\n";
						WifiConfiguration conf = new WifiConfiguration();
						// The SSID and key are wrapped in double quotes here, unlike in
						// startHotspot.
						conf.SSID = "\"" + ssid + "\"";
						conf.preSharedKey = "\"" + pass + "\"";
						int netid = wifiManager.addNetwork(conf);
						wifiManager.saveConfiguration();
						wifiManager.disconnect();
						wifiManager.enableNetwork(netid, true);
						wifiManager.reconnect();
						Thread.sleep(7000);
				// Connectivity is checked only after the second 7000 ms wait, so a slow
				// association can report no Internet.
				ConnectivityManager conManager = (ConnectivityManager) baseContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				res += "Интернет: " + (isConnected ? "есть" : "нет") + "\n";
			}
			else {
				res += "WiFi уже был включен до этого\n";
			}
		}
		catch (Exception e) {
			res = e.toString();
		}
		GhLogger.log("ma", "WIFI_CHECK_RESULT: " + res);
		return res;
	}
	/* Показать системную страницу устройства
	 * или вызвать функцию */
	public static void showSettingsPage (String settingsPageFlag, 
			String deviceName, Context baseContext) {
		GhLogger.log("stsh","showSettingsPage " + settingsPageFlag);
		Intent intent = null;
		// главная страница приложения
		if (settingsPageFlag.equals("showMe") ) {
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
			// stacking a new copy; this path does not add NEW_TASK.
			intent = new Intent(baseContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
			baseContext.startActivity(intent);
			return;
		} 
		else if (settingsPageFlag.equals("hitob")) {
			// If the package is not installed the launch intent is null and nothing starts.
			intent = baseContext.getPackageManager().getLaunchIntentForPackage("org.qtproject.example.hits_openbank");
			if (intent != null)
				baseContext.startActivity(intent);
			return;
		} 
		else if (settingsPageFlag.equals("storka")) {
			try {
				// Expands the quick settings panel by calling the hidden StatusBarManager method
				// through reflection; failures are only logged.
				Object sbservice = baseContext.getSystemService("statusbar");
				Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
				Method showsb = statusbarManager.getMethod("expandSettingsPanel");
				showsb.invoke(sbservice);
			}
			catch ( Exception e) {
				GhLogger.log("ma", "NOT_FOUND: " + e.toString());
			}
		}
		else if (settingsPageFlag.equals("rtest")) {
			try {
				File recoveryFile = new File("/sdcard/Download/ota/update.zip");
				// Installs the package at a fixed path through RecoverySystem, which reboots into
				// recovery; any failure is ignored.
				RecoverySystem.installPackage(baseContext, recoveryFile);
			}
			catch (Exception e) {	}
		}
		else if (settingsPageFlag.equals("fullSts")) {
			intent = new Intent( Settings.ACTION_SETTINGS );
		}
		else if (settingsPageFlag.equals("mtkFileManager")) {
			intent = baseContext.getPackageManager().getLaunchIntentForPackage("com.mediatek.filemanager");
			if (intent != null)
				intent.putExtra("saved_path" ,"/storage/emulated/0");
		} 
		else if (settingsPageFlag.equals("appStore")) {
			intent = baseContext.getPackageManager().getLaunchIntentForPackage("org.fdroid.fdroid");
			if (intent != null)
				intent.putExtra("extraTab", true);	
		}
		else if (settingsPageFlag.equals("tvqs")) {
			intent = baseContext.getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
		}
		else if (settingsPageFlag.equals("myself")) {
			intent = baseContext.getPackageManager().getLaunchIntentForPackage("ru.quaralix.org.sdklauncher");
		}
		else if (settingsPageFlag.equals("date")) {
			intent = new Intent( Settings.ACTION_DATE_SETTINGS );
		}
		else if (settingsPageFlag.equals("wifi")) {
			intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
		}
		else if (settingsPageFlag.equals("display")) {
			intent = new Intent( Settings.ACTION_DISPLAY_SETTINGS );
		}
		else if (settingsPageFlag.equals("security")) {
			// The listed device names get the lock-screen chooser component set directly; every
			// other device gets the generic security settings screen.
			if (deviceName.equals("tps570") || deviceName.equals("tps390") || deviceName.equals("limon") ||
					deviceName.equals("irbis") || deviceName.equals("i80alpha")) {
				intent = new Intent( Settings.ACTION_SETTINGS );
				intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
				
			}
			else {
				intent = new Intent( Settings.ACTION_SECURITY_SETTINGS );
			}
		}
		else if (settingsPageFlag.equals("eth")) {
			// Only tps570 gets the Ethernet settings activity; other devices fall back to the main
			// settings screen.
			if (deviceName.equals("tps570")) {
				intent = new Intent( Settings.ACTION_SETTINGS );
				intent.setClassName("com.android.settings", "com.android.settings.Settings$EthernetSettingsActivity");
			}
			else {
				intent = new Intent( Settings.ACTION_SETTINGS );
			}
		}
		else if (settingsPageFlag.equals("mobileData")) {
			intent = new Intent( Settings.ACTION_SETTINGS );
			intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
		}
		
		
		else if (settingsPageFlag.equals("gsm")) {
			intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
		}
		else if (settingsPageFlag.equals("bluetooth")) {
			intent = new Intent( Settings.ACTION_BLUETOOTH_SETTINGS );
		}
		else if (settingsPageFlag.equals("hkb")) {
		}
			
		// Here intent is null when the flag was unmatched or the target package has no launch
		// intent; setFlags replaces the earlier flags but keeps extras such as saved_path.
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			baseContext.startActivity(intent);
		}
	}
	
	/**
	 * Nothing happens if the file manager package has no launch intent; the path extra is added
	 * only when the path is not null.
	 */
	public static void showSystemFileManager(String fileManagerPath, Context baseContext) {
		Intent fileManagerIntent = baseContext.getPackageManager()
				.getLaunchIntentForPackage("com.mediatek.filemanager");
		if (fileManagerIntent != null) {
			if (fileManagerPath != null)
				fileManagerIntent.putExtra("saved_path", fileManagerPath);
	    	fileManagerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	baseContext.startActivity(fileManagerIntent);
		}
	}

}
