package com.dalvoro.framework.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Encryption of UTF-8 text with Base64 output (no line breaks).
 */
public class UtilSecurity {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * RC4 with the key's UTF-8 bytes (written out here: providers refuse keys under 5 bytes).
	 */
	public String encryptUTF8Base64RC4(String key, String plainText) {
		byte[] k = key.getBytes(UTF8);
		int[] state = new int[256];
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + state[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
		byte[] data = plainText.getBytes(UTF8);
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + state[i]) & 0xff;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
			data[n] ^= state[(state[i] + state[j]) & 0xff];
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * RSA/ECB/PKCS1Padding with the public key given as hex modulus and hex exponent. Text
	 * longer than one block is cut into blocks of (key bytes - 11) and the encrypted blocks are
	 * joined before the Base64 step.
	 */
	public String encryptUTF8Base64RSAECBPackage(String modulusHex, String exponentHex, String plainText) {
		try {
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
					new RSAPublicKeySpec(new BigInteger(modulusHex, 16), new BigInteger(exponentHex, 16)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			byte[] data = plainText.getBytes(UTF8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += block) {
				out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
