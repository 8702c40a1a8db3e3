/*
 * Provides logging helpers. log and baLog both end in addLogString, whose body is empty, so they
 * produce no output. log2 writes to logcat and appends a timestamped line to a per-name file on
 * external storage. byteArrayToString turns bytes into upper-case hex, two digits per byte.
 */
package ru.quaralix.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Вывод в лог
 *
 */
public class GhLogger {
	/**
	 * Добавить строку вывода (сейчас ничего не делает)
	 * @param methodName Префикс
	 * @param s Вывод
	 */
	public static void addLogString(String methodName, String s) {
	}
	/* Вывод массива байт */
	public static void baLog(String methodName, byte[] s) {
		log(methodName,byteArrayToString(s));
	
	}
	
	/* Логирование строки */
	public static void log(String methodName, String s) {
		addLogString(methodName,s);
	}
	public static String byteArrayToString(byte[] b)
	{
		String result="";
		// A null array gives null and an empty one gives an empty string; otherwise {0x0A, 0xFF}
		// becomes "0AFF".
		if (b == null) return null;
		if (b.length == 0) return "";
		String tempStr;
		for (int i=0;i<b.length;i++)
		{
			tempStr= byteToString(b[i]);
			// дополняем до двух символов ведущим нулем
			if (tempStr.length() == 1) tempStr = "0" + tempStr;
			result+= tempStr;
		}
		return result.toUpperCase();
	}

	private static String byteToString(byte buf)
	{
		int num=0;
		// Negative bytes are shifted into 0..255, so -1 becomes 255 and then hex "FF".
		if (buf >= 0) num = buf; else num=buf + 256;
		return Integer.toHexString(num).toUpperCase();
	}
	
	public static void log2(String name, String msg) {
		try {
			Log.v (name, "GH_LOGGER: " + msg);

			String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
			String sdDir= Environment.getExternalStorageDirectory().toString();

			// The file is <external storage>/quaralix/logs/log_java_<name>.txt, opened in append
			// mode; if the folder is missing the exception is swallowed and only the logcat line
			// remains.
			FileOutputStream logFile = new FileOutputStream (
					sdDir + 
					"/quaralix/logs/log_java_" + name + ".txt", true);
			
			BufferedWriter writer = new BufferedWriter (new OutputStreamWriter(logFile)); 
            writer.write (timeStamp + ": " + msg);
            writer.newLine();
            writer.close();
			logFile.close();
		}
		catch (Exception e) {
		}
	}
}
