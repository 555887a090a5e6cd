/*
 * Checked exception with a message and no cause; it must be caught or declared.
 */
package cn.com.brivotia.jce.exception;

public class EncryptKeyException
    extends Exception
{
    public EncryptKeyException(
        String msg)
    {
        super(msg);
    }
}
