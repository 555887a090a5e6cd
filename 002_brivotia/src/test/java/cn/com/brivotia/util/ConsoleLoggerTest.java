/*
 * Checks ConsoleLogger with System.out swapped for an in-memory stream. logBinary must frame
 * lowercase hex rows under a timestamped Infosec header. isDebug and isSave must silence logging
 * and saving, while logStringForce still prints. saveBinary and saveReaded must write their bytes.
 * The switches are static, so capture sets both true before each test and restore puts System.out
 * back afterwards.
 */
package cn.com.brivotia.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConsoleLoggerTest {

	/**
	 * Header shape: 15 dashes, Infosec, a yyyy-MM-dd HH:mm:ss stamp in parentheses, then 16
	 * dashes. Only the form of the time is checked, not its value.
	 */
	static final String HEAD = "-{15}Infosec\\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\)-{16}";

	PrintStream out;
	ByteArrayOutputStream printed;

	@Before
	public void capture() {
		out = System.out;
		printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		ConsoleLogger.isDebug = true;
		ConsoleLogger.isSave = true;
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	@Test
	public void binaryIsFramedInRowsOf32HexBytes() {
		byte[] data = new byte[33];
		data[0] = 0x0a;
		data[32] = (byte) 0xff;
		ConsoleLogger.logBinary("data", data);
		String[] lines = printed.toString().split("\n");
		// 33 bytes give five lines: the header, the name with the count, one row of 32, one row of
		// 1, and a closing line of 58 dashes. Each byte prints as two hex digits and a space.
		assertEquals(5, lines.length);
		assertTrue(lines[0], lines[0].matches(HEAD));
		assertEquals("data(33):", lines[1]);
		StringBuffer row = new StringBuffer("0a ");
		for (int i = 1; i < 32; i++) {
			row.append("00 ");
		}
		assertEquals(row.toString(), lines[2]);
		assertEquals("ff ", lines[3]);
		assertTrue(lines[4].matches("-{58}"));
	}

	@Test
	public void switchesAreHonoured() throws Exception {
		ConsoleLogger.isDebug = false;
		ConsoleLogger.isSave = false;
		File file = File.createTempFile("logger", ".bin");
		file.delete();
		ConsoleLogger.logBinary("data", new byte[1]);
		ConsoleLogger.logString("hidden");
		ConsoleLogger.saveBinary(file.getPath(), new byte[1]);
		assertEquals("", printed.toString());
		assertFalse(file.exists());
		ConsoleLogger.logStringForce("shown");
		String[] lines = printed.toString().split("\n");
		assertTrue(lines[0].matches(HEAD));
		assertEquals("shown", lines[1]);
	}

	@Test
	public void savesWriteTheirBytes() throws Exception {
		File file = File.createTempFile("logger", ".bin");
		try {
			ConsoleLogger.saveBinary(file.getPath(), new byte[] { 1, 2, 3 });
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(file.toPath()));
			ConsoleLogger.saveReaded(file.getPath(), new byte[] { 3 }, new byte[] { 0, 1 }, (byte) 7);
			// saveReaded writes the single byte first, then the second array, then the first: 7,
			// 0, 1, 3.
			assertArrayEquals(new byte[] { 7, 0, 1, 3 }, Files.readAllBytes(file.toPath()));
			assertTrue(printed.toString().contains("Binary readed stream saved to file:" + file.getPath()));
		} finally {
			file.delete();
		}
	}
}
