/*
 * Wraps an encoded PKCS#7 signed-data message. It parses the message with FastPkcs7 when
 * constructed and keeps the raw bytes, so each accessor can copy its piece out of them on demand.
 * FastPkcs7 supplies Item positions, the accessors slice bsPKCS7 at those positions with DerUtil
 * or System.arraycopy, and the results are cached in the inherited fields. verify() builds a
 * Signature from getDigestAlgorithm() and the provider name, then checks the content bytes against
 * the stored signature value. The heavier inherited parse, PKCS7SignedData2, runs only when
 * reset() is called.
 */
package cn.com.brivotia.jce;

import org.bouncycastle.asn1.DERConstructedSequence;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERTaggedObject;
import cn.com.brivotia.jce.provider.X509CRLObjectFX;
import cn.com.brivotia.jce.provider.X509CertificateObjectFX;
import cn.com.brivotia.jce.provider.fastparser.DerUtil;
import cn.com.brivotia.jce.provider.fastparser.FastPkcs7;
import cn.com.brivotia.jce.provider.fastparser.Item;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class PKCS7SignedDataFX extends PKCS7SignedData {

    /**
     * Uses the provider name "INFOSEC" both for the Signature lookups in verify() and for the
     * deferred inherited parse.
     */
    public PKCS7SignedDataFX(byte[] in) throws SecurityException, CRLException, InvalidKeyException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException {
        this(in, "INFOSEC");
    }

    /**
     * The caller's input array itself, not a copy; every Item offset that fxPKCS7 returns indexes
     * into this array.
     */
    byte[] bsPKCS7 = null;
    FastPkcs7 fxPKCS7 = null;
    /**
     * Provider name passed to Signature.getInstance and to PKCS7SignedData2.
     */
    String provider = "";
    /**
     * Set only after PKCS7SignedData2 returns, so a parse that throws is tried again on the next
     * call to invokedOldConstructMethod.
     */
    boolean isInvokedOldConstructMethod = false;

    private void invokedOldConstructMethod() throws SecurityException, CRLException, InvalidKeyException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException {
        if (isInvokedOldConstructMethod) {
            return;
        }
        PKCS7SignedData2(bsPKCS7, provider);
        isInvokedOldConstructMethod = true;
    }

    /**
     * Only the fast parse runs here; the inherited parse waits until reset().
     */
    public PKCS7SignedDataFX(byte[] in, String provider) throws SecurityException, CRLException, InvalidKeyException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException {
        fxPKCS7 = new FastPkcs7();
        fxPKCS7.pkcs7SignedData(in);
        this.provider = provider;
        bsPKCS7 = in;
    }

    String getDigestAlgorithmExt() {
        return "";
    }

    String getDigestEncryptionAlgorithmExt() {
        return "";
    }

    /**
     * Maps the digest and encryption algorithm identifiers to names and joins them with "with".
     * For example, the SHA256 and RSA identifiers give "SHA256withRSA", the form
     * Signature.getInstance accepts. An identifier missing from either list passes through
     * unchanged, so the result then carries the raw identifier text.
     */
    public String getDigestAlgorithm() {
        String da = fxPKCS7.getDigestAlgorithm();
        String dea = fxPKCS7.getDigestEncryptionAlgorithm();

        if (da.equals(PKCS7EnvelopedData.ID_MD5)) {
            da = "MD5";
        } else if (da.equals(PKCS7EnvelopedData.ID_MD2)) {
            da = "MD2";
        } else if (da.equals(PKCS7EnvelopedData.ID_SHA1)) {
            da = "SHA1";
        } else if (da.equals(PKCS7EnvelopedData.ID_SHA224)) {
            da = "SHA224";
        } else if (da.equals(PKCS7EnvelopedData.ID_SHA256)) {
            da = "SHA256";
        } else if (da.equals(PKCS7EnvelopedData.ID_SHA384)) {
            da = "SHA384";
        } else if (da.equals(PKCS7EnvelopedData.ID_SHA512)) {
            da = "SHA512";
        }

        if (dea.equals(PKCS7EnvelopedData.ID_RSA)) {
            dea = "RSA";
        } else if (dea.equals(PKCS7EnvelopedData.ID_DSA)) {
            dea = "DSA";
        }

        return new StringBuffer(da).append("with").append(dea).toString();
    }

    /**
     * Runs the inherited parse first, then sets up the inherited sig. With no private key it is
     * set to verify with the signing certificate's key; otherwise it is set to sign. Any failure
     * surfaces as a RuntimeException that carries only the original exception's text.
     */
    public void reset() {
        try {
            invokedOldConstructMethod();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        try {
            if (privKey == null) sig.initVerify(signCert.getPublicKey());
            else sig.initSign(privKey);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Builds the list lazily from fxPKCS7 items. Each copy starts tagsize bytes before the item's
     * offset, so every certificate keeps its own DER header. An empty list counts as unset, so a
     * message with no certificates is scanned again on each call.
     */
    public Certificate[] getCertificates() {
        if (null == certs || certs.size() == 0) {
            ArrayList alCerts = fxPKCS7.getCerts();
            certs = new ArrayList();
            for (int i = 0; i < alCerts.size(); i++) {
                Item itCert = (Item) alCerts.get(i);
                byte[] bsCert = new byte[itCert.length + itCert.tagsize];
                System.arraycopy(bsPKCS7, itCert.offset - itCert.tagsize, bsCert, 0, bsCert.length);
                certs.add(new X509CertificateObjectFX(bsCert));
            }
        }
        return (Certificate[]) certs.toArray(new X509Certificate[0]);
    }

    /**
     * Slices entries the same way as getCertificates. An entry whose CRL constructor throws is
     * printed and left out, so the result can hold fewer entries than the message.
     */
    public Collection getCRLs() {
        if (null == crls || crls.size() == 0) {
            ArrayList alCrls = fxPKCS7.getCrls();
            crls = new ArrayList();
            for (int i = 0; i < alCrls.size(); i++) {
                Item itCrl = (Item) alCrls.get(i);
                byte[] bsCrl = new byte[itCrl.length + itCrl.tagsize];
                System.arraycopy(bsPKCS7, itCrl.offset - itCrl.tagsize, bsCrl, 0, bsCrl.length);
                try {
                    crls.add(new X509CRLObjectFX(bsCrl));
                } catch (CRLException e) {
                    e.printStackTrace();
                }
            }
        }
        return crls;
    }

    /**
     * Cached after the first call; verify() also goes through here.
     */
    public X509Certificate getSigningCertificate() {
        if (null == signCert) {
            Item signCertItem = fxPKCS7.getSignCert();
            byte[] bsData = DerUtil.getItemDataAndTag(bsPKCS7, signCertItem);
            signCert = new X509CertificateObjectFX(bsData);
        }
        return signCert;
    }

    /**
     * Reads from the fast parse on every call and overwrites the inherited field.
     */
    public int getVersion() {
        version = fxPKCS7.getVersion();
        return version;
    }

    public int getSigningInfoVersion() {
        signerversion = fxPKCS7.getSignInfoVersion();
        return signerversion;
    }

    /**
     * Content value bytes without their tag and length header, cached after the first call.
     */
    public byte[] getContentData() {
        if (null == contentData) {
            Item rawDataItem = fxPKCS7.getRawData();
            contentData = DerUtil.getItemData(bsPKCS7, rawDataItem);
        }
        return contentData;
    }

    /**
     * The bytes under fxPKCS7.getDigest() serve as the signature value. A new Signature is built
     * and initialised on each call, and key, algorithm and provider errors are rethrown as
     * SignatureException with the original text.
     */
    public boolean verify() throws SignatureException {
        if (null == digest) {
            Item digestItem = fxPKCS7.getDigest();
            digest = DerUtil.getItemData(bsPKCS7, digestItem);
        }

        try {
            sig = Signature.getInstance(getDigestAlgorithm(), provider);
            signCert = getSigningCertificate();
            sig.initVerify(signCert.getPublicKey());
        } catch (InvalidKeyException e) {
            throw new SignatureException(e.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException(e.toString());
        } catch (NoSuchProviderException e) {
            throw new SignatureException(e.toString());
        }

        // Verification covers only the content bytes from getContentData().
        sig.update(getContentData());
        return sig.verify(digest);
    }

    private DERObject getIssuer(byte[] enc) {
        try {
            DERInputStream in = new DERInputStream(new ByteArrayInputStream(enc));
            DERConstructedSequence seq = (DERConstructedSequence) in.readObject();
            return
                    (DERObject) seq.getObjectAt(
                    (seq.getObjectAt(0) instanceof DERTaggedObject) ? 3 : 2);
        } catch (IOException e) {
            throw new Error("IOException reading from ByteArray: " + e);
        }
    }

    /**
     * Returns the caller's original array, so changing it alters what later accessors slice out.
     */
    public byte[] getEncoded() {
        return bsPKCS7;
    }

}
