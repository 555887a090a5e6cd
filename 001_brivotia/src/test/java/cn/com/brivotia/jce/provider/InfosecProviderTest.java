/*
 * Checks that lookups by the name INFOSEC are served by this provider and that its DES, DESEDE and
 * RC2 ciphers chain their blocks.
 */
package cn.com.brivotia.jce.provider;

import static org.junit.Assert.*;

import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class InfosecProviderTest {

	/**
	 * RC4 is a stream cipher, so the chaining test starts at index 1.
	 */
	static final String[] SYMMETRIC = { "RC4", "DES", "DESEDE", "RC2" };

	@BeforeClass
	public static void addProvider() {
		Security.addProvider(new InfosecProvider());
	}

	@Test
	public void servesTheLookUpsUnderItsName() throws Exception {
		assertEquals("INFOSEC", KeyStore.getInstance("PKCS12", "INFOSEC").getProvider().getName());
		assertEquals("INFOSEC", Cipher.getInstance("RSA/ECB/PKCS1Padding", "INFOSEC").getProvider().getName());
		for (int i = 0; i < SYMMETRIC.length; i++) {
			KeyGenerator.getInstance(SYMMETRIC[i], "INFOSEC").generateKey();
			Cipher.getInstance(SYMMETRIC[i], "INFOSEC");
		}
		Signature.getInstance("MD5withRSA", "INFOSEC");
		Signature.getInstance("SHA1withRSA", "INFOSEC");
		KeyFactory.getInstance("RSA", "INFOSEC");
	}

	@Test
	public void blockCiphersChainTheirBlocks() throws Exception {
		for (int i = 1; i < SYMMETRIC.length; i++) {
			Cipher c = Cipher.getInstance(SYMMETRIC[i], "INFOSEC");
			// An all-zero 8-byte IV fits the 8-byte block of DES, DESede and RC2.
			c.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance(SYMMETRIC[i], "INFOSEC").generateKey(),
					new IvParameterSpec(new byte[8]));
			byte[] out = c.doFinal(new byte[16]);
			// Two equal zero blocks would give equal ciphertext halves in ECB mode; in CBC mode
			// the first ciphertext block changes the second block's input.
			assertFalse(SYMMETRIC[i], Arrays.equals(Arrays.copyOfRange(out, 0, 8), Arrays.copyOfRange(out, 8, 16)));
		}
	}
}
