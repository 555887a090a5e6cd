package cn.com.brivotia.jce.provider;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Random subclass whose bits all come from a shared 2 MiB buffer filled by SecureRandom; every
 * instance shares one buffer and one refill thread.
 */
public class FastRandom extends Random {

	private static final long serialVersionUID = 3609667680271768782L;
	private static SecureRandom sRan = new SecureRandom();
	private static int bufsize = 1024 * 1024 * 2;
	private static int ranBlockSize = 16;
	private static byte[] ranbuf = new byte[bufsize];
	private static AtomicInteger ranPos = new AtomicInteger(0);
	private static volatile boolean needRestBuff = false;
	private static Thread randomReseter;

	// Takes the next byte of the pre-filled buffer, wrapping around; asks for a refill once half is used,
	// and refills in place if the buffer wraps before the background refill has happened.
	private static synchronized byte nextByteFromBuffer() {
		int pos = ranPos.getAndAdd(1);
		if (pos >= bufsize) {
			if (needRestBuff) {
				byte[] tmpr = new byte[bufsize];
				sRan.nextBytes(tmpr);
				ranbuf = tmpr;
				needRestBuff = false;
			}
			// Position 0 is handed out right here, so the counter restarts at 1.
			ranPos.set(1);
			pos = 0;
		}
		// Position 1048576 of 2097152 marks the halfway point, which asks the background thread
		// for a fresh buffer.
		if (pos == bufsize / 2) {
			needRestBuff = true;
		}
		return ranbuf[pos];
	}

	// Fills the output with buffered secure bytes, one buffered byte per output byte.
	@Override
	public void nextBytes(byte[] ran) {
		for (int i = 0; i < ran.length; i++) {
			ran[i] = nextByteFromBuffer();
		}

	}

	// Builds the random bits used by nextInt, nextLong and the like from buffered secure bytes.
	@Override
	protected int next(int bits) {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (nextByteFromBuffer() & 0xff);
		}
		// Keeps the top bits of four buffer bytes; e.g. bits=8 shifts right by 24, returning only
		// the first byte read.
		return v >>> (32 - bits);
	}

	public FastRandom() {
		startGenerator();
	}

	private void startGenerator() {
		synchronized (sRan) {
			// Only the first constructor fills the buffer and starts the thread; later instances
			// reuse both.
			if (randomReseter == null) {
				sRan.nextBytes(ranbuf);
				randomReseter = new Thread(new RandomBufferRester());
				randomReseter.setName("Random Number Generator");
				// Daemon so the endless refill loop never keeps the JVM alive.
				randomReseter.setDaemon(true);
				randomReseter.start();
			}
		}

	}

	private class RandomBufferRester implements Runnable {

		@Override
		public void run() {
			while (true) {
				if (FastRandom.needRestBuff) {
					byte[] tmpr = new byte[bufsize];
					sRan.nextBytes(tmpr);
					synchronized (FastRandom.class) {
						ranbuf = tmpr;
						FastRandom.needRestBuff = false;
					}
				}
				try {
					// Checks for a refill request about five times a second.
					Thread.sleep(200);
				} catch (Exception e) {

				}

			}

		}
	}

	public static void main(String[] args) {
		Random rand = new FastRandom();
		byte[] rbs = new byte[32];
		for (int i = 0; i < 100; i++) {
			rand.nextBytes(rbs);
			System.out.println(new BigInteger(1, rbs).toString(16));
		}
	}

}
