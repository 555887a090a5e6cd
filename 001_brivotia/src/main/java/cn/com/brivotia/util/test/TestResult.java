/*
 * Declares a test outcome: success flag, thrown exception and text form.
 */
package cn.com.brivotia.util.test;

public interface TestResult
{
	public boolean isSuccessful();
	public Throwable getException();
	public String toString();
}
