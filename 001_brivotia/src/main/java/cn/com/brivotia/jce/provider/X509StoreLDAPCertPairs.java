package cn.com.brivotia.jce.provider;

import org.bouncycastle.jce.X509LDAPCertStoreParameters;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.StoreException;
import org.bouncycastle.x509.X509CertPairStoreSelector;
import org.bouncycastle.x509.X509StoreParameters;
import org.bouncycastle.x509.X509StoreSpi;
import org.bouncycastle.x509.util.LDAPStoreHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A store that reads cross certificate pairs from an LDAP directory.
 *
 * @see org.bouncycastle.x509.X509CertPairStoreSelector
 */
public class X509StoreLDAPCertPairs
    extends X509StoreSpi
{
    private LDAPStoreHelper helper;

    /**
     * Any other parameter type is rejected. The LDAP helper is built once here and must exist
     * before engineGetMatches is called.
     */
    public void engineInit(
        X509StoreParameters parameters)
    {
        if (!(parameters instanceof X509LDAPCertStoreParameters))
        {
            throw new IllegalArgumentException("Initialization parameters must be an instance of " + X509LDAPCertStoreParameters.class.getName() + ".");
        }

        this.helper = new LDAPStoreHelper((X509LDAPCertStoreParameters)parameters);
    }

    /**
     * Return the cross certificate pairs which match the specified selector.
     *
     * @param selector A <code>X509CertPairStoreSelector</code> object to match
     *                 certificate pairs against.
     * @return A <code>Collection</code> of the matching certificate pairs, or an
     *         empty set if the selector is not a
     *         <code>X509CertPairStoreSelector</code>.
     * @throws StoreException if a problem occurs reading from the directory.
     *
     * @see org.bouncycastle.x509.X509CertPairStoreSelector
     */
    public Collection engineGetMatches(
        Selector selector)
        throws StoreException
    {
        // Any other selector gets the shared immutable empty set, not an exception, so callers
        // must not add to it.
        if (!(selector instanceof X509CertPairStoreSelector))
        {
            return Collections.EMPTY_SET;
        }

        X509CertPairStoreSelector xselector = (X509CertPairStoreSelector)selector;

        // Copying into a HashSet drops duplicate pairs returned by the directory and hands the
        // caller a collection it can change.
        Set set = new HashSet();


        set.addAll(helper.getCrossCertificatePairs(xselector));
        return set;
    }

}
