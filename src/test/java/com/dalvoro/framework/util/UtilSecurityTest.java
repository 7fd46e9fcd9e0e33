package com.dalvoro.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalvoro.framework.service.BRFeedback;

@RunWith(RobolectricTestRunner.class)
public class UtilSecurityTest {

	private final com.evsavia.appointment.util.UtilSecurity security = new com.evsavia.appointment.util.UtilSecurity();

	/** Text longer than one block is cut into (key bytes - 11) pieces; each block decrypts with the private key. */
	@Test
	public void rsaOutputDecryptsWithTheMatchingPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		char[] chars = new char[60];
		Arrays.fill(chars, '密');
		String text = "password-" + new String(chars);

		byte[] sealed = java.util.Base64.getDecoder().decode(security.encryptUTF8Base64RSAECBPackage(
				pub.getModulus().toString(16), pub.getPublicExponent().toString(16), text));
		assertEquals(2 * 128, sealed.length);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int offset = 0; offset < sealed.length; offset += 128) {
			plain.write(cipher.doFinal(sealed, offset, 128));
		}
		assertEquals(text, plain.toString("UTF-8"));
		// The app's own key (login and register passwords) is 1024 bits too: one block per password.
		assertEquals(128, java.util.Base64.getDecoder().decode(security.encryptUTF8Base64RSA("secret12")).length);
	}

	@Test
	public void rc4MatchesTheStandardCipher() throws Exception {
		// Published RC4 test vector; a 3-byte key that the JCE provider would refuse.
		assertArrayEquals(new byte[] { (byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3 },
				java.util.Base64.getDecoder().decode(security.encryptUTF8Base64RC4("Key", "Plaintext")));
		// BRFeedback's key and payload: the server side decrypts with plain RC4.
		String param = "{\"content\":\"反馈 feedback\"}";
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BRFeedback.RC4.getBytes("UTF-8"), "ARCFOUR"));
		byte[] sealed = java.util.Base64.getDecoder().decode(security.encryptUTF8Base64RC4(BRFeedback.RC4, param));
		assertEquals(param, new String(rc4.doFinal(sealed), "UTF-8"));
	}
}
