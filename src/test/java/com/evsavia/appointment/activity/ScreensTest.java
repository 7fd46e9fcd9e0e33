package com.evsavia.appointment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvoro.framework.view.JazzyViewPager;
import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Small screens, each started from its real caller's intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** The intent the screen started, checked to go to the expected class. */
	private static Intent started(Activity from, Class<?> to) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.view_model_toptoolbar_title_dalvoro)).getText().toString();
	}

	private static String loadedUrl(Activity a) {
		return Shadows.shadowOf((WebView) a.findViewById(R.id.id_0)).getLastLoadedUrl();
	}

	/** The invite rules, the terms and the meal-package guarantees, each opened by the link its caller shows. */
	@Test
	public void pagesOpenFromTheirLinks() throws Exception {
		ActivityInviteFriend invite = Robolectric.buildActivity(ActivityInviteFriend.class).setup().get();
		TestSupport.tap(invite, "说明");
		Intent intent = started(invite, ActivityWebView.class);
		ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
		assertEquals(intent.getStringExtra("com.dalvoro.framework.common.URL"), loadedUrl(web));
		assertTrue(loadedUrl(web).contains("/appFile/rule.html?"));
		assertEquals("奖励规则", title(web));

		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		TestSupport.tap(register, "注册即表示同意《用户服务协议》");
		ActivityServiceProvision terms = Robolectric.buildActivity(ActivityServiceProvision.class,
				started(register, ActivityServiceProvision.class)).setup().get();
		assertEquals("http://ws.service.example/app/service.html", loadedUrl(terms));
		assertEquals("服务条款", title(terms));

		ActivityMeetingCombo combo = Robolectric.buildActivity(ActivityMeetingCombo.class).setup().get();
		TestSupport.tap(combo, "服务保障");
		ActivityServiceAssurance assurance = Robolectric.buildActivity(ActivityServiceAssurance.class,
				started(combo, ActivityServiceAssurance.class)).setup().get();
		assertNotNull(TestSupport.findByText(assurance.getWindow().getDecorView(),
				assurance.getString(R.string.string_service_assurance)));
	}

	/** The header picture opens full screen and a tap closes it; the photo viewer opens on the chosen page. */
	@Test
	public void imageScreens() throws Exception {
		// As ActivityPersonInformation's header tap builds it: the raw header file name under "url".
		Intent header = new Intent(RuntimeEnvironment.getApplication(), QrDialog.class);
		header.putExtra("url", "header.jpg");
		QrDialog qr = Robolectric.buildActivity(QrDialog.class, header).setup().get();
		qr.findViewById(R.id.id_0).performClick();
		assertTrue(qr.isFinishing());

		// As ActivityImageSelector opens it for the second of three pictures (request code 41).
		Bundle extras = new Bundle();
		extras.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST",
				new ArrayList<String>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg")));
		extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", 1);
		ActivityFullScreenImageViewerImageSelector viewer = Robolectric.buildActivity(
				ActivityFullScreenImageViewerImageSelector.class, new Intent().putExtras(extras)).setup().get();
		JazzyViewPager pager = (JazzyViewPager) viewer.findViewById(R.id.ViewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 3", title(viewer));
	}

	/** WeChat pay started through the app's helper comes back cancelled, and that is what the pay screens read. */
	@Test
	public void weChatPayEndsCancelled() throws Exception {
		ActivityServiceAssurance screen = Robolectric.buildActivity(ActivityServiceAssurance.class).setup().get();
		new UtilAPIWeiXin(screen, null).openWeiXinAppPay("YOUR_WEIXIN_APP_ID", "1230000109", "wx201410272009395522657a690389285100", "nonce", "1412000000", "sign");
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
				started(screen, WXPayEntryActivity.class)).setup().get();
		assertTrue(entry.isFinishing());
		WXPayEntryActivity.MyBaseResp resp = WXPayEntryActivity.getRespShareProperty(screen);
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, resp.errCode);
	}

	/** The square's type tabs (the server's moment types, then "全部") show the photo moments; a moment opens its comments. */
	@Test
	public void squareDetailShowsMomentsAndOpensComments() throws Exception {
		TestSupport.signIn();
		Application app = (Application) RuntimeEnvironment.getApplication();
		// As FragmentSquare's header builds it: the type titles, "全部" appended, the tapped one as POSITION.
		ArrayList<String> titles = new ArrayList<String>();
		JSONArray types = new RequestCommon(Robolectric.buildActivity(ActivityMeetingHelper.class).get()).getBaseDefaultFellingType().getJsonDataList();
		for (int i = 0; i < types.length(); i++) {
			titles.add(types.getJSONObject(i).getString("name"));
		}
		titles.add("全部");
		Bundle bundle = new Bundle();
		bundle.putInt("com.dalvoro.framework.common.POSITION", titles.size() - 1);
		bundle.putStringArrayList("com.gmdate.appointment.common.ARRAYLIST_STRING", titles);
		final ActivitySquareDetail square = Robolectric.buildActivity(ActivitySquareDetail.class,
				new Intent(app, ActivitySquareDetail.class).putExtras(bundle)).setup().get();
		assertTrue(square.groupTabs.getChildAt(titles.size() - 1).isSelected());
		assertNotNull(TestSupport.findByText(square.getWindow().getDecorView(), "心情"));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(square.getWindow().getDecorView(), "周末去了趟莫干山,空气太好了") != null;
			}
		}, 15000);
		View text = TestSupport.findByText(square.getWindow().getDecorView(), "周末去了趟莫干山,空气太好了");
		ListView list = square.pullRefreshListView.getRefreshableView();
		int position = list.getPositionForView(text);
		list.performItemClick(text, position, list.getItemIdAtPosition(position));
		Intent comment = started(square, ActivityFellingComment.class);
		assertEquals(2, comment.getIntExtra("com.dalvoro.framework.common.ID", 0));
		assertTrue(comment.hasExtra("com.dalvoro.framework.common.PARAM_0"));
	}

	/** A date invitation from a chat is recorded on the server and reaches the partner as a chat message. */
	@Test
	public void chatDatingRecordsAndSendsTheInvitation() throws Exception {
		TestSupport.signIn();
		Application app = (Application) RuntimeEnvironment.getApplication();
		int me = app.getAccount().getUserId();
		String phone = TestSupport.registered("secret123");
		int peer = new RequestAccount(app).login(phone, new UtilSecurity().encryptUTF8Base64RSA("secret123")).getJsonResult().getInt("userId");
		String peerIm = new RequestMessage(app).getHuanXinIMAccount(peer).getJsonData().getString("userName");
		// As ActivityChat.onClickLucyInvitation builds it (request code 17446).
		Bundle bundle = new Bundle();
		bundle.putInt("com.dalvoro.framework.common.ID", peer);
		bundle.putString("com.dalvoro.framework.common.PARAM_0", peerIm);
		final ActivityChatDating dating = Robolectric.buildActivity(ActivityChatDating.class,
				new Intent(app, ActivityChatDating.class).putExtras(bundle)).setup().get();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dating.mPerson != null;
			}
		}, 15000);
		TestSupport.type(dating, R.id.id_1, "周六一起吃饭吧");
		TestSupport.tap(dating, "发送邀请");
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dating.isFinishing();
			}
		}, 15000);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dating).getResultCode());
		HttpResponse hr = new RequestMessage(app).getMessageInteraction(String.valueOf(me), 1, 20);
		JSONArray list = hr.getJsonDataList();
		JSONObject last = list.getJSONObject(list.length() - 1);
		assertEquals(peer, last.getInt("targetId"));
		EMMessage sent = EMClient.getInstance().chatManager().getConversation(peerIm, EMConversation.EMConversationType.Chat, false).getLastMessage();
		assertEquals("[约会邀请]周六一起吃饭吧", ((EMTextMessageBody) sent.getBody()).getMessage());
		assertEquals(me, sent.getIntAttribute("ext_group_userId"));
	}

	/** After agreeing to an invitation the helper opens the dates with me at once; its entry opens my dates. */
	@Test
	public void meetingHelperOpensTheMeetingLists() throws Exception {
		TestSupport.signIn();
		// As ActivityMeetingInvitation starts it after confirming.
		Bundle extras = new Bundle();
		extras.putInt("com.gmdate.appointment.common.CURRENT_POSITION", 1);
		ActivityMeetingHelper helper = Robolectric.buildActivity(ActivityMeetingHelper.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMeetingHelper.class).putExtras(extras)).setup().get();
		Intent dateMe = started(helper, ActivityMeeting.class);
		assertEquals(ActivityMeeting.TYPE_DATE_ME, dateMe.getIntExtra("com.dalvoro.framework.common.TYPE", 0));
		Robolectric.buildActivity(ActivityMeeting.class, dateMe).setup();
		TestSupport.tap(helper, "我的约会");
		assertEquals(ActivityMeeting.TYPE_DATE_MY, started(helper, ActivityMeeting.class).getIntExtra("com.dalvoro.framework.common.TYPE", 0));
	}
}
