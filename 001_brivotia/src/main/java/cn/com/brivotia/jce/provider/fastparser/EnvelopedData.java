/*
 * Splits a DER EnvelopedData into version, recipientInfos and encryptedContentInfo spans. It then
 * parses the content info into an EncryptedContentInfo and each element of the recipient set into
 * a RecipientInfo. Spans are absolute offsets into the caller's array, which the parsed objects go
 * on referring to.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.ArrayList;

public class EnvelopedData {
	private Item version = new Item();

	private Item recipientInfos = new Item();

	private Item encryptedContentInfo = new Item();

	/**
	 * Filled by parse in encoding order and never cleared, so a second parse on the same object
	 * appends another set.
	 */
	private ArrayList vRecipientInfo = new ArrayList(1);

	private EncryptedContentInfo oEncryptedContentInfo = new EncryptedContentInfo();
    
	public EnvelopedData() {

	}
	public EnvelopedData(byte[] input, Item it) {
		this.parse(input, it.offset, it.length);
	}
	public void parse(byte[] input, int offset, int length) {
	
		int position = 0;
		if (DerUtil.debug) {
			DerUtil.printBytes(input, offset, length, 16);
		}

		Item tmpitem = new Item();

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset;
		DerUtil.computeOffset(input, tmpitem, offset, position);

		// version
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		version = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		recipientInfos = new Item(tmpitem);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		// position is not advanced here because encryptedContentInfo is the last element read at
		// this level.
		tmpitem.offset += offset;
		encryptedContentInfo = new Item(tmpitem);

		if (DerUtil.debug) {
			System.out.println("Version is (" + version.offset + ","
					+ version.length + ")" + "\nRecipientInfos is ("
					+ recipientInfos.offset + "," + recipientInfos.length + ")"
					+ "\nencryptedContentInfo is ("
					+ encryptedContentInfo.offset + ","
					+ encryptedContentInfo.length + ")");
		}

		oEncryptedContentInfo.parse(input, encryptedContentInfo.offset,
				encryptedContentInfo.length);

		// RecipientInfo List
		position = 0;

		// position is relative to recipientInfos.offset. Example: a set holding two 40-byte
		// RecipientInfo elements, each with a 2-byte header, has length 80; positions go 0, 40, 80
		// and the loop stops.
		while (position < recipientInfos.length) {
			DerUtil.computeOffset(input, tmpitem, recipientInfos.offset,
					position);
			position = tmpitem.offset + tmpitem.length;

			tmpitem.offset += recipientInfos.offset;
			RecipientInfo ri = new RecipientInfo();
			ri.parse(input, tmpitem.offset, tmpitem.length);

			if (DerUtil.debug) {
				DerUtil.printItem(input, tmpitem);
			}
			vRecipientInfo.add(ri);
		}

	}

	public final Item getVer() {
		return version;
	}

	public final Item getRecipientInfos() {
		return recipientInfos;
	}

	public final Item getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public final ArrayList getVRecipientInfo() {
		return vRecipientInfo;
	}

	public final EncryptedContentInfo getEncryptedContentInfoObject() {
		return oEncryptedContentInfo;
	}

}
