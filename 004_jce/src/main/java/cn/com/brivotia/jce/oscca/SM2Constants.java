/*
 * Shared SM2 constants for field arithmetic: the field elements 1, 2, 3, 4, 8 and SM2.gma, taken
 * modulo SM2.gmp, plus the point jg built from SM2.gmg. They are created once, when the interface
 * is first used.
 */
package cn.com.brivotia.jce.oscca;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

public interface SM2Constants {

	ECFieldElement ONE = new ECFieldElement.Fp(SM2.gmp, ECConstants.ONE);
	ECFieldElement TWO = new ECFieldElement.Fp(SM2.gmp, ECConstants.TWO);
	ECFieldElement FOUR = new ECFieldElement.Fp(SM2.gmp, BigInteger.valueOf(4));
	ECFieldElement THREE = new ECFieldElement.Fp(SM2.gmp, BigInteger.valueOf(3));
	ECFieldElement EIGHT = new ECFieldElement.Fp(SM2.gmp, BigInteger.valueOf(8));
	ECFieldElement A = new ECFieldElement.Fp(SM2.gmp, SM2.gma);
	JPECPoint jg = new JPECPoint.Fp(SM2.gmg);
}
