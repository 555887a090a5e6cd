/*
 * Parses one RecipientInfo's contents as four consecutive elements (version, issuer and serial,
 * key encryption algorithm, encrypted key) into absolute Items, then copies the encrypted key and
 * the issuer bytes and, from the algorithm sequence, the OID string and any IV. parse must run
 * before the getters, which otherwise return empty items and nulls.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.ArrayList;

/**
 * 信封结构
 * 
 * RecipientInfo ::= SEQUENCE {
 * 		version Version,
 * 		issuerAndSerialNumber IssuerAndSerialNumber,
 * 		keyEncryptionAlgorithm EnvelopedKeyEncryptionAlgorithm,
 * 		encryptedKey EnvelopedKey
 * 	}
 * 	
 * EnvelopedKeyEncryptionAlgorithm ::= AlgorithmIdentifier 
 * EnvelopedKey ::= OCTET STRING
 * 
 */
public class RecipientInfo {

	private Item version = new Item();
	private Item issuerAndSerialNumber = new Item();
	private Item keyEncryptionAlgorithm = new Item();
	private Item encryptedKey = new Item();
	
	private byte[] bIssuerAndSerialNumber = null;
	private byte[] encKey = null;
	private String encryptedAlgorithmIdenfitier = null;
	private byte[] iv = null;
	
	public RecipientInfo()
	{
		
	}

	/**
	 * As called from SignedAndEnvelopedData, offset points at the sequence contents, and the
	 * version is read at position 0.
	 */
	public void parse(byte[] d, int offset, int derLen) 
	{
		if (derLen < 2)
			return;

		int position = 0;

		Item tmpItem = new Item();

		DerUtil.computeOffset(d, tmpItem, offset, position);

		// The next position is taken from the relative offset before the base is added; swapping
		// the two lines would count offset twice.
		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;
		version = new Item(tmpItem);

		DerUtil.computeOffset(d, tmpItem, offset, position);

		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;
		issuerAndSerialNumber = new Item(tmpItem);

		DerUtil.computeOffset(d, tmpItem, offset, position);

		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;
		keyEncryptionAlgorithm = new Item(tmpItem);

		// The encrypted key is the last element read, so position is not advanced.
		DerUtil.computeOffset(d, tmpItem, offset, position);

		tmpItem.offset += offset;
		encryptedKey = new Item(tmpItem);

		if (DerUtil.debug) {
			System.out.println("Version is (" + version.offset + "," + version.length + ")"
					+ "\nissuerAndSerialNumber is (" + issuerAndSerialNumber.offset + ","
					+ issuerAndSerialNumber.length + ")" + "\nkeyEncryptionAlgorithm is (" + keyEncryptionAlgorithm.offset
					+ "," + keyEncryptionAlgorithm.length + ")" + "\nencryptedKey is (" + encryptedKey.offset + ","
					+ encryptedKey.length + ")");
			DerUtil.printItem(d, encryptedKey);
		}
		
		if (encryptedKey.length>0 && inBounds(d, encryptedKey)){
			encKey = new byte[encryptedKey.length];
			System.arraycopy(d, encryptedKey.offset, encKey, 0, encryptedKey.length);
		}
		
		if (issuerAndSerialNumber.length>0 && inBounds(d, issuerAndSerialNumber)){
			bIssuerAndSerialNumber = new byte[issuerAndSerialNumber.length];
			System.arraycopy(d, issuerAndSerialNumber.offset, bIssuerAndSerialNumber, 0, issuerAndSerialNumber.length);
		}
		
		// The algorithm sequence is split into children: the first becomes an OID string, and the
		// second, when present, is the parameter.
		if (keyEncryptionAlgorithm.length>0){
			System.out.println("keyEncryptionAlgorithm=");
			DerUtil.printItem(d,keyEncryptionAlgorithm);
			ArrayList aiv = new ArrayList(1);
			DerUtil.parseSequence(d, keyEncryptionAlgorithm, aiv);
 
			if (aiv.size()>0){
				tmpItem = (Item)aiv.get(0);
				
				if (tmpItem.length>0){
					encryptedAlgorithmIdenfitier =  DerUtil.toDERObjectIdentifier(d,tmpItem.offset - tmpItem.tagsize,tmpItem.length);
				}
				
				if (DerUtil.debug) {
					DerUtil.printItem(d,tmpItem);
				}
			}
			
			if (aiv.size()>1){
				tmpItem = (Item)aiv.get(1);

				// A parameter out of range or tagged 0x05, the ASN.1 NULL tag, sets iv to null;
				// anything else is copied as IV bytes.
				if (!inBounds(d, tmpItem) || (d[tmpItem.offset - tmpItem.tagsize]&0xff) == 0x05){
					iv = null;
				}else{
					iv = new byte[tmpItem.length];
					System.arraycopy(d, tmpItem.offset, iv, 0, tmpItem.length);
				}
				
				if (DerUtil.debug) {
					DerUtil.printItem(d,tmpItem);
				}
			}
			
		}

	}

	/**
	 * Same range check as in FastPkcs7: offset inside buf and length within the remaining bytes,
	 * without computing offset plus length.
	 */
	private static boolean inBounds(byte[] buf, Item it) {
		return buf != null && it != null && it.offset >= 0 && it.offset < buf.length && it.length >= 0
				&& it.length <= buf.length - it.offset;
	}

	public final Item getVersion() {
		return version;
	}

	public final Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}
	
	public final Item getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public final Item getEncryptedKey() {
		return encryptedKey;
	}
	
	public final byte[] getEncKey() {
		return encKey;
	}

	public final String getEncryptedAlgorithmIdenfitier() {
		return encryptedAlgorithmIdenfitier;
	}
	
	public final byte[] getIvParameter(){
		return iv;
	}
	
	public final byte[] getIssuerAndSerialNumberBytes(){
		return this.bIssuerAndSerialNumber;
	}
	
}
