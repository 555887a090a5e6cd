/*
 * Splits the contents of a DER EncryptedContentInfo into Item spans over the caller's byte array:
 * the content type, the encryption algorithm with its IV, and the optional encrypted content.
 * parse reads the children in order with DerUtil.computeOffset, keeps a position relative to the
 * start offset, and makes each found offset absolute before storing it.
 */
package cn.com.brivotia.jce.provider.fastparser;

import java.util.ArrayList;

public class EncryptedContentInfo {

	private Item contentType = new Item();

	private Item contentEncryptionAlgorithm = new Item();

	private Item iv = new Item();

	private Item encryptedContent = new Item();

	private int ct;

	public void parse(byte[] input, int offset, int length) {
		// Under two bytes there is no child header to read, so every field keeps its empty default
		// Item.
		if (length < 2)
			return;
		int position = 0;
		Item tmpitem = new Item();
		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		contentType = new Item(tmpitem);
		ct = DerUtil.getContentType(input, contentType.offset);

		DerUtil.computeOffset(input, tmpitem, offset, position);
		position = tmpitem.offset + tmpitem.length;
		tmpitem.offset += offset;
		contentEncryptionAlgorithm = new Item(tmpitem);

		if (tmpitem.length > 0) {
			ArrayList aiv = new ArrayList(1);
			// sequence of algorithmidentifier and iv parameter:[6][8]
			DerUtil.parseSequence(input, tmpitem, aiv);
			// The IV is taken only when the algorithm SEQUENCE has a second element; otherwise iv
			// keeps its empty default.
			if (aiv.size() > 1) {
				// object identifier + [4] + iv parameter :[6][8][4]
				iv = new Item((Item) aiv.get(1));
			}
		}
		if (position < length - 2) // the encrypted content is optional
		{
			// Example: tag 0xA0 masked with 0xa0 gives 0xA0 and takes this branch, while a
			// primitive 0x80 gives 0x80 and falls through to the next test.
			if ((input[offset + position] & 0xa0) == 0xa0) // [0] constructed :
			// [s]
			{

				DerUtil.computeOffset(input, tmpitem, offset, position);
				position = tmpitem.offset;
				// now [p]
				DerUtil.computeOffset(input, tmpitem, offset, position);
				tmpitem.offset += offset;
				encryptedContent = new Item(tmpitem);

			}
			// This test also runs after the constructed branch, on the inner element's tag; an
			// OCTET STRING tag 0x04 fails it.
			if ((input[offset + position] & 0x80) == 0x80) { // [0] primitive

				DerUtil.computeOffset(input, tmpitem, offset, position);
				tmpitem.offset += offset;
				encryptedContent = new Item(tmpitem);

			}

		}
		if (DerUtil.debug) {
			System.out.println("@EncryptedContentInfo\nContentEncryptionAlgorithm:"
					+ DerUtil.toDERObjectIdentifier(input, contentEncryptionAlgorithm.offset,
							contentEncryptionAlgorithm.length));
			DerUtil.printItem(input, contentEncryptionAlgorithm);
			DerUtil.printItem(input, encryptedContent);

		}
	}

	public final Item getContentType() {
		return contentType;
	}

	public final Item getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	public final Item getEncryptedContent() {
		return encryptedContent;
	}

	public final int getCt() {
		return ct;
	}

	public final Item getIvParameter() {
		return iv;
	}
}
