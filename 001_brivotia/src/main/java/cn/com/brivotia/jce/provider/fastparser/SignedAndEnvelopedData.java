/*
 * Walks a SignedAndEnvelopedData sequence in order, recording version, recipient infos, digest
 * algorithms and encrypted content info, then optional certificate and CRL blocks and signer
 * infos, as Items. After the walk it parses the encrypted content info and each recipient info
 * into objects. Positions stay relative to offset while walking and are made absolute when stored.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.Vector;

/**
 * 签名和信封结构
 * 
 * SignedAndEnvelopedData::=SEQUENCE{
 * 	Version ,
 * 	RecipientInfos,
 * 	DigestAlgorithmIdentifiers,
 * 	EncryptedContentInfo ,
 * 	ExtendedCertificatesAndCertificates
 * 	Certificates OPTIONAL，(选项) 
 * 		a collection of certificates, 
 * 	CertificateRevocationLists OPTIONAL，(选项) 
 * 		Certificate Rivocation Lists,
 * 	SignerInfos （选项）
 * 		signerInfo
 * 	} (选项)
 * 
 *
 */
public class SignedAndEnvelopedData {

	private int version;
	
	private Item recipientInfos = new Item();
	
	private Item digestAlgorithms = new Item();
	
	private Item encryptedContentInfo = new Item();
	
	private Item certificates = new Item();
	
	private Item crls = new Item();
	
	private Item signerInfos = new Item();
	
	private EncryptedContentInfo oEncryptedContentInfo = new EncryptedContentInfo();
	
	private Vector vRecipientInfo = new Vector(1);	
	
	public SignedAndEnvelopedData() {

	}
	
	public SignedAndEnvelopedData(byte[] d, Item sije) {
		parse(d, sije.offset, sije.length);
	}

	public void parse(byte[] d, int offset, int derLen) 
	{
		int position = 0;
		
		Item tmpItem = new Item();
		
		// The first read is the outer sequence header; moving position to its content offset steps
		// inside it.
		DerUtil.computeOffset(d, tmpItem, offset, position);
		position = tmpItem.offset;

		DerUtil.computeOffset(d, tmpItem, offset, position);

		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset = tmpItem.offset + offset;
		version = DerUtil.toInt(d, tmpItem.offset, tmpItem.length);
		
		DerUtil.computeOffset(d,tmpItem,offset,position);
		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;

		recipientInfos = new Item(tmpItem);
		
		DerUtil.computeOffset(d, tmpItem, offset, position);

		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;

		digestAlgorithms = new Item(tmpItem);
		
		DerUtil.computeOffset(d, tmpItem, offset, position);

		position = tmpItem.offset + tmpItem.length;

		tmpItem.offset += offset;

		encryptedContentInfo = new Item(tmpItem);
		
		int i=0;
		// At most two context-specific elements are examined; a high nibble of 0xA marks one and
		// its low nibble picks the field, e.g. 0xA0 or 0xA2 gives certificates and 0xA1 or 0xA3
		// gives crls. Any other tag byte leaves position unchanged.
		while(position<derLen && i<2)
		{
			if ((d[offset + position] & 0xf0) == 0xa0)
			{
				int option = d[offset + position] & 0xf;

				DerUtil.computeOffset(d, tmpItem, offset, position);

				
				switch (option)
				{
				case 2:
				case 0:					
					certificates = new Item(tmpItem);
					certificates.offset = tmpItem.offset + offset;
					break;
				case 3:
				case 1:
					crls = new Item(tmpItem);
					crls.offset = tmpItem.offset + offset;
					break;
				}// end switch(option)

				position = tmpItem.offset + tmpItem.length;
			}			
			i++;
		}// end while
		
		if(position < derLen)
		{
			// Signer infos are taken only if the tag byte lacks both 0xA0 bits, e.g. 0x31 masks to
			// 0x20 and is accepted while 0xA0 is not.
			if ((d[offset + position] & 0xa0) != 0xa0)
			{
				DerUtil.computeOffset(d, tmpItem, offset, position);
				signerInfos = new Item(tmpItem);
				signerInfos.offset = signerInfos.offset + offset;
			}
		}

		oEncryptedContentInfo.parse(d, encryptedContentInfo.offset, encryptedContentInfo.length);

		int index = 0;
		
		// index walks the recipient set's contents relative to recipientInfos.offset; each
		// element's contents go to RecipientInfo.parse and the result is appended to
		// vRecipientInfo.
		while( index < recipientInfos.length ){

			DerUtil.computeOffset(d, tmpItem, recipientInfos.offset, index);

			index = tmpItem.offset + tmpItem.length;

			tmpItem.offset += recipientInfos.offset;
			RecipientInfo ri=new RecipientInfo();
			ri.parse(d, tmpItem.offset, tmpItem.length);
			vRecipientInfo.add(ri);

		}

	}
	
	public final Item getCertificates() {
		return certificates;
	}

	public final Item getCrls() {
		return crls;
	}

	public final Item getSignerInfos() {
		return signerInfos;
	}

	public final EncryptedContentInfo getEncryptedContentInfo() {
		return oEncryptedContentInfo;
	}
	
	public final Vector getRecipientInfo(){
		return vRecipientInfo;
	}
	
	public Item getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public int getVersion() {
		return version;
	}
	
}
