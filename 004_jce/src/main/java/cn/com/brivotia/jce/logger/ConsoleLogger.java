/*
 * Static console logger: every message is framed by a timestamped header from printHead and a
 * dashed footer from printTail. isDebug gates logBinary, logString, logArray and logMap. isSave
 * gates saveBinary and saveReaded, which write bytes to a file. logException and logStringForce
 * always print, and isPrintST decides whether exceptions include a full stack trace.
 */
package cn.com.brivotia.jce.logger;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * 控制台日志输出
 */
public class ConsoleLogger {

	/**
	 * One shared Date and one shared formatter are reused for every header; they are only touched
	 * inside the synchronized printHead.
	 */
	private static Date now = new Date();
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * These are public, mutable switches that every call reads, so a change takes effect on the
	 * next call.
	 */
	public static boolean isPrintST = true;
	public static boolean isDebug = false;
	public static boolean isSave = false;

	// 这个值大于0 调试对应的日志必须等于这个值，这个值小于0则调试所有必须打开isDebug开关
	private static int projectID = 0;
	private static final String title = "ISFJ";

	/**
	 * Synchronized so concurrent callers do not interleave their updates to the shared now and
	 * format objects.
	 */
	private static synchronized void printHead() {
		ConsoleLogger.now.setTime(System.currentTimeMillis());
		String time = ConsoleLogger.format.format(ConsoleLogger.now);
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("---------------").append(ConsoleLogger.title).append("(").append(time).append(")")
				.append("---------------");
		System.out.println(sbuilder);
	}

	private static void printTail() {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("--------------------------------------------------").append("----");
		System.out.println(sbuilder);
	}

	/**
	 * 帶附加信息的異常輸出
	 * 
	 * @param e
	 * @param info
	 */
	public static void logException(Throwable e, String info) {
		printHead();
		System.out.println(info);// 附加信息
		System.out.println(new StringBuffer("An exception catched: ").append(e.toString()).toString());// 异常信息
		if (ConsoleLogger.isPrintST) {
			System.out.println("Full stacktrace as below:");// 堆栈提示
			e.printStackTrace(System.out);// 堆栈全文
			System.out.flush(); // 写入并清空
		}
		printTail();
	}

	/**
	 * 不帶附加信息的異常輸出
	 * 
	 * @param e
	 */
	public static void logException(Throwable e) {
		printHead();
		System.out.println(new StringBuffer("An Exception catched:").append(e.toString()).toString()); // 异常信息
		if (ConsoleLogger.isPrintST) {
			System.out.println("Full stacktrace as below:");// 堆栈提示
			e.printStackTrace(System.out);// 堆栈全文
			System.out.flush(); // 写入并清空
		}
		printTail();
	}

	/**
	 * 二進制數組輸出
	 * 
	 * @param title 輸出標題
	 * @param bs 字節數組
	 */
	public static void logBinary(String title, byte[] bs) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		printHead();

		if (bs != null) {
			System.out.println(new StringBuffer(String.valueOf(title)).append("(").append(bs.length).append("):")
					.toString());
			int length = bs.length;
			for (int i = 0; i < length; i++) {
				// Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as "ff".
				int x = bs[i] & 0xFF;
				// A single hex digit is padded, so 10 prints as "0a" and every byte takes two
				// characters plus a space.
				if (x < 16)
					System.out.print(new StringBuffer("0").append(Integer.toString(x, 16)).append(" ").toString());
				else {
					System.out.print(new StringBuffer(Integer.toString(x, 16)).append(" ").toString());
				}
				if ((i + 1) % 32 == 0)
					System.out.print("\n");
			}
			System.out.print("\n");
		} else {
			// A null array is reported as the title with length 0 and no dump.
			System.out.println(new StringBuffer(String.valueOf(title)).append("(0):").toString());
		}
		printTail();
	}

	/**
	 * 二進制數組保存
	 * 
	 * @param filename
	 * @param content
	 */
	public static void saveBinary(String filename, byte[] content) {
		if (!ConsoleLogger.isSave) {
			return;
		}
		printHead();
		System.out.println(new StringBuffer("Binary stream saved to file:").append(filename).toString());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			out.write(content);
			out.flush();
		} catch (Exception e) {
			// A write failure is reported through logException, which prints its own header and
			// footer inside this one.
			logException(e);
		} finally {
			// Errors from close are discarded so that the footer still prints.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		printTail();
	}

	/**
	 * 保存帶標記和長度頭的讀取數據.
	 * 
	 * @param filename 文件名
	 * @param content 保存內容
	 * @param length 長度
	 * @param flag 首字段運算輔助標記
	 */
	public static void saveReaded(String filename, byte[] content, byte[] length, byte flag) {
		if (!ConsoleLogger.isSave) {
			return;
		}
		printHead();
		System.out.println(new StringBuffer("Binary readed stream saved to file:").append(filename).toString());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filename);
			// The file holds the flag byte, then the length bytes, then content; a 4-byte length
			// gives a 5-byte prefix.
			byte[] tmp = new byte[1 + length.length];
			tmp[0] = flag;
			System.arraycopy(length, 0, tmp, 1, length.length);
			out.write(tmp);
			out.write(content);
			out.flush();
		} catch (Exception e) {
			logException(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		printTail();
	}

	/**
	 * 字符串輸出強制執行，不考慮日志開關
	 * 
	 * @param msg
	 */
	public static void logStringForce(String msg) {
		printHead();
		System.out.println(msg);
		printTail();
	}

	/**
	 * 字符串輸出
	 * 
	 * @param msg
	 */
	public static void logString(byte[] msg) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		printHead();
		// Decodes with the platform default charset.
		System.out.println(new String(msg));
		printTail();
	}

	/**
	 * 字符串輸出
	 * 
	 * @param msg
	 */
	public static void logString(String msg) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		printHead();
		System.out.println(msg);
		printTail();
	}

	/**
	 * 帶標志的字符串輸出
	 * 
	 * @param msg
	 * @param pid
	 */
	public static void logString(String msg, int pid) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		// With projectID at 0, only pid 0 prints (pid 5 is skipped); a negative projectID lets
		// every pid print.
		if (pid == ConsoleLogger.projectID || ConsoleLogger.projectID < 0) {
			printHead();
			System.out.println(msg);
			printTail();
		}
	}

	public static void logArray(Object[] objs) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		printHead();
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		int length = objs.length;
		for (int i = 0; i < length; i++) {
			// Each element is quoted; a null element makes toString throw NullPointerException.
			buf.append(" \"").append(objs[i].toString()).append("\"");
		}
		buf.append("]");
		System.out.println(buf.toString());
		printTail();
	}

	/**
	 * 打印map中数据，格式为：[ "key=value" "key=value"]
	 * 
	 * @param m map对象
	 */
	public static void logMap(Map m) {
		if (!ConsoleLogger.isDebug) {
			return;
		}
		printHead();
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		Iterator keys = m.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			// Looks up each key's value while walking the key set, so output follows the map's
			// iteration order.
			buf.append(" \"").append(key.toString()).append("=").append(m.get(key).toString()).append("\"");
		}
		buf.append("]");
		System.out.println(buf.toString());
		printTail();
	}

}
