/*
 * Checks the SM2 key classes against keys written by openssl. A private key from PKCS#8 and one
 * from its raw 32-byte scalar must be equal, hash alike and re-encode to a PKCS#8 form the
 * constructor accepts. A public key from the SubjectPublicKeyInfo and one from its last 64 or 65
 * bytes must be equal. Bag attributes must keep the order in which they were first set.
 */
package cn.com.brivotia.jce.provider;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.util.Enumeration;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * sm2.key.der: openssl genpkey -algorithm SM2 -out sm2.pem, then openssl pkcs8 -topk8 -nocrypt
 * -outform DER (openssl pkey -outform DER writes the SEC1 form). sm2.pub.der: openssl pkey
 * -in sm2.pem -pubout -outform DER.
 */
public class JCESM2KeysTest {

	/**
	 * Hex of the private scalar inside sm2.key.der. The test compares against it and builds a raw
	 * key from it.
	 */
	static final String D = "98c6b2753e5db786511429761f6e9c4d969832559b8280480934509df60a732a";

	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	/**
	 * Copies the last length bytes. For sm2.pub.der, 64 gives the bare X and Y, and 65 adds the
	 * 0x04 byte in front of them.
	 */
	static byte[] tail(byte[] bs, int length) {
		byte[] out = new byte[length];
		System.arraycopy(bs, bs.length - length, out, 0, length);
		return out;
	}

	@Test
	public void privateKeyFromRawBytesOrPkcs8() throws Exception {
		JCESM2PrivateKey fromDer = new JCESM2PrivateKey(read("sm2.key.der"));
		assertEquals(D, new String(Hex.encode(fromDer.getD())));
		JCESM2PrivateKey raw = new JCESM2PrivateKey(Hex.decode(D));
		assertEquals(raw, fromDer);
		assertEquals(raw.hashCode(), fromDer.hashCode());
		assertFalse(raw.equals(new JCESM2PrivateKey(new byte[32])));
		byte[] pkcs8 = raw.getEncoded();
		assertEquals(67, pkcs8.length);
		assertEquals(raw, new JCESM2PrivateKey(pkcs8));
	}

	@Test(expected = InvalidKeyException.class)
	public void shortKeyIsRefused() throws Exception {
		// Raw input shorter than 32 bytes is refused with InvalidKeyException.
		new JCESM2PrivateKey(new byte[31]);
	}

	@Test
	public void bagAttributesKeepTheirOrder() throws Exception {
		JCESM2PrivateKey key = new JCESM2PrivateKey(Hex.decode(D));
		DERObjectIdentifier second = new DERObjectIdentifier("1.2.840.113549.1.9.21");
		DERObjectIdentifier first = new DERObjectIdentifier("1.2.840.113549.1.9.20");
		// Setting second again replaces its value but keeps its first place, so the keys enumerate
		// second and then first.
		key.setBagAttribute(second, new DERPrintableString("id"));
		key.setBagAttribute(first, new DERPrintableString("name"));
		key.setBagAttribute(second, new DERPrintableString("id2"));
		Enumeration keys = key.getBagAttributeKeys();
		assertEquals(second, keys.nextElement());
		assertEquals(first, keys.nextElement());
		assertFalse(keys.hasMoreElements());
		assertEquals(new DERPrintableString("id2"), key.getBagAttribute(second));
	}

	@Test
	public void publicKeyFrom64Or65Or91Bytes() throws Exception {
		byte[] spki = read("sm2.pub.der");
		JCESM2PublicKey key = new JCESM2PublicKey(spki);
		assertEquals(key, new JCESM2PublicKey(tail(spki, 64)));
		assertEquals(key, new JCESM2PublicKey(tail(spki, 65)));
		assertEquals(key.hashCode(), new JCESM2PublicKey(tail(spki, 64)).hashCode());
		assertArrayEquals(spki, key.getEncoded());
	}
}
