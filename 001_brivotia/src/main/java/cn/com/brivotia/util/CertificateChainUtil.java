/*
 * Reorders an X.509 certificate chain in place so it runs from the end-entity certificate up
 * through its issuers, then checks each signature. The leaf is the first certificate whose subject
 * issues no certificate in the array; it is swapped to index 0, and each later slot takes the
 * certificate whose subject matches the previous slot's issuer.
 */
package cn.com.brivotia.util;

import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertificateChainUtil
{
	
	public CertificateChainUtil()
	{
	}
	
	 /**
     * Sorts a chain of certificates in a reply.
     * 
     * @param certs
     *                Array of peer certificates to be sorted.
     * 
     * @exception Exception
     *                    If the certificate chain does not verify, the
     *                    verification error is returned as a message in the
     *                    exception.
     */
    public static   X509Certificate[] sortCertificates(X509Certificate[] certs) throws Exception
    {
        boolean hasUserCert = false;
        int certCount = certs.length;
        int outter = 0;
        X509Certificate userCert = null;

        // A self-signed certificate matches its own issuer here, so an empty array, or a single
        // self-signed one, ends with the exception below.
        for (outter = 0; outter < certCount; ++outter)
        {
            Principal subject = certs[outter].getSubjectDN();
            int inner = 0;
            for (inner = 0; inner < certCount; ++inner)
            {
                Principal issuer = certs[inner].getIssuerDN();
                if (subject.equals(issuer))
                {
                    hasUserCert = false;
                    break;
                }
            }
            if (inner == certCount)
            {
                // usercert
                hasUserCert = true;
                userCert = certs[outter];
                break;
            }
        }
        if (outter == certCount && !hasUserCert)
        {
            // 无法找到用户证书！
            throw new Exception("Can't found a usercert in the chain");
        }
        X509Certificate tempCert = certs[0];
        certs[0] = certs[outter];
        certs[outter] = tempCert;   
        Principal issuer = certs[0].getIssuerDN();
        // The last slot is never searched for; with three certificates only slot 1 is filled by
        // search, and slot 2 keeps what remains.
        for (int i = 1; i < certs.length - 1; ++i)
        {
            int j;
            for (j = i; j < certs.length; ++j)
            {
                Principal subject = certs[j].getSubjectDN();
                if (subject.equals(issuer))
                {
                    tempCert = certs[i];
                    certs[i] = certs[j];
                    certs[j] = tempCert;
                    issuer = certs[i].getIssuerDN();   
                    break;
                }
            }
            // Reaching the end means no remaining certificate has a subject equal to the current
            // issuer.
            if (j == certs.length)
            {
                throw new Exception("Incomplete certificate chain in reply");
            }
        }
        // Each certificate must verify with the key of the one after it; the last is never
        // verified, and any failure gets a generic message.
        for (int loop = 0; loop < certs.length - 1; ++loop)
        {
            PublicKey pbk = certs[loop + 1].getPublicKey();
            try
            {
                certs[loop].verify(pbk);
            }
            catch (Exception e)
            {
                throw new Exception("Certificate in chain does not verify" );
            }
        }
        return certs;
    }
    public static void main(String[] args) {
    }
}
