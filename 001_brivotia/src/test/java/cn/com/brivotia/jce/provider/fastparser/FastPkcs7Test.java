package cn.com.brivotia.jce.provider.fastparser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

/**
 * Made with openssl; msg.txt holds "This is a signed message.\n" and offsets come from
 * openssl asn1parse.
 * signed.der: smime -sign -md sha1 -noattr -nodetach -binary -outform DER -in msg.txt
 * -signer leaf.pem -inkey leaf.key -certfile inter.pem.
 * chain.p7b: crl2pkcs7 -nocrl -certfile leaf.pem -certfile root.pem -certfile inter.pem -outform DER.
 * env-3des.der: smime -encrypt -des3 -binary -outform DER -in msg.txt leaf.pem, made until the
 * IV began with 05.
 * data.der: cms -data_create -binary -outform DER -in msg.txt.
 * twin-by1.der: "CN=Test CA 1" and "CN=Test CA 2" each issued serial 1 to "C=CN,O=Test,CN=Twin"
 * (twin1.pem, twin2.pem); cms -sign -md sha1 -noattr -nodetach -binary -outform DER -in msg.txt
 * -signer twin1.pem -inkey leaf.key -certfile twin2.pem. The sorted SET holds twin1 first.
 */
public class FastPkcs7Test {

	/**
	 * Paths are relative to the working directory, so these tests must run from the module root
	 * that holds src/test/resources.
	 */
	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	@Test
	public void signedMessage() throws Exception {
		byte[] p7 = read("signed.der");
		FastPkcs7 fp7 = new FastPkcs7();
		// pkcs7SignedData returns true only when the whole message parses.
		assertTrue(fp7.pkcs7SignedData(p7));
		assertEquals(2, fp7.getContentType());
		assertEquals(1, fp7.getVersion());
		assertEquals(1, fp7.getSignInfoVersion());
		assertEquals(2, fp7.getCerts().size());
		// An Item offset points past the tag and length bytes. The first certificate's content
		// starts at byte 90 of the message.
		assertEquals(90, ((Item) fp7.getCerts().get(0)).offset);
		assertEquals(0, fp7.getCrls().size());
		assertEquals(1, fp7.getDigestAlgorithms().size());
		assertEquals("1.3.14.3.2.26", fp7.getDigestAlgorithm());
		assertEquals("1.2.840.113549.1.1.1", fp7.getDigestEncryptionAlgorithm());
		assertEquals(927, fp7.getSignCert().offset);
		// Length plus tagsize gives the whole element: 828 bytes for the signer's certificate.
		assertEquals(828, fp7.getSignCert().length + fp7.getSignCert().tagsize);
		assertEquals(1854, fp7.getDigest().offset);
		assertEquals(256, fp7.getDigest().length);
		// getItemData returns the raw content bytes that the Item covers, here the attached
		// message.
		assertEquals("This is a signed message.\n", new String(DerUtil.getItemData(p7, fp7.getRawData()), "US-ASCII"));
	}

	@Test
	public void certsOnlyMessageHasNoDigestAlgorithm() throws Exception {
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(read("chain.p7b"));
		assertEquals(3, fp7.getCerts().size());
		assertEquals(0, fp7.getDigestAlgorithms().size());
		assertNull(fp7.getDigestAlgorithm());
	}

	@Test
	public void signerIsMatchedOnTheWholeIssuerName() throws Exception {
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(read("twin-by1.der"));
		assertEquals(2, fp7.getCerts().size());
		// Both twins carry serial 1, so only the full issuer name picks the signer. That is twin1,
		// first in the sorted SET.
		assertEquals(((Item) fp7.getCerts().get(0)).offset, fp7.getSignCert().offset);
	}

	@Test
	public void aSecondMessageReplacesTheFirst() throws Exception {
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(read("chain.p7b"));
		// A second parse must drop the first message's three certificates and leave only this
		// message's two.
		fp7.pkcs7SignedData(read("signed.der"));
		assertEquals(2, fp7.getCerts().size());
		assertEquals(927, fp7.getSignCert().offset);
	}

	/**
	 * The timeout catches a child loop that stops advancing through the input.
	 */
	@Test(timeout = 2000)
	public void childrenStayInsideTheInput() {
		// 30 03 | 04 05 aa: the OCTET STRING claims 5 bytes where 1 is left.
		java.util.ArrayList items = new java.util.ArrayList();
		// The SEQUENCE content starts at 2 and is 3 bytes long. The OCTET STRING content starts at
		// 4 and is cut to the 1 byte left, not 5.
		DerUtil.parseSequence(new byte[] { 0x30, 3, 4, 5, (byte) 0xaa }, 2, 3, items);
		assertEquals(4, ((Item) items.get(0)).offset);
		assertEquals(1, ((Item) items.get(0)).length);
		// a leading zero before the first child; the second starts one byte later
		items.clear();
		// The zero at 0 is skipped. The first child is at 1..3, and the second's tag is at 4, so
		// its content starts at 6.
		DerUtil.parseSequence(new byte[] { 0, 4, 1, 10, 4, 1, 11 }, 0, 7, items);
		assertEquals(2, items.size());
		assertEquals(6, ((Item) items.get(1)).offset);
		// 30 01 05: the one content byte is no whole element
		items.clear();
		// The lone 05 is read as a tag with no room for a length, giving one item of length 0.
		DerUtil.parseSequence(new byte[] { 0x30, 1, 5 }, 2, 1, items);
		assertEquals(1, items.size());
		assertEquals(0, ((Item) items.get(0)).length);
	}

	@Test
	public void serialNumberSetLaterKeepsItsLength() {
		SerialNumber sn = new SerialNumber();
		sn.setSn(new byte[] { 1, 2 });
		// 0x0102 = 1 * 256 + 2 = 258, so both bytes count even when set after construction.
		assertEquals(258, sn.getSerialNumber().intValue());
	}

	@Test
	public void envelopedMessage() throws Exception {
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(read("env-3des.der"));
		assertEquals(3, fp7.getContentType());
		assertEquals("1.2.840.113549.3.7", fp7.getEncryptedContentInfoAlgIdStr());
		// The IV is checked whole, including its leading 05 byte.
		assertEquals("0586FC47BBAC9A2F", new String(org.bouncycastle.util.encoders.Hex.encode(fp7.getEncryptedContentInfoIvParam())).toUpperCase());
		assertEquals(32, fp7.getEncryptedContentInfo().length);
		assertEquals(1, fp7.getRecipientInfos().size());
		RecipientInfo ri = (RecipientInfo) fp7.getRecipientInfos().get(0);
		assertEquals("1.2.840.113549.1.1.1", ri.getEncryptedAlgorithmIdenfitier());
		// rsaEncryption carries no IV, so the recipient's IV parameter stays null.
		assertNull(ri.getIvParameter());
		// A 256-byte encrypted key matches the 2048-bit RSA key of leaf.pem.
		assertEquals(256, ri.getEncKey().length);
		// The enveloped data hands out the very same list, not a copy.
		assertSame(fp7.getRecipientInfos(), fp7.getEnvelopedData().getVRecipientInfo());
	}

	@Test
	public void dataMessage() throws Exception {
		byte[] p7 = read("data.der");
		FastPkcs7 fp7 = new FastPkcs7();
		fp7.pkcs7SignedData(p7);
		assertEquals(1, fp7.getContentType());
		assertEquals("This is a signed message.\n", new String(DerUtil.getItemData(p7, fp7.getRawData()), "US-ASCII"));
	}

	@Test
	public void getPkcs7TakesDerOrBase64() throws Exception {
		byte[] der = read("signed.der");
		FastPkcs7 fp7 = new FastPkcs7();
		// DER input comes back as the same array, and Base64 input is decoded to equal bytes.
		assertSame(der, fp7.getPkcs7(der));
		assertArrayEquals(der, fp7.getPkcs7(Base64.encode(der)));
	}

	@Test
	public void mainReadsItsBase64File() throws Exception {
		// main reads this fixed path, so the test writes the file there and removes it afterwards.
		File dir = new File("d:/TEMP");
		dir.mkdirs();
		Files.write(Paths.get("d:/TEMP/1.p7b"), Base64.encode(read("signed.der")));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FastPkcs7.main(new String[0]);
		} finally {
			System.setOut(out);
			new File(dir, "1.p7b").delete();
			dir.delete();
			new File("d:").delete();
		}
		// main prints only the signer certificate's offset, 927 for this message.
		assertEquals("927", printed.toString().trim());
	}
}
