/*
 * Finds the version and EncryptedContentInfo spans inside a DER EncryptedData, and can parse that
 * span into an EncryptedContentInfo when asked.
 */
package cn.com.brivotia.jce.provider.fastparser;

public class EncryptedData {

	private Item version = new Item();

	private Item encryptedContentInfo = new Item();

	public EncryptedData() {

	}

	public EncryptedData(byte[] input, Item it) {
		this.parse(input, it.offset, it.length);
	}

	public void parse(byte[] input, int offset, int length) {

		int position = 0;
		Item tmpitem = new Item();
		DerUtil.computeOffset(input, tmpitem, offset, position);
		// Moving to the first header's content offset, not past it, steps inside the outer
		// SEQUENCE so the next read finds the version.
		position = tmpitem.offset;
		DerUtil.computeOffset(input, tmpitem, offset, position);

		// version
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		version = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		encryptedContentInfo = new Item(tmpitem);
	}

	public final Item getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/**
	 * Builds a fresh object on each call; pass the Item from the other getter and the same input
	 * array.
	 */
	public final EncryptedContentInfo getEncryptedContentInfo(byte[] input,
			Item eci) {
		EncryptedContentInfo oeci = new EncryptedContentInfo();
		oeci.parse(input, eci.offset, eci.length);
		return oeci;
	}
}
