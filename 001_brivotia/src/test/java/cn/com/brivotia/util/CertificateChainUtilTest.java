/*
 * Checks CertificateChainUtil.sortCertificates with three certificates read once from chain.p7b
 * through the INFOSEC provider. A shuffled full chain must come back leaf, intermediate, root. A
 * chain without its intermediate, or one with only the self-signed root, must throw with a fixed
 * message.
 */
package cn.com.brivotia.util;

import static org.junit.Assert.*;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.io.FileInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * chain.p7b: openssl crl2pkcs7 -nocrl -certfile leaf.pem -certfile root.pem -certfile inter.pem
 * -outform DER, for "CN=Leaf" issued by "CN=Intermediate CA", issued by the self-signed "CN=Root CA".
 */
public class CertificateChainUtilTest {

	static X509Certificate leaf, root, inter;

	@BeforeClass
	public static void readChain() throws Exception {
		// The provider has to be registered before getInstance asks for it by the name INFOSEC, or
		// that lookup throws.
		Security.addProvider(new InfosecProvider());
		Object[] certs = CertificateFactory.getInstance("X.509", "INFOSEC")
				.generateCertificates(new FileInputStream("src/test/resources/chain.p7b")).toArray();
		// The indexes follow the -certfile order that the class comment gives for chain.p7b: leaf,
		// root, intermediate.
		leaf = (X509Certificate) certs[0];
		root = (X509Certificate) certs[1];
		inter = (X509Certificate) certs[2];
	}

	@Test
	public void shuffledChainComesBackLeafFirst() throws Exception {
		X509Certificate[] sorted = CertificateChainUtil.sortCertificates(new X509Certificate[] { root, leaf, inter });
		assertArrayEquals(new X509Certificate[] { leaf, inter, root }, sorted);
	}

	@Test
	public void chainWithoutItsIntermediateFails() {
		try {
			CertificateChainUtil.sortCertificates(new X509Certificate[] { root, leaf });
			fail();
		} catch (Exception e) {
			assertEquals("Certificate in chain does not verify", e.getMessage());
		}
	}

	@Test
	public void loneSelfSignedCertificateHasNoUserCert() {
		try {
			CertificateChainUtil.sortCertificates(new X509Certificate[] { root });
			fail();
		} catch (Exception e) {
			assertEquals("Can't found a usercert in the chain", e.getMessage());
		}
	}
}
