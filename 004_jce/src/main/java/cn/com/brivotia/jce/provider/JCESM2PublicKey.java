/*
 * SM2/EC public key stored as two 32-byte coordinate arrays x and y. getEncoded builds the fixed
 * 27-byte head followed by x and y, and caches the result until setX or setY clears it. hashCode
 * and equals compare keys by that encoding.
 */
package cn.com.brivotia.jce.provider;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Arrays;

public class JCESM2PublicKey implements PublicKey {

	private int bits = 256;

	private byte[] x;

	private byte[] y;

	/**
	 * Cached result of getEncoded; null means it must be rebuilt.
	 */
	private byte[] encoded;

	public JCESM2PublicKey() {
		this.x = new byte[32];
		this.y = new byte[32];
	}

	public JCESM2PublicKey(byte[] pubk) {
		this.x = new byte[32];
		this.y = new byte[32];
		// Takes the last 64 bytes of the input, so in a 65-byte input x is bytes 1 to 32 and y is
		// bytes 33 to 64; fewer than 64 bytes throws.
		System.arraycopy(pubk, pubk.length - 64, this.x, 0, 32);
		System.arraycopy(pubk, pubk.length - 32, this.y, 0, 32);
	}

	private byte[] head = new byte[] { 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d,
			0x02, 0x01, 0x06, 0x08, 0x2a, (byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x01, (byte) 0x82, 0x2d, 0x03, 0x42,
			0x00, 0x04 };

	public int getBits() {
		return this.bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public byte[] getX() {
		return this.x;
	}

	public void setX(byte[] x) {
		// Clears the cache so the next getEncoded picks up the new coordinate.
		this.encoded = null;
		System.arraycopy(x, 0, this.x, 0, 32);
	}

	public byte[] getY() {
		return this.y;
	}

	public void setY(byte[] y) {
		this.encoded = null;
		System.arraycopy(y, 0, this.y, 0, 32);
	}

	public byte[] getEncoded() {
		if (this.encoded != null) {
			return this.encoded;
		}
		// 27 head bytes plus 64 coordinate bytes give 91 bytes.
		this.encoded = new byte[this.head.length + 64];
		System.arraycopy(this.head, 0, this.encoded, 0, this.head.length);
		System.arraycopy(this.x, 0, this.encoded, this.head.length, 32);
		System.arraycopy(this.y, 0, this.encoded, this.head.length + 32, 32);
		return this.encoded;
	}

	public String getAlgorithm() {
		return "EC";
	}

	public String getFormat() {
		return "X.509";
	}

	public int hashCode() {
		return new BigInteger(getEncoded()).hashCode();
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof JCESM2PublicKey) {
			JCESM2PublicKey pubk = (JCESM2PublicKey) o;
			// Both encodings may be built and cached here as a side effect.
			return Arrays.equals(getEncoded(), pubk.getEncoded());
		}
		return false;
	}
}
