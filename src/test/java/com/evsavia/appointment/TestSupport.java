package com.evsavia.appointment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.util.UtilSecurity;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the job tests share: the server stand-in, the looper, the user's taps, a signed-in user. */
public final class TestSupport {

	private static int counter;

	private TestSupport() {
	}

	/** Waits for the server stand-in that the build starts. */
	public static void awaitServer() throws Exception {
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

	/** Runs the main looper (with the app's background tasks on their own threads) until done is true. */
	public static void idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; shown: " + shown());
			}
			Thread.sleep(20);
		}
	}

	/** What the user sees at a timeout (the latest dialog's words, the latest toast) and the app's running tasks. */
	private static String shown() {
		StringBuilder b = new StringBuilder();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			words(dialog.getWindow().getDecorView(), b);
		}
		return b + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; running tasks: "
				+ ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
	}

	private static void words(View v, StringBuilder b) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append('[').append(((TextView) v).getText()).append(']');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			words(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** Lets the looper and the background tasks run for a while. */
	public static void idle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the app's background tasks are done and their results have reached the main
	 * looper, so that no result of one test lands while Robolectric sets up the next. Pictures still
	 * loading are dropped (a late one no longer belongs to its view, so it lays nothing out). They are
	 * dropped last, once the looper asks for no more and the loader has handed on the ones asked for:
	 * a hand-on that meets a stopped loader throws on the loader's thread, and the app's crash
	 * handler then ends the process.
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			boolean done = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			idle(200);
			if (done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
				break;
			}
		}
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			Thread.sleep(200);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
		}
	}

	/** The shown view whose text is the given one, as a user finds it on the screen. */
	public static View findByText(View root, String text) {
		return find(root, text, false);
	}

	private static View find(View root, String text, boolean clickable) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (!clickable || root.isClickable())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text, clickable);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown clickable view with that text. */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text, true);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		view.performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String newPhone() {
		return String.format("139%04d%04d", System.currentTimeMillis() % 10000, ++counter % 10000);
	}

	/** A user registered on the stand-in through the app's own request; returns the phone. */
	public static String registered(String password) throws Exception {
		awaitServer();
		String phone = newPhone();
		RequestAccount r = new RequestAccount((Application) RuntimeEnvironment.getApplication());
		r.getVerifyCode(phone);
		HttpResponse hr = r.register(phone, phone.substring(phone.length() - 6), new UtilSecurity().encryptUTF8Base64RSA(password), null, null);
		if (!hr.isSuccess()) {
			throw new AssertionError(hr.getMessage());
		}
		return phone;
	}

	/** Registers a user and signs in through the login screen, as the user does; returns the phone. */
	public static String signIn() throws Exception {
		String phone = registered("secret123");
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		type(login, R.id.id_0, phone);
		type(login, R.id.id_1, "secret123");
		tap(login, "登录");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 15000);
		return phone;
	}
}
