/*
 * Tests the collection and LDAP certificate-pair stores that INFOSEC registers, the LDAP one
 * against an in-memory UnboundID directory on a local port. Setup builds two pairs from the root
 * and intermediate certificates with forward and reverse swapped. Each lookup selects by the
 * forward certificate's subject, so exactly one pair should match.
 */
package cn.com.brivotia.jce.provider;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.bouncycastle.jce.X509LDAPCertStoreParameters;
import org.bouncycastle.x509.X509CertPairStoreSelector;
import org.bouncycastle.x509.X509CertStoreSelector;
import org.bouncycastle.x509.X509CertificatePair;
import org.bouncycastle.x509.X509CollectionStoreParameters;
import org.bouncycastle.x509.X509Store;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * Cross-certificate pairs of the root and intermediate CA of chain.p7b (openssl crl2pkcs7 -nocrl
 * -certfile leaf.pem -certfile root.pem -certfile inter.pem -outform DER), read through INFOSEC.
 */
public class X509StoreCertPairTest {

	static X509Certificate root, inter;
	static X509CertificatePair rootPair, interPair;

	@BeforeClass
	public static void makePairs() throws Exception {
		Security.addProvider(new InfosecProvider());
		Object[] certs = CertificateFactory.getInstance("X.509", "INFOSEC")
				.generateCertificates(new FileInputStream("src/test/resources/chain.p7b")).toArray();
		// Indices follow the -certfile order leaf, root, inter in chain.p7b.
		root = (X509Certificate) certs[1];
		inter = (X509Certificate) certs[2];
		// rootPair has root as forward and inter as reverse; interPair holds the same two
		// certificates swapped.
		rootPair = new X509CertificatePair(root, inter);
		interPair = new X509CertificatePair(inter, root);
	}

	/**
	 * Only the forward certificate's subject, given as DER-encoded X.500 name bytes, is
	 * constrained; the reverse side matches anything.
	 */
	static X509CertPairStoreSelector forwardSubject(X509Certificate cert) throws Exception {
		X509CertStoreSelector forward = new X509CertStoreSelector();
		forward.setSubject(cert.getSubjectX500Principal().getEncoded());
		X509CertPairStoreSelector selector = new X509CertPairStoreSelector();
		selector.setForwardSelector(forward);
		return selector;
	}

	@Test
	public void collectionStoreMatchesTheForwardSubject() throws Exception {
		X509Store store = X509Store.getInstance("CertificatePair/Collection",
				new X509CollectionStoreParameters(Arrays.asList(new Object[] { rootPair, interPair })), "INFOSEC");
		// root appears in interPair only as the reverse certificate, so the forward selector must
		// leave interPair out.
		assertEquals(Collections.singleton(rootPair), new HashSet(store.getMatches(forwardSubject(root))));
		assertEquals(Collections.singleton(interPair), new HashSet(store.getMatches(forwardSubject(inter))));
	}

	@Test(expected = IllegalArgumentException.class)
	public void collectionStoreRefusesOtherParameters() throws Exception {
		// LDAP parameters are not collection parameters, so the collection store must refuse them
		// with IllegalArgumentException.
		X509Store.getInstance("CertificatePair/Collection",
				new X509LDAPCertStoreParameters.Builder("ldap://127.0.0.1:389", "dc=test").build(), "INFOSEC");
	}

	@Test
	public void ldapStoreReadsPairsFromTheDirectory() throws Exception {
		String base = "dc=infosec,dc=test";
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
		// Port 0 lets the system pick a free port, which is read back later with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("test", InetAddress.getByName("127.0.0.1"), 0, null));
		// A null schema turns off schema checking, so the entries need no object classes declaring
		// crossCertificatePair.
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.startListening();
		try {
			// The base entry goes in first because the server rejects a child whose parent does
			// not exist.
			server.add(new Entry(base, new Attribute("objectClass", "domain"), new Attribute("dc", "infosec")));
			// Each pair is stored as its DER encoding in a crossCertificatePair attribute.
			server.add(new Entry("cn=Root CA," + base, new Attribute("cn", "Root CA"),
					new Attribute("crossCertificatePair", rootPair.getEncoded())));
			server.add(new Entry("cn=Intermediate CA," + base, new Attribute("cn", "Intermediate CA"),
					new Attribute("crossCertificatePair", interPair.getEncoded())));

			X509Store store = X509Store.getInstance("CertificatePair/LDAP", new X509LDAPCertStoreParameters.Builder(
					"ldap://127.0.0.1:" + server.getListenPort(), base).build(), "INFOSEC");
			assertEquals(Collections.singleton(rootPair), new HashSet(store.getMatches(forwardSubject(root))));
			// A plain certificate selector is not a pair selector, and the store is expected to
			// answer it with no matches rather than an error.
			Collection none = store.getMatches(new X509CertStoreSelector());
			assertTrue(none.isEmpty());
		} finally {
			// Passing true also closes open client connections, so the port is released even after
			// a failed assertion.
			server.shutDown(true);
		}
	}
}
