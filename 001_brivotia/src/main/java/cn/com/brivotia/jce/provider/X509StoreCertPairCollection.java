package cn.com.brivotia.jce.provider;

import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Selector;
import org.bouncycastle.x509.X509CollectionStoreParameters;
import org.bouncycastle.x509.X509StoreParameters;
import org.bouncycastle.x509.X509StoreSpi;

import java.util.Collection;

/**
 * A certificate pair store that is backed by a <code>java.util.Collection</code>.
 * <br>
 * The <code>getMatches()</code> method returns the elements of the underlying
 * collection that match the specified selector.
 */
public class X509StoreCertPairCollection
    extends X509StoreSpi
{
    private CollectionStore _store;

    /**
     * Accepts only X509CollectionStoreParameters. engineInit must run before engineGetMatches,
     * because _store is set only here.
     */
    public void engineInit(
        X509StoreParameters parameters)
    {
        if (!(parameters instanceof X509CollectionStoreParameters))
        {
            throw new IllegalArgumentException("Initialization parameters must be an instance of " + X509CollectionStoreParameters.class.getName() + ".");
        }

        _store = new CollectionStore(((X509CollectionStoreParameters)parameters).getCollection());
    }

    /**
     * Matching is done by CollectionStore over the collection given at init.
     */
    public Collection engineGetMatches(Selector selector)
    {
        return _store.getMatches(selector);
    }
}
