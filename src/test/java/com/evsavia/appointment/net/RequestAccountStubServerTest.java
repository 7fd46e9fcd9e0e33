/*
 * Runs a full sign-up and sign-in through RequestAccount. It waits until the server port accepts
 * connections, then asks for an SMS code for a new phone number. It registers with that code and
 * an RSA-encrypted password, then logs in and checks that a non-empty token comes back for the
 * same userId that registration returned.
 */
package com.evsavia.appointment.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.util.UtilSecurity;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers and logs in through the app's own RequestAccount against the server stand-in
 * (stubs/server, started by the build). The stand-in's SMS code of a phone is its last 6 digits.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestAccountStubServerTest {

	@Test
	public void registerThenLoginGivesToken() throws Exception {
		waitForStandIn();
		// "139" plus the clock's last 8 digits, zero-padded, gives 11 digits, e.g. millis
		// 1234567890123 % 100000000 = 67890123, so the phone is 13967890123.
		String phone = String.format("139%08d", System.currentTimeMillis() % 100000000L);
		String password = new UtilSecurity().encryptUTF8Base64RSA("secret123");
		RequestAccount r = new RequestAccount((Application) RuntimeEnvironment.getApplication());

		HttpResponse sms = r.getVerifyCode(phone);
		assertTrue(sms.getMessage(), sms.isSuccess());

		HttpResponse register = r.register(phone, phone.substring(phone.length() - 6), password, null, null);
		assertTrue(register.getMessage(), register.isSuccess());
		int userId = register.getJsonResult().getInt("userId");

		HttpResponse login = r.login(phone, password);
		assertTrue(login.getMessage(), login.isSuccess());
		assertTrue(login.getJsonResult().getString("token").length() > 0);
		assertEquals(userId, login.getJsonResult().getInt("userId"));
	}

	private static void waitForStandIn() throws Exception {
		// Tries every 250 ms, each attempt waiting up to 1 s to connect; once 20 s have passed,
		// the last IOException is rethrown and fails the test.
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(250)) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("api.service.example", 8443), 1000);
				return;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}
}
