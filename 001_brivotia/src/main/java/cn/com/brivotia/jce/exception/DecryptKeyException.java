/*
 * Checked exception holding just a message string, with no chained cause.
 */
package cn.com.brivotia.jce.exception;

public class DecryptKeyException
    extends Exception
{
    public DecryptKeyException(
        String msg)
    {
        super(msg);
    }
}
