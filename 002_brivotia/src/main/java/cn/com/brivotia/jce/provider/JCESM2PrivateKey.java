package cn.com.brivotia.jce.provider;

import java.security.PrivateKey;

public class JCESM2PrivateKey implements PrivateKey {

	private int bits = 256;
	private byte[] D = new byte[32];
	
	public JCESM2PrivateKey() {
		super();
	}
	 
	
	public JCESM2PrivateKey(byte[] prik) {
		super();
		
		// Keeps only the last 32 bytes of prik. A 33-byte input drops its first byte, and an input
		// shorter than 32 bytes is padded with leading zeros.
		int n = Math.min(prik.length, 32);
		System.arraycopy(prik, prik.length - n, D, 32 - n, n);
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public byte[] getD() {
		return D;
	}

	public void setD(byte[] d) {
		System.arraycopy(d, 0, D, 0, 32);
	}

	public String getAlgorithm() {
		return "SM2";
	}

	public byte[] getEncoded() {
		return D;
	}

	public String getFormat() {
		return "X.509";
	}

}
