/*
 * Parses a certificate's DER bytes once, in the constructor, into a BouncyCastle
 * X509CertificateObject. It then acts as a JDK X509Certificate by passing each accessor, validity
 * check and signature check to that object with the arguments unchanged. The wrapped object is the
 * only state and is assigned nowhere else, so no call order is needed beyond construction.
 */
package cn.com.brivotia.jce.provider;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * An X.509 certificate read from its DER encoding. Every call is answered by BouncyCastle's
 * X509CertificateObject; a certificate that does not parse gives IllegalArgumentException.
 */
public class X509CertificateObjectFX
    extends X509Certificate
{
    /**
     * Never null in a constructed instance, because a failed parse makes the constructor throw
     * before any object is returned.
     */
    private X509CertificateObject cert;

    public X509CertificateObjectFX(
        byte[] encoding)
    {
        try
        {
            // fromByteArray reads the bytes as one ASN.1 object, and getInstance views it as a
            // certificate structure before BouncyCastle builds the certificate from it.
            cert = new X509CertificateObject(X509CertificateStructure.getInstance(ASN1Object.fromByteArray(encoding)));
        }
        catch (Exception e)
        {
            // Catching every Exception means both unreadable bytes and a structure that is not a
            // certificate end as this unchecked exception, with the cause kept only as text.
            throw new IllegalArgumentException("can't parse certificate: " + e.toString());
        }
    }

    public void checkValidity()
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        // Checks against the current time and throws rather than returning a result.
        cert.checkValidity();
    }

    public void checkValidity(
        Date date)
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        // Passes when date lies between notBefore and notAfter; otherwise it throws the expired or
        // not-yet-valid exception.
        cert.checkValidity(date);
    }

    public int getVersion()
    {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber()
    {
        return cert.getSerialNumber();
    }

    public Principal getIssuerDN()
    {
        return cert.getIssuerDN();
    }

    public Principal getSubjectDN()
    {
        return cert.getSubjectDN();
    }

    public Date getNotBefore()
    {
        return cert.getNotBefore();
    }

    public Date getNotAfter()
    {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate()
        throws CertificateEncodingException
    {
        // These are the DER bytes covered by the issuer's signature, the input needed to check
        // that signature separately.
        return cert.getTBSCertificate();
    }

    public byte[] getSignature()
    {
        return cert.getSignature();
    }

    public String getSigAlgName()
    {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID()
    {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams()
    {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID()
    {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID()
    {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage()
    {
        return cert.getKeyUsage();
    }

    /**
     * Under the X509Certificate contract this is -1 for a certificate that is not a CA, and
     * otherwise its path-length limit.
     */
    public int getBasicConstraints()
    {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded()
        throws CertificateEncodingException
    {
        return cert.getEncoded();
    }

    public void verify(
        PublicKey key)
        throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        // A bad signature is reported by throwing SignatureException, since the method returns
        // nothing.
        cert.verify(key);
    }

    public void verify(
        PublicKey key,
        String    sigProvider)
        throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        cert.verify(key, sigProvider);
    }

    public String toString()
    {
        return cert.toString();
    }

    public PublicKey getPublicKey()
    {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension()
    {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set getCriticalExtensionOIDs()
    {
        return cert.getCriticalExtensionOIDs();
    }

    public Set getNonCriticalExtensionOIDs()
    {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(
        String oid)
    {
        // Under the JDK contract the result is the DER-encoded extension value, or null when the
        // extension is absent.
        return cert.getExtensionValue(oid);
    }
}
