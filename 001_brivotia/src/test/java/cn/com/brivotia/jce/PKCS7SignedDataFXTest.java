package cn.com.brivotia.jce;

import static org.junit.Assert.*;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * signed.der: openssl smime -sign -md sha1 -noattr -nodetach -binary -outform DER -in msg.txt
 * -signer leaf.pem -inkey leaf.key -certfile inter.pem, where msg.txt holds
 * "This is a signed message.\n", leaf.pem is "C=CN,O=Chain,CN=Leaf" issued by inter.pem
 * "C=CN,O=Chain,CN=Intermediate CA", itself issued by the self-signed "C=CN,O=Chain,CN=Root CA".
 * crl.p7b: openssl crl2pkcs7 -in crl.pem -certfile root.pem -outform DER, crl.pem made by
 * openssl ca -gencrl for Root CA. signed-sha256.der: as signed.der, with -md sha256.
 */
public class PKCS7SignedDataFXTest {

    static byte[] read(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/test/resources", name));
    }

    @BeforeClass
    public static void addProvider() {
        Security.addProvider(new InfosecProvider());
    }

    @Test
    public void readsAndVerifiesAnOpensslSignedMessage() throws Exception {
        byte[] der = read("signed.der");
        PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(der);

        Certificate[] certs = p7.getCertificates();
        // Only the intermediate and the signer are in the message; the root was not given to
        // openssl.
        assertEquals(2, certs.length);
        assertEquals("C=CN,O=Chain,CN=Intermediate CA", ((X509Certificate) certs[0]).getSubjectDN().toString());
        assertEquals("C=CN,O=Chain,CN=Leaf", ((X509Certificate) certs[1]).getSubjectDN().toString());
        assertEquals(certs[1], p7.getSigningCertificate());
        assertEquals("This is a signed message.\n", new String(p7.getContentData(), "US-ASCII"));
        assertEquals(1, p7.getVersion());
        assertEquals(1, p7.getSigningInfoVersion());
        assertEquals("SHA1withRSA", p7.getDigestAlgorithm());
        // assertSame: getEncoded hands back the very array passed in.
        assertSame(der, p7.getEncoded());
        assertTrue(p7.getCRLs().isEmpty());
        assertTrue(p7.verify());
    }

    @Test
    public void sha256SignedMessageVerifies() throws Exception {
        PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(read("signed-sha256.der"));
        assertEquals("SHA256withRSA", p7.getDigestAlgorithm());
        assertTrue(p7.verify());
    }

    @Test
    public void alteredContentDoesNotVerify() throws Exception {
        byte[] der = read("signed.der");
        // ISO-8859-1 maps each byte to one char, so the index is a byte offset. Flipping one bit
        // of the content breaks the digest.
        int at = new String(der, "ISO-8859-1").indexOf("signed message");
        der[at] ^= 1;
        // A mismatch gives false rather than an exception.
        assertFalse(new PKCS7SignedDataFX(der).verify());
    }

    @Test
    public void resetLoadsTheFullParseWithTheSameCertificates() throws Exception {
        PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(read("signed.der"));
        Certificate[] fast = p7.getCertificates();
        // reset swaps the fast parse for the full one. Order is not compared, only the same
        // members and signer.
        p7.reset();
        Certificate[] full = p7.getCertificates();
        assertEquals(fast.length, full.length);
        assertTrue(Arrays.asList(fast).containsAll(Arrays.asList(full)));
        assertEquals(fast[1], p7.getSigningCertificate());
    }

    @Test
    public void crlsComeFromTheMessage() throws Exception {
        Object[] crls = new PKCS7SignedDataFX(read("crl.p7b")).getCRLs().toArray();
        assertEquals(1, crls.length);
        assertEquals("C=CN,O=Chain,CN=Root CA", ((X509CRL) crls[0]).getIssuerDN().toString());
    }
}
