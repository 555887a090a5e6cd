/*
 * Checks SM2Constants against SM2. A must be p minus 3 and EIGHT must be 8. jg must be G in
 * Jacobian form with Z equal to ONE, and G must satisfy y^2 = x^3 + ax + b mod p.
 */
package cn.com.brivotia.jce.oscca;

import static org.junit.Assert.*;

import java.math.BigInteger;

import org.junit.Test;

public class SM2ConstantsTest {

	@Test
	public void aIsPMinus3() {
		assertEquals(SM2.gmp.subtract(BigInteger.valueOf(3)), SM2Constants.A.toBigInteger());
		assertEquals(BigInteger.valueOf(8), SM2Constants.EIGHT.toBigInteger());
	}

	@Test
	public void jgHoldsG() {
		assertEquals(SM2.gmg.getX(), SM2Constants.jg.x);
		assertEquals(SM2.gmg.getY(), SM2Constants.jg.y);
		assertEquals(SM2Constants.ONE, SM2Constants.jg.z);
	}

	@Test
	public void gLiesOnTheCurve() {
		BigInteger p = SM2.gmp;
		BigInteger x = SM2.gmg.getX().toBigInteger();
		BigInteger y = SM2.gmg.getY().toBigInteger();
		BigInteger b = SM2.gmg.getCurve().getB().toBigInteger();
		// The left side reduces y squared with modPow; the right side takes a plain cube and
		// reduces once.
		assertEquals(y.modPow(BigInteger.valueOf(2), p), x.pow(3).add(SM2.gma.multiply(x)).add(b).mod(p));
	}
}
