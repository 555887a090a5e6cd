/*
 * Checks how JCESM2PrivateKey and JCESM2PublicKey slice raw byte arrays. The counting arrays hold
 * byte i at index i, so any copied slice shows where it came from.
 */
package cn.com.brivotia.jce.provider;

import static org.junit.Assert.*;

import org.junit.Test;

public class JCESM2KeysTest {

	static byte[] counting(int length) {
		byte[] bs = new byte[length];
		for (int i = 0; i < length; i++) {
			bs[i] = (byte) i;
		}
		return bs;
	}

	static byte[] part(byte[] bs, int from, int length) {
		byte[] out = new byte[length];
		System.arraycopy(bs, from, out, 0, length);
		return out;
	}

	@Test
	public void privateKeyKeepsTheLast32Bytes() {
		byte[] in = counting(33);
		// From 33 bytes the key keeps bytes 1 to 32. From 31 bytes it gets one leading zero to
		// reach 32.
		assertArrayEquals(part(in, 1, 32), new JCESM2PrivateKey(in).getD());
		byte[] shorter = counting(31);
		byte[] padded = new byte[32];
		System.arraycopy(shorter, 0, padded, 1, 31);
		assertArrayEquals(padded, new JCESM2PrivateKey(shorter).getD());
	}

	@Test
	public void publicKeySplitsTheLast64BytesIntoXAndY() {
		byte[] in = counting(84);
		JCESM2PublicKey key = new JCESM2PublicKey(in);
		// From 84 bytes, X is bytes 20 to 51 and Y is bytes 52 to 83, the last 64, and getEncoded
		// returns the input as given.
		assertArrayEquals(part(in, 20, 32), key.getX());
		assertArrayEquals(part(in, 52, 32), key.getY());
		assertArrayEquals(in, key.getEncoded());
	}

	@Test
	public void encodingIsRebuiltOnceXIsSet() {
		JCESM2PublicKey key = new JCESM2PublicKey(counting(100));
		byte[] x = part(counting(64), 32, 32);
		key.setX(x);
		byte[] enc = key.getEncoded();
		// After setX on a 100-byte key, the encoding is rebuilt as 84 bytes: 0x04 at index 19, the
		// new X at 20, and the old Y (input bytes 68 to 99) at 52.
		assertEquals(84, enc.length);
		assertArrayEquals(new byte[] { 0x30, 0x52, 0x30, 0x0c, 0x06, 0x07 }, part(enc, 0, 6));
		assertEquals(0x04, enc[19]);
		assertArrayEquals(x, part(enc, 20, 32));
		assertArrayEquals(part(counting(100), 68, 32), part(enc, 52, 32));
	}
}
