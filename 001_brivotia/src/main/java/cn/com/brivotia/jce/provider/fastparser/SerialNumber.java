/*
 * Holds a copy of serial number bytes and converts them to a BigInteger.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.math.BigInteger;

/**
 * 序列号
 * 
 * 
 */
public class SerialNumber {
	public static final int MAXLENGTH=32;

	private byte[] sn=null;
	
	/** 长度 */
	private int length;
	
	public SerialNumber(byte[] d, int offset, int len) {
		// The buffer is sized to len clamped to between 0 and the array size, but filled only when
		// the whole range is in bounds, otherwise it stays zeroed; length keeps len as given.
		sn = new byte[Math.max(0, Math.min(len, d.length))];
		length = len;
		if(len>0 && offset>=0 && (len<=d.length-offset)){
			System.arraycopy(d, offset, sn, 0, len);
		}
	}

	public SerialNumber(byte[] d, Item sItem) {
		this(d, sItem.offset, sItem.length);
	}

	public byte[] getSn() {
		return sn;
	}
	
	public BigInteger getSerialNumber(){
		if(sn!=null){
			// The bytes are read as a signed two's-complement big-endian value.
			return new BigInteger(sn);
		}
		return  BigInteger.ZERO ;		
	}

	public void setSn(byte[] sn) {
		if(sn!=null && sn.length>0){
			this.sn = new byte[sn.length];
			System.arraycopy(sn, 0, this.sn, 0, sn.length);
		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int len) {
		length = len;
	}
	
	public SerialNumber() {
		sn = new byte[MAXLENGTH];
		length = 0;
	}
	
}
