/*
 * Checks the byte offsets and lengths FX509Certificate finds for a certificate's fields,
 * standalone and inside a signed message. It compares the issuer bytes and public key with the
 * JDK's own parse and pins down what isRoot and isEqual accept.
 */
package cn.com.brivotia.jce.provider.fastparser;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * leaf.der and inter.der: openssl x509 -outform DER of the chain in FastPkcs7Test; chain.p7b and
 * signed.der are those of FastPkcs7Test. short.der: "C=CN,O=Chain" issued by inter.pem
 * (openssl x509 -req -CA inter.pem -set_serial 4 -outform DER). Offsets from openssl asn1parse.
 */
public class FX509CertificateTest {

	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	/**
	 * Wraps the certificate found at offset and length within der, which may be a larger message.
	 */
	static FX509Certificate parse(byte[] der, int offset, int length) {
		return new FX509Certificate(der, new Item(offset, length, 0));
	}

	@Test
	public void itemsOfACertificate() throws Exception {
		byte[] der = read("leaf.der");
		FX509Certificate fx = parse(der, 0, der.length);
		// The serial item's content bytes, read as a signed big-endian integer, give the leaf's
		// serial 3.
		assertEquals(BigInteger.valueOf(3), new BigInteger(fx.getItemData(fx.getSerialNumber())));
		assertEquals(2, der[fx.getVersion().offset + 2]);
		assertEquals(31, fx.getIssuer().offset);
		assertEquals(57, fx.getIssuer().length);
		assertEquals(90, fx.getValidity().offset);
		assertEquals(122, fx.getSubject().offset);
		assertEquals(170, fx.getSubjectPublicKeyInfo().offset);
		assertEquals(462, fx.getExtensions().offset);
		// 1.2.840.113549.1.1.11 is the PKCS#1 identifier for SHA-256 with RSA.
		assertEquals("1.2.840.113549.1.1.11", DerUtil.toDERObjectIdentifier(der, fx.getSignatureAlgorithm().offset, 0));
		// The BIT STRING item's first content byte counts unused bits, which leaves 256 signature
		// bytes, as a 2048-bit RSA key produces.
		assertEquals(256, fx.getSignatureValue().length - 1);
		X509Certificate inter = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(read("inter.der")));
		// The issuer item covers the whole encoded Name, tag and length included, so it equals the
		// intermediate's subject encoding.
		assertArrayEquals(inter.getSubjectX500Principal().getEncoded(), fx.getItemData(fx.getIssuer()));
	}

	@Test
	public void signatureAlgorithmOfACertificateInsideAMessage() throws Exception {
		byte[] p7 = read("signed.der");
		// Takes the certificate at offset 923, 828 bytes long, inside signed.der; its fields are
		// found relative to that start.
		FX509Certificate fx = parse(p7, 923, 828);
		assertEquals("1.2.840.113549.1.1.11", DerUtil.toDERObjectIdentifier(p7, fx.getSignatureAlgorithm().offset, 0));
	}

	@Test
	public void isRootComparesIssuerWithTheOtherSubject() throws Exception {
		byte[] leaf = read("leaf.der");
		byte[] inter = read("inter.der");
		byte[] chain = read("chain.p7b");
		FX509Certificate fx = new FX509Certificate();
		// isRoot matches the first certificate's issuer against the second's subject: leaf was
		// issued by inter, but inter was not issued by itself.
		assertTrue(fx.isRoot(leaf, 0, leaf.length, inter, 0, inter.length));
		assertFalse(fx.isRoot(inter, 0, inter.length, inter, 0, inter.length));
		// the self-signed root, second in chain.p7b
		assertTrue(fx.isRoot(chain, 873, 816, chain, 873, 816));
	}

	@Test
	public void isEqualComparesWholeNames() throws Exception {
		byte[] leaf = read("leaf.der");
		byte[] shorter = read("short.der");
		FX509Certificate fx = new FX509Certificate();
		assertTrue(fx.isEqual(leaf, 0, leaf.length, leaf, 0, leaf.length));
		// short.der's subject is a leading part of leaf's subject, so the false result shows that
		// a prefix is not enough.
		assertFalse(fx.isEqual(shorter, 0, shorter.length, leaf, 0, leaf.length));
	}

	@Test
	public void rsaKeyFromTheCertificate() throws Exception {
		byte[] der = read("leaf.der");
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		FX509Certificate fx = parse(der, 0, der.length);
		// The key rebuilt from the SubjectPublicKeyInfo item must equal the one the JDK extracts.
		assertEquals(cert.getPublicKey(), new SubjectPublicKeyInfo(der, fx.getSubjectPublicKeyInfo()).getPublicKey(der));
	}
}
