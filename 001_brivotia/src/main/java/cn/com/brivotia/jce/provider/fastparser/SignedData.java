package cn.com.brivotia.jce.provider.fastparser;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <pre>
 *          	              From RSA & openssl, SignedData
 * 
 *                                   SignedData ::= SEQUENCE {
 *             			               version Version,
 *             			               digestAlgorithms DigestAlgorithmIdentifiers,
 *             			               contentInfo ContentInfo,
 *             			               certificates  CertificateSet OPTIONAL,
 *             			               crls  CertificateRevocationLists OPTIONAL,
 *             			               signerInfos SignerInfos
 *          	                               }
 * 
 * </pre>
 */
public class SignedData {

	private Item version;

	private int _ver;

	private Item digestAlgorithms;

	private ArrayList daset;

	private Item contentInfo;

	private ContentInfo oci;

	private ArrayList vcerts;

	private ArrayList vcrls;

	// collection of SignerInfo
	private ArrayList vSignerInfos;

	/**
	 * At most two optional context-tagged parts (certificates, CRLs) are read after contentInfo;
	 * any further tagged part is left unread.
	 */
	private static final int OPTIONS_NUM = 2;

	public SignedData(byte[] _input, Item data) {

		version = new Item();

		_ver = 0;

		digestAlgorithms = new Item();

		daset = new ArrayList();

		contentInfo = new Item();

		oci = null;

		vcerts = new ArrayList();

		vcrls = new ArrayList();

		vSignerInfos = new ArrayList();

		parse(_input, data.offset, data.length);
	}

	public SignedData(byte[] _input, int offset, int length) {
		version = new Item();

		digestAlgorithms = new Item();

		daset = new ArrayList();

		contentInfo = new Item();

		oci = null;
		_ver = 0;

		vcerts = new ArrayList();

		vcrls = new ArrayList();

		vSignerInfos = new ArrayList();
		parse(_input, offset, length);
	}

	public void parse(byte[] _input, int offset, int length) {

		int tagpos = 0;

		// for temperal using
		Item tmpitem = new Item();

		/*
		 * SEQUENCE
		 */
		
		if (DerUtil.debug) {
			System.out.println("SignedData Parsing...\n");
		}
		// The first call reads the outer SEQUENCE header; its offset is taken as the position of
		// the first inner element, so parsing steps into the SEQUENCE rather than over it.
		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset;

		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		// Positions from computeOffset are relative to offset; tagpos stays relative while the
		// stored Item is made absolute by adding offset.
		tagpos = tmpitem.offset + tmpitem.length;
		tmpitem.offset = tmpitem.offset + offset;
		version = new Item(tmpitem);
		_ver = DerUtil.toInt(_input, version.offset, version.length);

		/*
		 * SET of Algorithm Identifiers
		 */

		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;
		tmpitem.offset = tmpitem.offset + offset;

		digestAlgorithms = new Item(tmpitem);

		/*
		 * Digest Algorithm Identifier in SignedData may have 2 parts:
		 * AlgorithmInformation AlgorithmParamters OPTIONAL 1)
		 * AlgorithmIdentifier 	2) NULL informatin has the same de format with
		 * AlgorithIdentifier
		 */

		DerUtil.parseSequence(_input, digestAlgorithms, daset);

		if (DerUtil.debug) {
			System.out.println("Parsing digestAlgorithms....");
			DerUtil.printItem(_input, digestAlgorithms);
		}

		/*
		 * ContentInfo
		 */
		DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
		tagpos = tmpitem.offset + tmpitem.length;

		tmpitem.offset = tmpitem.offset + offset;

		contentInfo = new Item(tmpitem);

		if (DerUtil.debug) {
			System.out.println("Parsing contentInfo....");
			DerUtil.printItem(_input, tmpitem);
		}
		oci = new ContentInfo(_input, contentInfo);

		// up to OPTIONS_NUM optional context-specific parts:
		// tags [0] and [2] hold certificates, tags [1] and [3] hold CRLs

		for (int i = 0; (tagpos < length) && (offset + tagpos < _input.length) && (i < OPTIONS_NUM); i++) {
			if ((_input[offset + tagpos] & 0xf0) == 0xa0) {
				// Got optinal part tag, Get option
				int option = _input[offset + tagpos] & 0xf;
				DerUtil.computeOffset(_input, tmpitem, offset, tagpos);
				tagpos = tmpitem.offset + tmpitem.length;
				tmpitem.offset = tmpitem.offset + offset;
				switch (option) {
				case 0:
				case 2:
					if(DerUtil.debug){
						System.out.println("Parsing Certificates....");
						DerUtil.printItem(_input, tmpitem);	
					}
					DerUtil.parseSequence(_input, tmpitem, vcerts);
					break;
				case 1:
				case 3:
					if(DerUtil.debug){
						System.out.println("Parsing CRLs....");
						DerUtil.printItem(_input, tmpitem);
					}
					DerUtil.parseSequence(_input, tmpitem.offset, tmpitem.length, vcrls);
					break;
				default:{}
				break;
				}				
				
			}
		}
		
		// The mask test is false for any byte with bits 0xa0 set, so a SET or SEQUENCE tag (0x31
		// or 0x30) passes while a leftover context tag beyond OPTIONS_NUM stops signerInfos from
		// being read.
		if( tagpos < length && offset + tagpos < _input.length && (_input[offset+ tagpos] & 0xa0) != 0xa0){
			// SignerInfo
			DerUtil.computeOffset(_input, tmpitem,offset ,tagpos);
			tmpitem.offset += offset;
			DerUtil.parseSequence(_input, tmpitem, vSignerInfos);
		}
	}

	/**
	 * return eacy element's Item which in input byte[]
	 * 
	 * @return Collections : List
	 */
	public final Collection getDigestAlgorithms() {
		return daset;
	}

	/**
	 * Return the ContentInfo data block in input byte[]
	 * 
	 * @return ContentInfo
	 */
	public final ContentInfo getContentInfo() {
		return oci;
	}

	/**
	 * Return collection of certificates in ASN.1 format in input byte[]
	 * 
	 * @return collection certificates
	 */
	public Collection getCertificates() {
		return vcerts;
	}

	/**
	 * Return collection of Certificates Revocation Lists in ASN.1 format in
	 * input byte[]
	 * 
	 * @return collection crls 
	 */
	public Collection getCrls() {
		return vcrls;
	}

	/**
	 * Return collection of SignerInfo in ASN.1 format in input byte[]
	 * 
	 * @return collection SignerInfo
	 */
	public Collection getSignerInfos() {
		return vSignerInfos;
	}
	
	/**
	 * Parses a fresh ContentInfo from the given Item; any content type code outside 1 to 6 yields
	 * null.
	 */
	public byte[] getSignedContentTypeOID(byte[] _input, Item contentInfo){
		ContentInfo ci = new ContentInfo(_input, contentInfo.offset , contentInfo.length);
		switch (ci.getContentType()) {
			case 1: return DerUtil.OID_Data;
			case 2: return DerUtil.OID_SignedData;
			case 3: return DerUtil.OID_EnvelopedData;
			case 4: return DerUtil.OID_SignedAndEnvelopedData;
			case 5: return DerUtil.OID_DigestedData;
			case 6: return DerUtil.OID_EncryptedData;
		}
		
		return null;
	}
	
	/**
	 * Returns the raw ContentInfo Item, absolute within the input array.
	 */
	public Item getSignedContent(){
		return contentInfo;
	}
	
	public int getVersion(){
		return _ver;
	}
}
