/*
 * Finds the fields of a DER X.509 Certificate as Item spans into the caller's byte array. parse
 * splits the outer SEQUENCE into tbsCertificate, signatureAlgorithm and signatureValue, then
 * re-enters the tbsCertificate and reads its fields in order, testing the tag byte for each
 * optional part. isRoot and isEqual parse two encodings into fresh objects and compare their name
 * spans. The array kept by parse backs the two copy methods.
 */
package cn.com.brivotia.jce.provider.fastparser;

public class FX509Certificate {

	private Item tbsCertificate = new Item();

	private Item signatureAlgorithm = new Item();

	private Item signatureValue = new Item();

	private Item version = new Item();

	private Item serialNumber = new Item();

	private Item signature = new Item();

	private Item issuer = new Item();

	private Item validity = new Item();

	private Item subject = new Item();

	private Item subjectPublicKeyInfo = new Item();

	/**
	 * Unlike most fields this has no initializer, so it stays null when the certificate has no [1]
	 * field; the same holds for subjectUniqueID.
	 */
	private Item issuerUniqueID;

	private Item subjectUniqueID;

	private Item extensions = new Item();

	/**
	 * For issuer, which parse has already widened to start at its header, this copy returns the
	 * whole encoded Name.
	 */
	public byte[] getItemData(Item item) {
		if (item == null)
			return new byte[0];
		byte[] bs = new byte[item.length];
		System.arraycopy(input, item.offset, bs, 0, item.length);
		return bs;
	}

	public byte[] getItemDataAndTag(Item item) {
		if (item == null)
			return new byte[0];
		byte[] bs = new byte[item.length + item.tagsize];
		System.arraycopy(input, item.offset - item.tagsize, bs, 0, item.length
				+ item.tagsize);
		return bs;
	}

	public FX509Certificate() {

	}

	public FX509Certificate(byte[] input, Item it) {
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

		// The first read finds the outer SEQUENCE; setting position to its content offset, not its
		// end, steps inside.
		DerUtil.computeOffset(input, tmpitem, offset, position);

		position = tmpitem.offset;

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		tbsCertificate = new Item(tmpitem);

		if (DerUtil.debug) {
			System.out.println("###############TBSCertificate @ FX509Certificate:");
			DerUtil.printItem(input, tbsCertificate);
			
			
		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		signatureAlgorithm = new Item(tmpitem);

		if (DerUtil.debug) {
			System.out.println("Certificate signatureAlgorithm @ ("
					+ signatureAlgorithm.offset + ","
					+ signatureAlgorithm.length);
			DerUtil.printItem(input, signatureAlgorithm);

		}
		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		signatureValue = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("Certificate signatureValue @ ("
					+ signatureValue.offset + "," + signatureValue.length);
			DerUtil.printItem(input, signatureValue);
		}

		// Back to the first tbsCertificate field, as a position relative to offset. Example: tag
		// 0xA0 masked with 0xa0 gives 0xA0 and is read as the version, while the serial INTEGER
		// tag 0x02 gives 0x00, so version keeps its empty default.
		position = tbsCertificate.offset - offset;
		// optional [0] version
		if ((input[position + offset] & 0xa0) == 0XA0) {
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;
			version = new Item(tmpitem);
			if (DerUtil.debug) {
				System.out.println("version");
				DerUtil.printItem(input, version);
			}

		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		serialNumber = new Item(tmpitem);
		if (DerUtil.debug) {
			System.out.println("serialNumber @ FX509Certificate:");
			DerUtil.printItem(input, serialNumber);
		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		signature = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		// isRoot and isEqual depend on this widening: they compare issuer from its stored offset
		// but take subject from offset minus tagsize.
		issuer = new Item(tmpitem);
		
		// include the tag and length bytes in the issuer item
		issuer.offset -= issuer.tagsize;
		issuer.length += issuer.tagsize;
		
		if (DerUtil.debug) {
			System.out.println("issuer @ FX509Certificate:");
			DerUtil.printItem(input, issuer);
		}

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		validity = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		subject = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		subjectPublicKeyInfo = new Item(tmpitem);

		// Each optional field is tested only while bytes remain, and only by its exact context
		// tag, in the order 0xa1 issuerUniqueID, 0xa2 subjectUniqueID, 0xa3 extensions.
		if (position + offset < length
				&& (input[position + offset] & 0xff) == 0xa1)
		// optional issuerUniqueID
		{
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;
			issuerUniqueID = new Item(tmpitem);
		}

		if (position + offset < length
				&& (input[position + offset] & 0xff) == 0xa2)
		// optional subjectUniqueID
		{
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;
			subjectUniqueID = new Item(tmpitem);
		}

		if (position + offset < input.length
				&& (input[position + offset] & 0xff) == 0xa3)
		// optional extensions
		{
			DerUtil.computeOffset(input, tmpitem, offset, position);
			position = tmpitem.offset + tmpitem.length;
			tmpitem.offset += offset;
			extensions = new Item(tmpitem);
		}
	}

	/**
	 * Ignores this object's fields. It parses both encodings and passes DerUtil.isEqual the first
	 * certificate's full issuer encoding and the second's subject widened to its header, over
	 * ix.issuer.length bytes, so the issuer is matched against the other certificate's subject.
	 */
	public final boolean isRoot(byte[] input, int offset, int length,
			byte[] cert, int certoffset, int certlength) {
		FX509Certificate ix = new FX509Certificate();
		FX509Certificate rx = new FX509Certificate();
		ix.parse(input, offset, length);
		rx.parse(cert, certoffset, certlength);
		return DerUtil.isEqual(input, ix.issuer.offset, cert,
				rx.subject.offset - rx.subject.tagsize, ix.issuer.length);
	}

	/**
	 * Both spans start at the header: subject is widened here by tagsize, and issuer was already
	 * widened by parse. Returns false if either DerUtil.isEqual check fails, true only when both
	 * pass.
	 */
	public final boolean isEqual(byte[] input, int offset, int length,
			byte[] cert, int certoffset, int certlength) {
		FX509Certificate ix = new FX509Certificate();
		FX509Certificate rx = new FX509Certificate();
		ix.parse(input, offset, length);
		rx.parse(cert, certoffset, certlength);
		if ((!DerUtil.isEqual(input, ix.subject.offset - ix.subject.tagsize, cert,
				rx.subject.offset - rx.subject.tagsize, ix.subject.length + ix.subject.tagsize))
				|| (!DerUtil.isEqual(input, ix.issuer.offset, cert,
						rx.issuer.offset, ix.issuer.length)))
			return false;

		return true;
	}

	public final Item getTbsCertificate() {
		return tbsCertificate;
	}

	public final Item getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public final Item getSignatureValue() {
		return signatureValue;
	}

	public final Item getVersion() {
		return version;
	}

	public final Item getSerialNumber() {
		return serialNumber;
	}

	public final Item getSignature() {
		return signature;
	}

	public final Item getIssuer() {
		return issuer;
	}

	public final Item getValidity() {
		return validity;
	}

	public final Item getSubject() {
		return subject;
	}

	public final Item getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo;
	}

	public final Item getIssuerUniqueID() {
		return issuerUniqueID;
	}

	public final Item getSubjectUniqueID() {
		return subjectUniqueID;
	}

	public final Item getExtensions() {
		return extensions;
	}
}
