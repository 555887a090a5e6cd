/*
 * Parses a PKCS#7 ContentInfo held in a DER byte array by walking offsets, without building an
 * object tree. pkcs7SignedData reads the outer header, turns the last byte of the contentType OID
 * into a code and takes the next element as content, then branches. Code 2 goes through SignedData
 * to collect certificates, CRLs, digest algorithms and signer infos and to pick the signer's
 * certificate by issuer and serial number. Code 1 records the inner data element, and code 3 goes
 * through EnvelopedData for the cipher OID, IV, ciphertext and recipient infos. Items hold offsets
 * into the array passed in, so that array must be kept to read them.
 */
package cn.com.brivotia.jce.provider.fastparser;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;

import java.util.ArrayList;

public class FastPkcs7 {

	
	
	private byte[] p7b;
	private int contentType = 0;
	private int version = 0;
	private int signVersion = 0;
	
	
	
	/**
	 * Content Item of the element after the contentType OID, with offsets absolute in the parsed
	 * array.
	 */
	private Item contents;
	private ArrayList certs = new ArrayList();
	private ArrayList crls = new ArrayList();
	private ArrayList daset = new ArrayList();
	private ArrayList signerInfos = new ArrayList();
	
	/**
	 * The certificate Item from certs whose issuer and serial number match a signer info; it stays
	 * empty if none matches.
	 */
	private Item signCert = new Item();
	private String digestAlgorithm = null;
	private String digestEncryptionAlgorithm = null;
	private Item digest = new Item();
	
	private Item data = new Item();
	private Item rawData = new Item();
	
	//数字信封相关属性的解析
	private EnvelopedData ed = null;
	private byte[] encryptedContentInfo = null;
	private byte[] encryptedContentInfoAlgId = null;
	private String encryptedContentInfoAlgIdStr = null;
	private byte[] encryptedContentInfoIvParam = null;
	private ArrayList recipientInfos = new ArrayList();
	
	
	/**
	 * Only the four lists are cleared first, so the other fields keep values from an earlier call
	 * unless this one sets them. The method returns true for any content type, including unknown
	 * codes.
	 */
	public boolean pkcs7SignedData(byte p7b[]) {
		
		Item tmpitem = new Item();
		certs.clear();
		crls.clear();
		daset.clear();
		signerInfos.clear();
		
		int index = 0;
		
		// The first header is the outer element; its content offset is where the OID's header
		// starts, so the next computeOffset leaves tmpitem.offset on the OID content, as
		// getContentType expects.
		DerUtil.computeOffset(p7b, tmpitem, 0, index);
		index = tmpitem.offset;
		
		DerUtil.computeOffset(p7b, tmpitem, 0, index);		
		contentType = DerUtil.getContentType(p7b, tmpitem.offset);
		
		// Stepping past the OID content reaches the next element, whose content Item becomes
		// contents.
		index = tmpitem.offset + tmpitem.length;
		
		DerUtil.computeOffset(p7b, tmpitem, 0, index);
		contents = new Item(tmpitem);
		SignedData sd;
		
		switch(contentType){
		case 2:
			
			sd = new SignedData(p7b, contents);
			
			version = sd.getVersion();
			
			// For an inner type code 1, RawData locates the element inside the inner content, and
			// rawData takes its Item.
			if(sd.getContentInfo().getContentType() == 1){
				Item cii = new Item( sd.getContentInfo().getContent());
				RawData rd = new RawData(p7b, cii);
				rawData = new Item( rd.getRawData());
							
			}
			
			certs.addAll(sd.getCertificates());
			
			crls.addAll(sd.getCrls());
			
			// addAll returns true only when something was added, so digestAlgorithm comes from the
			// first listed algorithm only for a non-empty set; a matched signer overwrites it
			// below.
			if(daset.addAll(sd.getDigestAlgorithms())){
				
				if(DerUtil.debug){
					for(int i = 0; i< daset.size(); i++){
						DerUtil.printItemAndTag(p7b, (Item)daset.get(i));
						System.out.println(
								new StringBuffer("Digest Algorithms: ")
								.append(DerUtil.toDERObjectIdentifier(p7b, 
										((Item)daset.get(i)).offset, 
										((Item)daset.get(i)).length))
								.toString()
						);
					}
				}
				
				digestAlgorithm = DerUtil.toDERObjectIdentifier(p7b, 
						((Item)daset.get(0)).offset, 
						((Item)daset.get(0)).length);
			}
		
			
			ArrayList tmpsi = new ArrayList();
			
			if(tmpsi.addAll(sd.getSignerInfos())){
				
				//一般情况只有一个签名者
				for(int i = 0; i < tmpsi.size(); i++){
					
					Item it = (Item)tmpsi.get(i);
					// SignerInfo takes the whole encoded element with its header, hence offset
					// minus tagsize and length plus tagsize.
					SignerInfo si = new SignerInfo(p7b, it.offset - it.tagsize, it.length + it.tagsize);
					
					signerInfos.add(si);
					
					if(DerUtil.debug){
						printSignerInfo(p7b, si);
					}
					
					
					IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(p7b, si.getIssuerAndSerialNumber());
					
					
					Item issuerItem = new Item(iasn.getIssuer());
					
					if(DerUtil.debug){
						System.out.println("IssuerItem:");
						DerUtil.printItem(p7b, issuerItem);
					}
					
					int ix=0;
					while(ix<certs.size()){
						// FX509Certificate also takes the full certificate element, so an Item
						// spanning header and content is rebuilt from the stored content Item.
						Item itCert = new Item();
						itCert.tagsize = ((Item)certs.get(ix)).tagsize;
						itCert.length = ((Item)certs.get(ix)).length + itCert.tagsize;
						itCert.offset = ((Item)certs.get(ix)).offset - itCert.tagsize;
					
						FX509Certificate fx = new FX509Certificate(p7b, itCert);
						
						
						// The serial number's content bytes are copied out for isNumberEqual,
						// which ignores extra leading zero bytes on either side.
						byte []sn= new byte[fx.getSerialNumber().length];
						System.arraycopy(p7b, fx.getSerialNumber().offset, sn, 0, sn.length);
						
						//颁发者相同（字节相同或DN等价）且序列号数值相等
						if(
								(
										DerUtil.isEqual(p7b, issuerItem.offset - issuerItem.tagsize, p7b, fx.getIssuer().offset, issuerItem.length + issuerItem.tagsize)     
										|| 
										compareDN(p7b, issuerItem.offset - issuerItem.tagsize, (issuerItem.length + issuerItem.tagsize), p7b, fx.getIssuer().offset, fx.getIssuer().length + fx.getIssuer().tagsize)
								)
								&&
								DerUtil.isNumberEqual(sn, iasn.getSerialNumber().getSn())
						){
							// The first matching certificate wins for this signer; with several
							// signers, a later match overwrites these fields.
							signCert = new Item((Item)certs.get(ix));/*将遍历到的证书赋值给signCert*/
							
							digestAlgorithm = DerUtil.toDERObjectIdentifier(p7b, 
									si.getDigestAlgorithm().offset, 
									si.getDigestAlgorithm().length);
							
							digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(p7b, 
									si.getDigestEncryptionAlgorithm().offset, 
									si.getDigestEncryptionAlgorithm().length);
							
							digest = new Item(
									si.getEncryptedDigest());
							
							signVersion = si.getSignerInfoVersion();
							
							break;
							
						}
						ix++;
					}
					
				}
				tmpsi.clear();
				tmpsi = null;
			}
			
			
			
			break;
		case 1:
			// tmpitem still holds the content element; if it is non-empty, the header at its start
			// is decoded relative to data.offset, and rawData is made absolute by adding that
			// offset back.
			data = new Item(tmpitem);
			
			if(data.length > 0){
			
				DerUtil.computeOffset(p7b,rawData, data.offset, 0);
				rawData.offset += data.offset;
			}
			
			
			
			break;
		case 3:
			//如果是电子信封
			ed = new EnvelopedData(p7b, contents);
			//1. 解析EncryptedContentInfo		
			if(ed.getEncryptedContentInfoObject()!=null){
				tmpitem = ed.getEncryptedContentInfoObject().getContentEncryptionAlgorithm();
				if(tmpitem.length>0){
					encryptedContentInfoAlgIdStr = DerUtil.toDERObjectIdentifier(p7b,tmpitem.offset,tmpitem.length);
				}
				tmpitem = ed.getEncryptedContentInfoObject().getIvParameter();
				if(tmpitem.length>0){//如果iv不存在，则直接跳过如果存在但为nullTag(0x05 00),则视为不存在进行处理
					// The tag byte sits tagsize bytes before the content offset.
					if((p7b[tmpitem.offset - tmpitem.tagsize]&0xFF)!= 0x05){
						encryptedContentInfoIvParam = new byte[tmpitem.length];
						System.arraycopy(p7b, tmpitem.offset, encryptedContentInfoIvParam, 0, tmpitem.length);
					}
				}
				tmpitem = ed.getEncryptedContentInfoObject().getEncryptedContent();
				if(tmpitem.length>0){
					encryptedContentInfo = new byte[tmpitem.length];
					System.arraycopy(p7b, tmpitem.offset, encryptedContentInfo, 0, tmpitem.length);
				}
			}
			
			//2. 解析RecipientInfos
			recipientInfos = ed.getVRecipientInfo();
			if(DerUtil.debug){
				System.out.println(
						new StringBuffer("Version is ")
						.append(ed.getVer()).
						toString());
				DerUtil.printItem(p7b, ed.getEncryptedContentInfo());	
			}
			
			
			break;
		default:
			
			break;
		}
		

		return true;
	}
	
	/**
	 * Copies each range, parses it as an ASN.1 SEQUENCE and compares the names with
	 * X509Name.equals rather than by bytes. Any parse or cast failure prints the stack trace and
	 * gives false.
	 */
	private boolean compareDN(byte[] bs1, int offsetInBs1, int lengthInBs1, byte[] bs2, 
			int offsetInBs2, int lengthInBs2) {
		
		
		byte[] dnbs1 = new byte[lengthInBs1];
		System.arraycopy(bs1, offsetInBs1, dnbs1, 0, lengthInBs1);

		byte[] dnbs2 = new byte[lengthInBs2];
		System.arraycopy(bs2, offsetInBs2, dnbs2, 0, lengthInBs2);

		try {
			X509Name dn1 = new X509Name( (ASN1Sequence)new ASN1StreamParser(dnbs1).readObject().getDERObject() );
			X509Name dn2 = new X509Name( (ASN1Sequence)new ASN1StreamParser(dnbs2).readObject().getDERObject() );
			if(dn1.equals(dn2)){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * These getters return the internal lists themselves, so a later pkcs7SignedData call clears
	 * and refills what callers hold.
	 */
	public final ArrayList getDigestAlgorithms(){
		return daset;
	}
	
	public final ArrayList getCerts(){
		return certs;
	}
	
	public final ArrayList getCrls(){
		return crls;
	}
	
	public final Item getSignCert(){
		return signCert;
	}
	
	public final String getDigestAlgorithm(){
		return digestAlgorithm;
	}
	
	public final String getDigestEncryptionAlgorithm(){
		return digestEncryptionAlgorithm;
	}
	
	public final Item getDigest(){
		return digest;
	}
	
	public final Item getRawData(){
		return rawData;
	}
	
	
	/**
	 * A first byte of 0x30, the SEQUENCE tag, is taken as DER and returned unchanged; anything
	 * else is Base64-decoded, and a decode failure yields an empty array.
	 */
	public byte[] getPkcs7(byte pkcs7[]){
		
		if(pkcs7[0] == 0x30){
			return pkcs7;
		}
		else {
			try {
				return Base64.decode(pkcs7);
			} catch (Exception e) {
			}
		}
		return new byte[0];
	}
	
	
	
	/**
	 * Debug dump of a signer's parts: the two algorithm OIDs as dotted text, the other fields as
	 * hex, and the serial number read through IssuerAndSerialNumber.
	 */
	public void printSignerInfo(byte[] bs, SignerInfo si){
		

		System.out.println("getAaSequence:");
		DerUtil.printItem(bs, si.getAaSequence());
		System.out.println("getAuthenticatedAttributes:");
		DerUtil.printItem(bs, si.getAuthenticatedAttributes());
		System.out.println(
				new StringBuffer("getDigestAlgorithm: ")
					.append(DerUtil.toDERObjectIdentifier(
													bs, 
													si.getDigestAlgorithm().offset, 
													si.getDigestAlgorithm().length
													)
							)
					.toString());
		DerUtil.printItem(bs, si.getDigestAlgorithm());
		
		System.out.println(
				new StringBuffer("getDigestEncryptionAlgorithm: ")
				.append(
						DerUtil.toDERObjectIdentifier(
													bs, 
													si.getDigestEncryptionAlgorithm().offset, 
													si.getDigestEncryptionAlgorithm().length
													)
						)
				.toString());
		DerUtil.printItem(bs, si.getDigestEncryptionAlgorithm());
		
		System.out.println("getIssuerAndSerialNumber:");
		DerUtil.printItem(bs, si.getIssuerAndSerialNumber());
		IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(bs, si.getIssuerAndSerialNumber());
		
		System.out.println(
				new StringBuffer("SN=")
					.append(iasn.getSerialNumber().getSerialNumber())
					.toString()
					);
		
		System.out.println("getUnauthenticatedAttributes:");
		DerUtil.printItem(bs, si.getUnauthenticatedAttributes());
		
	}
	
	
	
	
	public final EnvelopedData getEnvelopedData(){
		return ed;
	}
	
	public final byte[] getEncryptedContentInfo(){
		return encryptedContentInfo;
	}
	
	public final String getEncryptedContentInfoAlgIdStr(){
		return encryptedContentInfoAlgIdStr;
	}

	public final byte[] getEncryptedContentInfoIvParam(){
		return encryptedContentInfoIvParam;
	}
	
	public final ArrayList getRecipientInfos(){
		return recipientInfos;
	}
	
	public final int getContentType(){
		return contentType;
	}
	
	public final int getVersion(){
		return version;
	}

	public final int getSignInfoVersion(){
		return signVersion;
	}
	
	/**
	 * Runs the parser on an embedded Base64 sample with debug output on, then prints the
	 * certificate count and the signer certificate's offset.
	 */
	public static void main(String[] args) throws Exception{
		
		String p7Str = "MIICaAYKKoEcz1UGAQQCAqCCAlgwggJUAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzP"+
		"VQYBBAIBoIIBkDCCAYwwggEwoAMCAQICBRAAABFWMAwGCCqBHM9VAYN1BQAwJzELMAkG"+
		"A1UEBhMCQ04xGDAWBgNVBAoMD0NGQ0Egc20yIFJDQTExMTAeFw0xMzAyMjYwMjU5MjFa"+
		"Fw0xNDAyMjEwMjU5MjFaMB8xCzAJBgNVBAYTAkNOMRAwDgYDVQQDDAdzbTJ0ZXN0MFkw"+
		"EwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE7VVu9jkN1i0oUDtp0ocl8pXKF0eHXtKewa8w"+
		"zmR9Ym98j67PDOhxq8YUr9VuRw+CDaJmmXZuHuf+VYjSx3qIwqNPME0wHwYDVR0jBBgw"+
		"FoAUAJAK6++jihENFsJYJe0OJ5DtGCcwCwYDVR0PBAQDAgbAMB0GA1UdDgQWBBRbEMk1"+
		"WzZ9V7LCM/Ae/LJEvkDMizAMBggqgRzPVQGDdQUAA0gAMEUCIHqrOB1qmaYKJPUz6j5d"+
		"yxcHlyjlyqM49ixHiJQ/m/TXAiEA1+o0P25BzTa7rygPOVFXU7CKspXQHW8tyQyc/+2r"+
		"soAxgZwwgZkCAQEwMDAnMQswCQYDVQQGEwJDTjEYMBYGA1UECgwPQ0ZDQSBzbTIgUkNB"+
		"MTExAgUQAAARVjAMBggqgRzPVQGDEQUAMAwGCCqBHM9VAYN1BQAwRgIhAJdtI9zvURu8"+
		"XmIU9mmD6vguOg6H27d+iqwy1xafJ1GuAiEA3aeMC6gdLX1jsZrCtb81cjWSVNf+oYql"+
		"CQIh7hVx+Dg=";
		
		
		FastPkcs7 fp7 = new FastPkcs7();
		DerUtil.debug = true;
		fp7.pkcs7SignedData(Base64.decode(p7Str));

		System.out.println(
				new StringBuffer("certs size=")
					.append( fp7.certs.size())
					.toString()
					);
		
		System.out.println(
				new StringBuffer("sign cert offset=")
					.append( fp7.signCert.offset)
					.toString()
					);
		
		
	}
	
}
