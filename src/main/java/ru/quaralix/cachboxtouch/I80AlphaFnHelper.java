/*
 * Switches the fiscal storage unit's power on through a lazily created GPIO controller, then opens
 * the shared serial port and exchanges request/response packets over it. State is kept in two
 * static fields that openPort sets, closePort clears, and exec leaves untouched. exec does not
 * check isOpen; it goes ahead only when send returns 0. Each failure path logs and returns false
 * or an empty array rather than throwing.
 */
package ru.quaralix.cachboxtouch;

import alex.myapplication.util.SerialPortHelper;

import android.content.Context;

import com.evretec.k21gpio.K21GpioController;

import ru.quaralix.common.GhLogger;

/*
 * Обеспечивает общение с ФН устройства i80alpha
 */
public class I80AlphaFnHelper {
	/**
	 * Created by the first openPort call and reused after that; closePort only reaches it once
	 * isOpen is true, which openPort sets after gpio exists.
	 */
	private static K21GpioController gpio = null;
	/**
	 * True only after a successful serial open in openPort; closePort uses it to skip the
	 * power-off when nothing was opened.
	 */
	private static boolean isOpen = false;
	
	public static boolean openPort(Context context)
	{
		boolean res = false;
		try
		{
			// включаем питание ФН
			if (gpio == null) gpio = new K21GpioController();
			gpio.RussiaTaxPowerOn();
			
			// Power goes on before the port opens; if the open fails the power stays on, and
			// closePort will skip because isOpen is false.
			if (SerialPortHelper.getInstance().openSerialPort())
			{
				GhLogger.log("i80fn", "open serial success");
				isOpen = true;
			}
			else
			{
				GhLogger.log("i80fn", "open serial failed");
				isOpen = false;
			}
			res = isOpen;
		}
		catch (Exception e)
		{
			// On an exception res stays false and isOpen keeps its earlier value.
			GhLogger.log("i80fn", "open serial exception: " + e.toString());
		}
		return res;
	}
	
	public static boolean closePort()
	{
		boolean res = false;
		try
		{
			if (!isOpen)
			{
				GhLogger.log("i80fn", "close skip, not open");
			}
			else
			{
				// The flag is cleared first, so if the power-off or close throws, the helper is
				// still marked closed but returns false.
				isOpen = false;
				gpio.RussiaTaxPowerOff();
				SerialPortHelper.getInstance().closeSerialPort();
				res = true;
			}
		}
		catch (Exception e)
		{
			GhLogger.log("i80fn", "close serial exception: " + e.toString());
		}
		return res;
	}
	
	public static byte[] exec(byte[] data, int timeOut)
	{
		byte[] actualData;
		GhLogger.log("i80fn", "EXEC: called");
		
		try
		{
			if ( SerialPortHelper.getInstance().send(data) == 0)
			{
				GhLogger.log("i80fn", "send data success");
				// ответ начинается с байта 0x04, за которым идет длина в два байта
				byte[] receive = new byte[3];
				int read = SerialPortHelper.getInstance().read(receive, receive.length, 10000);
				if ((read == receive.length) && (receive[0] == 0x04))
				{
					// получаем длину всех следующих данных
					int rcvLen = (receive[1] & 0x7F);
			    	// With the 0x7F mask this gives the unsigned byte value: 0xF0 masks to 0x70,
			    	// then the sign test adds 0x80, giving 240.
			    	if (receive[1] < 0) rcvLen |= 0x80;
					int rcvLen2 = (receive[2] & 0x7F);
			    	if (receive[2] < 0) rcvLen2 |= 0x80;
					// The length is little-endian: bytes 0x04 0x10 0x01 give 0x10 | (0x01 << 8) =
					// 272, so expLen below is 274.
					rcvLen = (rcvLen2 << 8) | rcvLen;
					GhLogger.log("i80fn", String.format("EXEC: length received %d", rcvLen));
					if (rcvLen < 0) GhLogger.log("i80fn", String.format("EXEC: NEGATIVE %d %d %d", receive[0], receive[1], receive[2]));
					// читаем данные полным буфером
					int expLen = rcvLen + 2; // + 2 дополнительных байта
					byte[] header = receive;
					receive = new byte[expLen];
					// The read may return fewer bytes than expLen; only the returned count is
					// copied, and actualData is sized to match.
					read = SerialPortHelper.getInstance().read(receive, receive.length, 10000);
					GhLogger.log("i80fn", String.format("EXEC: read = %d, receive length %d", read, receive.length));
					if (read < 0)
					{
						GhLogger.log("i80fn", "EXEC: read fails. please open the serial first");
						actualData = new byte[0];
					}
					else
					{
						// передаем в ответ полный пакет: заголовок + длина + данные
						actualData = new byte[read+3]; // +3 - первый байт и 2 байта длины
						try
						{
							// пишем заголовок + длина
							System.arraycopy(header, 0, actualData, 0, 3);
							// пишем данные
							System.arraycopy(receive, 0, actualData, 3, read);
						}
						catch (Exception e)
						{
							GhLogger.log("i80fn", "EXEC: copy exception " + e.toString());
						}
						GhLogger.log("i80fn", String.format("actualData length: %d ", actualData.length));
					}
				}
				else
				{
					// Here receive is still the 3-byte header buffer, so receive[0] is the first
					// byte read, or 0 if nothing arrived.
					GhLogger.log("i80fn", String.format("EXEC: read len fails. answer length %d, first byte %d", read, receive[0]));
					actualData = new byte[0];
				}
			}
			else
			{
				GhLogger.log("i80fn", "EXEC: send fails. please open the serial first");
				actualData = new byte[0];
			}
		}
		catch (Exception e)
		{
			actualData = new byte[0];
			GhLogger.log("i80fn", "exec exception: " + e.toString());
		}
		return actualData;
	}
		
}
