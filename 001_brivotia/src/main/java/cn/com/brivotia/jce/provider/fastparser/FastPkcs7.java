/*
 * Parses a DER-encoded PKCS#7 ContentInfo held in one byte array without building an object tree.
 * pkcs7SignedData reads the outer header and the content type, then hands the content to
 * SignedData, RawData or EnvelopedData, which return Item offsets into that same array. Results
 * are kept in fields and read back through getters, so the getters only make sense after
 * pkcs7SignedData has run on the buffer they point into. For signed data it pairs signers with
 * certificates by issuer and serial number. For enveloped data it copies out the algorithm, IV,
 * ciphertext and recipient list.
 */
package cn.com.brivotia.jce.provider.fastparser;

import org.bouncycastle.util.encoders.Base64;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * P7包编解码工具快速解析类
 *
 */
public class FastPkcs7 {

	/**
	 * p7包
	 */
	private byte[] p7b;
	
	/**
	 * 包类型
	 */
	private int contentType = 0;

	/**
	 * 包版本
	 */
	private int version = 0;

	/**
	 * Version taken from the matched signer info; stays 0 when no certificate matches any signer.
	 */
	private int signVersion = 0;

	/**
	 * 第一层ContentInfo引用
	 */
	private Item contents;

	/**
	 * 数字证书集
	 */
	private ArrayList certs = new ArrayList();

	/**
	 * 证书废除列表
	 */
	private ArrayList crls = new ArrayList();

	/**
	 * 摘要算法集合
	 */
	private ArrayList daset = new ArrayList();

	/**
	 * 签名者信息 
	 */
	private ArrayList signerInfos = new ArrayList();

	/**
	 * 签名证书
	 */
	private Item signCert = new Item();


	/**
	 * Dotted OID string, first set from the first entry of the digest algorithm set and then
	 * replaced by the matched signer's digest algorithm.
	 */
	private String digestAlgorithm = null;

	private String digestEncryptionAlgorithm = null;

	/**
	 * 签名摘要
	 */
	private Item digest = new Item();

	/**
	 * 数据内容
	 */
	private Item data = new Item();

	/**
	 * Absolute position and length of the embedded content octets inside the parsed buffer.
	 */
	private Item rawData = new Item();
	
	/**
	 * 数字信封结构
	 */
	private EnvelopedData ed = null;


	/**
	 * This field, the IV bytes and the algorithm OID string below each stay null when the matching
	 * element is absent or out of range.
	 */
	private byte[] encryptedContentInfo = null;

	private byte[] encryptedContentInfoAlgId = null;
	
	private String encryptedContentInfoAlgIdStr = null;
	
	private byte[] encryptedContentInfoIvParam = null;
	
	/**
	 * Replaced wholesale by the enveloped data's recipient list during parsing, not merged into.
	 */
	private ArrayList recipientInfos = new ArrayList();

	/**
	 * p7 signedData decode
	 * 
	 * @param p7
	 * @return
	 */
	public boolean pkcs7SignedData(byte[] p7) {

		// Only these four lists are cleared; scalar fields, items and enveloped-data results keep
		// values from an earlier call unless this call sets them, and the method returns true
		// whenever it completes, whatever the content type.
		Item tmpitem = new Item();
		certs.clear();
		crls.clear();
		daset.clear();
		signerInfos.clear();

		// Reads the outer SEQUENCE header at 0; the resulting offset is treated as the start of
		// its contents, so the next read lands on the contentType OID.
		DerUtil.computeOffset(p7, tmpitem, 0, 0);

		int offset = tmpitem.offset;

		DerUtil.computeOffset(p7, tmpitem, 0, offset);

		contentType = DerUtil.getContentType(p7, tmpitem.offset);

		// Offset plus length steps past the OID to the explicit content element that follows it.
		offset = tmpitem.offset + tmpitem.length;

		DerUtil.computeOffset(p7, tmpitem, 0, offset);

		contents = new Item(tmpitem);

		switch (contentType) {
		// Type 1 is handled as plain data: the first inner element is read relative to data.offset
		// and then shifted to an absolute position, e.g. content at 20 and a relative result of 2
		// give rawData.offset 22.
		case 1:
			data = new Item(tmpitem);
			if(data.length>0){
				DerUtil.computeOffset(p7, rawData, data.offset, 0);
				rawData.offset+= data.offset;
			}
			break;
		case 2:
			SignedData sd = new SignedData(p7, contents);
			version = sd.getVersion();
			
			// Only inner content of type 1 yields raw data; other inner types leave rawData
			// unchanged.
			if(sd.getContentInfo().getContentType() == 1){
				
				Item cii = new Item(sd.getContentInfo().getContent());
				
				RawData rd = new RawData(p7, cii);
				
				rawData = new Item(rd.getRawData());
			}		

			certs.addAll(sd.getCertificates());

			crls.addAll(sd.getCrls());

			// addAll returns true only when the algorithm set was non-empty, which guards the
			// get(0) below.
			if (daset.addAll(sd.getDigestAlgorithms())) {
				if (DerUtil.debug) {
					for (int i = 0; i < daset.size(); i++) {

						DerUtil.printItemAndTag(p7, (Item) daset.get(i));

						System.out.println("Digest Algorithms: " + DerUtil.toDERObjectIdentifier(p7,
								((Item) daset.get(i)).offset, ((Item) daset.get(i)).length));

					}
				}

				digestAlgorithm = DerUtil.toDERObjectIdentifier(p7, ((Item) daset.get(0)).offset,
						((Item) daset.get(0)).length);
			}

			ArrayList tmpsi = new ArrayList();

			if (tmpsi.addAll(sd.getSignerInfos())) {

				for (int i = 0; i < tmpsi.size(); i++) {
					Item it = (Item) tmpsi.get(i);

					// The signer item is widened by tagsize so SignerInfo receives the element
					// together with its tag and length bytes.
					SignerInfo si = new SignerInfo(p7, it.offset - it.tagsize, it.length + it.tagsize);

					signerInfos.add(si);
					if (DerUtil.debug)
						printSignerInfo(p7, si);

					IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(p7, si.getIssuerAndSerialNumber());

					Item issuerItem = new Item(iasn.getIssuer());

					if (DerUtil.debug) {
						System.out.println("IssuerItem:");
						DerUtil.printItem(p7, issuerItem);
					}
					// Every certificate is tried against every signer without breaking out, so
					// when several match, the last match sets signCert, the algorithms, digest and
					// signVersion.
					for (int index = 0; index < certs.size(); index++) {

						Item itCert = new Item();

						// Same widening as for signer infos; signCert below keeps the unwidened
						// item from certs.
						itCert.tagsize = ((Item) certs.get(index)).tagsize;
						itCert.length = ((Item) certs.get(index)).length + itCert.tagsize;
						itCert.offset = ((Item) certs.get(index)).offset - itCert.tagsize;

						FX509Certificate fx = new FX509Certificate(p7, itCert);

						// Certificates whose serial number range lies outside the buffer are
						// skipped before copying.
						if (!inBounds(p7, fx.getSerialNumber()))
							continue;

						byte[] sn = new byte[fx.getSerialNumber().length];

						System.arraycopy(p7, fx.getSerialNumber().offset, sn, 0, sn.length);

						// The issuer encoding is compared byte for byte including the signer's tag
						// and length bytes, and serials are compared by value through
						// isNumberEqual.
						if (DerUtil.isEqual(p7, issuerItem.offset - issuerItem.tagsize, p7, fx.getIssuer().offset,
								issuerItem.length + issuerItem.tagsize) && DerUtil.isNumberEqual(sn, iasn.getSerialNumber().getSn())) {

							signCert = new Item((Item) certs.get(index));

							digestAlgorithm = DerUtil.toDERObjectIdentifier(p7, si.getDigestAlgorithm().offset,
									si.getDigestAlgorithm().length);
							digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(p7,
									si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length);

							digest = new Item(si.getEncryptedDigest());

							signVersion = si.getSignerInfoVersion();

						}

					}

				} // end for (int i=0; i < tmpsi.size(); i++)

				tmpsi.clear();

			}
			break;
		case 3:

			// Type 3 is handled as enveloped data; each part is copied only when present and
			// inside the buffer.
			ed = new EnvelopedData(p7, contents);
			if (ed.getEncryptedContentInfoObject() != null) {

				tmpitem = ed.getEncryptedContentInfoObject().getContentEncryptionAlgorithm();

				if (tmpitem.length > 0) {
					encryptedContentInfoAlgIdStr = DerUtil.toDERObjectIdentifier(p7, tmpitem.offset, tmpitem.length);
				}
				
				tmpitem = ed.getEncryptedContentInfoObject().getIvParameter();

				// A parameter whose tag byte is 0x05, the ASN.1 NULL tag, means no IV and leaves
				// the IV field null.
				if (tmpitem.length > 0 && inBounds(p7, tmpitem) && (p7[tmpitem.offset - tmpitem.tagsize] & 0xff) != 0x05) {
					encryptedContentInfoIvParam = new byte[tmpitem.length];
					System.arraycopy(p7, tmpitem.offset, encryptedContentInfoIvParam, 0, tmpitem.length);
				}

				tmpitem = ed.getEncryptedContentInfoObject().getEncryptedContent();
				if (tmpitem.length > 0 && inBounds(p7, tmpitem)) {
					encryptedContentInfo = new byte[tmpitem.length];
					System.arraycopy(p7, tmpitem.offset, encryptedContentInfo, 0, tmpitem.length);
				}

			}

			recipientInfos = ed.getVRecipientInfo();

			if (DerUtil.debug) {
				System.out.println("Version is " + ed.getVer());
				DerUtil.printItem(p7, ed.getEncryptedContentInfo());
			}
			break;
		default:
			break;

		} // end switch

		return true;

	}// end pkcs7SignedData(byte[] p7)

	/**
	 * Offset must lie inside buf and length must fit in the rest, written as a subtraction so
	 * offset plus length cannot overflow; e.g. a 10-byte buf, offset 8, length 3 fails since 3 >
	 * 2. An offset equal to buf.length fails even with length 0.
	 */
	private static boolean inBounds(byte[] buf, Item it) {
		return buf != null && it != null && it.offset >= 0 && it.offset < buf.length && it.length >= 0
				&& it.length <= buf.length - it.offset;
	}

	/**
	 * Getters return the internal lists and items by reference, so a caller changing them changes
	 * this parser's state.
	 */
	public final ArrayList getDigestAlgorithms() {
		return daset;
	}

	public final ArrayList getCerts() {
		return certs;
	}

	public final ArrayList getCrls() {
		return crls;
	}

	public final Item getSignCert() {
		return signCert;
	}

	public final String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public final String getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public final Item getDigest() {
		return digest;
	}
	
	public final Item getRawData(){
		return rawData;
	}

	/**
	 * Accepts raw DER or Base64 text: a first byte of 0x30, the DER SEQUENCE tag, returns the
	 * input as is, otherwise it is Base64-decoded, and a decoding failure yields an empty array.
	 * pkcs7SignedData does not call this, so callers convert first.
	 */
	public byte[] getPkcs7(byte[] p7) {

		if (p7[0] == 0x30)
			return p7;
		
		try {
			return Base64.decode(p7);
		} catch (Exception ex) {

		}
		
		return new byte[0];
	}

	/**
	 * Debug dump of one signer's parts; pkcs7SignedData calls it only when DerUtil.debug is set.
	 */
	public void printSignerInfo(byte[] p7, SignerInfo si) {

		System.out.println("getAaSequence:");
		DerUtil.printItem(p7, si.getAaSequence());

		System.out.println("getAuthenticatedAttributes:");
		DerUtil.printItem(p7, si.getAuthenticatedAttributes());

		System.out.println("getDigestAlgorithm: "
				+ DerUtil.toDERObjectIdentifier(p7, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length));
		DerUtil.printItem(p7, si.getDigestAlgorithm());

		System.out.println("getDigestEncryptionAlgorithm: " + DerUtil.toDERObjectIdentifier(p7,
				si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length));

		DerUtil.printItem(p7, si.getDigestEncryptionAlgorithm());

		System.out.println("getIssuerAndSerialNumber:");
		DerUtil.printItem(p7, si.getIssuerAndSerialNumber());

		IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(p7, si.getIssuerAndSerialNumber());

		System.out.println("SN=" + iasn.getSerialNumber().getSerialNumber());
		System.out.println("getUnauthenticatedAttributes:");
		DerUtil.printItem(p7, si.getUnauthenticatedAttributes());

	}

	/**
	 * 获取P7包中封装的数字信封数据对象
	 * 
	 * @return
	 */
	public final EnvelopedData getEnvelopedData() {
		return this.ed;
	}

	public final byte[] getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public final String getEncryptedContentInfoAlgIdStr() {
		return encryptedContentInfoAlgIdStr;
	}


	public final byte[] getEncryptedContentInfoIvParam() {
		return encryptedContentInfoIvParam;
	}

	public final ArrayList getRecipientInfos() {
		return recipientInfos;
	}

	public final int getContentType(){
		return contentType;
	}
	
	public final int getVersion(){
		return this.version;
	}
	
	public final int getSignInfoVersion(){
		return this.signVersion;
	}



	/**
	 * 测试
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		FileInputStream in = new FileInputStream("d:/TEMP/1.p7b");

		byte[] bs = new byte[in.available()];
		in.read(bs);

		FastPkcs7 fp7 = new FastPkcs7();
		// The file contents are decoded as Base64 before parsing, and the printed offset is 0 when
		// no signer matched a certificate.
		fp7.pkcs7SignedData(Base64.decode(bs));

		
		System.out.println(fp7.signCert.offset);
		
	}

}
