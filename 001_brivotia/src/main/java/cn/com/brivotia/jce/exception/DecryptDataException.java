/*
 * Checked exception that carries only a message, with no cause attached.
 */
package cn.com.brivotia.jce.exception;

public class DecryptDataException
    extends Exception
{
    public DecryptDataException(
        String msg)
    {
        super(msg);
    }
}
