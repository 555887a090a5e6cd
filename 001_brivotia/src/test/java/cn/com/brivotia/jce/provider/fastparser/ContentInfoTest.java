package cn.com.brivotia.jce.provider.fastparser;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Messages of the six PKCS#7 types, offsets from openssl asn1parse. signed.der, env-3des.der and
 * data.der are those of FastPkcs7Test; msg.txt holds "This is a signed message.\n".
 * digested.der: openssl cms -digest_create -md sha1 -binary -outform DER -in msg.txt.
 * encrypted.der: openssl cms -EncryptedData_encrypt -des3 -secretkey
 * 0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF -binary -outform DER -in msg.txt.
 * signed-enveloped.der: built once with BouncyCastle 1.45's DERSequence, DERSet and
 * DERTaggedObject from version 1, the recipientInfos and encryptedContentInfo of env-3des.der,
 * the digestAlgorithms, certificates and signerInfos of signed.der, and crl.der as [1] crls.
 */
public class ContentInfoTest {

	/**
	 * Holds the last file read; every parse overwrites it, and tests read item bytes from it.
	 */
	static byte[] der;

	static Object parse(String name) throws Exception {
		der = Files.readAllBytes(Paths.get("src/test/resources", name));
		Item outer = new Item();
		// Locates the outermost element; ContentInfo is built from that item's bounds.
		DerUtil.computeOffset(der, outer, 0, 0);
		return new ContentInfo(der, outer.offset, outer.length).getParsedContentInfo(der);
	}

	@Test
	public void rawData() throws Exception {
		assertEquals("This is a signed message.\n", new String(((RawData) parse("data.der")).getData(), "US-ASCII"));
	}

	@Test
	public void signedData() throws Exception {
		SignedData sd = (SignedData) parse("signed.der");
		assertEquals(1, sd.getVersion());
		assertEquals(1, sd.getDigestAlgorithms().size());
		// Type 1 is plain data, the content openssl signed.
		assertEquals(1, sd.getContentInfo().getContentType());
		assertEquals(2, sd.getCertificates().size());
		assertEquals(1, sd.getSignerInfos().size());
	}

	@Test
	public void envelopedData() throws Exception {
		EnvelopedData ed = (EnvelopedData) parse("env-3des.der");
		assertEquals(1, ed.getVRecipientInfo().size());
		assertEquals(411, ed.getEncryptedContentInfoObject().getEncryptedContent().offset);
		// 32 bytes: the 26-byte message padded to the next multiple of the 8-byte DES block.
		assertEquals(32, ed.getEncryptedContentInfoObject().getEncryptedContent().length);
	}

	@Test
	public void signedAndEnvelopedData() throws Exception {
		SignedAndEnvelopedData sed = (SignedAndEnvelopedData) parse("signed-enveloped.der");
		assertEquals(1, sed.getVersion());
		assertEquals(1, sed.getRecipientInfo().size());
		// RSA output is as long as the recipient's modulus, so this is the modulus size in bytes.
		assertEquals(256, ((RecipientInfo) sed.getRecipientInfo().get(0)).getEncKey().length);
		assertEquals(376, sed.getDigestAlgorithms().offset);
		assertEquals(424, sed.getEncryptedContentInfo().getEncryptedContent().offset);
		assertEquals(460, sed.getCertificates().offset);
		assertEquals(1665, sed.getCertificates().length);
		assertEquals(2129, sed.getCrls().offset);
		assertEquals(2573, sed.getSignerInfos().offset);
	}

	@Test
	public void digestedData() throws Exception {
		DigestedData dd = (DigestedData) parse("digested.der");
		assertEquals(0, DerUtil.toInt(der, dd.get_version().offset, dd.get_version().length));
		assertEquals(19, dd.get_version().offset);
		// SHA-1, as asked for with -md sha1.
		assertEquals("1.3.14.3.2.26", DerUtil.toDERObjectIdentifier(der, dd.get_digestAlgorithm().offset, 0));
		assertEquals(1, new ContentInfo(der, dd.get_contentInfo()).getContentType());
		assertEquals(74, dd.get_digest().offset);
		// 20 bytes, the size of a SHA-1 digest.
		assertEquals(20, dd.get_digest().length);
	}

	@Test
	public void encryptedData() throws Exception {
		EncryptedData ed = (EncryptedData) parse("encrypted.der");
		EncryptedContentInfo eci = ed.getEncryptedContentInfo(der, ed.getEncryptedContentInfo());
		assertEquals(1, eci.getCt());
		// DES-EDE3-CBC, as asked for with -des3.
		assertEquals("1.2.840.113549.3.7", DerUtil.toDERObjectIdentifier(der, eci.getContentEncryptionAlgorithm().offset, 0));
		// 57 - 47 = 10: the IV's 2-byte header plus its 8 bytes, with the content right after.
		assertEquals(47, eci.getIvParameter().offset);
		assertEquals(57, eci.getEncryptedContent().offset);
		assertEquals(32, eci.getEncryptedContent().length);
	}
}
