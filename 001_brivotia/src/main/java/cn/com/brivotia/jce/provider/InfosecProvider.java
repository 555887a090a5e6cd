package cn.com.brivotia.jce.provider;

import java.security.Provider;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The "INFOSEC" provider: BouncyCastle's algorithms under this name, with DES, DESEDE, RC2 and AES
 * ciphers in CBC mode (as the envelope OIDs say) and the project's certificate pair stores.
 */
public final class InfosecProvider
    extends Provider
{
    public InfosecProvider()
    {
        super("INFOSEC", 1.0, "INFOSEC Security Provider");

        Iterator it = new BouncyCastleProvider().entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            // Provider.* keys describe a provider itself, so skipping them keeps this one's own
            // name and version.
            if (!key.startsWith("Provider."))
            {
                put(key, entry.getValue());
            }
        }

        // These run after the copy so they replace BouncyCastle's entries for the same keys. A
        // bare "DES" then gets a CBC cipher, not ECB.
        put("Cipher.DES", "org.bouncycastle.jce.provider.JCEBlockCipher$DESCBC");
        put("Cipher.DESEDE", "org.bouncycastle.jce.provider.JCEBlockCipher$DESedeCBC");
        put("Cipher.RC2", "org.bouncycastle.jce.provider.JCEBlockCipher$RC2CBC");
        put("Cipher.AES", "org.bouncycastle.jce.provider.JCEBlockCipher$AESCBC");

        put("X509Store.CERTIFICATEPAIR/COLLECTION", "cn.com.brivotia.jce.provider.X509StoreCertPairCollection");
        put("X509Store.CERTIFICATEPAIR/LDAP", "cn.com.brivotia.jce.provider.X509StoreLDAPCertPairs");
    }
}
