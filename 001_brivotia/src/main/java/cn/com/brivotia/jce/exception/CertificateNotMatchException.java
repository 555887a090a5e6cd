/*
 * Checked exception carrying only a message; the envelope tests expect it for a non-recipient's
 * certificate.
 */
package cn.com.brivotia.jce.exception;

public class CertificateNotMatchException
    extends Exception
{
    public CertificateNotMatchException(
        String msg)
    {
        super(msg);
    }
}
