/*
 * Tests enveloping and opening of a fixed message with one recipient certificate and private key,
 * loaded once from a PKCS#12 file through the INFOSEC provider that the setup registers. Round
 * trips run for each algorithm name and each int constant, and an envelope made by openssl must
 * open. Refusals are checked for a foreign certificate, an unknown algorithm and an unregistered
 * provider.
 */
package cn.com.brivotia.jce;

import static org.junit.Assert.*;

import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.EncryptAlgException;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.fastparser.FastPkcs7;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * leaf.p12: openssl pkcs12 -export -in leaf.pem -inkey leaf.key -passout pass:11111111
 * -keypbe PBE-SHA1-3DES -certpbe PBE-SHA1-3DES -macalg sha1 -name leaf.
 * env-3des.der: openssl smime -encrypt -des3 -binary -outform DER -in msg.txt leaf.pem, repeated
 * until the IV began with 05. chain.p7b: openssl crl2pkcs7 -nocrl -certfile leaf.pem -certfile
 * root.pem -certfile inter.pem -outform DER. (The certificates are those of PKCS7SignedDataFXTest.)
 */
public class PKCS7EnvelopedDataTest {

    /**
     * Shared by every test and set once by loadKeyStore before any test runs.
     */
    static X509Certificate cert;
    static PrivateKey key;
    /**
     * Matches msg.txt, so openssl's env-3des.der must decrypt to exactly these bytes.
     */
    static byte[] data = "This is a signed message.\n".getBytes();

    @BeforeClass
    public static void loadKeyStore() throws Exception {
        // Registration must come before the lookups by the name INFOSEC, which would otherwise
        // fail with NoSuchProviderException.
        Security.addProvider(new InfosecProvider());
        KeyStore store = KeyStore.getInstance("PKCS12", "INFOSEC");
        store.load(new FileInputStream("src/test/resources/leaf.p12"), "11111111".toCharArray());
        // The alias is the -name given when leaf.p12 was exported.
        cert = (X509Certificate) store.getCertificate("leaf");
        key = (PrivateKey) store.getKey("leaf", "11111111".toCharArray());
    }

    @Test
    public void envelopesOpenForEachAlgorithm() throws Exception {
        String[] algs = { "RC4", "DES", "3DES", "RC2", "AES" };
        PKCS7EnvelopedData p7 = new PKCS7EnvelopedData();
        for (int i = 0; i < algs.length; i++) {
            // Using the algorithm name as the assertion message makes a failure say which
            // algorithm broke.
            assertArrayEquals(algs[i], data, p7.decrypt(p7.encrypt(data, cert, algs[i]), cert, key));
            // The second round trip names the provider and the recipient public key explicitly.
            byte[] env = p7.encrypt(data, cert, algs[i], "INFOSEC", cert.getPublicKey());
            assertArrayEquals(algs[i], data, p7.decrypt(env, cert, key, "INFOSEC"));
        }
    }

    @Test
    public void publicConstantsSelectTheirAlgorithm() throws Exception {
        int[] algs = { PKCS7EnvelopedData.TRIPLE_DES_CBC, PKCS7EnvelopedData.DES_CBC, PKCS7EnvelopedData.RC2_CBC };
        PKCS7EnvelopedData p7 = new PKCS7EnvelopedData();
        for (int i = 0; i < algs.length; i++) {
            assertArrayEquals(data, p7.decrypt(p7.encrypt(data, cert, algs[i]), cert, key));
        }
    }

    @Test
    public void opensslEnvelopeOpens() throws Exception {
        byte[] env = Files.readAllBytes(Paths.get("src/test/resources/env-3des.der"));
        assertArrayEquals(data, new PKCS7EnvelopedData().decrypt(env, cert, key));
    }

    @Test(expected = CertificateNotMatchException.class)
    public void anotherRecipientsCertificateIsRefused() throws Exception {
        Object[] chain = CertificateFactory.getInstance("X.509", "INFOSEC")
                .generateCertificates(new FileInputStream("src/test/resources/chain.p7b")).toArray();
        // Index 1 relies on the -certfile order leaf, root, inter; the next assertion guards that
        // order.
        X509Certificate root = (X509Certificate) chain[1];
        assertEquals("C=CN,O=Chain,CN=Root CA", root.getSubjectDN().toString());
        byte[] env = Files.readAllBytes(Paths.get("src/test/resources/env-3des.der"));
        // The key is the leaf's, but root is not a recipient of env-3des.der, so decrypt must
        // throw.
        new PKCS7EnvelopedData().decrypt(env, root, key);
    }

    @Test
    public void aesEnvelopeNamesAesCbcWithABlockSizedIv() throws Exception {
        FastPkcs7 fp7 = new FastPkcs7();
        fp7.pkcs7SignedData(new PKCS7EnvelopedData().encrypt(data, cert, "AES"));
        // Under the NIST AES arc this identifier names 192-bit AES in CBC mode.
        assertEquals("2.16.840.1.101.3.4.1.22", fp7.getEncryptedContentInfoAlgIdStr());
        // 16 bytes is the AES block size, unlike the 8-byte blocks of DES and RC2.
        assertEquals(16, fp7.getEncryptedContentInfoIvParam().length);
    }

    @Test(expected = EncryptAlgException.class)
    public void unknownAlgorithmIsRefused() throws Exception {
        new PKCS7EnvelopedData().encrypt(data, cert, "IDEA");
    }

    @Test(expected = EncryptAlgException.class)
    public void unregisteredProviderIsRefused() throws Exception {
        // DES is an accepted name, so the refusal can only come from the provider lookup.
        new PKCS7EnvelopedData().encrypt(data, cert, "DES", "NOSUCH");
    }

    @Test
    public void mainWritesAnEnvelopeForItsPfx() throws Exception {
        File pfx = new File("d:\\ttt.pfx");
        File out = new File("d:\\testenv.dat");
        // Files.copy without REPLACE_EXISTING throws if the file is already there, so a leftover
        // from an interrupted run fails the test.
        Files.copy(Paths.get("src/test/resources/leaf.p12"), pfx.toPath());
        try {
            // main takes no arguments and works on the fixed paths above, which is why leaf.p12 is
            // staged there.
            PKCS7EnvelopedData.main(new String[0]);
            byte[] env = Files.readAllBytes(out.toPath());
            assertEquals("This is a Test", new String(new PKCS7EnvelopedData().decrypt(env, cert, key)));
        } finally {
            pfx.delete();
            out.delete();
        }
    }
}
