/*
 * Checked exception that carries only a message string.
 */
package cn.com.brivotia.jce.provider;

public class PKIXNameConstraintValidatorException
    extends Exception
{
    public PKIXNameConstraintValidatorException(
        String msg)
    {
        super(msg);
    }
}
