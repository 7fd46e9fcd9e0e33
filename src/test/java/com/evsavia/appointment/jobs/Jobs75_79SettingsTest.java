/*
 * Drives the app's report, blacklist, share, invite and settings screens under Robolectric, with
 * each test signing in through TestSupport first. A test builds one activity, polls with
 * TestSupport.idleUntil until some text or dialog shows, clicks a view, and then takes the intent
 * that screen started from its shadow to build the next screen, so screens are chained by hand
 * rather than launched by the system. Results stored on the backend are checked by calling the
 * Request* classes directly and polling them until the expected value comes back. The private
 * helpers hold the shared waiting and clicking: waitShown and waitDialog search a window's decor
 * view for text, tapDialog clicks that text, and clickRow fires a ListView item click.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityAbout;
import com.evsavia.appointment.activity.ActivityChatSetNotification;
import com.evsavia.appointment.activity.ActivityCooperation;
import com.evsavia.appointment.activity.ActivityDialogNewVersion;
import com.evsavia.appointment.activity.ActivityFeedMeetingDetail;
import com.evsavia.appointment.activity.ActivityInvitation;
import com.evsavia.appointment.activity.ActivityInviteFriend;
import com.evsavia.appointment.activity.ActivityInviteFriendZxing1;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyInvitationCode;
import com.evsavia.appointment.activity.DialogShare;
import com.evsavia.appointment.activity.ActivityNewUserGuide;
import com.evsavia.appointment.activity.ActivityNewUserGuideContent;
import com.evsavia.appointment.activity.ActivityPersonBlackList;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.ActivityPersonInvitation;
import com.evsavia.appointment.activity.ActivityRecommend;
import com.evsavia.appointment.activity.ActivityReportPerson;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.ActivitySocialChatSetting;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestBlacklist;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.evsavia.appointment.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 75-79: report, blacklist, share, invite friends, settings. */
@RunWith(RobolectricTestRunner.class)
public class Jobs75_79SettingsTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		// JUnit runs this after every test, failed ones included, so a test that times out still
		// leaves nothing pending for the next one.
		TestSupport.settle();
	}

	/** Job 75: profile › share menu › report › a reason › send; the server takes the complaint. */
	@Test
	public void job75ReportPerson() throws Exception {
		// Sign-in comes first because the screens below read the signed-in account, for example
		// through getAccount().
		TestSupport.signIn();
		// profile() returns only after the name text has appeared, so the share button below
		// exists by the time it is pressed.
		ActivityPersonInformation profile = profile(3, "陈浩然");
		// On this sheet id_4 is the entry that opens the report screen, as the next assertion
		// confirms.
		shareSheet(profile).findViewById(R.id.id_4).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent can be read only once.
		Intent next = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(ActivityReportPerson.class.getName(), next.getComponent().getClassName());
		// Building the report screen from the same intent keeps the user id extra the profile put
		// into it.
		final ActivityReportPerson report = Robolectric.buildActivity(ActivityReportPerson.class, next).setup().get();
		waitShown(report, "骚扰");
		// The reason's text view sits two levels below the ListView (text, then row, then list),
		// so two getParent calls reach the list that clickRow needs.
		clickRow((ListView) ((View) TestSupport.findByText(report.getWindow().getDecorView(), "骚扰").getParent().getParent()), "骚扰");
		TestSupport.tap(report, "确定");
		// Success is reported in a dialog, not a toast, so the test waits on the latest dialog.
		waitDialog("举报成功,我们将尽快进行核查!");
	}

	/** Rules of job 75: no reason chosen, no report. */
	@Test
	public void job75NeedsReason() throws Exception {
		TestSupport.signIn();
		// The screen is built directly with the same id extra that profile() uses, so no profile
		// is needed to reach it.
		ActivityReportPerson report = Robolectric.buildActivity(ActivityReportPerson.class,
				new Intent().putExtra("com.dalvoro.framework.common.ID", 3)).setup().get();
		waitShown(report, "骚扰");
		// No row has been clicked, so confirming has to raise the prompt below and send nothing.
		TestSupport.tap(report, "确定");
		waitDialog("请选择要举报的原因");
	}

	/** Job 76: profile › share menu › blacklist; Settings › blacklist shows the person; removing empties it on the server. */
	@Test
	public void job76BlacklistAndRemove() throws Exception {
		TestSupport.signIn();
		ActivityPersonInformation profile = profile(5, "赵明轩");
		// id_5 on the sheet is the blacklist entry; it opens a confirmation dialog before anything
		// is sent.
		shareSheet(profile).findViewById(R.id.id_5).performClick();
		tapDialog("确定");
		// The toast is polled for up to 10000 ms because the request completes in the background.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "操作成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000);
		final RequestBlacklist rb = new RequestBlacklist(profile);
		final Integer me = profile.getAccount().getUserId();
		// Page 1 with up to 50 entries is read straight from the server; exactly one entry is
		// expected, the person just added.
		assertEquals(1, rb.getAllBlacklist(me, 1, 50).getJsonDataList().length());

		ActivityMain main = Jobs06_11AccountProfileTest.meTab();
		TestSupport.tap(main, "设置");
		// open() builds the settings activity from the intent that the main screen started.
		ActivitySetting setting = Jobs01_05StartLoginTest.open(ActivitySetting.class, Shadows.shadowOf(main).getNextStartedActivity());
		TestSupport.tap(setting, "黑名单");
		Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
		assertEquals(ActivityPersonBlackList.class.getName(), next.getComponent().getClassName());
		ActivityPersonBlackList list = Robolectric.buildActivity(ActivityPersonBlackList.class, next).setup().get();
		// The parent of the name text is the row, and that row also holds the remove button id_5.
		View row = (View) waitShown(list, "赵明轩先生").getParent();
		row.findViewById(R.id.id_5).performClick();
		tapDialog("确定");
		// The test polls the server instead of the list, so it ends only after the removal has
		// been stored.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rb.getAllBlacklist(me, 1, 50).getJsonDataList().length() == 0;
			}
		}, 10000);
	}

	/** Job 77: profile › share menu › WeChat: the page goes to WeChat, which answers the app's entry screen. */
	@Test
	public void job77SharePersonToWeChat() throws Exception {
		TestSupport.signIn();
		ActivityPersonInformation profile = profile(3, "陈浩然");
		// id_0 is the sheet's share entry, whose result reaches WXEntryActivity.
		shareSheet(profile).findViewById(R.id.id_0).performClick();
		// The idle gives the background share step time to start the next activity.
		TestSupport.idle(500);
		Intent sent = Shadows.shadowOf(profile).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
		// A default of -1 makes the assertion fail when the extra is missing, and 0 is the code
		// for a successful share.
		assertEquals(0, sent.getIntExtra("stub_wx_errcode", -1));
	}

	/** Job 77, share the app: refused while the profile awaits approval; once approved (signed in again) the invite link goes to WeChat. */
	@Test
	public void job77ShareAppToWeChat() throws Exception {
		// The phone is kept so that the same account can sign in again after approval.
		String phone = TestSupport.signIn();
		DialogShare share = shareApp();
		// A newly signed-in profile is still under review, so the share dialog refuses with this
		// message.
		waitDialog("资料审核中，待审核完成后再尝试。");
		// The status word is URL-encoded as UTF-8 before it goes into the request, because it is
		// non-ASCII text.
		assertTrue(new RequestAccount(share).setupUserStatus(String.valueOf(Jobs41_49PartiesTest.me()), java.net.URLEncoder.encode("通过", "UTF-8")).isSuccess());
		// Signing in again lets the app pick up the approved status; the dialog built before this
		// still holds the old one.
		Jobs41_49PartiesTest.login(phone);
		final DialogShare approved = shareApp();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// id_container becomes visible once the share options have loaded, and only then
				// is the 微信 text tappable.
				return approved.findViewById(R.id.id_container).getVisibility() == View.VISIBLE;
			}
		}, 10000);
		TestSupport.tap(approved, "微信");
		TestSupport.idle(500);
		Intent sent = Shadows.shadowOf(approved).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(0, sent.getIntExtra("stub_wx_errcode", -1));
		// After sending, the share dialog activity finishes itself.
		assertTrue(approved.isFinishing());
	}

	/** Job 77, the default share sheet (the date invitation's 邀约): its SMS row composes the server's SMS text. */
	@Test
	public void job77InviteBySms() throws Exception {
		TestSupport.signIn();
		ActivityFeedMeetingDetail feed = Robolectric.buildActivity(ActivityFeedMeetingDetail.class).setup().get();
		// The 0人 text shows up only after the detail screen has loaded, so it serves as the
		// readiness signal.
		waitShown(feed, "0人");
		TestSupport.tap(feed, "邀约");
		tapDialog("短信");
		TestSupport.idle(500);
		// The share sheet has no activity of its own, so the SMS intent is started from the feed
		// screen.
		Intent sms = Shadows.shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The body itself is passed as the assertion message, so a failure shows what was
		// composed.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("约会向你推荐"));
	}

	/** Job 78: Me › invite: the reward rule shows, the QR card opens and is saved as a PNG, the invitee list opens. */
	@Test
	public void job78InviteFriendsQrCard() throws Exception {
		String phone = TestSupport.signIn();
		// Saving the QR card writes a file, so the storage permission is granted up front.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityMain main = Jobs06_11AccountProfileTest.meTab();
		TestSupport.tap(main, "邀请好友");
		ActivityInviteFriend invite = Jobs01_05StartLoginTest.open(ActivityInviteFriend.class, Shadows.shadowOf(main).getNextStartedActivity());
		waitShown(invite, "您将免费获得10元奖励");
		// id_0 shows the invite count part of the reward rule.
		assertEquals("邀请5个好友", ((TextView) invite.findViewById(R.id.id_0)).getText().toString());
		TestSupport.tap(invite, "邀请");
		waitDialog("请输入要对TA的称呼");
		// The name prompt is dismissed so that later taps reach the invite screen rather than the
		// dialog.
		ShadowDialog.getLatestDialog().dismiss();

		TestSupport.tap(invite, "二维码");
		Intent next = Shadows.shadowOf(invite).getNextStartedActivity();
		assertEquals(ActivityInviteFriendZxing1.class.getName(), next.getComponent().getClassName());
		ActivityInviteFriendZxing1 card = Robolectric.buildActivity(ActivityInviteFriendZxing1.class, next).setup().get();
		TestSupport.tap(card, "保存");
		TestSupport.idle(300);
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast is the four-character prefix 以保存到 followed by the file path, so substring(4)
		// yields the path, and a non-zero length proves the PNG was written.
		assertTrue(saved, saved.startsWith("以保存到") && new File(saved.substring(4)).length() > 0);

		// The invite activity is still alive under Robolectric after the card screen, so it can
		// still take clicks.
		TestSupport.tap(invite, "邀请记录");
		assertEquals(ActivityPersonInvitation.class.getName(), Shadows.shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 78, the legacy lists (orphans): the invitation list's first load shows my invitee; the recommend list shows the people handed to it. */
	@Test
	public void job78LegacyInviteeAndRecommendLists() throws Exception {
		// The first account is the inviter, and its phone is kept so it can sign in again later.
		String inviter = TestSupport.signIn();
		RequestPerson people = new RequestPerson(Jobs62_70MoneyTest.host());
		// The inviter's userCode is read from the server's record of the current user.
		String code = people.getCurrentPerson(Jobs41_49PartiesTest.me()).getJsonData().getJSONObject("userInfo").getString("userCode");
		// A second sign-in switches to another account, which becomes the invitee.
		TestSupport.signIn();
		int invitee = Jobs41_49PartiesTest.me();
		// The inviter's code goes in the invitee's profile commit, and that links the two accounts
		// on the server.
		assertTrue(new RequestAccount(Jobs41_49PartiesTest.app()).commitUserInformation(invitee, "受邀人", null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, code, null, null, null).isSuccess());
		ArrayList<Person> handed = new ArrayList<Person>();
		// The invitee's server record is deserialized into a Person, which the recommend screen
		// expects in its ArrayList extra.
		handed.add(new JSONSerializer().deSerialize(people.getCurrentPerson(invitee).getJsonData().getJSONObject("userInfo"), Person.class));
		// Switching back to the inviter makes the invitation list load that account's invitees.
		Jobs41_49PartiesTest.login(inviter);
		waitRowOf(Robolectric.buildActivity(ActivityInvitation.class).setup().get(), invitee);
		// The list key uses a different prefix from the ID key used elsewhere; it is passed
		// exactly as the screen reads it.
		Intent recommend = new Intent(RuntimeEnvironment.getApplication(), ActivityRecommend.class)
				.putParcelableArrayListExtra("com.gmdate.appointment.common.ARRAYLIST", handed);
		waitRowOf(Robolectric.buildActivity(ActivityRecommend.class, recommend).setup().get(), invitee);
	}

	/** Job 79: Me › settings › about; Me › cooperation; the "likes" notification switch is saved on the server; Me › guide › a help page. */
	@Test
	public void job79SettingsNotificationsHelp() throws Exception {
		TestSupport.signIn();
		ActivityMain main = Jobs06_11AccountProfileTest.meTab();
		TestSupport.tap(main, "设置");
		ActivitySetting setting = Jobs01_05StartLoginTest.open(ActivitySetting.class, Shadows.shadowOf(main).getNextStartedActivity());
		TestSupport.tap(setting, "关于");
		assertEquals(ActivityAbout.class.getName(), Shadows.shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		TestSupport.tap(main, "合作");
		Jobs01_05StartLoginTest.open(ActivityCooperation.class, Shadows.shadowOf(main).getNextStartedActivity());

		final ActivityChatSetNotification flags = Robolectric.buildActivity(ActivityChatSetNotification.class).setup().get();
		// The idle lets the stored settings load before the switch's state is read.
		TestSupport.idle(1500);
		final CompoundButton sayGood = (CompoundButton) flags.findViewById(R.id.id_0);
		// The prior state is recorded, so the test holds whichever way the server started.
		final boolean was = sayGood.isChecked();
		sayGood.performClick();
		final RequestCommon rc = new RequestCommon(flags);
		final Integer me = flags.getAccount().getUserId();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The expected value is the flipped state: if was is true it is 0, otherwise 1;
				// the -1 default can never match, so a missing key keeps the test waiting.
				return rc.getNotificationSetting(me).getJsonData().optInt("sayGood", -1) == (was ? 0 : 1);
			}
		}, 10000);

		((View) TestSupport.findByText(main.getWindow().getDecorView(), "新手指南").getParent()).performClick(); // the item around the word
		ActivityNewUserGuide guide = Jobs01_05StartLoginTest.open(ActivityNewUserGuide.class, Shadows.shadowOf(main).getNextStartedActivity());
		View title = waitShown(guide, "如何报名活动");
		// The guide title text is two levels below its ListView, the same layout as the report
		// reasons.
		clickRow((ListView) title.getParent().getParent(), "如何报名活动");
		Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
		assertEquals(ActivityNewUserGuideContent.class.getName(), next.getComponent().getClassName());
		// This only checks that the help content screen builds from that intent without throwing.
		Robolectric.buildActivity(ActivityNewUserGuideContent.class, next).setup();
	}

	/** Job 79, the chat-gift requirement (orphan screen): switching it on is saved on the server. */
	@Test
	public void job79ChatGiftRequirement() throws Exception {
		TestSupport.signIn();
		final ActivitySocialChatSetting gift = Robolectric.buildActivity(ActivitySocialChatSetting.class).setup().get();
		// The idle lets the current setting load before the switch is tapped.
		TestSupport.idle(1500);
		TestSupport.tap(gift, "礼物");
		final RequestCommon rc = new RequestCommon(gift);
		final Integer me = gift.getAccount().getUserId();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// optInt defaults to 0, so a missing key reads as off and the test keeps waiting.
				return rc.getNotificationSetting(me).getJsonData().optInt("chatNeedGift") == 1;
			}
		}, 10000);
		// The switch on screen must agree with the saved value.
		assertTrue(((CompoundButton) gift.findViewById(R.id.id_0)).isChecked());
	}

	/** Job 79, app update: a release downloaded but not installed is not opened again once a newer one is published. */
	@Test
	public void job79UpdateDownloadsTheNewRelease() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The permission is granted because confirming the dialog leads to a download written to
		// storage.
		Uri first = downloadUpdate("4.1.0");
		// Each call builds a fresh dialog; a different Uri for 4.2.0 shows that the file saved for
		// 4.1.0 is not opened for the newer release.
		assertNotEquals(first, downloadUpdate("4.2.0"));
	}

	// ------------------------------------------------------------------ helpers

	/** The update dialog as ServiceUpdateAPP opens it for that release, confirmed; returns the APK it opens. */
	private static Uri downloadUpdate(String version) throws Exception {
		// Only the URL and version extras are set, as the update service passes them.
		final ActivityDialogNewVersion dialog = Robolectric.buildActivity(ActivityDialogNewVersion.class, new Intent()
				.putExtra(ActivityDialogNewVersion.PARAM_URL, "https://ws2.service.example:8443/edate_ws/userDatum/download.do?fileName=app.apk")
				.putExtra(ActivityDialogNewVersion.PARAM_VERSION, version)).setup().get();
		TestSupport.tap(dialog, "确定");
		// peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
		// below can still take it.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(dialog).peekNextStartedActivity() != null;
			}
		}, 10000);
		// The data Uri of the started intent is the downloaded APK that the dialog hands on.
		return Shadows.shadowOf(dialog).getNextStartedActivity().getData();
	}

	/** Another user's profile, as a list row opens it, once it has loaded. */
	private static ActivityPersonInformation profile(int userId, String name) throws Exception {
		// The user id goes in the same ID extra that a list row sets when it opens a profile.
		ActivityPersonInformation a = Robolectric.buildActivity(ActivityPersonInformation.class,
				new Intent().putExtra("com.dalvoro.framework.common.ID", userId)).setup().get();
		waitShown(a, name);
		return a;
	}

	/** The invitation-code screen's share button opens the app's share dialog. */
	private static DialogShare shareApp() throws Exception {
		// Sharing from the invitation-code screen starts DialogShare as an activity, which is
		// built here from that intent.
		ActivityMyInvitationCode code = Robolectric.buildActivity(ActivityMyInvitationCode.class).setup().get();
		TestSupport.tap(code, "分享");
		Intent next = Shadows.shadowOf(code).getNextStartedActivity();
		assertEquals(DialogShare.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(DialogShare.class, next).setup().get();
	}

	/** Presses the profile's share button and waits for the share sheet. */
	private static View shareSheet(Activity profile) throws Exception {
		// A finger on the word 分享 lands on the toolbar button around it.
		((View) TestSupport.findByText(profile.getWindow().getDecorView(), "分享").getParent()).performClick();
		// Requiring id_6 picks out the share sheet from any other dialog that might be the latest.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.id_6) != null;
			}
		}, 10000);
		// The decor view is returned so callers can find the sheet's entries by id.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Only attached children are searched; the position is the first visible position plus the
	 * child index, so with row 3 first visible, child 1 is clicked as position 4; the method
	 * throws if no row shows the text.
	 */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (TestSupport.findByText(row, text) != null) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Waits for the person list's row that carries this user id. */
	private static void waitRowOf(Activity a, final int userId) throws Exception {
		// The pull-refresh layout wraps the real ListView, and the rows live in that inner view.
		final ListView list = ((MyViewFrameLayoutPullRefreshListView) a.findViewById(R.id.ViewListViewPullRefresh)).getRefreshableView();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					// Rows carry their user id as a tag under R.id.id; the equals call is false
					// for a null tag. The 15000 ms wait allows for a list load.
					if (Integer.valueOf(userId).equals(list.getChildAt(i).getTag(R.id.id))) {
						return true;
					}
				}
				return false;
			}
		}, 15000);
	}

	private static View waitShown(final Activity a, final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(a.getWindow().getDecorView(), text) != null;
			}
		}, 10000);
		// The view is looked up again after the wait, and that lookup is the one returned.
		return TestSupport.findByText(a.getWindow().getDecorView(), text);
	}

	private static void waitDialog(final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only the latest dialog is checked, so a dialog under it that shows the same text
				// does not count.
				return d != null && d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), text) != null;
			}
		}, 10000);
	}

	private static void tapDialog(String text) throws Exception {
		waitDialog(text);
		// The text view itself is clicked, unlike shareSheet, which clicks its parent.
		TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}
}
