/*
 * Locates the fields of one DER-encoded SignerInfo inside a caller's byte array and records each
 * as an Item holding an absolute offset and length into that array. parse moves a cursor, tagpos,
 * relative to offset over each element in schema order, and recognises the optional attribute sets
 * and the encrypted digest by tag byte and remaining length. Getters are meaningful only after
 * parsing, and only while the array is unchanged.
 */
package cn.com.brivotia.jce.provider.fastparser;

/**
 * <pre>
 *           	              From RSA & openssl, SignerInfos
 * 
 *           				      SignerInfo ::= SEQUENCE {
 *           					         version Version,
 *           					         issuerAndSerialNumber IssuerAndSerialNumber,
 *           					         digestAlgorithm DigestAlgorithmIdentifier,
 *           					         authenticatedAttributes [0] 
 *           					         IMPLICIT Attributes OPTIONAL, 
 *           					         digestEncryptionAlgorithm
 *           					         DigestEncryptionAlgorithmIdentifier,
 *           					         encryptedDigest EncryptedDigest,
 *           					         unauthenticatedAttributes [1] 
 *           					         IMPLICIT Attributes OPTIONAL }
 * 
 * </pre>
 */
public class SignerInfo {

	private Item version;

	private Item issuerAndSerialNumber;

	private IssuerAndSerialNumber oIssuerAndSerialNumber;

	private Item digestAlgorithm;

	private Item aaSet;

	private Item aaSequence;

	private Item digestEncryptionAlgorithm;

	private Item encryptedDigest;

	private Item uaSet;

	private Item uaSequence;

	private Item unauthenticatedAttributes;

	private Item authenticatedAttributes;

	/**
	 * Integer value of the version content bytes; stays 0 when parse is never called.
	 */
	private int signerInfoVersion;

	/**
	 * Leaves every Item field null until parse is called.
	 */
	public SignerInfo() {
		signerInfoVersion = 0;
	}

	public SignerInfo(byte[] _input, int offset, int length) {
		signerInfoVersion = 0;
		parse(_input, offset, length);
	}

	public SignerInfo(byte[] _input, Item data) {
		signerInfoVersion = 0;
		parse(_input, data.offset, data.length);
	}

	public final Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public final Item getIssuerAndSerialNumberObject() {
		return issuerAndSerialNumber;
	}

	public final Item getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public final Item getAaSet() {
		return aaSet;
	}

	public final Item getAaSequence() {
		return aaSequence;
	}

	public final Item getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public final Item getEncryptedDigest() {
		return encryptedDigest;
	}

	public final Item getUaSet() {
		return uaSet;
	}

	public final Item getUaSequence() {
		return uaSequence;
	}

	public final Item getUnauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}

	public final Item getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public final int getSignerInfoVersion() {
		return signerInfoVersion;
	}

	public void parse(byte[] _input, int offset, int length) {

		Item tmpitem = new Item();

		int tagpos = 0;

		// Setting tagpos to the returned content offset moves the cursor inside the outer SEQUENCE
		// rather than past it, so the next call reads the version element.
		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset;

		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;

		// Positions from computeOffset are relative to offset, so the Item is made absolute while
		// tagpos stays relative.
		tmpitem.offset = tmpitem.offset + offset;
		version = new Item(tmpitem);
		signerInfoVersion = DerUtil.toInt(_input, version.offset, version.length);
		if (DerUtil.debug)
			System.out.println("version is " + signerInfoVersion);

		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;

		tmpitem.offset = tmpitem.offset + offset;

		issuerAndSerialNumber = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("issuerAndSerialNumber:");
			DerUtil.printItem(_input, issuerAndSerialNumber);
		}
		
		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;

		tmpitem.offset = tmpitem.offset + offset;

		digestAlgorithm = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("digestAlgorithm:");
			DerUtil.printItem(_input, digestAlgorithm);
		}
		
		// Taken as authenticatedAttributes when the tag byte has both the 0x80 and 0x20 bits set,
		// as with 0xa0; a SEQUENCE tag 0x30 lacks 0x80, so the field stays null and the cursor
		// does not move.
		if(tagpos < length && tagpos + offset < _input.length && (_input[tagpos+offset] & 0xa0) == 0xa0){
			// authenticatedAttributes
			DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
			tagpos = tmpitem.offset + tmpitem.length;
			tmpitem.offset = tmpitem.offset + offset;
			authenticatedAttributes = new Item(tmpitem);
		}

		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;

		tmpitem.offset = tmpitem.offset + offset;

		digestEncryptionAlgorithm = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("digestEncryptionAlgorithm:");
			DerUtil.printItem(_input, digestEncryptionAlgorithm);
		}
		
		// A DER element needs at least a tag byte and a length byte: for length 120 and tagpos 119
		// the method returns here, leaving encryptedDigest and unauthenticatedAttributes null.
		if( (tagpos+2) > length){

			// signerinfo in SignedAndEnvelopedData has no encryptedDigest field
			return;
		}
		
		// get encryptedDigest
		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;
		tmpitem.offset = tmpitem.offset + offset;
		encryptedDigest = new Item(tmpitem);
		if(DerUtil.debug){
			System.out.println("encryptedDigest:");
			DerUtil.printItem(_input, encryptedDigest);	
		}
		
		
		// Accepted only under the exact tag byte 0xa1 with more than two bytes left; tagpos is not
		// advanced because no later field is read.
		if( (tagpos + 2) < length && tagpos + offset < _input.length && (_input[tagpos+offset] & 0xff) == 0xa1){
			// got unauthenticatedAttributes
			DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
			tmpitem.offset = tmpitem.offset + offset;
			
			unauthenticatedAttributes = new Item(tmpitem);			
		}
	}
}
