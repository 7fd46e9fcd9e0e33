package com.evsavia.appointment.jobs;

import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.app;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.dialog;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.drain;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.finished;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.next;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.open;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.tapDialog;
import static com.evsavia.appointment.jobs.Jobs01_05StartLoginTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityCropHeader;
import com.evsavia.appointment.activity.ActivityForgetPassword;
import com.evsavia.appointment.activity.ActivityForgetPasswordNew;
import com.evsavia.appointment.activity.ActivityFullScreenImageViewer;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivityPerfectAccountLabel;
import com.evsavia.appointment.activity.ActivityPersonAppearance;
import com.evsavia.appointment.activity.ActivityPersonInformationPerfect;
import com.evsavia.appointment.activity.ActivityPersonInformationVerify;
import com.evsavia.appointment.activity.ActivitySelectorCity;
import com.evsavia.appointment.activity.ActivitySelectorProvince;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.ActivityUpdatePassword;
import com.evsavia.appointment.activity.ActivityVCRRecorder;
import com.evsavia.appointment.activity.ActivityVCRRecorderSimple;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilSecurity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-11: forgotten and changed password, log out, profile completion, interest tags, avatar and album. */
@RunWith(RobolectricTestRunner.class)
public class Jobs06_11AccountProfileTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.awaitServer();
	}

	static JSONObject storedData(BaseActivity a) throws Exception {
		HttpResponse hr = new RequestPerson(a).getCurrentPerson(app().getAccount().getUserId());
		assertTrue(hr.getMessage(), hr.isSuccess());
		return hr.getJsonData();
	}

	/** A picture file as the gallery hands it back. */
	static Intent picked() throws Exception {
		File f = new File(app().getCacheDir(), "pick" + System.nanoTime() + ".png");
		Bitmap bm = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Uri.fromFile(f));
	}

	/** Picks a gallery picture in the image source sheet the screen shows. */
	static void pickFromGallery(ActivityController<? extends Activity> c) throws Exception {
		tapDialog("从相册选择", "从相册选择");
		Intent chooser = next(c.get());
		c.pause();
		Shadows.shadowOf(c.get()).receiveResult(chooser, Activity.RESULT_OK, picked());
		c.resume();
		TestSupport.idle(200);
	}

	/** The value view of the form row with that title. */
	static TextView value(Activity a, String title) {
		return (TextView) ((View) TestSupport.findByText(a.getWindow().getDecorView(), title).getParent()).findViewById(R.id.id_1);
	}

	/** Taps the form row with that title and returns its value view. */
	static TextView row(Activity a, String title) {
		((View) value(a, title).getParent()).performClick();
		return value(a, title);
	}

	/** Picks the first entry of a list screen once it is loaded. */
	static void pickFirst(Activity a, int listId) throws Exception {
		final AbsListView list = (AbsListView) a.findViewById(listId);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** Job 6: forgotten password from the login screen: phone, SMS code, then the new password twice. */
	@Test
	public void job6ForgetPassword() throws Exception {
		String phone = TestSupport.registered("secret123");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.tap(login, "忘记密码");
		ActivityForgetPassword forget = open(ActivityForgetPassword.class, next(login));
		TestSupport.type(forget, R.id.id_1, phone);
		TestSupport.tap(forget, "获取验证码");
		tapDialog("验证码发送成功,请注意查收", "确定");
		TestSupport.type(forget, R.id.id_3, phone.substring(5));
		TestSupport.tap(forget, "下一步");
		Intent newIntent = next(forget);
		ActivityForgetPasswordNew newPassword = open(ActivityForgetPasswordNew.class, newIntent);
		TestSupport.type(newPassword, R.id.id_1, "newpass1");
		TestSupport.type(newPassword, R.id.id_3, "newpass1");
		TestSupport.tap(newPassword, "确定");
		finished(newPassword);
		Shadows.shadowOf(forget).receiveResult(newIntent, Activity.RESULT_OK, null);
		assertTrue(forget.isFinishing());

		RequestAccount r = new RequestAccount(app());
		assertEquals("验证码错误", r.verifyCode(phone, phone.substring(5)).getMessage()); // the code was used up
		assertTrue(r.login(phone, new UtilSecurity().encryptUTF8Base64RSA("newpass1")).isSuccess());
	}

	/** Jobs 6 and 7 rules: unknown phone, missing code, empty, different and too short new passwords. */
	@Test
	public void passwordRules() throws Exception {
		ActivityForgetPassword forget = Robolectric.buildActivity(ActivityForgetPassword.class).setup().get();
		TestSupport.type(forget, R.id.id_1, TestSupport.newPhone());
		TestSupport.tap(forget, "获取验证码");
		tapDialog("该手机号码未注册", "确定");
		TestSupport.tap(forget, "下一步");
		tapDialog("请输入验证码.", "确定");

		ActivityForgetPasswordNew fresh = Robolectric.buildActivity(ActivityForgetPasswordNew.class).setup().get();
		TestSupport.tap(fresh, "确定");
		tapDialog("请输入密码", "确定");
		TestSupport.type(fresh, R.id.id_1, "abc");
		TestSupport.type(fresh, R.id.id_3, "abd");
		TestSupport.tap(fresh, "确定");
		tapDialog("两次输入的密码不一致.", "确定");
		TestSupport.type(fresh, R.id.id_3, "abc");
		TestSupport.tap(fresh, "确定");
		tapDialog("请输入6~12位的密码", "确定");

		TestSupport.signIn();
		ActivityUpdatePassword update = Robolectric.buildActivity(ActivityUpdatePassword.class).setup().get();
		TestSupport.tap(update, "确定");
		tapDialog("原密码不能为空!", "确定");
		TestSupport.type(update, R.id.id_1, "secret123");
		TestSupport.type(update, R.id.id_2, "newpass1");
		TestSupport.type(update, R.id.id_3, "newpass2");
		TestSupport.tap(update, "确定");
		tapDialog("两次输入的密码不相同,请重新输入.", "确定");
		assertFalse(update.isFinishing());
	}

	/** Main › 我的 as the user opens it, once my account has loaded there; the screens opened so far are forgotten. */
	static ActivityMain meTab() throws Exception {
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "我的");
		until(new Callable<Boolean>() {
			public Boolean call() {
				TextView id = (TextView) main.findViewById(R.id.id_4);
				return id != null && id.length() > 0;
			}
		});
		drain();
		return main;
	}

	/** Job 7: change the password from Me › settings. */
	@Test
	public void job7ChangePassword() throws Exception {
		String phone = TestSupport.signIn();
		ActivityMain main = meTab();
		TestSupport.tap(main, "设置");
		ActivitySetting setting = open(ActivitySetting.class, next(main));
		TestSupport.tap(setting, "修改密码");
		ActivityUpdatePassword update = open(ActivityUpdatePassword.class, next(setting));
		TestSupport.type(update, R.id.id_1, "secret123");
		TestSupport.type(update, R.id.id_2, "newpass1");
		TestSupport.type(update, R.id.id_3, "newpass1");
		TestSupport.tap(update, "确定");
		tapDialog("恭喜你,密码修改成功!", "确定");
		finished(update);
		assertTrue(new RequestAccount(app()).login(phone, new UtilSecurity().encryptUTF8Base64RSA("newpass1")).isSuccess());
	}

	/** Job 8: log out in Me › settings; the session is gone and the phone no longer counts as logged in. */
	@Test
	public void job8Logout() throws Exception {
		String phone = TestSupport.signIn();
		ActivityMain main = meTab();
		TestSupport.tap(main, "设置");
		ActivitySetting setting = open(ActivitySetting.class, next(main));
		TestSupport.tap(setting, "退出登录");
		finished(setting);
		assertTrue(ShadowToast.showedToast("账号退出成功")); // the main screen's tabs may toast after it
		assertFalse(app().getUtilUseShareProperty().isLogined(phone));
		assertThrows(ExceptionAccount.class, () -> app().getAccount());
	}

	/** Jobs 9 and 10: after sign-up the profile form (avatar, name, sex, birthday, province and city selectors), then the interest tags. */
	@Test
	public void job9and10PerfectProfileAndLabels() throws Exception {
		TestSupport.signIn();
		drain();
		ActivityController<ActivityPerfectAccountInfo> c = Robolectric.buildActivity(ActivityPerfectAccountInfo.class).setup();
		final ActivityPerfectAccountInfo form = c.get();
		final TextView name = row(form, "昵称");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().toString().startsWith("用户");
			}
		});
		View edit = dialog("确定");
		((TextView) edit.findViewById(R.id.id_1)).setText("晓雨");
		TestSupport.findByText(edit, "确定").performClick();
		TestSupport.idle(200);
		TextView sex = row(form, "性别");
		tapDialog("女", "女");
		TextView birthday = row(form, "生日");
		tapDialog("确定", "确定");
		form.findViewById(R.id.id_0).performClick();
		pickFromGallery(c);
		TestSupport.tap(form, "提交");
		tapDialog("请选择您的所在城市.", "确定");

		row(form, "所在城市");
		Intent provinceIntent = next(form);
		ActivityController<ActivitySelectorProvince> pc = Robolectric.buildActivity(ActivitySelectorProvince.class, provinceIntent).setup();
		pickFirst(pc.get(), R.id.lv_indexable);
		Intent cityIntent = next(pc.get());
		ActivitySelectorCity city = open(ActivitySelectorCity.class, cityIntent);
		pickFirst(city, R.id.lv_indexable);
		assertTrue(city.isFinishing());
		pc.pause();
		Shadows.shadowOf(pc.get()).receiveResult(cityIntent, Activity.RESULT_OK, Shadows.shadowOf(city).getResultIntent());
		pc.resume().postResume();
		assertTrue(pc.get().isFinishing());
		Shadows.shadowOf(form).receiveResult(provinceIntent, Activity.RESULT_OK, Shadows.shadowOf(pc.get()).getResultIntent());
		TextView place = value(form, "所在城市");
		TestSupport.idle(200);
		assertEquals("女", sex.getText().toString());
		assertEquals("1990-01-01", birthday.getText().toString());

		TestSupport.tap(form, "提交");
		Intent labelIntent = next(form);
		JSONObject stored = storedData(form).getJSONObject("userInfo");
		assertEquals("晓雨", stored.getString("userName"));
		assertEquals("女", stored.getString("sex"));
		assertTrue(place.getText().toString().endsWith(stored.getString("liveCity")));
		assertTrue(stored.getString("headPhotoName").length() > 0);

		// Job 10: the interest tags the form leads to
		final ActivityPerfectAccountLabel labels = open(ActivityPerfectAccountLabel.class, labelIntent);
		TestSupport.tap(labels, "确定");
		tapDialog("请选择你感兴趣的标签", "确定");
		final AdapterView<?> grid = (AdapterView<?>) labels.findViewById(R.id.GridView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		String tag = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_0)).getText().toString();
		TestSupport.tap(labels, "确定");
		finished(labels);
		assertEquals("提交成功 请耐心等待客服审核", ShadowToast.getTextOfLatestToast());
		JSONArray tabs = storedData(form).getJSONArray("interestTabs");
		assertEquals(1, tabs.length());
		assertEquals(tag, tabs.getJSONObject(0).getString("name"));
	}

	/** Job 11: choose and crop an avatar, add an album photo, view it full screen, upload; the album photo becomes the avatar. */
	@Test
	public void job11AvatarAndAlbum() throws Exception {
		TestSupport.signIn();
		drain();
		ActivityController<ActivityPersonAppearance> c = Robolectric.buildActivity(ActivityPersonAppearance.class, new Intent()).setup();
		ActivityPersonAppearance appearance = c.get();
		TestSupport.tap(appearance, "确定");
		tapDialog("请选择要上传的头像.", "确定");

		TestSupport.tap(appearance, "头像");
		pickFromGallery(c);
		Intent cropIntent = next(appearance);
		ActivityCropHeader crop = open(ActivityCropHeader.class, cropIntent);
		TestSupport.idle(300); // laid out: the crop window is placed on the picture
		TestSupport.tap(crop, "确定");
		assertTrue(crop.isFinishing());
		c.pause();
		Shadows.shadowOf(appearance).receiveResult(cropIntent, Activity.RESULT_OK, cropIntent);
		c.resume();

		AdapterView<?> grid = (AdapterView<?>) appearance.findViewById(R.id.GridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		pickFromGallery(c);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		tapDialog("查看大图", "查看大图");
		ActivityFullScreenImageViewer viewer = open(ActivityFullScreenImageViewer.class, next(appearance));
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.view_model_toptoolbar_title_dalvoro)).getText().toString());

		TestSupport.tap(appearance, "确定");
		assertEquals(ActivityVCRRecorder.class.getName(), next(appearance).getComponent().getClassName());
		JSONObject data = storedData(appearance);
		JSONArray photos = data.getJSONArray("userPhoto");
		assertEquals(2, photos.length()); // the avatar and the album photo
		String head = data.getJSONObject("userInfo").getString("headPhotoName");
		int avatars = 0;
		for (int i = 0; i < photos.length(); i++) {
			if (photos.getJSONObject(i).getInt("type") == 1) {
				avatars++;
				assertEquals(head, photos.getJSONObject(i).getString("imgName"));
			}
		}
		assertEquals(1, avatars);
	}

	/** The first list in a view tree. */
	static AbsListView listIn(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AbsListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Opens the selector the screen started, picks its first entry (down through sub-selectors) and hands the pick back. */
	@SuppressWarnings("unchecked")
	static void choose(Activity from) throws Exception {
		Intent i = next(from);
		final ActivityController<Activity> s = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		final AbsListView list = listIn(s.get().getWindow().getDecorView());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.get().isFinishing() || Shadows.shadowOf(s.get()).peekNextStartedActivity() != null;
			}
		});
		if (!s.get().isFinishing()) {
			choose(s.get());
			s.resume().postResume();
		}
		assertTrue(s.get().isFinishing());
		Shadows.shadowOf(from).receiveResult(i, Activity.RESULT_OK, Shadows.shadowOf(s.get()).getResultIntent());
	}

	/** Job 9, the re-edit chain: a rejected profile goes on to the full form, its fields and selectors, then the intro video, recorded and uploaded. */
	@Test
	public void job9PersonInformationAndVideo() throws Exception {
		TestSupport.signIn();
		drain();
		Intent rejected = new Intent(app(), ActivityPerfectAccountInfo.class).putExtra("com.gmdate.appointment.common.CODE", "0101")
				.putExtra("com.dalvoro.framework.common.MESSAGE", "资料与视频未通过审核");
		ActivityPerfectAccountInfo info = Robolectric.buildActivity(ActivityPerfectAccountInfo.class, rejected).setup().get();
		assertTrue(info.isFinishing());
		ActivityPersonInformationPerfect form = open(ActivityPersonInformationPerfect.class, next(info));
		confirmReviewNote("资料与视频未通过审核");
		TestSupport.type(form, R.id.id_1, "林");
		TestSupport.type(form, R.id.id_2, "晓雨");
		TestSupport.tap(form, "确定");
		tapDialog("请选择您的性别.", "确定");
		TestSupport.tap(form, "性别");
		tapDialog("女", "女");
		TestSupport.tap(form, "生日");
		tapDialog("确定", "确定");
		TestSupport.tap(form, "身高");
		tapDialog("请选择身高(cm)", "确定");
		TestSupport.tap(form, "体重");
		tapDialog("请选择体重(Kg)", "确定");
		for (String field : new String[]{"籍贯", "民族", "学历", "婚姻状况", "家庭背景", "行业", "工作职位", "房", "车", "资产", "城市"}) {
			TestSupport.tap(form, field);
			choose(form);
		}
		assertEquals("工程师", ((TextView) form.findViewById(R.id.id_13)).getText().toString());
		TestSupport.tap(form, "确定");
		Intent video = next(form); // the rejected video is next
		assertEquals(ActivityVCRRecorder.class.getName(), video.getComponent().getClassName());
		JSONObject stored = storedData(form).getJSONObject("userInfo");
		assertEquals("女", stored.getString("sex"));
		assertEquals(140, stored.getInt("height"));
		assertEquals("大专", stored.getString("degree"));
		assertEquals("工程师", stored.getString("job"));
		assertEquals("北京北京", stored.getString("liveCity"));

		ActivityController<ActivityVCRRecorder> c = Robolectric.buildActivity(ActivityVCRRecorder.class, video).setup();
		ActivityVCRRecorder recorder = c.get();
		tapDialog("资料与视频未通过审核", "确定");
		TestSupport.tap(recorder, "录制");
		TestSupport.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_0).performClick();
		Intent capture = next(recorder);
		Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			f.write(new byte[4096]); // what the camera recorded
		}
		c.pause();
		Shadows.shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
		c.resume().postResume();
		assertEquals(View.GONE, recorder.findViewById(R.id.id_3).getVisibility()); // the record button gives way to play / save
		TestSupport.tap(recorder, "保存");
		assertEquals(ActivityPersonInformationVerify.class.getName(), next(recorder).getComponent().getClassName());
		JSONArray datum = storedData(recorder).getJSONArray("userDatum");
		assertEquals(1, datum.length());
		assertEquals("VIDEO", datum.getJSONObject(0).getString("type"));
	}

	/** Job 9, the simple recorder: an upload the server refuses (the login has expired) is shown, and no file name goes back as saved. */
	@Test
	public void job9SimpleRecorderUploadRefused() throws Exception {
		TestSupport.signIn();
		drain();
		ActivityController<ActivityVCRRecorderSimple> c = Robolectric.buildActivity(ActivityVCRRecorderSimple.class).setup();
		ActivityVCRRecorderSimple recorder = c.get();
		TestSupport.tap(recorder, "录制");
		TestSupport.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_0).performClick();
		Intent capture = next(recorder);
		try (FileOutputStream f = new FileOutputStream(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
			f.write(new byte[4096]);
		}
		c.pause();
		Shadows.shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
		c.resume().postResume();
		app().getAccount().setToken("expired-token");
		TestSupport.tap(recorder, "保存");
		dialog("登录已失效,请重新登录");
		assertFalse(recorder.isFinishing());
	}

	/** Jobs 9 and 11 from login: the seeded account whose information and photos were refused (13900000006) reaches the older form, filled in, with the reviewer's note; sending it goes on to the photos, and logging in again brings back every field entered. */
	@Test
	public void job9and11RefusedAccountLogsInToOlderForm() throws Exception {
		ActivityPersonInformationPerfect form = refusedAccountForm();
		assertEquals("周雨桐", ((TextView) form.findViewById(R.id.id_2)).getText().toString());
		assertEquals("女", ((TextView) form.findViewById(R.id.id_3)).getText().toString());
		// 姓, 名, 体重, 籍贯, 民族, 家庭背景, 房, 车 entered anew; location and status (not shown back) too
		int[] ids = { R.id.id_1, R.id.id_2, R.id.id_6, R.id.id_7, R.id.id_8, R.id.id_11, R.id.id_15, R.id.id_16, R.id.id_14, R.id.id_19 };
		String[] entered = { "苏", "亦然", "52kg", "上海", "回族", "非独生子女", "有房", "有车", "上海", "单身" };
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(entered[i]);
		}
		int[] shown = { R.id.id_1, R.id.id_2, R.id.id_3, R.id.id_4, R.id.id_5, R.id.id_6, R.id.id_7, R.id.id_8, R.id.id_9, R.id.id_10,
				R.id.id_11, R.id.id_12, R.id.id_13, R.id.id_15, R.id.id_16, R.id.id_17, R.id.id_18 };
		String[] sent = new String[shown.length];
		for (int i = 0; i < shown.length; i++) {
			sent[i] = ((TextView) form.findViewById(shown[i])).getText().toString();
		}
		TestSupport.tap(form, "确定");
		assertEquals(ActivityPersonAppearance.class.getName(), next(form).getComponent().getClassName()); // the refused photos are next

		ActivityPersonInformationPerfect again = refusedAccountForm(); // the photos are still refused
		for (int i = 0; i < shown.length; i++) {
			assertEquals(sent[i], ((TextView) again.findViewById(shown[i])).getText().toString());
		}
		JSONObject stored = storedData(again).getJSONObject("userInfo");
		assertEquals("上海", stored.getString("location"));
		assertEquals("单身", stored.getString("status"));
	}

	/** Logs in as 13900000006 (refused) and returns the older form it leads to, loaded, its reviewer's note confirmed. */
	static ActivityPersonInformationPerfect refusedAccountForm() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, "13900000006");
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		ActivityPerfectAccountInfo info = open(ActivityPerfectAccountInfo.class, next(login));
		finished(login);
		assertTrue(info.isFinishing()); // a refusal goes on to the older form
		ActivityPersonInformationPerfect form = open(ActivityPersonInformationPerfect.class, next(info));
		confirmReviewNote("资料与照片未通过审核:请填写真实资料并上传本人清晰照片");
		return form;
	}

	/** Waits until the form's load is done (its loading dialog gone) and the reviewer's note is shown, then confirms the note. */
	static void confirmReviewNote(final String note) throws Exception {
		final View[] alert = new View[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), note) != null) {
						alert[0] = d.getWindow().getDecorView();
					}
				}
				return alert[0] != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		TestSupport.findByText(alert[0], "确定").performClick();
	}
}
