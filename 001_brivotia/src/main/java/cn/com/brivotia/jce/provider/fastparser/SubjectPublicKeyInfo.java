/*
 * Extracts an RSA public key from a DER SubjectPublicKeyInfo held in a byte array. parse splits
 * the outer sequence into the algorithm identifier and the key element, and descends into the key
 * only when the identifier matches rsaAlgByte. getPublicKey then copies the modulus and exponent
 * ranges from the same array and builds the key through the INFOSEC provider, returning null on
 * missing data or any exception.
 */
package cn.com.brivotia.jce.provider.fastparser;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

/**
 * <pre>
 *        	      Defined in RSA & openssl, SubjectPublicKeyInfo describes the
 * 
 *        	       public information of an asymmetric key. It contains two fields:
 * 
 *        	      algorithm AlgorithmIdentifier,
 * 
 *        	      subjectPublicKey BIT STRING 
 * </pre>
 */

public class SubjectPublicKeyInfo {
	private Item alg = new Item();

	private Item param = new Item();

	private Item pkn = new Item();

	private Item pke = new Item();

	/**
	 * Identifier content bytes compared against the algorithm; parse reads the key fields only on
	 * an exact match.
	 */
	private static byte rsaAlgByte[] = { 0x2a, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01,
		0x01 };

	public final Item getAlg() {
		return alg;
	}

	public final Item getParam() {
		return param;
	}

	public final Item getPkn() {
		return pkn;
	}

	public final Item getPke() {
		return pke;
	}

	public PublicKey getPublicKey(byte[] _input) {
		if (_input == null || pke == null || pkn == null) {
			return null;
		}
		if (!withinBuffer(_input, pkn) || !withinBuffer(_input, pke)) {
			return null;
		}

		byte[] n = new byte[pkn.length];
		byte[] e = new byte[pke.length];
		System.arraycopy(_input, pkn.offset, n, 0, pkn.length);
		System.arraycopy(_input, pke.offset, e, 0, pke.length);

		if (DerUtil.debug) {
			DerUtil.printBytes(n, 0, n.length, 16);
			DerUtil.printBytes(e, 0, e.length, 16);
		}
		try {
			BigInteger bigE;
			BigInteger bigN;
			// BigInteger(byte[]) reads big-endian two's complement, as DER INTEGER content is, so
			// a leading zero byte keeps the modulus positive.
			if (e.length > 0 && n.length > 0) {
				if (DerUtil.debug) {
					bigE = new BigInteger(e);
					bigN = new BigInteger(n);
					System.out.println("PKE=" + bigE + "\nPKN=" + bigN);
				}
			} else {
				return null;
			}

			// addProvider changes nothing when a provider of that name is already installed, so
			// repeated calls add no duplicates.
			Security.addProvider(new InfosecProvider());
			RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(new BigInteger(n), new BigInteger(e));

			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "INFOSEC");

			return keyFactory.generatePublic(publicSpec);
		} catch (Exception excp) {
			excp.printStackTrace();
			return null;
		}
	}

	public SubjectPublicKeyInfo() {
	}

	private static boolean withinBuffer(byte[] buf, Item item) {
		// Subtracting instead of adding offset and length cannot overflow: a 10-byte buffer with
		// offset 8 and length 3 gives 8 <= 7, so false.
		return item.offset >= 0 && item.length >= 0 && item.offset <= buf.length - item.length;
	}

	public SubjectPublicKeyInfo(byte[] _input, Item data) {
		parse(_input, data.offset, data.length);
	}

	@SuppressWarnings("unchecked")
	private void parse(byte[] _input, int offset, int length) {
		// support algorithm is RSA only
		ArrayList al = new ArrayList();
		ArrayList aal = new ArrayList();
		DerUtil.parseSequence(_input, offset, length, al);
		Item tmpitem;

		if (al.size() > 0) {
			tmpitem = new Item((Item) al.get(0));
			DerUtil.parseSequence(_input, tmpitem.offset, tmpitem.length, aal);
			if (aal.size() > 0)
				alg = new Item((Item) aal.get(0));
			if (DerUtil.debug)
				System.out.println("algorithm=" + DerUtil.toDERObjectIdentifier(_input, alg.offset, alg.length));
			if (aal.size() > 1)
				param = new Item((Item) aal.get(1));
			// Cleared so the key components parsed below are not mixed with the identifier items.
			aal.clear();
		}

		if (al.size() > 1 && alg.offset >= 0 && alg.offset <= _input.length - rsaAlgByte.length
				&& DerUtil.isEqual(_input, alg.offset, rsaAlgByte, 0, rsaAlgByte.length)) {
			tmpitem = new Item((Item) al.get(1));
			int current_offset = tmpitem.offset;

			// The relative content offset from the key element's header is added back to
			// current_offset before splitting; the first two parts become modulus and exponent.
			DerUtil.computeOffset(_input, tmpitem, current_offset, 0);
			DerUtil.parseSequence(_input, tmpitem.offset + current_offset, tmpitem.length, aal);
			if (aal.size() > 0)
				pkn = new Item((Item) aal.get(0));
			if (aal.size() > 1) {
				pke = new Item((Item) aal.get(1));
			}
			if (DerUtil.debug) {
				System.out.println("PKN=" + pkn + "\nPKE=" + pke);
			}
		}
	}
}
