/*
 * Collects the parts of a PKCS#7 signed-data message into package-private fields. PKCS7SignedData2
 * parses the bytes through the named provider and copies out the certificates, CRLs, signer
 * certificate and version numbers. It then leaves sig ready to verify against the signer's public
 * key.
 */
package cn.com.brivotia.jce;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A PKCS#7 signed-data message; PKCS7SignedData2 reads it all with BouncyCastle's ASN.1 parser.
 */
public class PKCS7SignedData {

    Collection certs = null;
    Collection crls = null;
    X509Certificate signCert = null;
    PrivateKey privKey = null;
    Signature sig = null;
    int version = 0;
    int signerversion = 0;
    byte[] contentData = null;
    byte[] digest = null;

    void PKCS7SignedData2(byte[] in, String provider) throws SecurityException, CRLException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException {
        org.bouncycastle.jce.PKCS7SignedData p7 = new org.bouncycastle.jce.PKCS7SignedData(in, provider);
        // Wrapping Arrays.asList in an ArrayList gives a list that can grow.
        certs = new ArrayList(Arrays.asList(p7.getCertificates()));
        crls = p7.getCRLs();
        signCert = p7.getSigningCertificate();
        version = p7.getVersion();
        signerversion = p7.getSigningInfoVersion();
        // The algorithm name reported by the parser goes straight to Signature, so both must use
        // the same naming.
        sig = Signature.getInstance(p7.getDigestAlgorithm(), provider);
        sig.initVerify(signCert.getPublicKey());
    }
}
