/*
 * Builds and opens PKCS#7 enveloped-data messages for one recipient. It writes them with Bouncy
 * Castle ASN.1 classes and reads them back with the FastPkcs7 parser. Each encrypt overload turns
 * an algorithm choice into three things: a key-generator name, an OID carrying a fresh random IV,
 * and a cipher name. It then wraps a new symmetric key with an RSA public key, encrypts the data
 * and DER-encodes the whole structure. Decrypt walks the same structure in reverse, after checking
 * that the first recipient's issuer and serial match the given certificate. It unwraps the key
 * with the private key and looks up the cipher from the content-encryption OID through algmap.
 */
package cn.com.brivotia.jce;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERConstructedSequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptAlgException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.jce.provider.fastparser.DerUtil;
import cn.com.brivotia.jce.provider.fastparser.EncryptedContentInfo;
import cn.com.brivotia.jce.provider.fastparser.EnvelopedData;
import cn.com.brivotia.jce.provider.fastparser.FastPkcs7;
import cn.com.brivotia.jce.provider.fastparser.IssuerAndSerialNumber;
import cn.com.brivotia.jce.provider.fastparser.Item;
import cn.com.brivotia.jce.provider.fastparser.RecipientInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only decrypt uses instance state (the shared parser); the encrypt overloads work through the
 * static helpers and local objects alone.
 */
public class PKCS7EnvelopedData implements PKCSObjectIdentifiers {
	
	public static SecretKey key = null;
  /** Constant selecting the Triple DES algorithm. */
  public static final int TRIPLE_DES_CBC = 12;
  /** Constant selecting the DES algorithm. */
  public static final int DES_CBC = 11;
  /** Constant selecting the RC2 algorithm. */
  public static final int RC2_CBC = 13;
  
  /**
   * These codes are one-based positions: getAlgName(int) reads algArray[code - 1], so SHA1 = 3
   * gives "SHA1" and AES = 14 gives "AES". DES, DESEDE and RC2 have the same values 11, 12 and 13
   * as the public DES_CBC, TRIPLE_DES_CBC and RC2_CBC constants, which getKeyGenAlgName compares
   * against instead.
   */
  final static int  MD5 = 1;
  final static int  MD2 = 2;
  final static int  SHA1 = 3;
  final static int  RSA = 4;
  final static int  DSA = 5;
  final static int  SHA224 = 6;
  final static int  SHA256 = 7;
  final static int  SHA384 = 8;
  final static int  SHA512 = 9;
  final static int  RC4 = 10;
  final static int  DES = 11;
  final static int  DESEDE = 12;
  final static int  RC2 = 13;
  final static int  AES = 14;
  
  
  // the length of the IV
  public static final int IV_LENGTH = 8;
  
  /**
   * The first two are the enveloped-data and data content types written into every envelope. The
   * third is the rsaEncryption OID, written as the key-encryption algorithm of the recipient info.
   */
  private static final String OID_ENVELOPEDDATATYPE = "1.2.840.113549.1.7.3";
  private static final String OID_ENCRYPTCONTENT = "1.2.840.113549.1.7.1";
  private static final String OID_RSA_ECB_PKCS1PADDING = "1.2.840.113549.1.1.1";

  /**
   * These OID strings are the keys of algmap, which decrypt uses to turn the OID found in an
   * envelope back into a cipher name. Only the RC4, RC2, DESEDE, DES and AES entries are ever
   * written by getAlgorithmIdentifier.
   */
  static final String ID_MD5 = "1.2.840.113549.2.5";
  static final String ID_MD2 = "1.2.840.113549.2.2";
  static final String ID_SHA1 = "1.3.14.3.2.26";
  static final String ID_RSA = "1.2.840.113549.1.1.1";
  static final String ID_DSA = "1.2.840.10040.4.1";
  static final String ID_SHA224 = "2.16.840.1.101.3.4.2.4";
  static final String ID_SHA256 = "2.16.840.1.101.3.4.2.1";
  static final String ID_SHA384 = "2.16.840.1.101.3.4.2.2";
  static final String ID_SHA512 = "2.16.840.1.101.3.4.2.3";  
  static final String ID_RC4 = "1.2.840.113549.3.4";
  static final String ID_DES = "1.3.14.3.2.7";
  static final String ID_DESEDE = "1.2.840.113549.3.7";
  static final String ID_RC2 = "1.2.840.113549.3.2";
  static final String ID_AES = "2.16.840.1.101.3.4.1.22";

  /**
   * Entry i holds the cipher name for code i + 1, and that name is passed straight to
   * Cipher.getInstance when encrypting.
   */
  static String[] algArray =
      { "MD5", "MD2", "SHA1", "RSA", "DSA", "SHA224", "SHA256", "SHA384",
      "SHA512", "RC4", "DES", "DESEDE", "RC2", "AES"};
  /**
   * Used only by getAlgID to match caller-supplied names. It differs from algArray only at code
   * 12, so a caller must write "3DES" (any case); the string "DESEDE" matches nothing here and
   * yields code 0.
   */
  static String[] algArray2 =
      { "MD5", "MD2", "SHA1", "RSA", "DSA", "SHA224", "SHA256", "SHA384",
      "SHA512", "RC4", "DES", "3DES", "RC2", "AES"};
       
  
  /**
   * Filled once by the static initializer before any instance exists. It is read-only afterwards
   * and maps each OID to the same spelling algArray uses, including "DESEDE".
   */
  static HashMap algmap = null;

  static
  {
    algmap = new HashMap();
    algmap.put(ID_MD5, "MD5");
    algmap.put(ID_MD2, "MD2");
    algmap.put(ID_SHA1, "SHA1");
    algmap.put(ID_RSA, "RSA");
    algmap.put(ID_DSA, "DSA");
    algmap.put(ID_SHA224, "SHA224");
    algmap.put(ID_SHA256, "SHA256");
    algmap.put(ID_SHA384, "SHA384");
    algmap.put(ID_SHA512, "SHA512");
    algmap.put(ID_RC4, "RC4");
    algmap.put(ID_DES, "DES");
    algmap.put(ID_DESEDE, "DESEDE");
    algmap.put(ID_RC2, "RC2");
    algmap.put(ID_AES, "AES");
    
  }

  byte[] bsPKCS7 = null;
  /**
   * The parser is reused by every decrypt call on this instance. Each call first hands it the new
   * envelope before asking for any parsed part, so the order of those calls matters.
   */
  FastPkcs7 fxPKCS7 = null;

  public PKCS7EnvelopedData()
  {
	  fxPKCS7 = new FastPkcs7();
  }

  /**
 * 解密数字信封
 * @param envelopeddata 数字信封数据
 * @param cert  解密使用的证书
 * @param prik  解密使用的私钥
 * @param provider 解密使用的安全服务组件
 * @return 解密后的数据
 * @throws SecurityException
 * @throws CertificateNotMatchException
 * @throws DecryptKeyException
 * @throws DecryptDataException
 * @throws IOException
 */
public byte[] decrypt(byte[] envelopeddata, Certificate cert,
		  PrivateKey prik, String provider) throws SecurityException,
      CertificateNotMatchException, DecryptKeyException, DecryptDataException,
      IOException
  {
    // Parses the whole envelope into the shared parser. The Items returned later carry an offset
    // and length into envelopeddata, so every slice below must be cut from this same array.
    if (!fxPKCS7.pkcs7SignedData(envelopeddata))
      throw new SecurityException("can't decode PKCS7EnvlopedData object");

    EnvelopedData ed = fxPKCS7.getEnvelopedData();
    if (ed == null)
    {
      throw new SecurityException(
          "Not a valid PKCS#7 envloped-data object - wrong header" +
          fxPKCS7.getContentType());
    }

    //ed is structed
    ArrayList riList = ed.getVRecipientInfo();
    // Only the first recipient info is read, so a multi-recipient envelope is matched against cert
    // through that entry alone. An empty list makes get(0) throw IndexOutOfBoundsException.
    RecipientInfo ri = (RecipientInfo) riList.get(0);

    //get issuer and serailnumber
    Item item = ri.getIssuerAndSerialNumber();
    // The issuer-and-serial wrapper is built over the same envelope bytes and the item that
    // locates it; its issuer is again an Item, not decoded data.
    IssuerAndSerialNumber iasn = new IssuerAndSerialNumber(envelopeddata, item);
    item = iasn.getIssuer();

    // These bytes are parsed below as one complete DER object, so they must include the issuer
    // Name's own tag and length, not only its contents.
    byte[] bs = DerUtil.getItemDataAndTag(envelopeddata, item);

    //构造DerSequence对象
    ASN1InputStream in = new ASN1InputStream(bs);
    String issuer = "";
    // A parse failure here is only printed. issuer then stays "", and the match check below
    // decides using that value.
    try
    {
      DERObject obj = in.readObject();
      ASN1Sequence seq = ASN1Sequence.getInstance(obj);
      X509Name name = new X509Name(seq);

      issuer = name.toString();
      in.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Both serials are compared as base-10 strings; for example, serial 0x1F becomes "31" on each
    // side.
    String sn = iasn.getSerialNumber().getSerialNumber().toString(10);
    String certIssuer = ( (X509Certificate) cert).getIssuerDN().toString();
    String certSN = ( (X509Certificate) cert).getSerialNumber().toString(10);
    // Both the issuer DN (through compereDN's comma-normalising compare) and the serial must
    // match; otherwise the private key is never tried and CertificateNotMatchException is thrown.
    if ( ! (compereDN(issuer, certIssuer) && certSN.equals(sn)))
      throw new CertificateNotMatchException("Certification is not match");

    //get encKey and decryptit
    byte[] encKey = ri.getEncKey();

    //encryptedContentInfo
    EncryptedContentInfo eci = ed.getEncryptedContentInfoObject();

    //获得算法信息 from derObject to algstring
    item = eci.getContentEncryptionAlgorithm();
    // The AlgorithmIdentifier is copied by offset and length and then read as a whole DER element,
    // so the item must span its tag and length.
    bs = new byte[item.length];
    System.arraycopy(envelopeddata, item.offset, bs, 0, bs.length);

    in = new ASN1InputStream(bs);
    String algName = "";
    // An OID missing from algmap makes algName null, and a parse failure leaves it "". Either way
    // the Cipher.getInstance call further down fails, and that failure surfaces as
    // DecryptDataException.
    try
    {
      AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(in.readObject());
      String algoid = alg.getObjectId().getId();
      algName = getAlgName(algoid);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    //get IV_Parameter
    item = eci.getIvParameter();
    // bs holds the algorithm parameters element including its tag and length bytes.
    bs = DerUtil.getItemDataAndTag(envelopeddata, item);

    IvParameterSpec param = null;
    // There are three cases. No bytes, or a NULL element (05 00), leave param null. Anything else
    // is read as tag, one length byte, then content. For example, 04 08 plus eight bytes gives an
    // 8-byte IV, and 04 10 gives the 16 bytes written for AES.
    if (bs.length != 0)
    {
    	//IV为NULL（标签0x05，长度0）时不使用IV参数
      if(bs[0]==5&&bs[1]==0){
    	  
      }else{
      //去掉标签和长度
      byte[] tmp = new byte[0xff & bs[1]];
      // The copy starts at index 2 and takes the length from bs[1] masked to 0..255. This reading
      // is exact for single-byte lengths such as the 8- and 16-byte IVs the encrypt methods write.
      System.arraycopy(bs, 2, tmp, 0, tmp.length);
      param = new IvParameterSpec(tmp);
    }
    }
    item = eci.getEncryptedContent();
    byte[] encdata = new byte[item.length];
    // The ciphertext is taken by offset and length alone; no tag or length bytes are stripped
    // here.
    System.arraycopy(envelopeddata, item.offset, encdata, 0, encdata.length);
    //decrypt enc-key
    byte[] key = null;
    try
    {
      // The content key is unwrapped first. Any failure, such as a private key that does not match
      // the wrapped key or bad padding, becomes DecryptKeyException carrying the cause's message.
      Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      c.init(Cipher.DECRYPT_MODE, prik);
      key = c.doFinal(encKey);
    }
    catch (Exception ex)
    {
      throw new DecryptKeyException(ex.getMessage());
    }

    byte[] out = null;
    try
    {
      // The key spec is built from the raw unwrapped bytes under algName, and param may be null
      // when there is no IV. Every failure in this block becomes DecryptDataException, including
      // an unknown algorithm, a wrong key length or bad padding.
      Cipher cd = Cipher.getInstance(algName, provider);
      SecretKey sk = new SecretKeySpec(key, algName);
      cd.init(Cipher.DECRYPT_MODE, sk, param);

      out = cd.doFinal(encdata);
    }
    catch (Exception ex)
    {
      throw new DecryptDataException(ex.getMessage());
    }
    return out;
  }
  
  /**
   * 解密数字信封
   * @param envelopeddata 数字信封数据
   * @param cert  解密使用的证书
   * @param prik  解密使用的私钥
   * @return 解密后的数据
   * @throws SecurityException
   * @throws CertificateNotMatchException
   * @throws DecryptKeyException
   * @throws DecryptDataException
   * @throws IOException
   */
  
  public byte[] decrypt(byte[] envelopeddata, Certificate cert,
		  PrivateKey prik) throws SecurityException,
      CertificateNotMatchException, DecryptKeyException, DecryptDataException,
      IOException
  {
	  // Delegates with the provider name "INFOSEC", which must already be registered through
	  // Security.addProvider, as main does.
	  return decrypt(envelopeddata, cert, prik, "INFOSEC");
  }

  
  /**
 * 加密信息到数字信封
 * @param plaindata
 * @param cert
 * @param algStr
 * @param provider
 * @param pubk
 * @return 返回加密后的数字信封
 * @throws EncryptAlgException
 * @throws EncryptDataException
 * @throws EncryptKeyException
 * @throws WriteEnvDataException
 */
public byte[] encrypt(byte[] plaindata, Certificate cert,
          String algStr, String provider,PublicKey pubk) throws EncryptAlgException,
      EncryptDataException, EncryptKeyException, WriteEnvDataException
  {
    // getAlgID turns the name into a code; for example, "rc2" gives 13, "3DES" gives 12 and an
    // unknown name gives 0.
    int alg = getAlgID(algStr);
    // This overload prints numbered progress markers to standard output between its steps.
    // Otherwise it builds the same structure as the other overloads.
    System.out.println("alg is:"+alg);
    
    //step1:   set good version
    System.out.println("1111111111111111111111111111111111111111111");
    // Version 0 is used both for the EnvelopedData and for its recipient info.
    DERObject version = new DERInteger(0);

    //step2:  set recipient version and  IssuerAndSerialNumber
    //recipient-version
    DERObject recpientver = new DERInteger(0);
    //IssuerAndSerialNumber   attention:DERNull.getInstance() if  primitive
    org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber isAndSN = new org.bouncycastle.asn1.pkcs.
        IssuerAndSerialNumber(new X509Name( ( (X509Certificate) cert).
                              getIssuerDN().toString()),
                              new DERInteger( ( (X509Certificate) cert).
                                             getSerialNumber()));
    //attention:DERNull.getInstance() if  primitive
    //set AlgidforencKey
    AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null);
    System.out.println("222222222222222222222222222222222222222222222");
    //step3: generat key and encrypt the key
    //generage key
    KeyGenerator kg = null;
    try
    {
      // getKeyGenAlgName returns "" for codes other than RC4, RC2, DES, DESEDE and AES. A provider
      // failure keeps its message, but an algorithm failure is reported only as "AlgException".
      kg = KeyGenerator.getInstance(getKeyGenAlgName(alg), provider);
    }
    catch (NoSuchProviderException ex)
    {
      throw new EncryptAlgException(ex.getMessage());
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new EncryptAlgException("AlgException");
    }

    System.out.println("333333333333333333333333333333333333333333333333");
    // A fresh random content key is generated on every call; its encoded bytes are what the RSA
    // step wraps.
    SecretKey key = kg.generateKey();
    System.out.println("444444444444444444444444444444444444444444444444");
    byte[] keyData = key.getEncoded();
    System.out.println("5555555555555555555555555555555555555555555555555");

    //encrypt key
    Cipher c = null;
    byte[] encKey = null;
    try
    {
      // The key is wrapped with the pubk argument, while the issuer and serial recorded above come
      // from cert. The caller must pass a matching pair, or decrypt's certificate check and its
      // key unwrap will refer to different keys.
      c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      c.init(Cipher.ENCRYPT_MODE, pubk);
      encKey = c.doFinal(keyData);
    }
    catch (Exception ex)
    {
      throw new EncryptKeyException("enc key exception");
    }
    System.out.println("6666666666666666666666666666666666666666666666666");
    //set encKey  attention: is octetstring?
    DEROctetString derEncKey = new DEROctetString(encKey);

    //set better recipent-info
    DERConstructedSequence recipientInfo = new DERConstructedSequence();
    // The order follows RecipientInfo: version, issuer and serial, key-encryption algorithm,
    // encrypted key. decrypt's parser reads the fields at these positions.
    recipientInfo.addObject(recpientver); //versoin
    recipientInfo.addObject(isAndSN); //issuer
    recipientInfo.addObject(derAlgEncKey); //alg
    recipientInfo.addObject(derEncKey); //encryptedkey
    System.out.println("77777777777777777777777777777777777777777777777777");
    //add to better DESet
    DERSet recipientInfos = new DERSet(recipientInfo);

    //step4:get algordithm paramter and encrypt
    //contentype
    DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
    //algorithm parameter
    AlgorithmIdentifier derAlg = getAlgorithmIdentifier(alg);

    // The parameters are the random IV placed in derAlg, so the IV recorded in the envelope is
    // exactly the one the cipher uses.
    DERObject derParam = (DERObject) derAlg.getParameters();
    IvParameterSpec param = null;
    // RC4 gets no parameters, so param stays null and the cipher is initialised without an IV.
    if (derParam != null)
    {
      param = new IvParameterSpec(( (DEROctetString) derParam).getOctets());
    }
    System.out.println("888888888888888888888888888888888888888888888888888");
    //encrypt the data
    byte[] encdata = null;
    try
    {
      // getAlgName(int) gives, for example, "DESEDE" for code 12, the same name decrypt later
      // recovers from the OID through algmap.
      c = Cipher.getInstance(getAlgName(alg), provider);
      c.init(Cipher.ENCRYPT_MODE, key, param);
      encdata = c.doFinal(plaindata);
    }
    catch (Exception ex)
    {
      throw new EncryptDataException("encrypt data error");
    }
    System.out.println("9999999999999999999999999999999999999999999999999999");
    //set encoctetstring
    DERTaggedObject encContent = new DERTaggedObject(true, 0, new DEROctetString(encdata));

    //add to better sequence
    DERConstructedSequence cont = new DERConstructedSequence();
    // The EncryptedContentInfo order is content type (data), content-encryption algorithm with its
    // IV, then the encrypted content.
    cont.addObject(contentType);
    cont.addObject(derAlg);
    cont.addObject(encContent);

    //step5:
    //set env-content
    DERConstructedSequence env = new DERConstructedSequence();
    // The EnvelopedData order is version, recipient infos, then encrypted content info.
    env.addObject(version);
    env.addObject(recipientInfos);
    env.addObject(cont);

    //whole pkcs7
    DERConstructedSequence p7 = new DERConstructedSequence();
    //envelopmeddata oid attention ----  ObjectIdentifier encoded data
    p7.addObject(new DERObjectIdentifier(OID_ENVELOPEDDATATYPE));

    //attention:set taggedobject for env (explicit taggedting)
    DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
    // The outer ContentInfo is the enveloped-data OID followed by the body under an explicit [0]
    // tag.
    p7.addObject(dtCont);
    System.out.println("00000000000000000000000000000000000000000000000000");
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DEROutputStream dout = new DEROutputStream(baos);
    try
    {
      // Only a failure while DER-writing the structure becomes WriteEnvDataException.
      dout.writeObject(p7);
    }
    catch (IOException ex)
    {
      throw new WriteEnvDataException("write Envelop Data Error!");
    }
    byte[] bs = baos.toByteArray();
    try
    {
      // Closing a ByteArrayOutputStream has no effect on data already written, so an exception
      // here is ignored.
      baos.close();
    }
    catch (IOException e)
    {}
    return bs;
  }
  
  
  /**
 * 加密信息到数字信封
 * @param plaindata   明文
 * @param cert  加密用的证书
 * @param algStr  加密算法
 * @param provider  参与加密的密码模块
 * @return 返回加密后的数字数字信封
 * @throws EncryptAlgException
 * @throws EncryptDataException
 * @throws EncryptKeyException
 * @throws WriteEnvDataException
 */
public byte[] encrypt(byte[] plaindata, Certificate cert,
          String algStr, String provider) throws EncryptAlgException,
			EncryptDataException, EncryptKeyException, WriteEnvDataException
  {
    // Same steps as the overload that takes pubk, except the wrapping key comes from
    // cert.getPublicKey(). As a result, the recipient identifier and the wrapping key always come
    // from one certificate.
    int alg = getAlgID(algStr);
    //step1:   set good version
    DERObject version = new DERInteger(0);

    //step2:  set recipient version and  IssuerAndSerialNumber
    //recipient-version
    DERObject recpientver = new DERInteger(0);
    //IssuerAndSerialNumber   attention:DERNull.getInstance() if  primitive
    org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber isAndSN = new org.bouncycastle.asn1.pkcs.
        IssuerAndSerialNumber(new X509Name( ( (X509Certificate) cert).
                              getIssuerDN().toString()),
                              new DERInteger( ( (X509Certificate) cert).
                                             getSerialNumber()));
    //attention:DERNull.getInstance() if  primitive
    //set AlgidforencKey
    AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null);

    //step3: generat key and encrypt the key
    //generage key
    KeyGenerator kg = null;
    try
    {
      // Key generation, key wrapping and content encryption all use the named provider.
      kg = KeyGenerator.getInstance(getKeyGenAlgName(alg), provider);
    }
    catch (NoSuchProviderException ex)
    {
      throw new EncryptAlgException(ex.getMessage());
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new EncryptAlgException("AlgException");
    }

    // A new content key is generated for each envelope.
    SecretKey key = kg.generateKey();
    byte[] keyData = key.getEncoded();

    //get public key
    PublicKey pubk = cert.getPublicKey();

    //encrypt key
    Cipher c = null;
    byte[] encKey = null;
    try
    {
      c = Cipher.getInstance("RSA/ECB/PKCS1Padding", provider);
      c.init(Cipher.ENCRYPT_MODE, pubk);
      encKey = c.doFinal(keyData);

    }
    catch (Exception ex)
    {
      throw new EncryptKeyException("enc key exception");
    }

    //set encKey  attention: is octetstring?
    DEROctetString derEncKey = new DEROctetString(encKey);

    //set better recipent-info
    DERConstructedSequence recipientInfo = new DERConstructedSequence();
    recipientInfo.addObject(recpientver); //versoin
    recipientInfo.addObject(isAndSN); //issuer
    recipientInfo.addObject(derAlgEncKey); //alg
    recipientInfo.addObject(derEncKey); //encryptedkey

    //add to better DESet
    DERSet recipientInfos = new DERSet(recipientInfo);

    //step4:get algordithm paramter and encrypt
    //contentype
    DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
    //algorithm parameter
    AlgorithmIdentifier derAlg = getAlgorithmIdentifier(alg);

    DERObject derParam = (DERObject) derAlg.getParameters();
    IvParameterSpec param = null;
    if (derParam != null)
    {
      param = new IvParameterSpec(( (DEROctetString) derParam).getOctets());
    }
    //encrypt the data
    byte[] encdata = null;
    try
    {
      // Code 12 ("3DES" by name) encrypts as "DESEDE", the name the decrypt side derives from
      // ID_DESEDE.
      c = Cipher.getInstance(getAlgName(alg), provider);
      c.init(Cipher.ENCRYPT_MODE, key, param);
      encdata = c.doFinal(plaindata);
    }
    catch (Exception ex)
    {
      throw new EncryptDataException("encrypt data error");
    }

    //set encoctetstring
    DERTaggedObject encContent = new DERTaggedObject(true, 0, new DEROctetString(encdata));

    //add to better sequence
    DERConstructedSequence cont = new DERConstructedSequence();
    cont.addObject(contentType);
    cont.addObject(derAlg);
    cont.addObject(encContent);

    //step5:
    //set env-content
    DERConstructedSequence env = new DERConstructedSequence();
    env.addObject(version);
    env.addObject(recipientInfos);
    env.addObject(cont);

    //whole pkcs7
    DERConstructedSequence p7 = new DERConstructedSequence();
    //envelopmeddata oid attention ----  ObjectIdentifier encoded data
    p7.addObject(new DERObjectIdentifier(OID_ENVELOPEDDATATYPE));

    //attention:set taggedobject for env (explicit taggedting)
    DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
    p7.addObject(dtCont);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DEROutputStream dout = new DEROutputStream(baos);
    try
    {
      dout.writeObject(p7);
    }
    catch (IOException ex)
    {
      throw new WriteEnvDataException("write Envelop Data Error!");
    }
    byte[] bs = baos.toByteArray();
    try
    {
      baos.close();
    }
    catch (IOException e)
    {}
    return bs;
  }
  
  
  /**
 * 加密信息到数字信封
 * @param plaindata   明文
 * @param cert  加密用的证书
 * @param algStr  加密算法
 * @return 返回加密后的数字信封
 * @throws EncryptAlgException
 * @throws EncryptDataException
 * @throws EncryptKeyException
 * @throws WriteEnvDataException
 */
public byte[] encrypt(byte[] plaindata, Certificate cert,
          String algStr) throws EncryptAlgException,
      EncryptDataException, EncryptKeyException, WriteEnvDataException
      {
	// Uses "INFOSEC" as the default provider.
	return encrypt(plaindata,cert,algStr,"INFOSEC");
      }
  
  
  
  /**
 * 加密信息到数字信封
 * @param plaindata   明文
 * @param cert  加密用的证书
 * @param alg  加密算法
 * @return 返回加密后的数字信封
 * @throws EncryptAlgException
 * @throws EncryptDataException
 * @throws EncryptKeyException
 * @throws WriteEnvDataException
 */
public byte[] encrypt(byte[] plaindata, Certificate cert,
          int alg) throws EncryptAlgException,
      EncryptDataException, EncryptKeyException, WriteEnvDataException
  {
    //step1:   set good version
    DERObject version = new DERInteger(0);

    //step2:  set recipient version and  IssuerAndSerialNumber
    //recipient-version
    DERObject recpientver = new DERInteger(0);
    //IssuerAndSerialNumber   attention:DERNull.getInstance() if  primitive
    org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber isAndSN = new org.bouncycastle.asn1.pkcs.
        IssuerAndSerialNumber(new X509Name( ( (X509Certificate) cert).
                              getIssuerDN().toString()),
                              new DERInteger( ( (X509Certificate) cert).
                                             getSerialNumber()));
    //attention:DERNull.getInstance() if  primitive
    //set AlgidforencKey
    AlgorithmIdentifier derAlgEncKey = new AlgorithmIdentifier(new DERObjectIdentifier(OID_RSA_ECB_PKCS1PADDING), null);

    //step3: generat key and encrypt the key
    //generage key
    KeyGenerator kg = null;
    try
    {
      // This overload takes the integer code directly, without getAlgID, so callers pass values
      // such as DES_CBC. Every provider lookup in it is fixed to "INFOSEC".
      kg = KeyGenerator.getInstance(getKeyGenAlgName(alg), "INFOSEC");
    }
    catch (NoSuchProviderException ex)
    {
      throw new EncryptAlgException(ex.getMessage());
    }
    catch (NoSuchAlgorithmException ex)
    {
      throw new EncryptAlgException("AlgException");
    }

    SecretKey key = kg.generateKey();
    byte[] keyData = key.getEncoded();

    //get public key
    PublicKey pubk = cert.getPublicKey();

    //encrypt key
    Cipher c = null;
    byte[] encKey = null;
    try
    {
      // Wraps the content key with the certificate's own public key.
      c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "INFOSEC");
      c.init(Cipher.ENCRYPT_MODE, pubk);
      encKey = c.doFinal(keyData);

    }
    catch (Exception ex)
    {
      throw new EncryptKeyException("enc key exception");
    }

    //set encKey  attention: is octetstring?
    DEROctetString derEncKey = new DEROctetString(encKey);

    //set better recipent-info
    DERConstructedSequence recipientInfo = new DERConstructedSequence();
    recipientInfo.addObject(recpientver); //versoin
    recipientInfo.addObject(isAndSN); //issuer
    recipientInfo.addObject(derAlgEncKey); //alg
    recipientInfo.addObject(derEncKey); //encryptedkey

    //add to better DESet
    DERSet recipientInfos = new DERSet(recipientInfo);

    //step4:get algordithm paramter and encrypt
    //contentype
    DERObjectIdentifier contentType = new DERObjectIdentifier(OID_ENCRYPTCONTENT);
    //algorithm parameter
    AlgorithmIdentifier derAlg = getAlgorithmIdentifier(alg);

    DERObject derParam = (DERObject) derAlg.getParameters();
    IvParameterSpec param = null;
    if (derParam != null)
    {
      param = new IvParameterSpec(( (DEROctetString) derParam).getOctets());
    }
    //encrypt the data
    byte[] encdata = null;
    try
    {
      c = Cipher.getInstance(getAlgName(alg), "INFOSEC");
      c.init(Cipher.ENCRYPT_MODE, key, param);
      encdata = c.doFinal(plaindata);
    }
    catch (Exception ex)
    {
      throw new EncryptDataException("encrypt data error");
    }

    //set encoctetstring
    DERTaggedObject encContent = new DERTaggedObject(true, 0, new DEROctetString(encdata));

    //add to better sequence
    DERConstructedSequence cont = new DERConstructedSequence();
    cont.addObject(contentType);
    cont.addObject(derAlg);
    cont.addObject(encContent);

    //step5:
    //set env-content
    DERConstructedSequence env = new DERConstructedSequence();
    env.addObject(version);
    env.addObject(recipientInfos);
    env.addObject(cont);

    //whole pkcs7
    DERConstructedSequence p7 = new DERConstructedSequence();
    //envelopmeddata oid attention ----  ObjectIdentifier encoded data
    p7.addObject(new DERObjectIdentifier(OID_ENVELOPEDDATATYPE));

    //attention:set taggedobject for env (explicit taggedting)
    DERTaggedObject dtCont = new DERTaggedObject(true, 0, env);
    p7.addObject(dtCont);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DEROutputStream dout = new DEROutputStream(baos);
    try
    {
      dout.writeObject(p7);
    }
    catch (IOException ex)
    {
      throw new WriteEnvDataException("write Envelop Data Error!");
    }
    byte[] bs = baos.toByteArray();
    try
    {
      baos.close();
    }
    catch (IOException e)
    {}
    return bs;
  }


  //methods  that help encrypt the data
  private static AlgorithmIdentifier getAlgorithmIdentifier(int alg)
  {
    // Chooses the OID and whether an IV is needed. Of the handled codes, only RC4 gets none.
    String oid = null;
    boolean hasIV = false;

    if (alg == RC4)
    {
      //rc4
      oid = ID_RC4;
      hasIV = false;
    }
    else if (alg == RC2)
    {
      //rc2
      oid = ID_RC2;
      hasIV = true;

    }
    else if (alg == DESEDE)
    {
      //3des
      oid = ID_DESEDE;
      hasIV = true;
    }
    else if (alg == DES)
    {
      //des
      oid = ID_DES;
      hasIV = true;
    }
    else if (alg == AES)
    {
      //aes
      oid = ID_AES;
      hasIV = true;
    }
    DERObject sIV = null;
    if (hasIV)
    {
      // AES gets a 16-byte IV, matching its 128-bit block; DES, DESEDE and RC2 get IV_LENGTH = 8
      // bytes for their 64-bit blocks. A new SecureRandom is created on each call.
      byte[] iv = new byte[alg == AES ? 16 : IV_LENGTH];
      SecureRandom ivRandom = new SecureRandom();
      ivRandom.nextBytes(iv);
      sIV = new DEROctetString(iv);
    }

    // With no IV, null is passed as the parameters.
    AlgorithmIdentifier algID = new AlgorithmIdentifier(new DERObjectIdentifier(oid), sIV);

    return algID;
  }


  /**
   * Maps a code to a KeyGenerator name by comparing it with RC4 and the *_CBC constants, which
   * equal RC2, DES and DESEDE. Every other code, including the hash and signature codes, returns
   * "".
   */
  private static String getKeyGenAlgName(int alg)
  {
    String name = "";
    if (alg == RC4)
    {
      name = "RC4";
    }
    else if (alg == RC2_CBC)
    {
      name = "RC2";
    }
    else if (alg == DES_CBC)
    {
      name = "DES";
    }
    else if (alg == TRIPLE_DES_CBC)
    {
      name = "DESEDE";
    }
    else if (alg == AES)
    {
      name = "AES";
    }

    return name;
  }

  /**
   * Returns null for an OID that is not a key of algmap.
   */
  private static String getAlgName(String oid)
  {
    String name = null;
    if (algmap.containsKey(oid))
    {
      name = algmap.get(oid).toString();
    }
    return name;
  }

  private static String getAlgName(int alg)
  {
    // Valid for codes 1 to 14; for example, code 10 reads algArray[9] = "RC4".
    return algArray[alg - 1];
  }

  private static int getAlgID(String alg)
  {
    // Performs a linear, case-insensitive scan of algArray2 in which the first match gives its
    // index plus one; for example, "aes" matches index 13 and returns 14. No match leaves the
    // result at 0.
    int id = 0;
    int loop = algArray2.length;
    for (int i = 0; i < loop; i++)
    {
      if (alg.equalsIgnoreCase(algArray2[i]))
      {
        id = i + 1;
        break;
      }
    }
    return id;
  }

  public static void main(String[] args)
  {

    // Registers the provider under which the "INFOSEC" lookups below and in the encrypt methods
    // are resolved.
    Security.addProvider(new InfosecProvider());
    try
    {
      PKCS7EnvelopedData p7 = new PKCS7EnvelopedData();
      FileInputStream fis = new FileInputStream("d:\\ttt.pfx");
      char[] password =
          new char[]
          {
          '1', '1', '1', '1', '1', '1', '1', '1'};

      // The PKCS#12 store is opened through the same provider before its aliases are scanned.
      KeyStore store = KeyStore.getInstance("PKCS12", "INFOSEC");
      store.load(fis, password);

      Enumeration en = store.aliases();
      String pName = null;
      String pNameCert = null;
      // After the loop, pName holds the last alias that is a key entry; that alias supplies both
      // the certificate and the private key below.
      while (en.hasMoreElements())
      {
        String n = (String) en.nextElement();
        if (store.isKeyEntry(n))
        {
          pName = n;
        }
        if (store.isCertificateEntry(n))
        {
          pNameCert = n;
        }
      }

      fis.close();

      // The certificate and private key come from the same key entry, so they form a matching pair
      // for encrypt and decrypt.
      X509Certificate cert = (X509Certificate) (store.getCertificate(pName));
      PrivateKey prik = (PrivateKey) store.getKey(pName, "".toCharArray());
      byte[] plainData = "This is a Test".getBytes();
      System.out.println("====================");
      long start = System.currentTimeMillis();
      byte[] env = null;
      
      // The timing covers only these 100 encryptions, each with a fresh key and IV-free RC4
      // envelope; only the last envelope is written out.
      for (int i = 0; i < 100; i++)
     {
        env = p7.encrypt(plainData, cert, RC4);
      }
      long end = System.currentTimeMillis();
      System.out.println("time=" + (end - start));
      FileOutputStream fos = new FileOutputStream("d:\\testenv.dat");
      fos.write(env);
      fos.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * 比较两个DN是否相同
   * @param DN1 第一个DN字符串
   * @param JKSDN 第二个DN字符串
   * @return 相同返回true，否则返回false
   */
  public static boolean compereDN(String DN1, String JKSDN)
  {

    // If either DN is null, the result is false.
    if(DN1 == null || JKSDN == null){
      return false;
    }
    
    // An exact match is tried first. Failing that, only the second DN is normalised: it is split
    // on commas, each part is trimmed and the parts are rejoined with bare commas. For example,
    // "CN=Test, O=Org, C=CN" becomes "CN=Test,O=Org,C=CN". The first DN is not changed, so its
    // parts must already be separated by bare commas for this second compare to succeed.
    if(DN1.equals(JKSDN)){
      return true;
    }else{
      String[] temp = JKSDN.split(",");
      String turnDN = temp[0].trim();
      for(int i=1;i<=temp.length-1;i++){
        turnDN = turnDN+","+temp[i].trim();
      }
      if(DN1.equals(turnDN))
        return true;
      else {
        return false;
      }
    }
    
  
  }
}
