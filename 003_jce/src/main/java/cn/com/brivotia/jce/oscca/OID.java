package cn.com.brivotia.jce.oscca;

import org.bouncycastle.asn1.DERObjectIdentifier;

import java.util.HashMap;

/**
 * All members are static, so an instance of this class carries no state of its own.
 */
public class OID {
    /**
     * The last components group the entries: 1xx are SM6, SM1, SSF33, SM4, SM7 and SM8, 201 is
     * SM5, 3xx are SM2, SM9 and RSA, 4xx are the digests, and 5xx are the digest-with-signature
     * pairs, as the names registered below show.
     */
    public static final String OID_SM6 = "1.2.156.197.1.101";
    /**
     * Each DER constant is built from its string once, when the class loads, so the string and
     * object forms carry the same identifier and callers can work with either.
     */
    public static final DERObjectIdentifier oid_sm6 = new DERObjectIdentifier(OID_SM6);

    public static final String OID_SM1 = "1.2.156.197.1.102";
    public static final DERObjectIdentifier oid_sm1 = new DERObjectIdentifier(OID_SM1);

    public static final String OID_SSF33 = "1.2.156.197.1.103";
    public static final DERObjectIdentifier oid_ssf33 = new DERObjectIdentifier(OID_SSF33);

    public static final String OID_SM4 = "1.2.156.197.1.104";
    public static final DERObjectIdentifier oid_sm4 = new DERObjectIdentifier(OID_SM4);

    public static final String OID_SM7 = "1.2.156.197.1.105";
    public static final DERObjectIdentifier oid_sm7 = new DERObjectIdentifier(OID_SM7);

    public static final String OID_SM8 = "1.2.156.197.1.106";
    public static final DERObjectIdentifier oid_sm8 = new DERObjectIdentifier(OID_SM8);

    public static final String OID_SM5 = "1.2.156.197.1.201";
    public static final DERObjectIdentifier oid_sm5 = new DERObjectIdentifier(OID_SM5);

    /**
     * Only the SM2, SM9 and digest entries have child identifiers; the other algorithms are single
     * leaves.
     */
    public static final String OID_SM2 = "1.2.156.197.1.301";
    public static final DERObjectIdentifier oid_sm2 = new DERObjectIdentifier(OID_SM2);
    /**
     * The child arcs .1, .2 and .3 extend the parent identifier by one component, and the name map
     * labels them by appending -1, -2 and -3 to the parent's name, e.g. 1.2.156.197.1.301.2
     * becomes SM2-2.
     */
    public static final String OID_SM2_1 = "1.2.156.197.1.301.1";
    public static final DERObjectIdentifier oid_sm2_1 = new DERObjectIdentifier(OID_SM2_1);
    public static final String OID_SM2_2 = "1.2.156.197.1.301.2";
    public static final DERObjectIdentifier oid_sm2_2 = new DERObjectIdentifier(OID_SM2_2);
    public static final String OID_SM2_3 = "1.2.156.197.1.301.3";
    public static final DERObjectIdentifier oid_sm2_3 = new DERObjectIdentifier(OID_SM2_3);

    public static final String OID_SM9 = "1.2.156.197.1.302";
    public static final DERObjectIdentifier oid_sm9 = new DERObjectIdentifier(OID_SM9);
    public static final String OID_SM9_1 = "1.2.156.197.1.302.1";
    public static final DERObjectIdentifier oid_sm9_1 = new DERObjectIdentifier(OID_SM9_1);
    public static final String OID_SM9_2 = "1.2.156.197.1.302.2";
    public static final DERObjectIdentifier oid_sm9_2 = new DERObjectIdentifier(OID_SM9_2);
    public static final String OID_SM9_3 = "1.2.156.197.1.302.3";
    public static final DERObjectIdentifier oid_sm9_3 = new DERObjectIdentifier(OID_SM9_3);

    public static final String OID_RSA = "1.2.156.197.1.310";
    public static final DERObjectIdentifier oid_rsa = new DERObjectIdentifier(OID_RSA);

    public static final String OID_SM3 = "1.2.156.197.1.401";
    public static final DERObjectIdentifier oid_sm3 = new DERObjectIdentifier(OID_SM3);
    /**
     * For the digests, .1 and .2 are the WithoutKey and WithKey variants; the name map calls them
     * SM3-1 and SM3-2, so the WithKey and WithoutKey wording exists only in the constant names.
     */
    public static final String OID_SM3_WithoutKey = "1.2.156.197.1.401.1";
    public static final DERObjectIdentifier oid_sm3_withoutkey = new DERObjectIdentifier(OID_SM3_WithoutKey);
    public static final String OID_SM3_WithKey = "1.2.156.197.1.401.2";
    public static final DERObjectIdentifier oid_sm3_withkey = new DERObjectIdentifier(OID_SM3_WithKey);

    public static final String OID_SHA1 = "1.2.156.197.1.410";
    public static final DERObjectIdentifier oid_sha1 = new DERObjectIdentifier(OID_SHA1);
    public static final String OID_SHA1_WithoutKey = "1.2.156.197.1.410.1";
    public static final DERObjectIdentifier oid_sha1_withoutkey = new DERObjectIdentifier(OID_SHA1_WithoutKey);
    public static final String OID_SHA1_WithKey = "1.2.156.197.1.410.2";
    public static final DERObjectIdentifier oid_sha1_withkey = new DERObjectIdentifier(OID_SHA1_WithKey);

    public static final String OID_SHA256 = "1.2.156.197.1.411";
    public static final DERObjectIdentifier oid_sha256 = new DERObjectIdentifier(OID_SHA256);
    public static final String OID_SHA256_WithoutKey = "1.2.156.197.1.411.1";
    public static final DERObjectIdentifier oid_sha256_withoutkey = new DERObjectIdentifier(OID_SHA256_WithoutKey);
    public static final String OID_SHA256_WithKey = "1.2.156.197.1.411.2";
    public static final DERObjectIdentifier oid_sha256_withkey = new DERObjectIdentifier(OID_SHA256_WithKey);

    /**
     * The combined digest-and-signature entries at 501 to 506 list the SM2 pairs first and then
     * the RSA pairs. Each pair has its own identifier and is not composed from the digest and key
     * identifiers.
     */
    public static final String OID_SM3withSM2 = "1.2.156.197.1.501";
    public static final DERObjectIdentifier oid_sm3withsm2 = new DERObjectIdentifier(OID_SM3withSM2);

    public static final String OID_SHA1withSM2 = "1.2.156.197.1.502";
    public static final DERObjectIdentifier oid_sha1withsm2 = new DERObjectIdentifier(OID_SHA1withSM2);

    public static final String OID_SHA256withSM2 = "1.2.156.197.1.503";
    public static final DERObjectIdentifier oid_sha256withsm2 = new DERObjectIdentifier(OID_SHA256withSM2);

    public static final String OID_SM3withRSA = "1.2.156.197.1.504";
    public static final DERObjectIdentifier oid_sm3withrsa = new DERObjectIdentifier(OID_SM3withRSA);

    public static final String OID_SHA1withRSA = "1.2.156.197.1.505";
    public static final DERObjectIdentifier oid_sha1withrsa = new DERObjectIdentifier(OID_SHA1withRSA);

    public static final String OID_SHA256withRSA = "1.2.156.197.1.506";
    public static final DERObjectIdentifier oid_sha256withrsa = new DERObjectIdentifier(OID_SHA256withRSA);

    // Same algorithms under the 1.2.156.10197 arc
    public static final String OID_SM6_N = "1.2.156.10197.1.101";
    /**
     * Each _N constant differs from its twin above only in the second-level component, 10197
     * instead of 197; the trailing components match one for one, e.g. OID_SM4 and OID_SM4_N both
     * end in .1.104.
     */
    public static final DERObjectIdentifier oid_sm6_n = new DERObjectIdentifier(OID_SM6_N);

    public static final String OID_SM1_N = "1.2.156.10197.1.102";
    public static final DERObjectIdentifier oid_sm1_n = new DERObjectIdentifier(OID_SM1_N);

    public static final String OID_SSF33_N = "1.2.156.10197.1.103";
    public static final DERObjectIdentifier oid_ssf33_n = new DERObjectIdentifier(OID_SSF33_N);

    public static final String OID_SM4_N = "1.2.156.10197.1.104";
    public static final DERObjectIdentifier oid_sm4_n = new DERObjectIdentifier(OID_SM4_N);

    public static final String OID_SM7_N = "1.2.156.10197.1.105";
    public static final DERObjectIdentifier oid_sm7_n = new DERObjectIdentifier(OID_SM7_N);

    public static final String OID_SM8_N = "1.2.156.10197.1.106";
    public static final DERObjectIdentifier oid_sm8_n = new DERObjectIdentifier(OID_SM8_N);

    public static final String OID_SM5_N = "1.2.156.10197.1.201";
    public static final DERObjectIdentifier oid_sm5_n = new DERObjectIdentifier(OID_SM5_N);

    public static final String OID_SM2_N = "1.2.156.10197.1.301";
    public static final DERObjectIdentifier oid_sm2_n = new DERObjectIdentifier(OID_SM2_N);
    public static final String OID_SM2_1_N = "1.2.156.10197.1.301.1";
    public static final DERObjectIdentifier oid_sm2_1_n = new DERObjectIdentifier(OID_SM2_1_N);
    public static final String OID_SM2_2_N = "1.2.156.10197.1.301.2";
    public static final DERObjectIdentifier oid_sm2_2_n = new DERObjectIdentifier(OID_SM2_2_N);
    public static final String OID_SM2_3_N = "1.2.156.10197.1.301.3";
    public static final DERObjectIdentifier oid_sm2_3_n = new DERObjectIdentifier(OID_SM2_3_N);

    public static final String OID_SM9_N = "1.2.156.10197.1.302";
    public static final DERObjectIdentifier oid_sm9_n = new DERObjectIdentifier(OID_SM9_N);
    public static final String OID_SM9_1_N = "1.2.156.10197.1.302.1";
    public static final DERObjectIdentifier oid_sm9_1_n = new DERObjectIdentifier(OID_SM9_1_N);
    public static final String OID_SM9_2_N = "1.2.156.10197.1.302.2";
    public static final DERObjectIdentifier oid_sm9_2_n = new DERObjectIdentifier(OID_SM9_2_N);
    public static final String OID_SM9_3_N = "1.2.156.10197.1.302.3";
    public static final DERObjectIdentifier oid_sm9_3_n = new DERObjectIdentifier(OID_SM9_3_N);

    public static final String OID_RSA_N = "1.2.156.10197.1.310";
    public static final DERObjectIdentifier oid_rsa_n = new DERObjectIdentifier(OID_RSA_N);

    public static final String OID_SM3_N = "1.2.156.10197.1.401";
    public static final DERObjectIdentifier oid_sm3_n = new DERObjectIdentifier(OID_SM3_N);
    public static final String OID_SM3_WithoutKey_N = "1.2.156.10197.1.401.1";
    public static final DERObjectIdentifier oid_sm3_withoutkey_n = new DERObjectIdentifier(OID_SM3_WithoutKey_N);
    public static final String OID_SM3_WithKey_N = "1.2.156.10197.1.401.2";
    public static final DERObjectIdentifier oid_sm3_withkey_n = new DERObjectIdentifier(OID_SM3_WithKey_N);

    public static final String OID_SHA1_N = "1.2.156.10197.1.410";
    public static final DERObjectIdentifier oid_sha1_n = new DERObjectIdentifier(OID_SHA1_N);
    public static final String OID_SHA1_WithoutKey_N = "1.2.156.10197.1.410.1";
    public static final DERObjectIdentifier oid_sha1_withoutkey_n = new DERObjectIdentifier(OID_SHA1_WithoutKey_N);
    public static final String OID_SHA1_WithKey_N = "1.2.156.10197.1.410.2";
    public static final DERObjectIdentifier oid_sha1_withkey_n = new DERObjectIdentifier(OID_SHA1_WithKey_N);

    public static final String OID_SHA256_N = "1.2.156.10197.1.411";
    public static final DERObjectIdentifier oid_sha256_n = new DERObjectIdentifier(OID_SHA256_N);
    public static final String OID_SHA256_WithoutKey_N = "1.2.156.10197.1.411.1";
    public static final DERObjectIdentifier oid_sha256_withoutkey_n = new DERObjectIdentifier(OID_SHA256_WithoutKey_N);
    public static final String OID_SHA256_WithKey_N = "1.2.156.10197.1.411.2";
    public static final DERObjectIdentifier oid_sha256_withkey_n = new DERObjectIdentifier(OID_SHA256_WithKey_N);

    public static final String OID_SM3withSM2_N = "1.2.156.10197.1.501";
    public static final DERObjectIdentifier oid_sm3withsm2_n = new DERObjectIdentifier(OID_SM3withSM2_N);

    public static final String OID_SHA1withSM2_N = "1.2.156.10197.1.502";
    public static final DERObjectIdentifier oid_sha1withsm2_n = new DERObjectIdentifier(OID_SHA1withSM2_N);

    public static final String OID_SHA256withSM2_N = "1.2.156.10197.1.503";
    public static final DERObjectIdentifier oid_sha256withsm2_n = new DERObjectIdentifier(OID_SHA256withSM2_N);

    public static final String OID_SM3withRSA_N = "1.2.156.10197.1.504";
    public static final DERObjectIdentifier oid_sm3withrsa_n = new DERObjectIdentifier(OID_SM3withRSA_N);

    public static final String OID_SHA1withRSA_N = "1.2.156.10197.1.505";
    public static final DERObjectIdentifier oid_sha1withrsa_n = new DERObjectIdentifier(OID_SHA1withRSA_N);

    public static final String OID_SHA256withRSA_N = "1.2.156.10197.1.506";
    public static final DERObjectIdentifier oid_sha256withrsa_n = new DERObjectIdentifier(OID_SHA256withRSA_N);

    /**
     * This identifier lies outside both 1.2.156 arcs and is put in neither map, so
     * getAlgrithmNameByOid(OID_SHA256_SM3) returns null.
     */
    public static final String OID_SHA256_SM3 = "1.19.30.19.18.42";
    public static final DERObjectIdentifier oid_sha256_SM3 = new DERObjectIdentifier(OID_SHA256_SM3);


    /**
     * Built from the same string as oid_sha256_SM3 but as a separate object; both represent the
     * same identifier.
     */
    public static final DERObjectIdentifier id_sha256_sm3 = new DERObjectIdentifier(OID_SHA256_SM3);

    public static final String OID_0010_DATA = "1.2.156.10197.6.1.4.2.1";
    public static final String OID_0010_SIGNEDATA = "1.2.156.10197.6.1.4.2.2";
    public static final String OID_0010_ENVELOPEDDATA = "1.2.156.10197.6.1.4.2.3";
    public static final String OID_0010_SIGNEDANDENVELOPEDDATA = "1.2.156.10197.6.1.4.2.4";
    public static final String OID_0010_KEYTAGREEMENTINFO = "1.2.156.10197.6.1.4.2.6";

    /**
     * Maps identifier strings to names. Several keys share one name: each algorithm appears under
     * both arcs, and SHA1 and SHA256 also come from the 1.3.14 and 2.16.840 identifiers, so this
     * map cannot be inverted on its own.
     */
    private static HashMap oidName = new HashMap();
    private static HashMap nameOid = new HashMap();

    static {
        // All oidName puts must run before the nameOid block, because the nameOid keys are read
        // from oidName. If that block ran first, each get would return null and every entry would
        // land under the same null key, each overwriting the last.
        oidName.put(OID_0010_DATA, "Data");
        oidName.put(OID_0010_SIGNEDATA, "SignedData");
        oidName.put(OID_0010_ENVELOPEDDATA, "EnvelopedData");
        oidName.put(OID_0010_SIGNEDANDENVELOPEDDATA, "SignedAndEnvelopedData");
        oidName.put(OID_0010_KEYTAGREEMENTINFO, "KeyAgreementInfo");

        oidName.put(OID_SM6, "SM6");
        oidName.put(OID_SM1, "SM1");
        oidName.put(OID_SSF33, "SSF33");
        oidName.put(OID_SM4, "SM4");
        oidName.put(OID_SM7, "SM7");
        oidName.put(OID_SM8, "SM8");
        oidName.put(OID_SM5, "SM5");

        oidName.put(OID_SM2, "SM2");
        oidName.put(OID_SM2_1, "SM2-1");
        oidName.put(OID_SM2_2, "SM2-2");
        oidName.put(OID_SM2_3, "SM2-3");

        oidName.put(OID_SM9, "SM9");
        oidName.put(OID_SM9_1, "SM9-1");
        oidName.put(OID_SM9_2, "SM9-2");
        oidName.put(OID_SM9_3, "SM9-3");

        oidName.put(OID_RSA, "RSA");
        oidName.put(OID_SM3, "SM3");
        oidName.put(OID_SM3_WithoutKey, "SM3-1");
        oidName.put(OID_SM3_WithKey, "SM3-2");

        oidName.put(OID_SHA1, "SHA1");
        oidName.put(OID_SHA1_WithoutKey, "SHA1-1");
        oidName.put(OID_SHA1_WithKey, "SHA1-2");
        oidName.put(OID_SHA256, "SHA256");
        oidName.put(OID_SHA256_WithoutKey, "SHA256-1");
        oidName.put(OID_SHA256_WithKey, "SHA256-2");

        oidName.put(OID_SM3withSM2, "SM3withSM2");
        oidName.put(OID_SHA1withSM2, "SHA1withSM2");
        oidName.put(OID_SHA256withSM2, "SHA256withSM2");

        oidName.put(OID_SM3withRSA, "SM3withRSA");
        oidName.put(OID_SHA1withRSA, "SHA1withRSA");
        oidName.put(OID_SHA256withRSA, "SHA256withRSA");

        // The external identifiers for SHA1, SHA224 and SHA256 get names only.
        // getAlgrithmOidByName("SHA1") still yields OID_SHA1_N, and "SHA224" has no reverse entry,
        // so it yields null.
        oidName.put("1.3.14.3.2.26", "SHA1");
        oidName.put("2.16.840.1.101.3.4.2.4", "SHA224");
        oidName.put("2.16.840.1.101.3.4.2.1", "SHA256");

        oidName.put(OID_SM6_N, "SM6");
        oidName.put(OID_SM1_N, "SM1");
        oidName.put(OID_SSF33_N, "SSF33");
        oidName.put(OID_SM4_N, "SM4");
        oidName.put(OID_SM7_N, "SM7");
        oidName.put(OID_SM8_N, "SM8");
        oidName.put(OID_SM5_N, "SM5");

        oidName.put(OID_SM2_N, "SM2");
        oidName.put(OID_SM2_1_N, "SM2-1");
        oidName.put(OID_SM2_2_N, "SM2-2");
        oidName.put(OID_SM2_3_N, "SM2-3");

        oidName.put(OID_SM9_N, "SM9");
        oidName.put(OID_SM9_1_N, "SM9-1");
        oidName.put(OID_SM9_2_N, "SM9-2");
        oidName.put(OID_SM9_3_N, "SM9-3");

        oidName.put(OID_RSA_N, "RSA");
        oidName.put(OID_SM3_N, "SM3");
        oidName.put(OID_SM3_WithoutKey_N, "SM3-1");
        oidName.put(OID_SM3_WithKey_N, "SM3-2");

        oidName.put(OID_SHA1_N, "SHA1");
        oidName.put(OID_SHA1_WithoutKey_N, "SHA1-1");
        oidName.put(OID_SHA1_WithKey_N, "SHA1-2");
        oidName.put(OID_SHA256_N, "SHA256");
        oidName.put(OID_SHA256_WithoutKey_N, "SHA256-1");
        oidName.put(OID_SHA256_WithKey_N, "SHA256-2");

        oidName.put(OID_SM3withSM2_N, "SM3withSM2");
        oidName.put(OID_SHA1withSM2_N, "SHA1withSM2");
        oidName.put(OID_SHA256withSM2_N, "SHA256withSM2");

        oidName.put(OID_SM3withRSA_N, "SM3withRSA");
        oidName.put(OID_SHA1withRSA_N, "SHA1withRSA");
        oidName.put(OID_SHA256withRSA_N, "SHA256withRSA");

        // Name lookups resolve to the 1.2.156.10197 arc
        nameOid.put(oidName.get(OID_0010_DATA), OID_0010_DATA);
        nameOid.put(oidName.get(OID_0010_SIGNEDATA), OID_0010_SIGNEDATA);
        nameOid.put(oidName.get(OID_0010_ENVELOPEDDATA), OID_0010_ENVELOPEDDATA);
        nameOid.put(oidName.get(OID_0010_SIGNEDANDENVELOPEDDATA), OID_0010_SIGNEDANDENVELOPEDDATA);
        nameOid.put(oidName.get(OID_0010_KEYTAGREEMENTINFO), OID_0010_KEYTAGREEMENTINFO);
        nameOid.put(oidName.get(OID_SM6_N), OID_SM6_N);
        nameOid.put(oidName.get(OID_SM1_N), OID_SM1_N);
        nameOid.put(oidName.get(OID_SSF33_N), OID_SSF33_N);
        // Example: oidName.get(OID_SM4_N) is "SM4", so this stores "SM4" mapped to
        // 1.2.156.10197.1.104. The 1.2.156.197.1.104 form never appears as a value here.
        nameOid.put(oidName.get(OID_SM4_N), OID_SM4_N);
        nameOid.put(oidName.get(OID_SM7_N), OID_SM7_N);
        nameOid.put(oidName.get(OID_SM8_N), OID_SM8_N);
        nameOid.put(oidName.get(OID_SM5_N), OID_SM5_N);
        nameOid.put(oidName.get(OID_SM2_N), OID_SM2_N);
        nameOid.put(oidName.get(OID_SM2_1_N), OID_SM2_1_N);
        nameOid.put(oidName.get(OID_SM2_2_N), OID_SM2_2_N);
        nameOid.put(oidName.get(OID_SM2_3_N), OID_SM2_3_N);
        nameOid.put(oidName.get(OID_SM9_N), OID_SM9_N);
        nameOid.put(oidName.get(OID_SM9_1_N), OID_SM9_1_N);
        nameOid.put(oidName.get(OID_SM9_2_N), OID_SM9_2_N);
        nameOid.put(oidName.get(OID_SM9_3_N), OID_SM9_3_N);
        nameOid.put(oidName.get(OID_RSA_N), OID_RSA_N);
        nameOid.put(oidName.get(OID_SM3_N), OID_SM3_N);
        nameOid.put(oidName.get(OID_SM3_WithoutKey_N), OID_SM3_WithoutKey_N);
        nameOid.put(oidName.get(OID_SM3_WithKey_N), OID_SM3_WithKey_N);

        nameOid.put(oidName.get(OID_SHA1_N), OID_SHA1_N);
        nameOid.put(oidName.get(OID_SHA1_WithoutKey_N), OID_SHA1_WithoutKey_N);
        nameOid.put(oidName.get(OID_SHA1_WithKey_N), OID_SHA1_WithKey_N);
        nameOid.put(oidName.get(OID_SHA256_N), OID_SHA256_N);
        nameOid.put(oidName.get(OID_SHA256_WithoutKey_N), OID_SHA256_WithoutKey_N);
        nameOid.put(oidName.get(OID_SHA256_WithKey_N), OID_SHA256_WithKey_N);
        nameOid.put(oidName.get(OID_SM3withSM2_N), OID_SM3withSM2_N);
        nameOid.put(oidName.get(OID_SHA1withSM2_N), OID_SHA1withSM2_N);
        nameOid.put(oidName.get(OID_SHA256withSM2_N), OID_SHA256withSM2_N);

        nameOid.put(oidName.get(OID_SM3withRSA_N), OID_SM3withRSA_N);
        nameOid.put(oidName.get(OID_SHA1withRSA_N), OID_SHA1withRSA_N);
        nameOid.put(oidName.get(OID_SHA256withRSA_N), OID_SHA256withRSA_N);

    }

    /**
     * Exact string match on the dotted identifier, with no trimming or normalization. An
     * identifier with a trailing space, an unregistered identifier and null all return null. Both
     * arcs give the same name for a given algorithm.
     */
    public static String getAlgrithmNameByOid(String oid) {
        return (String) oidName.get(oid);
    }

    /**
     * Case-sensitive exact match against the names built in the static block: "SM3withSM2" returns
     * 1.2.156.10197.1.501 while "sm3withsm2" returns null. Names such as SHA224 that appear only
     * as oidName values also return null.
     */
    public static String getAlgrithmOidByName(String name) {
        return (String) nameOid.get(name);
    }

    /**
     * A standalone check of a dotted-number pattern; neither lookup method calls it.
     */
    public static void main(String args[]) {
        System.out.println("1.2.3.4".matches("\\d+(\\.\\d+){4,5}\\.\\d+"));

    }
}
