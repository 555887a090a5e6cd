/*
 * Checked exception carrying only a message; like its siblings, it keeps no underlying cause.
 */
package cn.com.brivotia.jce.exception;

public class WriteEnvDataException
    extends Exception
{
    public WriteEnvDataException(
        String msg)
    {
        super(msg);
    }
}
