package cn.com.brivotia.jce.oscca;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A point of an elliptic curve held in Jacobian projective coordinates (X, Y, Z), which stand
 * for the affine point (X / Z^2, Y / Z^3).
 */
public abstract class JPECPoint {

	ECFieldElement x;

	ECFieldElement y;

	ECFieldElement z;

	public static class Fp extends JPECPoint {

		/**
		 * Takes an affine point over Fp; its Jacobian form has Z = 1.
		 */
		public Fp(ECPoint point) {
			this.x = point.getX();
			this.y = point.getY();
			// Z = 1 is built over the same prime q as X. A point whose X is not an Fp element
			// fails the cast.
			this.z = new ECFieldElement.Fp(((ECFieldElement.Fp) point.getX()).getQ(), ECConstants.ONE);
		}
	}
}
