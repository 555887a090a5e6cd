/*
 * Turns raw DER bytes into a BouncyCastle X509CRLObject and reports unreadable input as
 * CRLException.
 */
package cn.com.brivotia.jce.provider;

import java.io.IOException;
import java.security.cert.CRLException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * An X.509 CRL read from its DER encoding.
 */
public class X509CRLObjectFX
    extends X509CRLObject
{
    public X509CRLObjectFX(
        byte[] crl)
        throws CRLException
    {
        // The superclass call must come first, so parsing and its try/catch live in a static
        // helper.
        super(CertificateList.getInstance(parse(crl)));
    }

    private static Object parse(
        byte[] crl)
        throws CRLException
    {
        try
        {
            return ASN1Object.fromByteArray(crl);
        }
        catch (IOException e)
        {
            // Only the IOException's text is kept, not the exception itself as a cause.
            throw new CRLException(e.toString());
        }
    }
}
