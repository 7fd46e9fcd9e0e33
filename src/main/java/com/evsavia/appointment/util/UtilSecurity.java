/*
 * Injectable singleton that extends the framework's UtilSecurity with a single convenience method.
 * That method passes fixed key strings and the caller's text to the inherited
 * encryptUTF8Base64RSAECBPackage and returns whatever that method returns.
 */
package com.evsavia.appointment.util;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UtilSecurity extends com.dalvoro.framework.util.UtilSecurity {

	@Inject
	public UtilSecurity() {
	}

	public String encryptUTF8Base64RSA(String plainText) {
		return this
				.encryptUTF8Base64RSAECBPackage(
						"af07aacb182de1e3ffc6711679f7f77ccf9ba589a2e2a5bbbdbf6c23acb3df10"
								+ "bd4b839676041903ba1a1ab4ae18b708e651d9bfce6c30ca90afffc6e04a261d"
								+ "92aee8a24d4badd6615059859b6c1ba53aeda7a4fc7f2c500e8cc3143dcbea31"
								+ "f69a87f1566b9d0859f374807eae8b985993b8f75bc1efabb40d9f9c2f5ea39f",
						"10001", plainText);
	}
}
