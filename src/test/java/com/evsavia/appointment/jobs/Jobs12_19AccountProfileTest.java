/*
 * Robolectric tests that drive the account, profile, verification and business-card screens, then
 * read the saved state back through the request classes to check what reached the server. Each
 * test signs in through TestSupport, opens activities with Robolectric controllers and simulates
 * taps and dialog choices. Because Robolectric only records started activities and never runs
 * them, follow, returnTo and pickPhoto do the system's routing by hand: they open the recorded
 * intent and hand results back around a pause and resume. The waiting helpers poll through
 * TestSupport.idleUntil, so background requests can finish before a value is asserted. Tests that
 * need several accounts call signIn again, and me() then gives the newest account's id.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityAccountVerify;
import com.evsavia.appointment.activity.ActivityBusinessCardInfo;
import com.evsavia.appointment.activity.ActivityChatBusinessCard;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew;
import com.evsavia.appointment.activity.ActivityCollectionMeList;
import com.evsavia.appointment.activity.ActivityImageSelectorIdCard;
import com.evsavia.appointment.activity.ActivityKeepBusinessCard;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail;
import com.evsavia.appointment.activity.ActivityMyLabel;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.activity.ActivityMyRecentProgram;
import com.evsavia.appointment.activity.ActivityPersonIdCardMe;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.ActivityPersonInformationVerify;
import com.evsavia.appointment.activity.ActivityPersonJobMe;
import com.evsavia.appointment.activity.ActivityPersonVerifyImage;
import com.evsavia.appointment.activity.ActivitySelectorProfessionName;
import com.evsavia.appointment.activity.ActivitySelectorProfessionParentName;
import com.evsavia.appointment.activity.ActivityUpdateAccountInfo;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.activity.QrDialog;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.control.FragmentAccount;
import com.evsavia.appointment.control.FragmentMyCollection;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-19: my account, profile, identity verification, business cards. */
@RunWith(RobolectricTestRunner.class)
public class Jobs12_19AccountProfileTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		// JUnit runs this after every test, including a failed one, so a test that stops early
		// still gets its requests drained.
		TestSupport.settle();
	}

	/**
	 * The cast expects the runtime application to be the app's own Application class; any other
	 * type would throw ClassCastException here.
	 */
	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/**
	 * This is read from the account signed in now, so after a second signIn it gives the new id;
	 * tests keep an earlier id in a local before they switch accounts.
	 */
	static Integer me() throws Exception {
		return app().getAccount().getUserId();
	}

	/**
	 * Every wait in this class goes through here with the same limit of 15000, which is passed on
	 * to TestSupport.idleUntil.
	 */
	static void until(Callable<Boolean> c) throws Exception {
		TestSupport.idleUntil(c, 15000);
	}

	/**
	 * Throws NullPointerException if the id is missing under root, and ClassCastException if the
	 * view there is not a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * setup() takes the activity through create, start, postCreate and resume and makes it
	 * visible, so its first loads have already started when this returns.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The activity the given one started last (for a result or not), opened with the same intent. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Peeking first lets a wrong target fail the assertEquals before the intent is taken off
		// the shadow's list; a NullPointerException here means nothing was started.
		Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// getNextStartedActivity removes the intent it returns. That intent object also becomes
		// the sub-screen's getIntent(), which returnTo relies on to find the request code.
		return open(type, Shadows.shadowOf(from).getNextStartedActivity());
	}

	/** Waits until the activity shows a view with that text. */
	static void shows(final Activity a, final String text) throws Exception {
		// Searches the whole decor view again on each poll, so text set later by a loader or
		// adapter is also found.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** Waits for the alert dialog and returns its message. */
	static String alerted() throws Exception {
		// Waits for a showing dialog with a TextView at id_1 and a positive button, the layout
		// whose message is read below.
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.id_1) instanceof TextView && d.findViewById(R.id.id_positive) != null;
			}
		});
		// Reads the latest dialog again after the wait, because the dialog is only held inside the
		// callable.
		Dialog d = ShadowDialog.getLatestDialog();
		String message = ((TextView) d.findViewById(R.id.id_1)).getText().toString();
		// Dismissing matters because the wait checks isShowing; a later alerted() call then waits
		// for a new dialog and cannot return this message twice.
		d.dismiss();
		return message;
	}

	/**
	 * Only the latest toast is compared, so a matching toast that another toast has already
	 * replaced is never seen.
	 */
	static void toasted(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * isFinishing turns true once the activity calls finish(), which is the signal these tests use
	 * that a sub-screen is done and has set its result.
	 */
	static void finished(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Taps the row of a form whose title shows that text. */
	static void row(Activity a, String title) {
		((View) TestSupport.findByText(a.getWindow().getDecorView(), title).getParent()).performClick();
	}

	/**
	 * The value is read from id_1 in the same parent row that holds the title text, the row that
	 * row() taps.
	 */
	static String rowValue(Activity a, String title) {
		return text((View) TestSupport.findByText(a.getWindow().getDecorView(), title).getParent(), R.id.id_1);
	}

	/** Waits for the list to fill and taps its first row. */
	static void pick(final ListView list) throws Exception {
		// A list filled by a background load has no rows at first, so the tap waits until rows()
		// counts at least one.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		// Taps position 0 with a null view and an id of 0.
		list.performItemClick(null, 0, 0);
	}

	/**
	 * Footer rows are taken off the count, but header rows are not. For example, 2 items plus 1
	 * loading footer give getCount() 3 and rows 2. With no adapter yet the result is 0.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null if the subtree
	 * has none; the view itself is checked before its children.
	 */
	static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// The instanceof test is in the loop condition, so a view that is not a ViewGroup runs no
		// iterations and falls through to null.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/**
	 * nanoTime makes each file name new, so a second photo in the same test does not overwrite the
	 * first.
	 */
	static File photo() throws Exception {
		File f = new File(app().getCacheDir(), "photo" + System.nanoTime() + ".png");
		// Written with javax.imageio, which works because Robolectric runs on the desktop JVM. A
		// new TYPE_INT_RGB image of 40 by 30 pixels is all black.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** In the image source sheet the user chooses the gallery and picks a photo; the screen resumes. */
	static void pickPhoto(ActivityController<? extends Activity> c) throws Exception {
		// The short idle lets the source sheet appear before ShadowDialog.getLatestDialog() is
		// read.
		TestSupport.idle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_1).performClick();
		// The gallery choice starts an activity for a result; its recorded request is needed so
		// the result can be matched back to it.
		ShadowActivity.IntentForResult chooser = Shadows.shadowOf(c.get()).getNextStartedActivityForResult();
		// Pausing before delivery and resuming after it follows the system order, in which
		// onActivityResult runs while the screen is paused and onResume runs afterwards.
		c.pause();
		Shadows.shadowOf(c.get()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		c.resume();
	}

	/** Hands the result of a finished sub-screen back to its caller, as the system does. */
	static void returnTo(ActivityController<? extends Activity> caller, Activity sub) {
		// The sub-screen's result code and data are only what it set through setResult before it
		// finished.
		ShadowActivity s = Shadows.shadowOf(sub);
		caller.pause();
		// Robolectric finds the request code from the intent passed here, so it must be the same
		// intent the caller started for a result; follow keeps it as the sub-screen's getIntent().
		Shadows.shadowOf(caller.get()).receiveResult(sub.getIntent(), s.getResultCode(), s.getResultIntent());
		caller.resume();
	}

	/** Signs in through the login screen with an account registered before. */
	static void logIn(String phone) throws Exception {
		// A fresh login screen is built each time, and its inputs id_0 and id_1 take the phone and
		// the password.
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		// Login counts as done once the login screen finishes itself.
		finished(login);
	}

	/** What a user finished at registration (job 3): a header photo and the required fields. */
	static void completeProfile() throws Exception {
		// Both calls must succeed. The header upload and the nickname 小明 satisfy the save checks
		// that job13ProfileNeedsHeaderAndNickname asserts, and several tests wait for the nickname
		// row to show 小明.
		RequestAccount r = new RequestAccount(app());
		assertTrue(r.uploadHeader(me(), photo().getPath()).isSuccess());
		assertTrue(r.commitUserInformation(me(), "小明", "男", 631152000000L, 175, "上海", "上海", null, null, null, null, "摩羯座", null, null,
				null, null, null, null, null, null).isSuccess());
	}

	/**
	 * Fetches the person from the server on each call, so a second call after a change sees the
	 * new state and never a cached copy.
	 */
	static JSONObject person(BaseActivity a) throws Exception {
		return new RequestPerson(a).getCurrentPerson(me()).getJsonData();
	}

	/**
	 * Counts the userDatum entries whose type equals the given one. For example,
	 * [{type:IDCARD},{type:ASSET}] with IDCARD gives 1. A missing array or type field throws
	 * JSONException.
	 */
	static int datum(JSONObject person, String type) throws Exception {
		JSONArray files = person.getJSONArray("userDatum");
		int n = 0;
		for (int i = 0; i < files.length(); i++) {
			n += type.equals(files.getJSONObject(i).getString("type")) ? 1 : 0;
		}
		return n;
	}

	/** Job 12: the Me tab shows my number, name, VIP state, diamonds and lucky money from the account summary. */
	@Test
	public void job12AccountSummary() throws Exception {
		// Each test signs in before it opens any screen, because the screens and requests read the
		// signed-in account.
		TestSupport.signIn();
		final ActivityMain main = open(ActivityMain.class, new Intent()).get();
		TestSupport.tap(main, "我的");
		// The summary loads in the background; a non-empty user code in id_4 is taken as the sign
		// that the fragment has been filled.
		until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(FragmentAccount.TAG);
				return f != null && f.getView() != null && text(f.getView(), R.id.id_4).length() > 0;
			}
		});
		View me = main.getSupportFragmentManager().findFragmentByTag(FragmentAccount.TAG).getView();
		// The expected number and name come from the server's own summary, so the test does not
		// depend on which account signIn made.
		JSONObject stored = new RequestAccount(app()).getCurrentAccountInfo(me()).getJsonData();
		assertEquals("ID: " + stored.getString("userCode"), text(me, R.id.id_4));
		assertEquals(stored.getString("userName"), text(me, R.id.id_3));
		// These three are the fixed values the test expects a new account to show.
		assertEquals("未开通", text(me, R.id.id_7));
		assertEquals("0", text(me, R.id.id_12));
		assertEquals("0.00", text(me, R.id.id_18));
	}

	/** Job 13: edit the nickname, a sport tag and the work plan, then save the profile. */
	@Test
	public void job13EditProfileTagsAndPlan() throws Exception {
		TestSupport.signIn();
		// Without a header photo and a nickname the save at the end would stop at an alert, as the
		// next test shows.
		completeProfile();
		ActivityController<ActivityUpdateAccountInfo> c = open(ActivityUpdateAccountInfo.class, new Intent());
		final ActivityUpdateAccountInfo edit = c.get();
		// Edits made before the loaded nickname arrives could be overwritten by the load, so the
		// test waits for 小明 first.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "小明".equals(rowValue(edit, "昵称"));
			}
		});
		// The nickname row opens an input dialog; its id_1 field takes the new name and the
		// positive button applies it.
		row(edit, "昵称");
		TestSupport.idle(200);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.id_1)).setText("小明同学");
		input.findViewById(R.id.id_positive).performClick();

		row(edit, "工作计划");
		// The plan editor is started for a result, so its committed text only reaches the form
		// through returnTo.
		ActivityMyRecentProgram plan = follow(edit, ActivityMyRecentProgram.class).get();
		TestSupport.type(plan, R.id.edit_lable, "学会潜水");
		plan.findViewById(R.id.btn_commit).performClick();
		returnTo(c, plan);
		// Waits for the plan row to show the committed text before the next row is changed.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "学会潜水".equals(rowValue(edit, "工作计划"));
			}
		});

		row(edit, "运动");
		final ActivityMyLabel labels = follow(edit, ActivityMyLabel.class).get();
		final ListView list = (ListView) labels.findViewById(R.id.lv_label);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// The first label is read from the adapter before the tap, so the assertions can compare
		// against it without knowing which labels the server sends.
		String label = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		// Back, and not a confirm button, ends the label screen here; the result it delivers must
		// still hold the tapped label.
		labels.onBackPressed();
		finished(labels);
		returnTo(c, labels);
		// No wait is needed here, because returnTo delivers the result synchronously on the main
		// thread.
		assertEquals(label, rowValue(edit, "运动"));

		row(edit, "行业职能");
		// The industry choice has two levels: the parent screen starts the name screen, and the
		// name's result goes to the parent first.
		ActivityController<ActivitySelectorProfessionParentName> pc = follow(edit, ActivitySelectorProfessionParentName.class);
		pick((ListView) pc.get().findViewById(R.id.id_0));
		ActivitySelectorProfessionName names = follow(pc.get(), ActivitySelectorProfessionName.class).get();
		pick((ListView) names.findViewById(R.id.id_0));
		returnTo(pc, names);
		// Only after the name result has arrived does the parent finish with its own result, which
		// is then passed on to the edit form.
		finished(pc.get());
		returnTo(c, pc.get());
		String industry = rowValue(edit, "行业职能");
		assertTrue(industry.length() > 0);

		// Save must toast success and finish the form before the stored values are checked.
		TestSupport.tap(edit, "保存");
		toasted("保存成功");
		finished(edit);
		RequestAccount r = new RequestAccount(app());
		// The server must now hold the nickname and industry from the form, the plan from its
		// editor and the first sport label.
		assertEquals("小明同学", person(edit).getJSONObject("userInfo").getString("userName"));
		assertEquals(industry, person(edit).getJSONObject("userInfo").getString("professionName"));
		assertEquals("学会潜水", r.getAccountRecentProgram(me()).getJsonData().getString("job"));
		assertEquals(label, r.getCurrentPersonLabels(me()).getJsonData().getJSONArray("sportArr").getString(0));
	}

	/** Job 13 rules: the form needs a header photo and a nickname before it saves. */
	@Test
	public void job13ProfileNeedsHeaderAndNickname() throws Exception {
		TestSupport.signIn();
		// A newly signed-in account has a nickname to load but no header photo yet, so the first
		// save must stop at the header check.
		final ActivityUpdateAccountInfo edit = open(ActivityUpdateAccountInfo.class, new Intent()).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rowValue(edit, "昵称").length() > 0;
			}
		});
		TestSupport.tap(edit, "保存");
		assertEquals("请上传您的头像.", alerted());
		// The header is uploaded after that first screen loaded, so a new screen is opened to load
		// the changed profile.
		completeProfile();
		final ActivityUpdateAccountInfo again = open(ActivityUpdateAccountInfo.class, new Intent()).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "小明".equals(rowValue(again, "昵称"));
			}
		});
		row(again, "昵称");
		TestSupport.idle(200);
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.id_1)).setText("  ");
		// A name made only of spaces is applied here, and save must treat it as empty.
		input.findViewById(R.id.id_positive).performClick();
		TestSupport.tap(again, "保存");
		assertEquals("请输入您的昵称.", alerted());
		// The rejected save must leave the stored nickname unchanged.
		assertEquals("小明", person(again).getJSONObject("userInfo").getString("userName"));
	}

	/** Job 14: the avatar on the Me tab opens my public profile with my name and my plan. */
	@Test
	public void job14MyPublicProfile() throws Exception {
		TestSupport.signIn();
		completeProfile();
		// The plan is stored directly under TRAVEL, and the profile must show its text in
		// tv_recent_travel.
		assertTrue(new RequestAccount(app()).commitAccountRecentProgram(me(), "TRAVEL", "去云南").isSuccess());
		final ActivityMain main = open(ActivityMain.class, new Intent()).get();
		TestSupport.tap(main, "我的");
		until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(FragmentAccount.TAG);
				return f != null && f.getView() != null && text(f.getView(), R.id.id_3).length() > 0;
			}
		});
		// Tapping the avatar at id_1 on the Me tab starts the profile screen with my id under the
		// ID extra, which the next lines check.
		main.getSupportFragmentManager().findFragmentByTag(FragmentAccount.TAG).getView().findViewById(R.id.id_1).performClick();
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals((int) me(), intent.getIntExtra("com.dalvoro.framework.common.ID", -1));
		final ActivityPersonInformation profile = open(ActivityPersonInformation.class, intent).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(profile.getWindow().getDecorView(), R.id.tv_recent_travel).length() > 0;
			}
		});
		assertEquals("去云南", text(profile.getWindow().getDecorView(), R.id.tv_recent_travel));
		assertTrue(TestSupport.findByText(profile.getWindow().getDecorView(), "小明") != null);
		// On one's own profile the chat action must be refused with an alert.
		TestSupport.tap(profile, "聊天");
		assertEquals("不能跟自己私聊.", alerted());
		// The header this screen shows opens the picture; the Me screen's header, whose tap this screen lacks, is not shown.
		assertFalse(profile.findViewById(R.id.id_0).isShown());
		// The rating entry must be absent from this profile.
		assertTrue(TestSupport.findByText(profile.getWindow().getDecorView(), "颜值打分") == null);
		// The header tap starts QrDialog with a non-empty url extra, which holds the picture to
		// open.
		profile.findViewById(R.id.iv_imageHeader).performClick();
		Intent header = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(QrDialog.class.getName(), header.getComponent().getClassName());
		assertTrue(header.getStringExtra("url").length() > 0);
	}

	/** Job 15: from Me › verification the user submits name, ID number and ID photo; the check is then under review. */
	@Test
	public void job15VerifyIdentity() throws Exception {
		TestSupport.signIn();
		// Granting through the shadow application makes permission checks in this test see
		// WRITE_EXTERNAL_STORAGE as held.
		Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<ActivityAccountVerify> c = open(ActivityAccountVerify.class, new Intent().putExtras(new android.os.Bundle()));
		final ActivityAccountVerify verify = c.get();
		// 未提交 is the status the screen must show before anything has been submitted.
		shows(verify, "未提交");
		// id_0 opens a choice dialog, and id_0 in that dialog leads to the ID-card form checked by
		// follow.
		verify.findViewById(R.id.id_0).performClick();
		TestSupport.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_0).performClick();
		ActivityController<ActivityPersonIdCardMe> ic = follow(verify, ActivityPersonIdCardMe.class);
		ActivityPersonIdCardMe idCard = ic.get();
		// The wait gives the form time to load before text is typed, so the load cannot overwrite
		// what was typed.
		TestSupport.idle(500);
		TestSupport.type(idCard, R.id.id_0, "王小明");
		TestSupport.type(idCard, R.id.id_1, "310101199001011234");
		TestSupport.tap(idCard, "拍摄身份证");
		// After the photo is picked, the upload runs in the background, so the test waits for 上传成功
		// before it submits.
		pickPhoto(ic);
		shows(idCard, "上传成功");
		TestSupport.tap(idCard, "提交");
		finished(idCard);
		returnTo(c, idCard);
		// Once the result is back the screen must show 审核中, and the server must hold exactly one
		// IDCARD file and idcardStatus 3.
		shows(verify, "审核中");
		JSONObject stored = person(verify);
		assertEquals(1, datum(stored, "IDCARD"));
		assertEquals(3, stored.getJSONObject("userFire").getInt("idcardStatus"));
	}

	/** Job 15 rules: name and number are checked, Alipay needs its app, and an unpassed Alipay check is refused; job needs company and title. */
	@Test
	public void job15VerificationRules() throws Exception {
		TestSupport.signIn();
		// With TYPE 1 the form checks its fields on submit in a fixed order. Each alert names only
		// the first rule that fails, so the test fixes one field at a time.
		Intent intent = new Intent().putExtra("com.dalvoro.framework.common.TYPE", 1);
		ActivityPersonIdCardMe idCard = open(ActivityPersonIdCardMe.class, intent).get();
		TestSupport.idle(500);
		TestSupport.tap(idCard, "提交");
		assertEquals("姓名跟身份证都不能少哦", alerted());
		TestSupport.type(idCard, R.id.id_0, "Tom");
		TestSupport.type(idCard, R.id.id_1, "310101199001011234");
		TestSupport.tap(idCard, "提交");
		// A Latin name is refused even though the number given is 18 digits long.
		assertEquals("请输入中文姓名.", alerted());
		TestSupport.type(idCard, R.id.id_0, "王小明");
		TestSupport.type(idCard, R.id.id_1, "3101011990");
		TestSupport.tap(idCard, "提交");
		assertEquals("请确认您的身份证号码并不是18位", alerted());
		TestSupport.type(idCard, R.id.id_1, "310101199001011234");
		TestSupport.tap(idCard, "提交");
		// A valid name and an 18-digit number pass, and the next check is that a photo was chosen.
		assertEquals("请重新选择资料相片!", alerted());

		// TYPE 2 shows the 支付宝认证 action. The form must ask to download the app, and the test
		// expects that prompt here.
		ActivityPersonIdCardMe ali = open(ActivityPersonIdCardMe.class, new Intent().putExtra("com.dalvoro.framework.common.TYPE", 2)).get();
		TestSupport.idle(500);
		TestSupport.type(ali, R.id.id_0, "王小明");
		TestSupport.type(ali, R.id.id_1, "310101199001011234");
		TestSupport.tap(ali, "支付宝认证");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return android.app.AlertDialog.class.isInstance(ShadowDialog.getLatestDialog());
			}
		});
		assertEquals("是否下载并安装支付宝完成认证?", Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The name must be stored as the certification name while idcardStatus stays 0, because
		// the check was not completed.
		JSONObject stored = person(idCard);
		assertEquals("王小明", stored.getJSONObject("userCertificationDatum").getString("certName"));
		assertEquals(0, stored.getJSONObject("userFire").getInt("idcardStatus"));

		// This screen takes the id as a String extra. Submitting it empty must alert that company
		// and title are both needed.
		ActivityPersonJobMe job = open(ActivityPersonJobMe.class, new Intent().putExtra("com.dalvoro.framework.common.ID", String.valueOf(me()))).get();
		TestSupport.idle(500);
		TestSupport.tap(job, "提交");
		assertEquals("企业跟职位都不能少哦", alerted());
	}

	/** Job 16: the proof screen takes the ID card photo, submits it and welcomes the user. */
	@Test
	public void job16UploadProofDocuments() throws Exception {
		TestSupport.signIn();
		ActivityController<ActivityPersonInformationVerify> c = open(ActivityPersonInformationVerify.class, new Intent());
		ActivityPersonInformationVerify proof = c.get();
		TestSupport.tap(proof, "提交");
		// With no ID photo chosen, submit must alert with the string_null_idcard text.
		assertEquals(proof.getString(R.string.string_null_idcard), alerted());
		// The click handlers are called directly with a null view, so no button has to be found on
		// screen.
		proof.onClickIDCard(null);
		ActivityController<ActivityImageSelectorIdCard> sc = follow(proof, ActivityImageSelectorIdCard.class);
		sc.get().onClickCaptureFace(null);
		pickPhoto(sc);
		// Back finishes the selector, and its result then reaches the proof screen through
		// returnTo.
		sc.get().onBackPressed();
		returnTo(c, sc.get());
		TestSupport.tap(proof, "提交");
		// This waits through TestSupport.idleUntil directly, because the success dialog is found
		// by its 进入主页 text and not by the alert layout that alerted() expects.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), "进入主页") != null;
			}
		}, 15000);
		TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "进入主页").performClick();
		TestSupport.idle(200);
		// 进入主页 must start ActivityMain, and the server must then hold one IDCARD file.
		assertEquals(ActivityMain.class.getName(), Shadows.shadowOf(proof).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, datum(person(proof), "IDCARD"));
	}

	/** Job 16 (from Edit profile › 资产证明): a photo added to the group is uploaded and can be deleted again. */
	@Test
	public void job16AssetProofAddAndDelete() throws Exception {
		TestSupport.signIn();
		// The TYPE extra ASSET is the same type that datum counts afterwards, which ties the grid
		// to the stored files.
		Intent intent = new Intent().putExtra("com.dalvoro.framework.common.TITLE", "资产证明").putExtra("com.dalvoro.framework.common.TYPE", "ASSET");
		ActivityController<ActivityPersonVerifyImage> c = open(ActivityPersonVerifyImage.class, intent);
		final ActivityPersonVerifyImage assets = c.get();
		final AdapterView<?> grid = (AdapterView<?>) assets.findViewById(R.id.GridView);
		TestSupport.idle(500);
		// The test expects the last grid cell to start adding a photo. Before any upload it is the
		// only cell, so the count then goes from 1 to 2.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pickPhoto(c);
		toasted("上传完成!");
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, datum(person(assets), "ASSET"));
		// Tapping the photo at position 0 opens a dialog whose id_3 deletes it. The grid must then
		// drop back to the single add cell, and the server must have no ASSET file.
		grid.performItemClick(null, 0, 0);
		TestSupport.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_3).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		assertEquals(0, datum(person(assets), "ASSET"));
	}

	/** Job 17: Me › 名片 › 领取 opens the card editor; the saved card shows in My card with its contacts. */
	@Test
	public void job17CreateBusinessCard() throws Exception {
		TestSupport.signIn();
		// A new account has no card, so the screen must show its no-card layout once the load
		// ends.
		final ActivityMyNameCard cards = open(ActivityMyNameCard.class, new Intent()).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				View none = cards.findViewById(R.id.lLayout_noCard);
				return none != null && none.getVisibility() == View.VISIBLE;
			}
		});
		cards.findViewById(R.id.tv_lingqu).performClick();
		ActivityChatBusinessCardNew editor = follow(cards, ActivityChatBusinessCardNew.class).get();
		TestSupport.idle(500);
		TestSupport.type(editor, R.id.edit_phone, "13912345678");
		TestSupport.type(editor, R.id.edit_email, "me@example.com");
		TestSupport.type(editor, R.id.edit_address, "上海市徐汇区");
		editor.findViewById(R.id.btn_commit).performClick();
		// Commit must finish the editor and start a fresh My card screen, which is followed from
		// the editor.
		finished(editor);
		final ActivityMyNameCard shown = follow(editor, ActivityMyNameCard.class).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "me@example.com".equals(text(shown.getWindow().getDecorView(), R.id.tv_email));
			}
		});
		assertEquals("13912345678", text(shown.getWindow().getDecorView(), R.id.tv_phone));
		// tv_number must read 0 for a card just created.
		assertEquals("0", text(shown.getWindow().getDecorView(), R.id.tv_number));
		// The server must store the address and mobile typed into the editor.
		JSONObject card = new RequestAccount(app()).getMyCardInfo(me()).getJsonData();
		assertEquals("上海市徐汇区", card.getString("addr"));
		assertEquals("13912345678", card.getString("mobile"));
	}

	/** Job 17 rules: the card needs a phone number, and a well-formed one. */
	@Test
	public void job17CardPhoneRules() throws Exception {
		TestSupport.signIn();
		// The mingpianjia extra is used as it stands, and the long idle lets the editor load
		// before its fields are changed.
		ActivityChatBusinessCardNew editor = open(ActivityChatBusinessCardNew.class, new Intent().putExtra("mingpianjia", "mingpianjia")).get();
		TestSupport.idle(1000);
		// The phone field is cleared in case the loaded account filled it in.
		TestSupport.type(editor, R.id.edit_phone, "");
		editor.findViewById(R.id.btn_commit).performClick();
		assertEquals("手机号码不能为空", alerted());
		TestSupport.type(editor, R.id.edit_phone, "12345");
		editor.findViewById(R.id.btn_commit).performClick();
		// A short number must give the error_phonenumber alert.
		assertEquals(editor.getString(R.string.error_phonenumber), alerted());
		// Neither refused submit may have saved a card, so the card's data field must be JSON
		// null.
		assertTrue(new RequestAccount(app()).getMyCardInfo(me()).getJsonResult().isNull("data"));
	}

	/** Job 17: when My card can't load (here a stale session), 领取名片 is not offered, as its tap needs the loaded account. */
	@Test
	public void job17NoClaimUntilCardLoaded() throws Exception {
		TestSupport.signIn();
		// The token is replaced, so the card load must fail with the expired-session alert.
		app().getAccount().setToken("expired-token");
		ActivityMyNameCard cards = open(ActivityMyNameCard.class, new Intent()).get();
		assertEquals("登录已失效,请重新登录", alerted());
		// With the load failed, neither the claim action nor the card layout may be shown.
		assertTrue(!cards.findViewById(R.id.tv_lingqu).isShown());
		assertTrue(!cards.findViewById(R.id.lLayout_card).isShown());
	}

	/** Job 18: a collected card is found in My collection by pinyin, shown, and removed; who collected mine is listed. */
	@Test
	public void job18Collections() throws Exception {
		// The first account's phone and id are kept, because the second signIn replaces the
		// current account.
		String owner = TestSupport.signIn();
		final int ownerId = me();
		ActivityMyNameCard tmp = open(ActivityMyNameCard.class, new Intent()).get();
		// RequestPerson takes a BaseActivity; the opened screen is only used as that context for
		// saving the card.
		assertTrue(new RequestPerson(tmp).saveCard(ownerId, "a@example.com", "北京", "13911112222").isSuccess());
		int ownerCard = new RequestAccount(app()).getMyCardInfo(ownerId).getJsonData().getInt("id");
		TestSupport.signIn();
		RequestAccount r = new RequestAccount(app());
		// The second account collects card 951 and the first account's card, so the collection
		// list must reach two rows.
		assertTrue(r.collectOrCancel(me(), 951).isSuccess());
		assertTrue(r.collectOrCancel(me(), ownerCard).isSuccess());

		final ActivityMyNameCard cards = open(ActivityMyNameCard.class, new Intent()).get();
		((android.support.v4.view.ViewPager) cards.findViewById(R.id.ViewPager)).setCurrentItem(1);
		// The list belongs to the fragment on page 1 and loads in the background, so the test
		// waits for both rows.
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = cards.findViewById(R.id.ViewListViewPullRefresh);
				return v != null && rows((ListView) ((MyViewFrameLayoutPullRefreshListView) v).getRefreshableView()) == 2;
			}
		});
		final ListView list = (ListView) ((MyViewFrameLayoutPullRefreshListView) cards.findViewById(R.id.ViewListViewPullRefresh)).getRefreshableView();
		// The search box is found as the first EditText in the collection fragment's view. Typing
		// lin must leave one row, and rows() is read right after the typing.
		for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentMyCollection) {
				edit(f.getView()).setText("lin");
			}
		}
		assertEquals(1, rows(list));
		list.performItemClick(null, 0, 0);
		ActivityController<ActivityMyCollectionDetail> dc = follow(cards, ActivityMyCollectionDetail.class);
		final ActivityMyCollectionDetail detail = dc.get();
		// The detail screen loads in the background; the test waits for the expected name and then
		// checks the email.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "林晓雨".equals(text(detail.getWindow().getDecorView(), R.id.tv_name));
			}
		});
		assertEquals("xiaoyu@example.com", text(detail.getWindow().getDecorView(), R.id.tv_email));
		// removeCard must finish the detail screen, and the server must then list one collected
		// card.
		detail.removeCard(null);
		finished(detail);
		JSONArray mine = new RequestPerson(detail).getListMyCollect(me()).getJsonDataList();
		assertEquals(1, mine.length());

		// The first account signs back in, and its collected-by list is opened with its own id and
		// waited on for the 暂无名片 text.
		logIn(owner);
		final ActivityCollectionMeList who = open(ActivityCollectionMeList.class, new Intent().putExtra("com.dalvoro.framework.common.ID", ownerId)).get();
		shows(who, "暂无名片");
	}

	/** Job 19: my card goes to a chat partner as a card message; the partner opens it and collects it. */
	@Test
	public void job19ExchangeCardsInChat() throws Exception {
		// cardSentToPeer returns the partner's view of the card and sets cardOwner.
		final ActivityBusinessCardInfo info = cardSentToPeer();
		shows(info, "收藏TA的名片");
		TestSupport.tap(info, "收藏TA的名片");
		shows(info, "取消收藏TA的名片");
		JSONArray collected = new RequestPerson(info).getListMyCollect(me()).getJsonDataList();
		// After collecting, the first entry in the partner's collection list must belong to the
		// card owner.
		assertEquals(cardOwner, collected.getJSONObject(0).getInt("userId"));
	}

	/** Job 19: a card without a job (a new account has none) still shows its phone and address in the partner's card view. */
	@Test
	public void job19CardWithoutJobShowsAllFields() throws Exception {
		// The card owner is a new account, so its card has no job; the phone and address saved for
		// it must still be shown.
		ActivityBusinessCardInfo info = cardSentToPeer();
		shows(info, "13933334444");
		shows(info, "上海");
	}

	/** Job 19: the keep-card screen shows the loaded account's card, here the phone of a new account. */
	@Test
	public void job19KeepCardShowsLoadedPerson() throws Exception {
		// signIn returns the phone of the new account, and the keep-card screen must show it once
		// loaded.
		String phone = TestSupport.signIn();
		shows(open(ActivityKeepBusinessCard.class, new Intent()).get(), phone);
	}

	/** The plan editor opens with the plan already saved, so confirming it unchanged hands that plan back. */
	@Test
	public void planEditorShowsSavedPlan() throws Exception {
		TestSupport.signIn();
		completeProfile();
		// The plan is stored before the form opens, so both the form row and the plan editor load
		// it from the server.
		assertTrue(new RequestAccount(app()).commitAccountRecentProgram(me(), "JOB", "学会潜水").isSuccess());
		final ActivityUpdateAccountInfo edit = open(ActivityUpdateAccountInfo.class, new Intent()).get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "学会潜水".equals(rowValue(edit, "工作计划"));
			}
		});
		row(edit, "工作计划");
		ActivityMyRecentProgram plan = follow(edit, ActivityMyRecentProgram.class).get();
		// The editor must open with the saved text, and committing it unchanged must return that
		// text in the content extra.
		assertEquals("学会潜水", text(plan.getWindow().getDecorView(), R.id.edit_lable));
		plan.findViewById(R.id.btn_commit).performClick();
		assertEquals("学会潜水", Shadows.shadowOf(plan).getResultIntent().getStringExtra("content"));
	}

	/** Job 15: on the ID-card form from Me › verification, 生日 opens the date picker at its default day, 1990-01-01. */
	@Test
	public void job15IdCardBirthdayOpensPicker() throws Exception {
		// The same path as job15VerifyIdentity leads to the ID-card form, but this test stops at
		// the birthday picker.
		TestSupport.signIn();
		ActivityAccountVerify verify = open(ActivityAccountVerify.class, new Intent().putExtras(new android.os.Bundle())).get();
		shows(verify, "未提交");
		verify.findViewById(R.id.id_0).performClick();
		TestSupport.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_0).performClick();
		ActivityPersonIdCardMe idCard = follow(verify, ActivityPersonIdCardMe.class).get();
		TestSupport.idle(500);
		TestSupport.tap(idCard, "生日");
		TestSupport.idle(200);
		// The picker is the DatePicker at id_1 in the latest dialog. Its months count from zero,
		// so 0 with day 1 means 1 January, the expected default of 1990-01-01.
		android.widget.DatePicker picker = (android.widget.DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.id_1);
		assertEquals(1990, picker.getYear());
		assertEquals(0, picker.getMonth());
		assertEquals(1, picker.getDayOfMonth());
	}

	/** Set by cardSentToPeer: the user whose card was sent. */
	private int cardOwner;

	/** A new account saves its card and sends it to a chat partner as a card message; the partner opens it. */
	private ActivityBusinessCardInfo cardSentToPeer() throws Exception {
		// The partner signs in first, and its phone and id are kept; the second signIn then makes
		// the card owner current.
		String peerPhone = TestSupport.signIn();
		int peer = me();
		TestSupport.signIn();
		int mine = me();
		cardOwner = mine;
		ActivityMyNameCard tmp = open(ActivityMyNameCard.class, new Intent()).get();
		// The card is saved directly for the owner with a known phone and address, which later
		// steps look for.
		assertTrue(new RequestPerson(tmp).saveCard(mine, "me@example.com", "上海", "13933334444").isSuccess());
		// The partner's chat user name comes from the server and is passed to the send screen as
		// PARAM_0.
		String peerIm = new RequestMessage(app()).getHuanXinIMAccount(peer).getJsonData().getString("userName");

		Intent fromChat = new Intent().putExtra("com.dalvoro.framework.common.ID", peer).putExtra("com.dalvoro.framework.common.PARAM_0", peerIm)
				.putExtra("com.dalvoro.framework.common.PARAM_1", 1);
		ActivityChatBusinessCard send = open(ActivityChatBusinessCard.class, fromChat).get();
		// Sending waits until the card has loaded, shown by its phone number appearing.
		shows(send, "13933334444");
		send.sendCard(null);
		finished(send);
		// After sending, the screen must return the partner's chat name under the ID extra.
		assertEquals(peerIm, Shadows.shadowOf(send).getResultIntent().getStringExtra("com.dalvoro.framework.common.ID"));

		// The partner logs in, so the chat client holds the partner's conversations.
		logIn(peerPhone);
		EMMessage card = null;
		String myIm = new RequestMessage(app()).getHuanXinIMAccount(mine).getJsonData().getString("userName");
		// Scans the conversation with the owner's chat name and keeps the last message that
		// carries ext_business_card; if none is found, the next line throws NullPointerException.
		for (EMMessage m : EMClient.getInstance().chatManager().getConversation(myIm, null, false).getAllMessages()) {
			card = m.getStringAttribute("ext_business_card", null) != null ? m : card;
		}
		assertEquals("13933334444", card.getStringAttribute("mobile"));
		// The partner's card view gets the found message and the owner's chat name, which is how
		// the partner opens the card.
		Intent row = new Intent().putExtra("message", card).putExtra("chatType", 1).putExtra("userId", myIm);
		return open(ActivityBusinessCardInfo.class, row).get();
	}
}
