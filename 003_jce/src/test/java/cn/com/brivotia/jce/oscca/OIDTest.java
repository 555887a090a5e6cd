/*
 * Checks that OID maps dotted identifiers to names and back. It must return null for an unknown
 * OID or for a name in the wrong case.
 */
package cn.com.brivotia.jce.oscca;

import static org.junit.Assert.*;

import org.junit.Test;

public class OIDTest {

	@Test
	public void lookupsBothWays() {
		assertEquals("SM3", OID.getAlgrithmNameByOid("1.2.156.10197.1.401"));
		assertEquals("SM3", OID.getAlgrithmNameByOid(OID.OID_SM3));
		assertEquals("1.2.156.10197.1.401", OID.getAlgrithmOidByName("SM3"));
		assertNull(OID.getAlgrithmNameByOid("1.2.3.4"));
		assertNull(OID.getAlgrithmOidByName("sm3"));
	}

	@Test
	public void gmt0010ContentTypesFollowThePkcs7Numbers() {
		assertEquals("SignedData", OID.getAlgrithmNameByOid("1.2.156.10197.6.1.4.2.2"));
		assertEquals("SignedAndEnvelopedData", OID.getAlgrithmNameByOid("1.2.156.10197.6.1.4.2.4"));
		// Only the .2 and .4 arcs checked here resolve; .5 gives null.
		assertNull(OID.getAlgrithmNameByOid("1.2.156.10197.6.1.4.2.5"));
		assertEquals("1.2.156.10197.6.1.4.2.4", OID.getAlgrithmOidByName("SignedAndEnvelopedData"));
	}
}
