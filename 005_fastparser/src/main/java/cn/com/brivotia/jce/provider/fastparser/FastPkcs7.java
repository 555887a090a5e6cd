/*
 * Parses a DER-encoded PKCS#7 ContentInfo by walking tag and length offsets in the input array
 * instead of building a full ASN.1 tree. pkcs7SignedData finds the content type and content, then
 * branches into handling for data, signedData or envelopedData. Results are stored in instance
 * fields, either as Items (offset, length and tagsize into the input) or as copied byte arrays and
 * Strings, and the getters read them back after a parse. An Item is only meaningful together with
 * the array that was parsed. For signedData, each signer's issuer and serial number are matched
 * against the embedded certificates to choose the signing certificate and its algorithms, and
 * getPkcs7 can turn Base64 text into DER beforehand.
 */
package cn.com.brivotia.jce.provider.fastparser;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;

import java.util.ArrayList;

public class FastPkcs7
{
	private byte[] p7b;
	private Item contentOID;
	/**
	 * Set from DerUtil.getContentType; the switch in pkcs7SignedData handles 1 as data, 2 as
	 * signedData and 3 as envelopedData.
	 */
	private int contentType = 0;
	private int version = 0; // signedData version
	private int signVersion = 0;
	private Item contents; // 数字信封不能直接转换为signedData
	private ArrayList certs = new ArrayList();
	private ArrayList crls = new ArrayList();
	/**
	 * Items for the signedData digestAlgorithms set, in encoded order; entry 0 gives the default
	 * digestAlgorithm.
	 */
	private ArrayList daset = new ArrayList();
	private ArrayList signerInfos = new ArrayList();

	/**
	 * Stays an empty Item until some signer's issuer and serial number match a certificate in
	 * certs.
	 */
	private Item signCert = new Item(); // 签名证书

	private String digestAlgorithm = null;
	private String digestEncryptionAlgorithm = null;
	private Item digest = new Item(); // 摘要

	private Item data = new Item();
	private Item rawData = new Item();
	
	// EnvelopedData
	private EnvelopedData ed = null;
	private byte[] encryptedContentInfo = null;
	private byte[] encryptedContentInfoAlgId = null;
	private String encryptedContentInfoAlgIdStr = null;
	private byte[] encryptedContentInfoIvParam = null;
	private ArrayList recipientInfos = new ArrayList();

	/**
	 * Returns false only for structural checks done here; content types other than 1, 2 and 3 are
	 * accepted and leave all content fields at their defaults. A second call replaces certs, crls,
	 * daset and signerInfos.
	 */
	public boolean pkcs7SignedData(byte[] input)
	{
		Item tmpitem = new Item();
		certs.clear();
		crls.clear();
		daset.clear();
		signerInfos.clear();

		// ContentInfo
		int position = 0;
		// Offset and length of the outer SEQUENCE. Its value must end exactly at the end of input,
		// so trailing or missing bytes are rejected. For example, a 100-byte input with a 4-byte
		// header needs offset 4 and length 96.
		DerUtil.computeOffset(input, tmpitem, 0, position);
		position = tmpitem.offset;
		if (position + tmpitem.length != input.length)
		{
			return false;
		}
		// ContentType
		DerUtil.computeOffset(input, tmpitem, 0, position);

		// ContentType OID
		contentOID = new Item(tmpitem);
		contentType = DerUtil.getContentType(input, tmpitem.offset);

		// move on
		position = tmpitem.offset + tmpitem.length;

		// *** CONTENT ***
		DerUtil.computeOffset(input, tmpitem, 0, position);
		contents = new Item(tmpitem);

		switch (getContentType())
		{
		case 1: // data
			data = new Item(tmpitem);
			if (data.length > 0)
			{
				// The rawData offset is taken relative to data.offset, so adding data.offset turns
				// it into an index into input, like every other Item.
				DerUtil.computeOffset(input, rawData, data.offset, 0);
				rawData.offset += data.offset;
			}
			break;
		case 2: // signedData
			SignedData sd = new SignedData(input, contents);

			version = sd.getVersion();

			// rawData is only replaced when the signed content is embedded data (type 1);
			// otherwise it keeps its earlier value.
			if (sd.getContentInfo().getContentType() == 1)
			{
				Item cii = new Item(sd.getContentInfo().getContent());
				RawData rd = new RawData(input, cii);
				rawData = new Item(rd.getRawData());
			}

			certs.addAll(sd.getCertificates());
			crls.addAll(sd.getCrls());
			if (daset.addAll(sd.getDigestAlgorithms()))
			{
				if (DerUtil.debug)
				{
					for (int i = 0; i < daset.size(); i++)
					{
						DerUtil.printItemAndTag(input, ((Item) daset.get(i)));
						System.out.println("Digest Algorithms: " + DerUtil.toDERObjectIdentifier(input, ((Item) daset.get(i)).offset, ((Item) daset.get(i)).length));
					}
				}
				// Provisional choice; it is overwritten below when a signer's certificate is
				// found.
				digestAlgorithm = DerUtil.toDERObjectIdentifier(input, ((Item) daset.get(0)).offset, ((Item) daset.get(0)).length);
			}

			// SignerInfos
			ArrayList tmpsi = new ArrayList();
			if (tmpsi.addAll(sd.getSignerInfos()))
			{
				for (int i = 0; i < tmpsi.size(); i++)
				{
					Item it = ((Item) tmpsi.get(i));

					// The SignerInfo is given the whole element, with offset and length widened by
					// tagsize to include the tag and length bytes.
					SignerInfo si = new SignerInfo(input, it.offset-it.tagsize, it.length+it.tagsize);
					signerInfos.add(si);
					if (DerUtil.debug)
					{
						printSignerInfo(input, si);
					}
					IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(input, si.getIssuerAndSerialNumber());

					// Issuer Item
					Item issuerItem = new Item(iasn.getIssuer());
					if (DerUtil.debug)
					{
						System.out.println("IssuerItem:");
						DerUtil.printItem(input,issuerItem);
					}
					// look for the certificate matching the signer's issuer and serial number
					for (int j = 0; j < certs.size(); j++)
					{
						// certificate item including its tag
						Item itCert = new Item();
						// Rebuilds the certificate Item to span its full encoding, header
						// included, which FX509Certificate parses from.
						itCert.tagsize = ((Item) certs.get(j)).tagsize;
						itCert.length = ((Item) certs.get(j)).length + itCert.tagsize;
						itCert.offset = ((Item) certs.get(j)).offset - itCert.tagsize;
						FX509Certificate fx = new FX509Certificate(input, itCert);
						// A certificate whose serial number lies outside input is skipped, not
						// treated as a failure.
						if (!inBounds(input, fx.getSerialNumber().offset, fx.getSerialNumber().length))
						{
							continue;
						}
						byte[] sn = new byte[fx.getSerialNumber().length];
						System.arraycopy(input, fx.getSerialNumber().offset, sn, 0, sn.length);

						// issuer matches either byte-wise or as a parsed DN
						if (DerUtil.isEqual(input,issuerItem.offset - issuerItem.tagsize, input,fx.getIssuer().offset, issuerItem.length + issuerItem.tagsize)
								|| compareDN(input,issuerItem.offset - issuerItem.tagsize, issuerItem.length + issuerItem.tagsize, input, fx.getIssuer().offset, fx.getIssuer().length + fx.getIssuer().tagsize))
						{
							if (DerUtil.isNumberEqual(sn, iasn.getSerialNumber().getSn()))
							{
								// break leaves only the certificate loop, so with several signers
								// the last one that has a matching certificate sets signCert, the
								// algorithms, digest and signVersion.
								signCert = new Item((Item) certs.get(j));

								digestAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length);
								digestEncryptionAlgorithm = DerUtil.toDERObjectIdentifier(input, si.getDigestEncryptionAlgorithm().offset,
										si.getDigestEncryptionAlgorithm().length);
								digest = new Item(si.getEncryptedDigest());
								
								signVersion = si.getSignerInfoVersion();
								break;
							}
							// else sig cert is not in this P7!
						}
					}

				} // for signerInfo
				
				tmpsi.clear();
			} // if signerInfo

			break;
		case 3: // envelopedData
			ed = new EnvelopedData(input, contents);
			// Each part of the encrypted content info is bounds-checked before it is read. A
			// failure returns false, but fields already set by this call keep their values.
			if (ed.getEncryptedContentInfoObject() != null)
			{
				tmpitem = ed.getEncryptedContentInfoObject().getContentEncryptionAlgorithm();
				if (tmpitem.length > 0)
				{
					if (!inBounds(input, tmpitem.offset, tmpitem.length))
					{
						return false;
					}
					encryptedContentInfoAlgIdStr = DerUtil.toDERObjectIdentifier(input, tmpitem.offset, tmpitem.length);
				}

				tmpitem = ed.getEncryptedContentInfoObject().getIvParameter();
				if (tmpitem.length > 0 && !inBounds(input, tmpitem.offset, tmpitem.length))
				{
					return false;
				}
				// NULL parameters (tag 0x05) leave encryptedContentInfoIvParam unset
				if (tmpitem.length > 0 && ((input[tmpitem.offset - tmpitem.tagsize]) & 0xff) != 0x05)
				{
					encryptedContentInfoIvParam = new byte[tmpitem.length];
					System.arraycopy(input, tmpitem.offset, encryptedContentInfoIvParam, 0, tmpitem.length);
				}

				tmpitem = ed.getEncryptedContentInfoObject().getEncryptedContent();
				if (tmpitem.length > 0)
				{
					if (!inBounds(input, tmpitem.offset, tmpitem.length))
					{
						return false;
					}
					encryptedContentInfo = new byte[tmpitem.length];
					System.arraycopy(input, tmpitem.offset, encryptedContentInfo, 0, tmpitem.length);
				}
			}

			// Replaces the list with the EnvelopedData's own recipient list rather than copying
			// from it.
			recipientInfos = ed.getVRecipientInfo();
			if (DerUtil.debug)
			{
				System.out.println("Version is " + ed.getVer());
				DerUtil.printItem(input, ed.getEncryptedContentInfo());
			}
			break;
		}
	
		return true;
	}

	private static boolean inBounds(byte[] buf, int offset, int length)
	{
		// The comparison is written as length <= buf.length - offset so that a large offset plus
		// length cannot overflow int. For example, with offset 2000000000 and length 2000000000
		// the sum would wrap negative.
		return offset >= 0 && length >= 0 && offset <= buf.length && length <= buf.length - offset;
	}

	/**
	 * Copies both regions, parses each as an ASN.1 SEQUENCE into an X509Name and compares the
	 * names with equals. Any exception, including input that is not a SEQUENCE, prints the stack
	 * trace and counts as no match.
	 */
	private boolean compareDN(byte[] bs1, int offset1, int length1, byte[] bs2, int offset2, int length2)
	{
		if (!inBounds(bs1, offset1, length1) || !inBounds(bs2, offset2, length2))
		{
			return false;
		}
		byte[] dnbs1=new byte[length1];
		System.arraycopy(bs1, offset1, dnbs1, 0, length1);
		byte[] dnbs2=new byte[length2];
		System.arraycopy(bs2, offset2, dnbs2, 0, length2);
		try
		{
		X509Name dn1=new X509Name((ASN1Sequence)new ASN1StreamParser(dnbs1).readObject().getDERObject());
		X509Name dn2=new X509Name((ASN1Sequence)new ASN1StreamParser(dnbs2).readObject().getDERObject());
		return dn1.equals(dn2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	public final ArrayList getDigestAlgorithms()
	{
		// Returns the internal list itself, so the next parse clears whatever a caller holds.
		return daset;
	}

	public final ArrayList getCerts()
	{
		return certs;
	}
	public final ArrayList getCrls()
	{
		return crls;
	}

	public final Item getSignCert()
	{
		return signCert;
	}

	public final String getDigestAlgorithm()
	{
		return digestAlgorithm;
	}

	public final String getDigestEncryptionAlgorithm()
	{
		return digestEncryptionAlgorithm;
	}

	public final Item getDigest()
	{
		return digest;
	}

	public final Item getRawData()
	{
		return rawData;
	}
	
	/**
	 * A leading 0x30, the DER SEQUENCE tag, means the bytes are already DER; anything else is
	 * Base64-decoded, and a decoding failure yields an empty array.
	 */
	public byte[] getPkcs7(byte[] p7)
	{
		if(p7[0]==0x30)
		{
			return p7;
		}
		try
		{
			return Base64.decode(p7);
		}
		catch (Exception e)
		{
			return new byte[0];
		}
		
	}
	
	/**
	 * Debug dump of a SignerInfo's fields, all read from p7 through the Items that SignerInfo
	 * holds.
	 */
	public void printSignerInfo(byte[] p7, SignerInfo si)
	{
		System.out.println("getAaSequence:");
		DerUtil.printItem(p7, si.getAaSequence());

		System.out.println("getAuthenticatedAttributes:");
		DerUtil.printItem(p7, si.getAuthenticatedAttributes());
		
		System.out.println("getDigestAlgorithm: "+DerUtil.toDERObjectIdentifier(p7, si.getDigestAlgorithm().offset, si.getDigestAlgorithm().length));
		DerUtil.printItem(p7, si.getDigestAlgorithm());
		
		System.out.println("getDigestEncryptionAlgorithm: "+DerUtil.toDERObjectIdentifier(p7, si.getDigestEncryptionAlgorithm().offset, si.getDigestEncryptionAlgorithm().length));
		DerUtil.printItem(p7, si.getDigestEncryptionAlgorithm());
		
		System.out.println("getIssuerAndSerialNumber:");
		DerUtil.printItem(p7, si.getIssuerAndSerialNumber());
		IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(p7, si.getIssuerAndSerialNumber());
		System.out.println("SN="+iasn.getSerialNumber().getSerialNumber());
		
		System.out.println("getUnauthenticatedAttributes:");
		DerUtil.printItem(p7, si.getUnauthenticatedAttributes());
	}

	public final EnvelopedData getEnvelopedData()
	{
		return ed;
	}
	
	public final byte[] getEncryptedContentInfo()
	{
		return encryptedContentInfo;
	}

	public final String getEncryptedContentInfoAlgIdStr()
	{
		return encryptedContentInfoAlgIdStr;
	}

	public final byte[] getEncryptedContentInfoIvParam()
	{
		return encryptedContentInfoIvParam;
	}

	public final ArrayList getRecipientInfos()
	{
		return recipientInfos;
	}
	
	public final int getContentType()
	{
		return contentType;
	}
	
	public final int getVersion()
	{
		return version;
	}
	
	public final int getSignInfoVersion()
	{
		return signVersion;
	}
	
	public Item getContentOID()
	{
		
		return contentOID;
		
	}
	
	/**
	 * 用法示例
	 */
	public static void main(String[] args) throws Exception
	{
		// Base64 of a sample signedData message used for the demonstration below.
		String p7Str="MIICaAYKKoEcz1UGAQQCAqCCAlgwggJUAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIIBkDCCAYwwggEwoAMCAQICBRAAABFWMAwGCCqBHM9VAYN1BQAwJzELMAkGA1UEBhMCQ04xGDAWBgNVBAoMD0NGQ0Egc20yIFJDQTExMTAeFw0xMzAyMjYwMjU5MjFaFw0xNDAyMjEwMjU5MjFaMB8xCzAJBgNVBAYTAkNOMRAwDgYDVQQDDAdzbTJ0ZXN0MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE7VVu9jkN1i0oUDtp0ocl8pXKF0eHXtKewa8wzmR9Ym98j67PDOhxq8YUr9VuRw+CDaJmmXZuHuf+VYjSx3qIwqNPME0wHwYDVR0jBBgwFoAUAJAK6++jihENFsJYJe0OJ5DtGCcwCwYDVR0PBAQDAgbAMB0GA1UdDgQWBBRbEMk1WzZ9V7LCM/Ae/LJEvkDMizAMBggqgRzPVQGDdQUAA0gAMEUCIHqrOB1qmaYKJPUz6j5dyxcHlyjlyqM49ixHiJQ/m/TXAiEA1+o0P25BzTa7rygPOVFXU7CKspXQHW8tyQyc/+2rsoAxgZwwgZkCAQEwMDAnMQswCQYDVQQGEwJDTjEYMBYGA1UECgwPQ0ZDQSBzbTIgUkNBMTExAgUQAAARVjAMBggqgRzPVQGDEQUAMAwGCCqBHM9VAYN1BQAwRgIhAJdtI9zvURu8XmIU9mmD6vguOg6H27d+iqwy1xafJ1GuAiEA3aeMC6gdLX1jsZrCtb81cjWSVNf+oYqlCQIh7hVx+Dg=";
		
		FastPkcs7 fp7=new FastPkcs7();
		
		// Turns on the DerUtil debug printing, so the parse also dumps the digest algorithms,
		// signer infos and issuer Items.
		DerUtil.debug=true;
		System.out.println(fp7.pkcs7SignedData(Base64.decode(p7Str)));
		System.out.println("certs size="+fp7.certs.size());
		// An offset of 0 here would mean no signer's certificate was found among certs.
		System.out.println("sign cert offset="+fp7.signCert.offset);
		
	}

}
