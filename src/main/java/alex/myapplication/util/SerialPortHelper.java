/*
 * Wraps one SerialPort object behind a lazily created shared instance. openSerialPort must succeed
 * before send and read are used, and send drains pending input before each write so that a later
 * read sees only the new reply.
 */
package alex.myapplication.util;

import android.serialport.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * 串口帮助类
 */
public class SerialPortHelper {
    private static  SerialPortHelper instance = null;
    SerialPort serialPort = null;

	public static SerialPortHelper getInstance(){
		if(instance == null){
			instance = new SerialPortHelper();
		}
		return instance;
	}
	
	private SerialPortHelper(){
		serialPort = new SerialPort();
	}
	
	/**
	 * Returns false, not an exception, when the device cannot be opened.
	 */
	public boolean openSerialPort(){
		boolean success = false;
		try {
			success = serialPort.openSerialPort(new File("/dev/ttyHSL0"), 115200);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public void closeSerialPort(){
		if(serialPort != null){
			serialPort.closeSerialPort();
		}
	}

	private static byte[] clearBuff = new byte[1024];

	/**
	 * Reads into a shared scratch buffer and discards the bytes until read returns 2; an
	 * IOException ends the drain.
	 */
	public void cleanSerialPort(){
		try {
			while(serialPort.read(clearBuff, clearBuff.length, 10L) != 2){
				
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 on success and -1 when the write throws.
	 */
	public synchronized int send(byte[] msg){
		int re = 0;
		if (serialPort == null) {
			re = -1;
		}else{
			cleanSerialPort();
			try {				
				if(serialPort != null){
					msg.toString();
					serialPort.write(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
				re = -1;
			}
		}
		
		return re;
	}
	
	public synchronized int read(byte[] recvBuf, int recvLen, long timeout) throws IOException{
		// A zero timeout is passed on as Long.MAX_VALUE rather than as zero.
		if (timeout == 0) {
            timeout = Long.MAX_VALUE;
        }
		return serialPort.read2(recvBuf, recvLen, timeout);
	}
}
