/*
 * Finds the fields of a DER CertificateList as Item spans into the caller's byte array and
 * collects the serial number span of each revoked entry. parse first splits the outer structure
 * into TBSCertList, signatureAlgorithm and signatureValue. It then re-enters the TBSCertList to
 * read its fields in order, using the TBSCertList end to decide which optional parts are present.
 * The array is kept so the two copy methods can copy spans out later.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.io.FileInputStream;
import java.util.Vector;

public class FX509CRL {

	private Item TBSCertList;

	private Item signatureAlgorithm;

	private Item signatureValue;

	private Item version;

	private Item signature;

	private Item issuer;

	private Item thisUpdate;

	private Item nextUpdate;

	private Item revokedCertificates;

	private Item crlExtensions;

	/**
	 * Holds one Item per revoked entry, each the span of that entry's first element; filled only
	 * by fetchSN.
	 */
	private Vector vsn;

	public FX509CRL() {
		revokedCertificates = new Item();
		crlExtensions = new Item();
		vsn = new Vector(0);
	}

	public FX509CRL(byte[] input, Item it) {
		revokedCertificates = new Item();
		crlExtensions = new Item();
		vsn = new Vector(0);
		this.parse(input, it.offset, it.length);
	}

	/**
	 * Set by parse; before any parse it is null and System.arraycopy in the copy methods throws
	 * NullPointerException.
	 */
	private byte[] input = null;

	public void parse(byte[] input, int offset, int length) {
		this.input = input;
		int position = 0;
		Item tmpitem = new Item();
		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset;
		tmpitem.offset += offset;

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;

		TBSCertList = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);

		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;

		signatureAlgorithm = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		tmpitem.offset += offset;

		signatureValue = new Item(tmpitem);

		// TBSCertList
		// version information is optional
		position = TBSCertList.offset - offset;

		DerUtil.computeOffset(input, tmpitem, offset, position);
		// The tag is not checked: only a one-byte body equal to 1 counts as a version. A signature
		// AlgorithmIdentifier SEQUENCE is longer than one byte, so it fails the test and is kept
		// below as signature.
		if (tmpitem.length == 1 && input[tmpitem.offset + offset] == 1) {
			version = new Item(tmpitem);
			version.offset += offset;
			position = tmpitem.offset + tmpitem.length;
			DerUtil.computeOffset(input, tmpitem, offset, position);
		}
		
		//signature
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		
		signature = new Item(tmpitem);
		
		if (DerUtil.debug) {
			System.out.println("signature:");
			DerUtil.printItem(input, signature);
		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		
		issuer = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("issuer:");
			DerUtil.printItem(input, issuer);
		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;

		tmpitem.offset += offset;

		thisUpdate = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("thisUpdate:");
			DerUtil.printItem(input, thisUpdate);
		}
		
		// Relative index of the last TBSCertList content byte; for content starting at 10 with
		// length 100 it is 109.
		int tbsLimit = TBSCertList.offset - offset + TBSCertList.length-1;
		
		if( position > tbsLimit)
			// no nextUpdate
			return;
			
		int tag = input[position + offset] & 0xFF;
		// 0x17 and 0x18 are the UTCTime and GeneralizedTime tags; any other tag means nextUpdate
		// is absent and stays null.
		if (tag == 0x17 || tag == 0x18) {
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;

			nextUpdate = new Item(tmpitem);
			if(DerUtil.debug) {
				System.out.println("nextUpdate:");
				DerUtil.printItem(input, nextUpdate);
			}
		}
		
		// Any tag other than the [0] context tag 0xa0 is taken as the revokedCertificates
		// SEQUENCE.
		if( position < tbsLimit && (input[position + offset]& 0xFF) != 0xa0 ) {
			// revokedCertificates CHOICE
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;
	        
			revokedCertificates =  new Item(tmpitem);
			if(DerUtil.debug) {
				System.out.println("revokedCertificates:");
			}
			
			fetchSN(input, revokedCertificates.offset, revokedCertificates.length, vsn);
			
		}
		
		if( position < tbsLimit && (input[position + offset]& 0xFF) == 0xa0 ) {
			// CRL extensions
			DerUtil.computeOffset(input, tmpitem, offset, position);
			
			tmpitem.offset += offset;
			
	        
			crlExtensions =  new Item(tmpitem);
			if(DerUtil.debug) {
				System.out.println("crlExtensions:");
				DerUtil.printItem(input, crlExtensions);
			}
		}
		
	}

	public byte[] getItemData(Item item) {
		if (item == null)
			return new byte[0];
		byte[] bs = new byte[item.length];
		System.arraycopy(input, item.offset, bs, 0, item.length);
		return bs;
	}

	/**
	 * Starts tagsize bytes before offset, so the copy includes the element's tag and length header
	 * ahead of its contents.
	 */
	public byte[] getItemDataAndTag(Item item) {
		if (item == null)
			return new byte[0];
		byte[] bs = new byte[item.length + item.tagsize];
		System.arraycopy(input, item.offset - item.tagsize, bs, 0, item.length
				+ item.tagsize);
		return bs;
	}

	/**
	 * Each pass reads one revoked entry header, then the first element inside that entry; position
	 * stays relative to offset. With length 40 the loop runs while position is below 38, so a tail
	 * of two bytes or fewer is not read.
	 */
	private void fetchSN(byte[] input, int offset, int length, Vector vsn) {
		Item tmpitem = new Item();
		int position = 0;
		
		while( position < length-2 ) {
			Item snitem = new Item();
			DerUtil.computeOffset(input, tmpitem, offset, position);
			DerUtil.computeOffset(input, snitem, offset, tmpitem.offset);
			position = tmpitem.offset + tmpitem.length;
			snitem.offset += offset;
			if(DerUtil.debug) {
				DerUtil.printItem(input, snitem);
			}
			vsn.add(snitem);
		}
		
	}

	public final Item getTBSCertList() {
		return TBSCertList;
	}

	public final Item getSignature() {
		return signature;
	}

	public final Item getIssuer() {
		return issuer;
	}

	public final Item getThisUpdate() {
		return thisUpdate;
	}

	public final Item getNextUpdate() {
		return nextUpdate;
	}
	public final Vector getRevokedCertificateSNs() {
		return vsn;
	}
	public final Item getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public final Item getSignatureValue() {
		return signatureValue;
	}
	
	/**
	 * Sizes the buffer from available() and reads once; any exception is printed and null is
	 * returned.
	 */
	static byte[] readCRL(String filename) {
		try {
			FileInputStream fis = new FileInputStream(
					filename);
			int size = fis.available();
			byte[] crl = new byte[size];
			fis.read(crl);
			fis.close();
			return crl;
		}
		
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * Prints the arguments, then parses a fixed CRL file path and prints each revoked serial span.
	 */
	public static void main(String[] args) {
		FX509CRL fcp = new FX509CRL();
		for(int i=0;i<args.length;i++) {
			System.out.println(args[i]);
		}
		byte[] crl = FX509CRL.readCRL("D:/testuser/PKITS_data/crls/BasicSelfIssuedOldKeySelfIssuedCertCRL.crl");
		System.out.println("\nFast:\n");
		fcp.parse(crl, 0, crl.length);
		Vector vrcsn = fcp.getRevokedCertificateSNs();
		for(int i=0;i<vrcsn.size();i++) {
			System.out.print("SN[" + (i+1) + "]=");
			Item snitem = new Item((Item)vrcsn.get(i));
			DerUtil.printItem(crl, snitem);
		}
	}
}
