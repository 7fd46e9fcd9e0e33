/*
 * Robolectric tests drive the app's launch, welcome, registration, login and WeChat binding
 * screens against the server that setUp waits for, then check both the screens they reach and what
 * the server stored. Control moves by tapping a view, reading the next started intent with next(),
 * and building that screen with open(). Waits go through until(), which polls
 * TestSupport.idleUntil for up to 15 s. The shared state is the single Application object
 * (account, status and share-property helper), the started-activity record that next() and drain()
 * pop, and the dialog that ShadowDialog last showed. Helpers are static, so other test classes can
 * import them.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityBindAccount;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.activity.ActivityBindPhone;
import com.evsavia.appointment.activity.ActivityFastRegister;
import com.evsavia.appointment.activity.ActivityInitializing;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivityRegister;
import com.evsavia.appointment.activity.ActivityStart;
import com.evsavia.appointment.activity.ActivityWelcome;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.wxapi.WXEntryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-5: launch, welcome pages, registration, phone login with the 105 re-login, WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class Jobs01_05StartLoginTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no screen starts its requests until TestSupport.awaitServer
		// has returned.
		TestSupport.awaitServer();
	}

	static Application app() {
		// The cast needs the Robolectric application to be the app's own Application class, or it
		// throws ClassCastException; the account and login flags that the tests assert on all live
		// on this one object.
		return (Application) RuntimeEnvironment.getApplication();
	}

	static void until(Callable<Boolean> c) throws Exception {
		// Every wait in these tests comes here, so a condition that never turns true fails after
		// 15000 ms instead of hanging.
		TestSupport.idleUntil(c, 15000);
	}

	/** Waits for the next screen the activity (or, for SDK stand-ins, the application) opens. */
	static Intent next(final Activity a) throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent it found back out of the
		// poll.
		final Intent[] found = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started screen is
				// handed out once and a later next() cannot see it again.
				found[0] = Shadows.shadowOf(a).getNextStartedActivity();
				if (found[0] == null) {
					// Screens started through the application context rather than the activity are
					// read here.
					found[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Forgets the screens opened so far (they all go to one record). */
	static void drain() {
		// Each call pops one intent and the loop stops once the record is empty, so later next()
		// calls see only screens started after this.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once when the intent targets another screen; an intent with no component throws
		// NullPointerException here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible, so the screen is shown and
		// its start-up requests are already posted.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void finished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true as soon as finish() is called, before destroy, so screens
				// that close themselves count as done here.
				return a.isFinishing();
			}
		});
	}

	/** Waits for the dialog showing that text and returns its window's view. */
	static View dialog(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent dialog is checked, so a match hidden under a newer dialog
				// is never found and the wait times out.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), text) != null;
			}
		});
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static void tapDialog(String shown, String button) throws Exception {
		View root = dialog(shown);
		TestSupport.findByText(root, button).performClick();
		// The short idle lets the click's handlers run before the next step types or taps.
		TestSupport.idle(200);
	}

	static JSONObject storedPerson(BaseActivity a, int userId) throws Exception {
		// The request returns its HttpResponse directly on the test thread, bypassing the screens,
		// so the check reads what the server holds.
		HttpResponse hr = new RequestPerson(a).getCurrentPerson(userId);
		assertTrue(hr.getMessage(), hr.isSuccess());
		return hr.getJsonData().getJSONObject("userInfo");
	}

	/** Job 1: a saved login is restored at launch, the splash ad counts down, a tap on it opens Main and the party. */
	@Test
	public void job1LaunchRestoresLoginAndShowsAd() throws Exception {
		// Signs in to get a saved login, then clears the in-memory account and status so that only
		// the saved data can restore them at launch.
		String phone = TestSupport.signIn();
		int userId = app().getAccount().getUserId();
		// Pops the screens signIn opened, so next(start) below returns the launch's own screen.
		drain();
		app().setAccount(null);
		app().setAccountStatus(null);
		// Marks the app as launched before, so ActivityStart opens ActivityInitializing, the route
		// job2 shows for a second launch, and not the welcome pages.
		app().getUtilUseShareProperty().setInitApplication();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		final ActivityInitializing init = open(ActivityInitializing.class, next(start));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed because the countdown label and the restored status
				// arrive separately; the label must start with the skip text followed by its open
				// bracket.
				return ((TextView) init.findViewById(R.id.id_2)).getText().toString().startsWith("跳过(") && app().getAccountStatus() != null;
			}
		});
		assertEquals(phone, app().getAccount().getPhone());
		assertEquals("已注册", app().getAccountStatus());
		assertEquals(phone, storedPerson(init, userId).getString("phone"));

		TestSupport.tap(init, "广告");
		Intent party = Shadows.shadowOf(init).getNextStartedActivity(); // the last one opened, on top of Main
		assertEquals(ActivityPartyDetail.class.getName(), party.getComponent().getClassName());
		assertEquals(501, party.getIntExtra("com.dalvoro.framework.common.ID", 0));
		assertEquals(ActivityMain.class.getName(), Shadows.shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 1 rule: without a saved login the countdown runs out by itself and Main opens, with nobody signed in. */
	@Test
	public void job1CountdownEndsInMainAsVisitor() throws Exception {
		// No signIn here, so no saved login exists and the countdown has to end on its own within
		// until's 15 s.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityInitializing init = Robolectric.buildActivity(ActivityInitializing.class).setup().get();
		assertEquals(ActivityMain.class.getName(), next(init).getComponent().getClassName());
		assertTrue(init.isFinishing());
		// isLogined(null) is false, so nobody counts as signed in after a visitor launch.
		assertFalse(app().getUtilUseShareProperty().isLogined(null));
	}

	/** Job 2: the first launch shows the welcome pages; login, register and "just look" lead on, and the next launch skips them. */
	@Test
	public void job2WelcomePages() throws Exception {
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		ActivityWelcome welcome = open(ActivityWelcome.class, next(start));
		// Each tap is followed by next(), which pops the intent, so each assertion sees only the
		// screen opened by that tap.
		TestSupport.tap(welcome, "登录");
		assertEquals(ActivityLogin.class.getName(), next(welcome).getComponent().getClassName());
		TestSupport.tap(welcome, "注册");
		assertEquals(ActivityRegister.class.getName(), next(welcome).getComponent().getClassName());
		TestSupport.tap(welcome, "随便看看");
		assertEquals(ActivityMain.class.getName(), next(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A second Start in the same test now goes to Initializing, so the welcome visit above
		// must have recorded the first launch.
		ActivityStart again = Robolectric.buildActivity(ActivityStart.class).setup().get();
		assertEquals(ActivityInitializing.class.getName(), next(again).getComponent().getClassName());
	}

	/** Job 3: register with phone, SMS code and password from the welcome page, then the profile form opens. */
	@Test
	public void job3Register() throws Exception {
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		TestSupport.tap(welcome, "注册");
		final ActivityRegister register = open(ActivityRegister.class, next(welcome));
		String phone = TestSupport.newPhone();
		TestSupport.type(register, R.id.id_0, phone);
		TestSupport.tap(register, "获取验证码");
		// The regex \d+s matches a countdown label such as "60s", so the wait ends once the code
		// request has gone through and the button is counting down.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) register.findViewById(R.id.id_3)).getText().toString().matches("\\d+s");
			}
		});
		TestSupport.type(register, R.id.id_1, "secret123");
		// The code typed is the phone from index 5 on; for "13900000006" that gives "000006".
		TestSupport.type(register, R.id.id_2, phone.substring(5));
		TestSupport.tap(register, "注册");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), next(register).getComponent().getClassName());
		assertTrue(register.isFinishing());
		assertEquals(phone, app().getAccount().getPhone());
		// isLogined(phone) is true, so registering also stores the login for this phone.
		assertTrue(app().getUtilUseShareProperty().isLogined(phone));
		JSONObject stored = storedPerson(register, app().getAccount().getUserId());
		assertEquals(phone, stored.getString("phone"));
		assertEquals("已注册", stored.getString("checkStatus"));
	}

	/** Job 3 rules: empty and malformed phone, missing code, a wrong SMS code, a taken phone; then the orphan fast register. */
	@Test
	public void job3RegisterRulesAndFastRegister() throws Exception {
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		// The phone field is still empty here, so the code request stops at the empty-phone
		// dialog.
		TestSupport.tap(register, "获取验证码");
		tapDialog("手机号码不能为空", "确定");
		// Five digits fail the phone check, so 注册 stops before any code is checked.
		TestSupport.type(register, R.id.id_0, "12345");
		TestSupport.tap(register, "注册");
		tapDialog("手机号码错误,请输入正确手机号码", "确定");
		String phone = TestSupport.newPhone();
		TestSupport.type(register, R.id.id_0, phone);
		TestSupport.type(register, R.id.id_1, "secret123");
		TestSupport.tap(register, "注册");
		tapDialog("验证码不能为空", "确定");
		TestSupport.tap(register, "获取验证码");
		// "000000" is not the phone tail that the passing paths type, so the register attempt is
		// answered with the wrong-code dialog.
		TestSupport.type(register, R.id.id_2, "000000");
		TestSupport.tap(register, "注册");
		tapDialog("验证码错误", "确定");
		assertFalse(register.isFinishing());

		String taken = TestSupport.registered("secret123");
		register = Robolectric.buildActivity(ActivityRegister.class).setup().get(); // the code button waits out its countdown
		TestSupport.type(register, R.id.id_0, taken);
		TestSupport.tap(register, "获取验证码");
		tapDialog("该手机号码已注册", "确定");

		ActivityFastRegister fast = Robolectric.buildActivity(ActivityFastRegister.class).setup().get();
		((TextView) fast.findViewById(R.id.edit_phone)).setText(phone);
		TestSupport.tap(fast, "获取验证码");
		// Half a second passes so the code request can finish before the code is entered.
		TestSupport.idle(500);
		((TextView) fast.findViewById(R.id.edit_password)).setText("secret123");
		((TextView) fast.findViewById(R.id.edit_identifyingCode)).setText(phone.substring(5));
		TestSupport.tap(fast, "注册");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), next(fast).getComponent().getClassName());
		assertEquals(phone, storedPerson(fast, app().getAccount().getUserId()).getString("phone"));
	}

	/** Job 4: log in with phone and password; later a stale token (105) leads back to the login screen, and a new login works. */
	@Test
	public void job4LoginAndReloginAfterTokenError() throws Exception {
		String phone = TestSupport.registered("secret123");
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		TestSupport.tap(welcome, "登录");
		ActivityLogin login = open(ActivityLogin.class, next(welcome));
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		finished(login);
		// RESULT_OK confirms the login screen closes with success rather than being cancelled.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
		assertEquals(phone, app().getAccount().getPhone());
		assertTrue(app().getUtilUseShareProperty().isLogined(phone));
		int userId = app().getAccount().getUserId();
		assertEquals(phone, storedPerson(welcome, userId).getString("phone"));

		// Only the local token changes while the server session stays as it was, so the next
		// request the app makes is refused with 105.
		app().getAccount().setToken("expired-token");
		ActivityPerfectAccountInfo form = Robolectric.buildActivity(ActivityPerfectAccountInfo.class).setup().get();
		// The form's own start-up request fails with the bad token, and the test waits for the
		// dialog it raises.
		dialog("确定");
		// A direct request with the same token confirms that the error code is "105".
		assertEquals("105", new RequestPerson(form).getCurrentPerson(userId).getErrorCode());
		TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		ActivityLogin relogin = open(ActivityLogin.class, next(form));
		// Going back to login cleared the saved login for this phone, so a fresh login is
		// required.
		assertFalse(app().getUtilUseShareProperty().isLogined(phone));
		TestSupport.type(relogin, R.id.id_0, phone);
		TestSupport.type(relogin, R.id.id_1, "secret123");
		TestSupport.tap(relogin, "登录");
		finished(relogin);
		assertTrue(new RequestPerson(relogin).getCurrentPerson(userId).isSuccess());
	}

	/** Job 4 rules: empty phone, malformed phone, empty password, an unknown phone. */
	@Test
	public void job4LoginRules() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.tap(login, "登录");
		tapDialog("手机号码不能为空", "确定");
		// Four digits, so the check fails on the format rather than on an empty field.
		TestSupport.type(login, R.id.id_0, "1380");
		TestSupport.tap(login, "登录");
		// The expected text is read from the string resource, so the check keeps matching the
		// resource.
		tapDialog(login.getString(R.string.error_phonenumber), "确定");
		TestSupport.type(login, R.id.id_0, TestSupport.newPhone());
		TestSupport.tap(login, "登录");
		tapDialog("密码不能为空", "确定");
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		// newPhone gives a number with no account, so the server refuses the login.
		tapDialog("该手机号码未注册", "确定");
		assertFalse(login.isFinishing());
	}

	/** Signs in with WeChat on the login screen up to the question how to bind the unknown WeChat id. */
	static ActivityController<ActivityLogin> weixinUnbound(String openId) throws Exception {
		// The open id goes into system property stub.wechat.code before the login screen is built,
		// and the loginThreeID lookup later queries with the same id.
		System.setProperty("stub.wechat.code", openId);
		ActivityController<ActivityLogin> c = Robolectric.buildActivity(ActivityLogin.class).setup();
		TestSupport.tap(c.get(), "微信登录");
		WXEntryActivity entry = open(WXEntryActivity.class, next(c.get()));
		Intent back = next(entry);
		assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());
		// With FLAG_ACTIVITY_SINGLE_TOP the existing login instance is reused, so c.newIntent
		// delivers the intent to that screen instead of building a new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		c.newIntent(back);
		dialog("该微信还未绑定账号");
		return c;
	}

	/** Job 5: WeChat sign-in with an unknown id, bound to an existing account by phone and password; then logged in. */
	@Test
	public void job5WeixinLoginBindAccount() throws Exception {
		String phone = TestSupport.registered("secret123");
		String openId = "wx-" + phone;
		ActivityController<ActivityLogin> c = weixinUnbound(openId);
		ActivityLogin login = c.get();
		// Chooses to bind to an existing account, which opens ActivityBindAccount.
		TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已有账号").performClick();
		Intent bindIntent = next(login);
		ActivityBindAccount bind = open(ActivityBindAccount.class, bindIntent);
		TestSupport.type(bind, R.id.id_0, phone);
		TestSupport.type(bind, R.id.id_1, "secret123");
		TestSupport.tap(bind, "登录");
		finished(bind);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(bind).getResultCode());
		assertFalse("secret123".equals(app().getAccount().getPassword())); // the password typed is not what is stored

		// The bind result is handed back by hand, because results are not passed between the
		// activities these tests build; on RESULT_OK the login screen finishes.
		Shadows.shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
		finished(login);
		assertEquals(phone, app().getAccount().getPhone());
		// Asks the server directly which account the open id now maps to, and checks its phone and
		// userId against the signed-in account.
		JSONObject stored = new RequestAccount(app()).loginThreeID(openId, ActivityLogin.TYPE_WEIXIN).getJsonResult();
		assertEquals(phone, stored.getString("phone"));
		assertEquals(app().getAccount().getUserId().intValue(), stored.getInt("userId"));
	}

	/** Job 5 path 2 and rules: bind an unknown WeChat id by phone + SMS code (empty code, wrong code first). */
	@Test
	public void job5WeixinLoginBindPhone() throws Exception {
		// A fresh, unregistered phone, so binding by phone has no existing account to use.
		String phone = TestSupport.newPhone();
		String openId = "wx-" + phone;
		ActivityController<ActivityLogin> c = weixinUnbound(openId);
		ActivityLogin login = c.get();
		TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手机号绑定").performClick();
		Intent bindIntent = next(login);
		ActivityBindPhone bind = open(ActivityBindPhone.class, bindIntent);
		TestSupport.type(bind, R.id.id_1, phone);
		// 下一步 with no code typed stops at the missing-code dialog.
		TestSupport.tap(bind, "下一步");
		tapDialog("请输入验证码.", "确定");
		TestSupport.tap(bind, "获取验证码");
		tapDialog("验证码发送成功,请注意查收", "确定");
		TestSupport.type(bind, R.id.id_3, "000000");
		TestSupport.tap(bind, "下一步");
		tapDialog("验证码错误", "确定");
		// The correct code, the phone from index 5 on, comes after the wrong one so the screen's
		// error path is seen first.
		TestSupport.type(bind, R.id.id_3, phone.substring(5));
		TestSupport.tap(bind, "下一步");
		finished(bind);

		Shadows.shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
		finished(login);
		assertEquals(phone, app().getAccount().getPhone());
		JSONObject stored = new RequestAccount(app()).loginThreeID(openId, ActivityLogin.TYPE_WEIXIN).getJsonResult();
		assertEquals(phone, stored.getString("phone"));
		// The person is read with the userId that the open-id lookup returned, which proves the
		// server created an account for the bound phone.
		assertNotNull(storedPerson(login, stored.getInt("userId")));
	}
}
