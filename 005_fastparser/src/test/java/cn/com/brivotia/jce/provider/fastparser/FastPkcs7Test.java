package cn.com.brivotia.jce.provider.fastparser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/**
 * sm2-sample.der: the Base64 sample held in FastPkcs7.main, decoded with openssl base64 -d.
 * Made with openssl, as in 001_brivotia's FastPkcs7Test: signed.der (smime -sign -md sha1 -noattr
 * -nodetach -binary), env-3des.der (smime -encrypt -des3 -binary, made until the IV began with 05)
 * and twin-by2.der: "CN=Test CA 1" and "CN=Test CA 2" each issued serial 1 to "CN=Twin"; cms -sign
 * -md sha1 -noattr -nodetach -binary -outform DER -signer twin2.pem -certfile twin1.pem, whose
 * sorted SET holds twin1 first. Offsets from openssl asn1parse.
 * (The same messages as 004_jce's FastPkcs7Test.)
 */
public class FastPkcs7Test {

	static FastPkcs7 parse(String name) throws Exception {
		FastPkcs7 fp7 = new FastPkcs7();
		// Every fixture must parse fully, or the test fails here.
		assertTrue(fp7.pkcs7SignedData(Files.readAllBytes(Paths.get("src/test/resources", name))));
		return fp7;
	}

	@Test
	public void sm2SignedMessage() throws Exception {
		FastPkcs7 fp7 = parse("sm2-sample.der");
		assertEquals(2, fp7.getContentType());
		assertEquals(1, fp7.getCerts().size());
		// The sole certificate's content starts at byte 65.
		assertEquals(65, fp7.getSignCert().offset);
		assertEquals("1.2.156.10197.1.401", fp7.getDigestAlgorithm());
		// These are the SM3 digest and SM2 signature OIDs.
		assertEquals("1.2.156.10197.1.501", fp7.getDigestEncryptionAlgorithm());
	}

	@Test
	public void rsaSignedMessage() throws Exception {
		FastPkcs7 fp7 = parse("signed.der");
		assertEquals(2, fp7.getContentType());
		assertEquals(2, fp7.getCerts().size());
		assertEquals(927, fp7.getSignCert().offset);
		assertEquals("1.3.14.3.2.26", fp7.getDigestAlgorithm());
		assertEquals("1.2.840.113549.1.1.1", fp7.getDigestEncryptionAlgorithm());
	}

	@Test
	public void aSecondMessageReplacesTheFirst() throws Exception {
		FastPkcs7 fp7 = parse("signed.der");
		// The second parse replaces the first: one certificate and one digest algorithm remain.
		assertTrue(fp7.pkcs7SignedData(Files.readAllBytes(Paths.get("src/test/resources", "sm2-sample.der"))));
		assertEquals(1, fp7.getCerts().size());
		assertEquals(1, fp7.getDigestAlgorithms().size());
		assertEquals(65, fp7.getSignCert().offset);
	}

	@Test
	public void signerIsMatchedOnTheWholeIssuerName() throws Exception {
		FastPkcs7 fp7 = parse("twin-by2.der");
		// Both twins carry serial 1. The signer, twin2, is second in the sorted SET, so a match on
		// the serial alone would pick twin1.
		assertEquals(((Item) fp7.getCerts().get(1)).offset, fp7.getSignCert().offset);
	}

	@Test
	public void ivStartingWith05IsKept() throws Exception {
		// The first IV byte, 05, equals the DER NULL tag, yet all 8 bytes must come back.
		assertEquals("0586fc47bbac9a2f", new String(Hex.encode(parse("env-3des.der").getEncryptedContentInfoIvParam())));
	}

	@Test
	public void mainParsesTheBuiltInSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FastPkcs7.main(new String[0]);
		} finally {
			System.setOut(out);
			// main leaves DerUtil.debug switched on, and the flag is static, so it is reset here.
			DerUtil.debug = false;
		}
		// main prints the certificate count and the signer's offset for its built-in sample.
		assertTrue(printed.toString().contains("certs size=1\nsign cert offset=65\n"));
	}

	@Test
	public void contentOid() throws Exception {
		byte[] der = Files.readAllBytes(Paths.get("src/test/resources", "sm2-sample.der"));
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(der);
		Item oid = fp7.getContentOID();
		// The Item offset points past the tag and length bytes, so offset - tagsize is where the
		// OID element starts, as toDERObjectIdentifier takes it.
		assertEquals("1.2.156.10197.6.1.4.2.2", DerUtil.toDERObjectIdentifier(der, oid.offset - oid.tagsize, oid.length));
	}

	@Test
	public void bytesAfterTheOuterSequenceAreRefused() throws Exception {
		byte[] der = Files.readAllBytes(Paths.get("src/test/resources", "sm2-sample.der"));
		// A single extra zero byte after the outer SEQUENCE makes the parse return false.
		byte[] longer = new byte[der.length + 1];
		System.arraycopy(der, 0, longer, 0, der.length);
		assertFalse(new FastPkcs7().pkcs7SignedData(longer));
	}
}
