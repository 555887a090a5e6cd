package cn.com.brivotia.jce.oscca;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * The SM2 recommended curve y^2 = x^3 + ax + b over Fp (GM/T 0003.5): the prime p, the
 * coefficient a and the base point G.
 */
public class SM2 {

	public static final BigInteger gmp = new BigInteger(
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);

	/**
	 * a = p - 3, which differs from p only in the last hex digit.
	 */
	public static final BigInteger gma = new BigInteger(
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);

	/**
	 * The first number is b, and the last two are G's x and y. With false, the point encodes
	 * uncompressed.
	 */
	public static final ECPoint gmg = new ECCurve.Fp(gmp, gma, new BigInteger(
			"28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16)).createPoint(
			new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16),
			new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16), false);
}
