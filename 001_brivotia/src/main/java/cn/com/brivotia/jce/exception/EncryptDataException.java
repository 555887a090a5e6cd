/*
 * Checked exception carrying a message only; callers must catch or declare it.
 */
package cn.com.brivotia.jce.exception;

public class EncryptDataException
    extends Exception
{
    public EncryptDataException(
        String msg)
    {
        super(msg);
    }
}
