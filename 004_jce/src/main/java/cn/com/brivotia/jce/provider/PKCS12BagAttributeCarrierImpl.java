package cn.com.brivotia.jce.provider;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.jce.interfaces.PKCS12BagAttributeCarrier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the PKCS#12 bag attributes of a key; the keys are listed in the order they were first set.
 */
public class PKCS12BagAttributeCarrierImpl implements PKCS12BagAttributeCarrier {

	private Hashtable attributes = new Hashtable();

	private Vector order = new Vector();

	public void setBagAttribute(DERObjectIdentifier oid, DEREncodable attribute) {
		// Only the first set of a key records its place, so setting it again replaces the value
		// and keeps the order.
		if (!attributes.containsKey(oid)) {
			order.addElement(oid);
		}
		// Hashtable throws NullPointerException for a null oid or attribute.
		attributes.put(oid, attribute);
	}

	public DEREncodable getBagAttribute(DERObjectIdentifier oid) {
		return (DEREncodable) attributes.get(oid);
	}

	/**
	 * Keys come back in first-set order, not hash order.
	 */
	public Enumeration getBagAttributeKeys() {
		return order.elements();
	}
}
