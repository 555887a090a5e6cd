/*
 * Checked exception carrying only a message; the tests expect it for an unknown algorithm or
 * provider.
 */
package cn.com.brivotia.jce.exception;

public class EncryptAlgException
    extends Exception
{
    public EncryptAlgException(
        String msg)
    {
        super(msg);
    }
}
