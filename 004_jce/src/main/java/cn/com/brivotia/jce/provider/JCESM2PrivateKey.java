/*
 * SM2 private key that holds the scalar D as bytes. The constructor takes either a short raw form
 * of 32 to 35 bytes, keeping the last 32, or a longer DER structure that parseKey unwraps.
 * getEncoded prepends the fixed 35-byte HEADER to D. hashCode and equals both depend only on D's
 * contents, and PKCS#12 bag attributes are delegated to attrCarrier.
 */
package cn.com.brivotia.jce.provider;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Enumeration;

public class JCESM2PrivateKey implements PrivateKey, PKCS12BagAttributeCarrier {

	private static final long serialVersionUID = 9223372036731319018L;

	/**
	 * Only stored and returned; encoding does not use it.
	 */
	private int bits = 256;

	private byte[] D;

	/**
	 * These 35 bytes are prepended unchanged by getEncoded.
	 */
	private static final byte[] HEADER = new byte[] { 0x30, 0x41, 0x2, 0x1, 0x0, 0x30, 0x13, 0x6, 0x7, 0x2a, (byte) 0x86,
			(byte) 0x48, (byte) 0xce, 0x3d, 0x2, 0x1, 0x6, 0x8, 0x2a, (byte) 0x81, 0x1c, (byte) 0xcf, 0x55, 0x1,
			(byte) 0x82, 0x2d, 0x4, 0x27, 0x30, 0x25, 0x2, 0x1, 0x1, 0x4, 0x20 };

	private PKCS12BagAttributeCarrierImpl attrCarrier = new PKCS12BagAttributeCarrierImpl();

	public JCESM2PrivateKey() {
		this.D = new byte[32];
	}

	public JCESM2PrivateKey(byte[] prik) throws InvalidKeyException {
		this.D = new byte[32];
		if (prik.length < 32) {
			throw new InvalidKeyException(new StringBuffer("Illegal key length:").append(prik.length).toString());
		}
		// A 33-byte input drops its first byte and keeps bytes 1 to 32.
		if (prik.length <= 35) {// 短格式：取末尾32字节作为私钥
			System.arraycopy(prik, prik.length - 32, this.D, 0, 32);
		} else {
			this.D = parseKey(prik);
		}
	}

	/**
	 * Decodes the outer sequence and reads element 2 as an octet string. It decodes those octets
	 * as a second sequence and returns element 1's octets, whatever their length. Any parse or
	 * cast failure is rethrown as InvalidKeyException.
	 */
	private byte[] parseKey(byte[] prik) throws InvalidKeyException {
		try {
			ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(prik);
			DEROctetString octs = (DEROctetString) seq.getObjectAt(2);
			byte[] bs = octs.getOctets();
			seq = (ASN1Sequence) ASN1Object.fromByteArray(bs);
			octs = (DEROctetString) seq.getObjectAt(1);
			return octs.getOctets();
		} catch (Exception e) {
			throw new InvalidKeyException(e);
		}
	}

	public int getBits() {
		return this.bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	/**
	 * Returns the internal array, so a caller's changes alter this key.
	 */
	public byte[] getD() {
		return this.D;
	}

	public void setD(byte[] d) {
		// Copies exactly 32 bytes into the existing D; a shorter d throws
		// IndexOutOfBoundsException.
		System.arraycopy(d, 0, this.D, 0, 32);
	}

	public String getAlgorithm() {
		return "SM2";
	}

	public byte[] getEncoded() {
		// For a 32-byte D the result is 67 bytes.
		byte[] tmp = new byte[this.D.length + HEADER.length];
		System.arraycopy(HEADER, 0, tmp, 0, HEADER.length);
		System.arraycopy(this.D, 0, tmp, HEADER.length, this.D.length);
		return tmp;
	}

	public String getFormat() {
		return "X.509";
	}

	public void setBagAttribute(DERObjectIdentifier oid, DEREncodable attribute) {
		this.attrCarrier.setBagAttribute(oid, attribute);
	}

	public DEREncodable getBagAttribute(DERObjectIdentifier oid) {
		return this.attrCarrier.getBagAttribute(oid);
	}

	public Enumeration getBagAttributeKeys() {
		return this.attrCarrier.getBagAttributeKeys();
	}

	public int hashCode() {
		if (this.D != null)
			return new BigInteger(this.D).hashCode();
		return 42949672; // 2^32/100
	}

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof JCESM2PrivateKey) {
			JCESM2PrivateKey prik = (JCESM2PrivateKey) o;
			if (((this.D != null) && (prik.D == null)) || ((this.D == null) && (prik.D != null))) {
				return false;
			}
			if (this.D == prik.D) {
				return true;
			}
			return Arrays.equals(this.D, prik.D);
		}
		return false;
	}

}
