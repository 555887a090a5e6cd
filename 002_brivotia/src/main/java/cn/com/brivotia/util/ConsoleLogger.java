/*
 * Static console logging helpers that print each message between a timestamped banner and a dashed
 * rule, plus two helpers that write bytes to a file. Every method updates the one shared Date and
 * formats it with the one shared SimpleDateFormat before printing. Public static flags, read on
 * each call, decide what is output: isDebug gates the hex, string, array and map output, isSave
 * gates the file dumps, and isPrintST adds stack traces to logException, which ignores isDebug.
 * logStringForce prints whatever the flags say.
 */
package cn.com.brivotia.util;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ConsoleLogger {
	/**
	 * This single instance is reset to the current time at the start of each call, so the banner
	 * shows when the call ran.
	 */
	private static Date now = new Date();
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static void logException(Throwable t, String text) {
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");
		System.out.println(text);
		System.out.println("An exception catched: " + t.toString());
		// The one-line toString summary is always printed, and the full trace only follows it when
		// this flag is set. The flush pushes the trace out before the closing rule.
		if(isPrintST) {
			System.out.println("Full stacktrace as below:");
			t.printStackTrace(System.out);
			System.out.flush();
		}
		System.out.println("-----------------------------------------------------------");
	}
	public static void logException(Throwable t) {
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");
		System.out.println("An Exception catched:" + t.toString());
		if(isPrintST) {
			System.out.println("Full stacktrace as below:");
			t.printStackTrace(System.out);
			System.out.flush();
		}
		System.out.println("----------------------------------------------------------");
	}

	
	/**
	 * All three default to true and are read fresh on every call, so changing one takes effect on
	 * the next log call.
	 */
	public static boolean isPrintST = true;
	public static boolean isDebug = true;
	public static boolean isSave = true;
	
	public static void logBinary(String title, byte[] data) {
		if(!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");

		if(data != null) {
			System.out.println(title+"("+data.length+"):");
			// Each byte is masked to 0..255 and printed as two lowercase hex digits with a
			// trailing space, padded where needed: 10 prints "0a", 200 prints "c8".
			for(int i = 0, len = data.length; i < len; i++) {
				int t = data[i] & 0xff;
				if(t < 16) {
					System.out.print("0"+Integer.toString(t, 16) + " ");
				}else {
					System.out.print(Integer.toString(t, 16) + " ");
				}
				// A line break follows every 32nd byte, so 40 bytes give one full line and then 8
				// bytes ended by the newline below.
				if((i+1)%32 == 0) {
					System.out.print("\n");
				}
			}
			System.out.print("\n");
		}else {
			// A null array prints as length 0 with no bytes.
			System.out.println(title+"(0):");
		}
		System.out.println("----------------------------------------------------------");
	}
	
	public static void saveBinary(String filename, byte[] data) {
		if(!isSave) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");

		System.out.println("Binary stream saved to file:"+filename);
		FileOutputStream fos = null;
		try {
			// An existing file is overwritten. A write failure is reported through logException
			// and not passed to the caller, and close errors are ignored.
			fos = new FileOutputStream(filename);
			fos.write(data);
			fos.flush();
		}catch(Exception e) {
			logException(e);
		}finally {
			try {
				if(fos != null) {
					fos.close();
				}
			}catch(Exception e) {
				
			}
		}
		System.out.println("----------------------------------------------------------");
	}
	
	public static void saveReaded(String filename, byte[] data, byte[] head, byte type) {
		if(!isSave) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");

		System.out.println("Binary readed stream saved to file:"+filename);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			// The file starts with the type byte and then head, followed by data; a 4-byte head
			// gives a 5-byte prefix.
			byte[] bh = new byte[head.length + 1];
			bh[0] = type;
			System.arraycopy(head, 0, bh, 1, head.length);
			fos.write(bh);
			fos.write(data);
			fos.flush();
		}catch(Exception e) {
			logException(e);
		}finally {
			try {
				if(fos != null) {
					fos.close();
				}
			}catch(Exception e) {
				
			}
		}
		System.out.println("----------------------------------------------------------");
	}
	
	/**
	 * The whole banner is built in one buffer and sent in a single print.
	 */
	public static void logStringForce(String msg) {
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);

		StringBuffer buf = new StringBuffer();
		buf.append("---------------Infosec(").append(nowstr).append(")----------------\n");
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}
	
	public static void logString(byte[] msg) {
		if(!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);

		StringBuffer buf = new StringBuffer();
		buf.append("---------------Infosec(").append(nowstr).append(")----------------\n");
		// The bytes are decoded with the platform default charset.
		buf.append(new String(msg)).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}
	
	public static void logString(String msg) {
		if(!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);

		StringBuffer buf = new StringBuffer();
		buf.append("---------------Infosec(").append(nowstr).append(")----------------\n");
		buf.append(msg).append("\n");
		buf.append("----------------------------------------------------------\n");
		System.out.print(buf.toString());
	}
	
	/**
	 * No setter is shown, so this stays 0.
	 */
	private static int projectID = 0;
	
	public static void logString(String msg, int pid) {
		if(!isDebug) {
			return;
		}
		// With projectID 0, pid 0 prints and pid 3 is skipped; a negative projectID would print
		// every pid.
		if(pid == projectID || projectID < 0) {
			now.setTime(System.currentTimeMillis());
			String nowstr = format.format(now);
			System.out.println("---------------Infosec("+nowstr+")----------------");

			System.out.println(msg);
			System.out.println("----------------------------------------------------------");
		}
	}
	
	public static void logArray(Object[] tarr) {
		if(!isDebug) {
			return;
		}

		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		for(int i = 0, len = tarr.length; i < len; i++) {
			// Each element is preceded by a space and wrapped in quotes, so {"a","b"} prints [ "a"
			// "b"]. A null element makes toString throw NullPointerException.
			buf.append(" \"").append(tarr[i].toString()).append("\"");
		}
		buf.append("]");
		System.out.println(buf.toString());
		System.out.println("----------------------------------------------------------");
	}
	
	public static void logMap(Map tmap) {
		if(!isDebug) {
			return;
		}
		now.setTime(System.currentTimeMillis());
		String nowstr = format.format(now);
		System.out.println("---------------Infosec("+nowstr+")----------------");
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		// Entries print as "key=value" in the key set's iteration order, and a null value makes
		// toString throw NullPointerException.
		Iterator it = tmap.keySet().iterator();
		while(it.hasNext()) {
			Object name = it.next();
			buf.append(" \"").append(name.toString()).append("=").append(tmap.get(name).toString()).append("\"");
		}
		buf.append("]");
		System.out.println(buf.toString());
		System.out.println("----------------------------------------------------------");
	}
}
