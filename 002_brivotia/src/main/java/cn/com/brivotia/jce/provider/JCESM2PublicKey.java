/*
 * Holds an SM2 public key as two 32-byte coordinates, x and y, plus an encoded byte form that
 * getEncoded builds lazily as a fixed 20-byte prefix followed by x and y. The byte-array
 * constructor keeps its input as the encoded form and takes x and y from its last 64 bytes. setX
 * and setY clear the cached encoding so the next getEncoded rebuilds it.
 */
package cn.com.brivotia.jce.provider;

import java.security.PublicKey;

public class JCESM2PublicKey implements PublicKey {

	private int bits = 256;
	private byte[] encoded;
	private byte[] head;
	
	private byte[] x;
	private byte[] y;
	
	public JCESM2PublicKey() {
		super();
		
		x = new byte[32];
		y = new byte[32];
		head = new byte[] {
				(byte) 0x30, (byte) 0x52, (byte) 0x30, 
				(byte) 0x0c, (byte) 0x06, (byte) 0x07, 
				(byte) 0x2a, (byte) 0x86, (byte) 0x48, 
				(byte) 0xce, (byte) 0x3d, (byte) 0x02, 
				(byte) 0x01, (byte) 0x02, (byte) 0x01, 
				(byte) 0x07, (byte) 0x03, (byte) 0x42, 
				(byte) 0x00, (byte) 0x04 };
	}
	
	public JCESM2PublicKey(byte[] pubk) {
		super();
		
		head = new byte[] {
				(byte) 0x30, (byte) 0x52, (byte) 0x30, 
				(byte) 0x0c, (byte) 0x06, (byte) 0x07, 
				(byte) 0x2a, (byte) 0x86, (byte) 0x48, 
				(byte) 0xce, (byte) 0x3d, (byte) 0x02, 
				(byte) 0x01, (byte) 0x02, (byte) 0x01, 
				(byte) 0x07, (byte) 0x03, (byte) 0x42, 
				(byte) 0x00, (byte) 0x04 };
		
		encoded = new byte[pubk.length];
		System.arraycopy(pubk, 0, encoded, 0, pubk.length);
		
		x = new byte[32];
		y = new byte[32];
		// pubk must hold at least 64 bytes or arraycopy throws; for an 84-byte input x is read
		// from offset 20 and y from offset 52.
		System.arraycopy(pubk, pubk.length - 32 * 2, x, 0, 32);
		System.arraycopy(pubk, pubk.length - 32 * 1, y, 0, 32);
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public byte[] getX() {
		return x;
	}

	public void setX(byte[] x) {
		encoded = null;
		System.arraycopy(x, 0, this.x, 0, 32);
	}

	public byte[] getY() {
		return y;
	}

	public void setY(byte[] y) {
		encoded = null;
		System.arraycopy(y, 0, this.y, 0, 32);
	}

	public byte[] getEncoded() {
		if(encoded != null) {
			return encoded;
		}
		// The result is 84 bytes: prefix at 0..19, x at 20..51 and y at 52..83. Later calls return
		// this same array until a setter clears it.
		encoded = new byte[20 + 64];
		System.arraycopy(head, 0, encoded, 0, 20);
		System.arraycopy(x, 0, encoded, 20, 32);
		System.arraycopy(y, 0, encoded, 20 + 32, 32);
		return encoded;
	}

	public String getAlgorithm() {
		return "SM2";
	}

	public String getFormat() {
		return "X.509";
	}


}
