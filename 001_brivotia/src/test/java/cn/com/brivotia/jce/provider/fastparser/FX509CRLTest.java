/*
 * Checks the items FX509CRL locates in a DER CRL: its issuer, update times and revoked serial
 * numbers. It covers a standalone CRL, one without nextUpdate and one inside a PKCS#7 message,
 * then runs main on a staged copy and inspects what it prints.
 */
package cn.com.brivotia.jce.provider.fastparser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Test;

/**
 * crl.der: openssl ca -gencrl of Root CA (FastPkcs7Test's chain), revoking serials 02 and 1234,
 * then openssl crl -outform DER. crl.p7b: openssl crl2pkcs7 -in crl.pem -certfile root.pem
 * -outform DER. crl-no-next.der: made once with BouncyCastle 1.45's X509V2CRLGenerator for the
 * same issuer, revoking 1234, with no setNextUpdate. Offsets from openssl asn1parse.
 */
public class FX509CRLTest {

	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(Paths.get("src/test/resources", name));
	}

	/**
	 * The time items hold only the UTCTime characters, so decoding them gives the bare time
	 * string.
	 */
	static String text(byte[] in, Item it) {
		return new String(in, it.offset, it.length);
	}

	/**
	 * Builds the hex of each revoked serial's content bytes, separated by spaces; for example,
	 * serial 0x1234 gives "1234" and serial 2 gives "02".
	 */
	static String serials(byte[] in, FX509CRL crl) {
		Vector sns = crl.getRevokedCertificateSNs();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < sns.size(); i++) {
			buf.append(new String(org.bouncycastle.util.encoders.Hex.encode(DerUtil.getItemData(in, (Item) sns.get(i))))).append(' ');
		}
		return buf.toString().trim();
	}

	@Test
	public void itemsOfACrl() throws Exception {
		byte[] der = read("crl.der");
		// A standalone CRL spans the whole buffer from offset 0.
		FX509CRL crl = new FX509CRL(der, new Item(0, der.length, 0));
		assertEquals(27, crl.getIssuer().offset);
		assertEquals(47, crl.getIssuer().length);
		assertEquals("261212162803Z", text(der, crl.getThisUpdate()));
		assertEquals("270111162803Z", text(der, crl.getNextUpdate()));
		assertEquals("02 1234", serials(der, crl));
	}

	@Test
	public void crlWithoutNextUpdate() throws Exception {
		byte[] der = read("crl-no-next.der");
		FX509CRL crl = new FX509CRL(der, new Item(0, der.length, 0));
		assertEquals("251206054640Z", text(der, crl.getThisUpdate()));
		// Without a nextUpdate field the getter returns null rather than an empty item.
		assertNull(crl.getNextUpdate());
		assertEquals("1234", serials(der, crl));
	}

	@Test
	public void crlInsideAMessage() throws Exception {
		byte[] p7 = read("crl.p7b");
		// Inside crl.p7b the CRL starts at 865, so its issuer sits at 865 + 27: offsets stay
		// absolute within the outer buffer.
		FX509CRL crl = new FX509CRL(p7, new Item(865, 440, 0));
		assertEquals(865 + 27, crl.getIssuer().offset);
		assertEquals("261212162803Z", text(p7, crl.getThisUpdate()));
		assertEquals("270111162803Z", text(p7, crl.getNextUpdate()));
		assertEquals("02 1234", serials(p7, crl));
	}

	@Test
	public void mainReadsItsFixedFile() throws Exception {
		// main reads this fixed file, so crl.der is staged there first.
		File dir = new File("D:/testuser/PKITS_data/crls");
		dir.mkdirs();
		Files.write(new File(dir, "BasicSelfIssuedOldKeySelfIssuedCertCRL.crl").toPath(), read("crl.der"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			FX509CRL.main(new String[0]);
		} finally {
			System.setOut(out);
			new File(dir, "BasicSelfIssuedOldKeySelfIssuedCertCRL.crl").delete();
			// Where there are no drive letters, mkdirs made a relative directory named D:, so each
			// level is removed up to it and then D: itself is removed.
			for (File f = dir; !f.getPath().equals("D:"); f = f.getParentFile()) {
				f.delete();
			}
			new File("D:").delete();
		}
		String text = printed.toString();
		// main prints the serial count and each serial as bracketed hex bytes with trailing
		// spaces.
		assertTrue(text, text.contains("SN[2]=") && text.contains("[02 ]") && text.contains("[12 34 ]"));
	}
}
