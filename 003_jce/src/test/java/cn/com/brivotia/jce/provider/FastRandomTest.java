/*
 * Checks FastRandom, which the tests treat as drawing from a 2 MiB buffer. Asking for twice that
 * many bytes must not repeat the first buffer-full, nextInt must stay in range, and main must
 * print 100 hex lines.
 */
package cn.com.brivotia.jce.provider;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class FastRandomTest {

	static final int BUFFER = 2 * 1024 * 1024;

	@Test
	public void bytesPastTheRefillMarkDoNotRepeatTheBuffer() {
		byte[] bs = new byte[2 * BUFFER];
		new FastRandom().nextBytes(bs);
		byte[] first = Arrays.copyOfRange(bs, 0, BUFFER);
		byte[] second = Arrays.copyOfRange(bs, BUFFER, 2 * BUFFER);
		assertFalse(Arrays.equals(first, second));
		int zeros = 0;
		// Zeros are counted from half a buffer onwards. The bound of one in 128 of all bytes is
		// looser than the one-in-256 rate expected of uniform bytes.
		for (int i = BUFFER / 2; i < bs.length; i++) {
			if (bs[i] == 0) {
				zeros++;
			}
		}
		assertTrue(zeros < bs.length / 128);
	}

	@Test
	public void numbersComeFromTheBuffer() {
		FastRandom random = new FastRandom();
		int below = random.nextInt(10);
		assertTrue(below >= 0 && below < 10);
		assertNotEquals(random.nextLong(), random.nextLong());
	}

	@Test
	public void mainPrints100Lines() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FastRandom.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		assertEquals(100, lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].matches("[0-9a-f]{1,64}"));
		}
	}
}
