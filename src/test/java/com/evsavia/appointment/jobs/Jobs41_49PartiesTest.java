package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityCommentParty;
import com.evsavia.appointment.activity.ActivityMySignupParty;
import com.evsavia.appointment.activity.ActivityMySignupClub;
import com.evsavia.appointment.activity.ActivityPartyClubBooking;
import com.evsavia.appointment.activity.ActivityPartyClubBookingResult;
import com.evsavia.appointment.activity.ActivityPartyClubDetail;
import com.evsavia.appointment.activity.ActivityExchangeOrderConfirm;
import com.evsavia.appointment.activity.ActivityMySignupExchange;
import com.evsavia.appointment.activity.ActivityMyCoupon;
import com.evsavia.appointment.activity.ActivityMyCouponTicketParty;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPartyDetailInvitation;
import com.evsavia.appointment.activity.ActivityPartyDetailInvitationFriend;
import com.evsavia.appointment.activity.ActivityPartyDetailInvitationSended;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirmInvite;
import com.evsavia.appointment.activity.ActivityPartyOrderSignIn;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirm;
import com.evsavia.appointment.activity.ActivityWebViewPartyExchange;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestClub;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestExchange;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestParty;
import com.evsavia.appointment.net.RequestPerson;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshGridView;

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
import com.unionpay.uppay.PayActivity;

/** Jobs 41-49: parties, goods, clubs, coupons. Payments end unpaid at the billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Jobs41_49PartiesTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	static Integer me() throws Exception {
		return app().getAccount().getUserId();
	}

	static void until(Callable<Boolean> c) throws Exception {
		TestSupport.idleUntil(c, 20000);
	}

	/** Signs in again through the login screen, as the user does. */
	static void login(String phone) throws Exception {
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		while (Shadows.shadowOf(app()).getNextStartedActivity() != null) {
			// screens the sign-in opened (profile completion) are not part of these jobs
		}
	}

	/** A signed-in user whose profile the service has approved ("通过"), signed in again so the app knows it. */
	static String member() throws Exception {
		String phone = TestSupport.signIn();
		assertTrue(new RequestAccount(app()).setupUserStatus(String.valueOf(me()), java.net.URLEncoder.encode("通过", "UTF-8")).isSuccess());
		login(phone);
		return phone;
	}

	static boolean shows(Activity a, String text) {
		return TestSupport.findByText(a.getWindow().getDecorView(), text) != null;
	}

	static void waitFor(final Activity a, final String text) throws Exception {
		try {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return shows(a, text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in " + texts(a.getWindow().getDecorView()) + " dialog " + dialogText());
		}
	}

	/** Taps the list row (the nearest clickable parent) that shows the text. */
	static void tapRow(Activity a, String text) {
		View v = TestSupport.findByText(a.getWindow().getDecorView(), text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the row of a list that shows the text, as the list's item click. */
	static void tapItem(Activity a, String text) {
		View v = TestSupport.findByText(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		AbsListView list = (AbsListView) v.getParent();
		int position = list.getPositionForView(v);
		list.performItemClick(v, position, list.getItemIdAtPosition(position));
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	/** The controller of the activity last opened, to take it to the background and back. */
	static ActivityController<? extends Activity> shown;

	/** The text of the latest dialog (alert/confirm) shown. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : texts(d.getWindow().getDecorView());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The dialog that shows the view with that id, once it shows. */
	static Dialog dialog(final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	static EditText firstEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	static void waitDialog(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				String t = dialogText();
				return t != null && t.contains(text);
			}
		});
	}

	static ActivityMain funnyTab() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "活动");
		return main;
	}

	static JSONArray parties(BaseActivity a, String city, boolean vip) throws Exception {
		return new RequestParty(a).getAllParty(me(), "进行中", city, null, null, vip, 1, 50).getJsonDataList();
	}

	/** Job 41: the Funny tab lists the open parties, VIP parties on their own page, and the city picker filters them. */
	@Test
	public void job41BrowseParties() throws Exception {
		member();
		final ActivityMain main = funnyTab();
		waitFor(main, "周末单身交友派对");
		// the VIP page and the rest of the list load by their own requests, which may come back later
		waitFor(main, "会员专场:游艇晚宴");
		JSONArray open = parties(main, null, false);
		for (int i = 0; i < open.length(); i++) {
			waitFor(main, open.getJSONObject(i).getString("title"));
		}
		assertFalse(shows(main, "北京读书分享会")); // sign-up closed
		assertEquals("会员专场:游艇晚宴", parties(main, null, true).getJSONObject(0).getString("title"));
		TestSupport.tap(main, "全国 v");
		final Dialog picker = dialog(R.id.GridView);
		final AbsListView grid = ((ViewFrameLayoutPullRefreshGridView) picker.findViewById(R.id.GridView)).getRefreshableView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("北京".equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		picker.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !shows(main, "周末单身交友派对");
			}
		});
		assertTrue(shows(main, "北京 v"));
		assertEquals(0, parties(main, "北京", false).length());
	}

	static Intent partyIntent(int id, int type) {
		return new Intent(app(), ActivityPartyDetail.class).putExtra("com.dalvoro.framework.common.ID", id).putExtra("com.dalvoro.framework.common.TYPE", type);
	}

	static <T extends Activity> T open(Class<T> type, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		shown = c;
		return c.get();
	}

	/** Job 42: a party card opens its detail with price, 赞助, 应援 and sign-up buttons and comments; a like is stored; 活动详情 opens the web page. */
	@Test
	public void job42PartyDetail() throws Exception {
		member();
		ActivityMain main = funnyTab();
		waitFor(main, "周末单身交友派对");
		tapRow(main, "周末单身交友派对");
		final ActivityPartyDetail detail = next(main, ActivityPartyDetail.class);
		waitFor(detail, "立即报名");
		assertTrue(shows(detail, "可使用易元 可使用代金券 可使用资格劵"));
		assertTrue(shows(detail, "赞助") && shows(detail, "应援"));
		TestSupport.tap(detail, "赞");
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new RequestParty(detail).getPartyDetail(501, me()).getJsonData().getInt("likeStatus") == 1;
			}
		});
		TestSupport.tap(detail, "活动详情");
		Intent web = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityWebViewPartyExchange.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("com.dalvoro.framework.common.URL").contains("501"));
	}

	/** Waits until the activity starts the UnionPay stand-in, runs it and hands its answer (cancel) back. */
	static void unionPayCancels(final Activity payer) throws Exception {
		ActivityController<? extends Activity> controller = shown;
		final Intent[] pay = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult i = Shadows.shadowOf(payer).getNextStartedActivityForResult();
				if (i != null && i.intent.getComponent().getClassName().equals(PayActivity.class.getName())) {
					pay[0] = i.intent;
				}
				return pay[0] != null;
			}
		});
		controller.pause().stop();
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay[0]).create().get();
		Shadows.shadowOf(payer).receiveResult(pay[0], Shadows.shadowOf(plugin).getResultCode(), Shadows.shadowOf(plugin).getResultIntent());
		controller.restart().start().resume();
		waitDialog("用户取消了支付.");
	}

	/** Job 43: signing up from the detail fills the contact, commits the order and hands it to UnionPay; the user cancels, the order stays unpaid. */
	@Test
	public void job43SignUpAndPay() throws Exception {
		member();
		ActivityPartyDetail detail = open(ActivityPartyDetail.class, partyIntent(501, 1));
		waitFor(detail, "立即报名");
		TestSupport.tap(detail, "立即报名");
		final ActivityPartyOrderConfirm confirm = next(detail, ActivityPartyOrderConfirm.class);
		waitFor(confirm, "周末单身交友派对");
		assertEquals("易元不足，无法使用", ((TextView) confirm.findViewById(R.id.id_13)).getText().toString());
		TestSupport.type(confirm, R.id.id_4, "张三");
		tapRow(confirm, "银联支付");
		assertEquals("199元确认", ((TextView) confirm.findViewById(R.id.id_16)).getText().toString());
		TestSupport.tap(confirm, "199元确认");
		unionPayCancels(confirm);
		JSONObject order = new RequestParty(confirm).getMySignupParty(me(), 1, 20).getJsonDataList().getJSONObject(0);
		assertEquals(501, order.getInt("id"));
		assertEquals("未支付", order.getString("payStatus"));
		assertFalse(new RequestParty(confirm).getSignPartyStatus(me(), 501).getJsonResult().getBoolean("hadSignUp"));
	}

	/** An unpaid order for the party, made through the app's own order request (the job 43 path). */
	static int unpaidOrder(BaseActivity a, int partyId) throws Exception {
		JSONObject d = new RequestParty(a).commitOrderParty(me(), partyId, 1, 199d, null, null, "13900000009", "张三", "UNION_PAY", null, null).getJsonData();
		assertEquals("NONPAYMENT", d.getString("payStatus"));
		return d.getInt("id");
	}

	/** Job 44: my sign-ups list the unpaid order as 未支付, which reopens the order for payment with the contact I signed up with; the ticket (staff sign-in) works only for a paid order. */
	@Test
	public void job44MySignups() throws Exception {
		member();
		ActivityMySignupParty mine = open(ActivityMySignupParty.class, new Intent(app(), ActivityMySignupParty.class));
		int orderId = unpaidOrder(mine, 501);
		String code = "NO" + orderId;
		mine.finish();
		mine = open(ActivityMySignupParty.class, new Intent(app(), ActivityMySignupParty.class));
		waitFor(mine, "编号: " + code);
		assertTrue(shows(mine, "未支付"));
		tapItem(mine, "编号: " + code);
		ActivityPartyOrderConfirm confirm = next(mine, ActivityPartyOrderConfirm.class);
		waitFor(confirm, "周末单身交友派对");
		assertTrue(shows(confirm, "199元确认"));
		assertEquals("13900000009", ((TextView) confirm.findViewById(R.id.id_5)).getText().toString()); // mine, not the party's hotline
		ActivityPartyOrderSignIn staff = open(ActivityPartyOrderSignIn.class, new Intent(app(), ActivityPartyOrderSignIn.class)
				.putExtra("com.dalvoro.framework.common.ID", orderId));
		waitFor(staff, code);
		TestSupport.tap(staff, "签到");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "订单未支付".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(shows(staff, "已签到"));
		assertFalse(new RequestParty(staff).getShareCoupon(me(), orderId).isSuccess());
	}

	/** Job 45: the party's comment thread shows, a new comment is stored and shown; an empty one is refused. */
	@Test
	public void job45CommentParty() throws Exception {
		member();
		final ActivityCommentParty thread = open(ActivityCommentParty.class, new Intent(app(), ActivityCommentParty.class)
				.putExtra("com.dalvoro.framework.common.ID", 501).putExtra("com.dalvoro.framework.common.TYPE", "ACTIVITY")
				.putExtra("com.dalvoro.framework.common.TITLE", "周末单身交友派对"));
		waitFor(thread, "上次参加过,气氛很好");
		TestSupport.tap(thread, "评论");
		waitDialog("请输入评论内容");
		firstEdit(thread.getWindow().getDecorView()).setText("我也想去");
		TestSupport.tap(thread, "评论");
		// the stored comment: a row of the thread, or the app's note when more pages are unread (the input shows the typed text meanwhile)
		until(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(thread.findViewById(R.id.ViewListViewPullRefresh), "我也想去") != null || "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONArray stored = new RequestComment(thread).getAllComment(me(), 1, 20, "ACTIVITY", 501).getJsonDataList();
		assertEquals("我也想去", stored.getJSONObject(0).getString("content"));
		assertEquals((int) me(), stored.getJSONObject(0).getInt("fromUid"));
	}

	/** Job 47: a club is booked with a time, party size and contact; the result screen shows the booking, which my clubs then list. */
	@Test
	public void job47BookClub() throws Exception {
		ActivityPartyClubBooking booking = openClubBooking();
		TestSupport.tap(booking, "确定");
		waitDialog("请选择预约时间");
		fillBooking(booking, "2");
		TestSupport.tap(booking, "确定");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		ActivityPartyClubBookingResult result = next(booking, ActivityPartyClubBookingResult.class);
		waitFor(result, "[上海]静安私享俱乐部");
		assertTrue(shows(result, "李四"));
		JSONObject stored = new RequestClub(result).getMySignupClub(me(), 1, 20).getJsonDataList().getJSONObject(0);
		assertEquals(506, stored.getInt("id"));
		assertEquals(2, stored.getInt("personNum"));
		ActivityMySignupClub mine = open(ActivityMySignupClub.class, new Intent(app(), ActivityMySignupClub.class));
		waitFor(mine, "人数: 2");
	}

	/** Job 48: goods on the Funny tab's second page open their detail; buying fills the delivery contact and goes to UnionPay, which the user cancels; my exchanges list the unpaid order with the goods' time, and reopen it with my address. */
	@Test
	public void job48RedeemGoods() throws Exception {
		member();
		ActivityMain main = funnyTab();
		waitFor(main, "周末单身交友派对");
		TestSupport.tap(main, "交换");
		waitFor(main, "情侣电影票两张");
		tapRow(main, "情侣电影票两张");
		ActivityPartyDetail detail = next(main, ActivityPartyDetail.class);
		waitFor(detail, "立即购买");
		assertTrue(shows(detail, "80元/800易元兑换"));
		assertTrue(shows(detail, " 上海")); // no order yet: the city the goods are offered in
		TestSupport.tap(detail, "立即购买");
		final ActivityExchangeOrderConfirm confirm = next(detail, ActivityExchangeOrderConfirm.class);
		waitFor(confirm, "80元");
		assertEquals("0元", ((TextView) confirm.findViewById(R.id.id_6)).getText().toString()); // the account balance
		TestSupport.type(confirm, R.id.id_0, "王五");
		TestSupport.type(confirm, R.id.id_1, "13900000007");
		TestSupport.tap(confirm, "确认支付");
		waitDialog("请输入收货详细地址!");
		TestSupport.type(confirm, R.id.id_2, "上海市徐汇区1号");
		TestSupport.tap(confirm, "确认支付");
		unionPayCancels(confirm);
		JSONObject order = new RequestExchange(confirm).getMySignupExchange(me(), 1, 20).getJsonDataList().getJSONObject(0);
		assertEquals(504, order.getInt("id"));
		ActivityMySignupExchange mine = open(ActivityMySignupExchange.class, new Intent(app(), ActivityMySignupExchange.class));
		waitFor(mine, "编号: " + order.getString("orderCode"));
		assertTrue(shows(mine, "未支付"));
		assertTrue(texts(mine.getWindow().getDecorView()), texts(mine.getWindow().getDecorView()).matches("(?s).*\\|时间: \\d{4}\\.\\d{2}\\.\\d{1,2} \\d{2}:\\d{2}\\|.*"));
		tapItem(mine, "编号: " + order.getString("orderCode"));
		ActivityPartyOrderConfirm again = next(mine, ActivityPartyOrderConfirm.class);
		waitFor(again, "情侣电影票两张");
		assertTrue(shows(again, "上海市徐汇区1号"));
		assertEquals("13900000007", ((TextView) again.findViewById(R.id.id_5)).getText().toString());
	}

	/** Job 49: my coupons and admission tickets are listed by kind (none are given out without a purchase); an admission ticket's level lists the parties it opens. */
	@Test
	public void job49CouponsAndTickets() throws Exception {
		member();
		final ActivityMyCoupon coupons = open(ActivityMyCoupon.class, new Intent(app(), ActivityMyCoupon.class));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(coupons.getWindow().getDecorView()).split("没有数据", -1).length == 3;
			}
		});
		assertEquals(0, new RequestParty(coupons).getMyCoupon(me(), "COUPON_TICKET", 1, 20).getJsonDataList().length());
		assertEquals(0, new RequestParty(coupons).getMyCoupon(me(), "ADMISSION_TICKET", 1, 20).getJsonDataList().length());
		ActivityMyCouponTicketParty usable = open(ActivityMyCouponTicketParty.class, new Intent(app(), ActivityMyCouponTicketParty.class)
				.putExtra("com.dalvoro.framework.common.PARAM_0", "1"));
		waitFor(usable, "周末单身交友派对");
		assertFalse(shows(usable, "会员专场:游艇晚宴"));
	}

	/** Job 46: a member invites a friend (mutual follow) to a party from the friend picker; the friend accepts; the inviter pays and cancels at UnionPay. */
	@Test
	public void job46InviteFriend() throws Exception {
		String friendPhone = TestSupport.signIn();
		final int friend = me();
		String phone = member();
		int inviter = me();
		ActivityPartyDetailInvitation invite = open(ActivityPartyDetailInvitation.class, new Intent(app(), ActivityPartyDetailInvitation.class)
				.putExtra("com.dalvoro.framework.common.ID", 501));
		assertTrue(new RequestPerson(invite).addToMyAttention(inviter, friend).isSuccess());
		login(friendPhone);
		assertTrue(new RequestPerson(invite).addToMyAttention(friend, inviter).isSuccess());
		login(phone);
		invite = open(ActivityPartyDetailInvitation.class, new Intent(app(), ActivityPartyDetailInvitation.class)
				.putExtra("com.dalvoro.framework.common.ID", 501));
		TestSupport.idle(1500);
		TestSupport.tap(invite, "选择好友");
		ActivityPartyDetailInvitationFriend picker = next(invite, ActivityPartyDetailInvitationFriend.class);
		String name = "用户" + friendPhone.substring(7);
		waitFor(picker, name);
		View row = TestSupport.findByText(picker.getWindow().getDecorView(), name);
		while (row.findViewById(R.id.id_f) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.id_f).performClick();
		TestSupport.tap(picker, "确定(1)");
		Shadows.shadowOf(invite).receiveResult(new Intent(app(), ActivityPartyDetailInvitationFriend.class),
				Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		TestSupport.idle(500);
		ActivityPartyDetailInvitationSended sended = next(invite, ActivityPartyDetailInvitationSended.class);
		waitFor(sended, "周末单身交友派对");
		TestSupport.type(sended, R.id.id_3, "一起去吧");
		TestSupport.tap(sended, "发送邀请");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "发送邀请成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		JSONObject sent = new RequestMessage(sended).getGroupSendingMessage(inviter, 1, 20).getJsonDataList().getJSONObject(0);
		assertEquals(501, sent.getInt("activityId"));
		assertEquals("一起去吧", sent.getString("remark"));
		// the friend signs in, gets the invitation card in the chat with the inviter and accepts it
		login(friendPhone);
		ActivityChat chat = open(ActivityChat.class, new Intent(app(), ActivityChat.class).putExtra("com.dalvoro.framework.common.ID", inviter));
		waitFor(chat, "接受邀请");
		TestSupport.tap(chat, "接受邀请");
		waitDialog("您确定要接受该活动邀请吗?");
		View ok = TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		while (!ok.isClickable()) {
			ok = (View) ok.getParent();
		}
		ok.performClick();
		waitFor(chat, "已接受");
		// the inviter signs in again, sees the friend's acceptance and taps it to pay for the friend
		login(phone);
		chat = open(ActivityChat.class, new Intent(app(), ActivityChat.class).putExtra("com.dalvoro.framework.common.ID", friend));
		waitFor(chat, "对方接受了您的活动邀请帮TA付款");
		tapRow(chat, "对方接受了您的活动邀请帮TA付款");
		final ActivityChat hint = chat;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(hint).peekNextStartedActivity() != null;
			}
		});
		ActivityPartyOrderConfirmInvite pay = next(chat, ActivityPartyOrderConfirmInvite.class);
		assertEquals(friend, pay.getIntent().getIntExtra("com.dalvoro.framework.common.PARAM_0", 0));
		waitFor(pay, "周末单身交友派对");
		TestSupport.type(pay, R.id.id_4, "张三");
		TestSupport.type(pay, R.id.id_5, "13900000009");
		tapRow(pay, "银联支付");
		TestSupport.tap(pay, "199元确认");
		unionPayCancels(pay);
		assertFalse(new RequestParty(pay).getSignPartyStatus(friend, 501).getJsonResult().getBoolean("hadSignUp"));
	}

	/** Who may sign up: a visitor is sent to login, an unreviewed profile to profile completion, a member below the party's VIP level gets the permission dialog; a closed party can't be joined. */
	@Test
	public void signUpGates() throws Exception {
		TestSupport.awaitServer();
		ActivityPartyDetail visitor = open(ActivityPartyDetail.class, partyIntent(501, 1));
		waitFor(visitor, "立即登陆报名");
		TestSupport.tap(visitor, "立即登陆报名");
		assertEquals(ActivityLogin.class.getName(), Shadows.shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
		TestSupport.signIn();
		while (Shadows.shadowOf(app()).getNextStartedActivity() != null) {
			// the sign-in's own profile prompt
		}
		ActivityPartyDetail unreviewed = open(ActivityPartyDetail.class, partyIntent(501, 1));
		waitFor(unreviewed, "立即报名");
		TestSupport.tap(unreviewed, "立即报名");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), Shadows.shadowOf(unreviewed).getNextStartedActivity().getComponent().getClassName());
		member();
		ActivityPartyDetail vip = open(ActivityPartyDetail.class, partyIntent(502, 1));
		waitFor(vip, "立即报名");
		TestSupport.tap(vip, "立即报名");
		waitDialog("您暂未具备活动报名资格");
		assertEquals(null, Shadows.shadowOf(vip).getNextStartedActivity());
		ActivityPartyDetail closed = open(ActivityPartyDetail.class, partyIntent(503, 1));
		waitFor(closed, "活动已过期");
		assertFalse(new RequestParty(closed).commitOrderParty(me(), 503, 1, 59d, null, null, "13900000009", "张三", "UNION_PAY", null, null).isSuccess());
	}

	/** The order form: contact name and phone are required, diamonds can't pay with a short balance, and the default WeChat payment comes back cancelled. */
	@Test
	public void orderFormRules() throws Exception {
		member();
		final ActivityPartyOrderConfirm confirm = open(ActivityPartyOrderConfirm.class, new Intent(app(), ActivityPartyOrderConfirm.class)
				.putExtra("com.dalvoro.framework.common.ID", 501));
		waitFor(confirm, "199元确认");
		TestSupport.type(confirm, R.id.id_4, "");
		TestSupport.tap(confirm, "199元确认");
		waitDialog("请输入联系人姓名!");
		TestSupport.type(confirm, R.id.id_4, "张三");
		TestSupport.type(confirm, R.id.id_5, " ");
		TestSupport.tap(confirm, "199元确认");
		waitDialog("请输入联系人的手机号码!");
		tapRow(confirm, "易元不足，无法使用");
		assertEquals("199元确认", ((TextView) confirm.findViewById(R.id.id_16)).getText().toString());
		assertEquals("账户易元: 0易元", ((TextView) confirm.findViewById(R.id.id_12)).getText().toString());
		TestSupport.type(confirm, R.id.id_5, "13900000009");
		ActivityController<? extends Activity> controller = shown;
		TestSupport.tap(confirm, "199元确认");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		Intent wx = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		controller.pause().stop();
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).create();
		controller.restart().start().resume();
		waitDialog("用户取消了支付.");
		assertEquals("未支付", new RequestParty(confirm).getMySignupParty(me(), 1, 20).getJsonDataList().getJSONObject(0).getString("payStatus"));
	}

	/** A party size too long for a number gets the booking form's alert instead of crashing it. */
	@Test
	public void clubBookingRefusesOversizedPartySize() throws Exception {
		ActivityPartyClubBooking booking = openClubBooking();
		fillBooking(booking, "99999999999");
		TestSupport.tap(booking, "确定");
		waitDialog("请输入有效的预约人数");
	}

	/** A member opens club 506 and taps 预订: its booking form, once it shows the club. */
	private ActivityPartyClubBooking openClubBooking() throws Exception {
		member();
		final ActivityPartyClubDetail club = open(ActivityPartyClubDetail.class, new Intent(app(), ActivityPartyClubDetail.class)
				.putExtra("com.dalvoro.framework.common.ID", 506));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf((WebView) club.findViewById(R.id.id_5)).getLastLoadedUrl() != null;
			}
		});
		TestSupport.tap(club, "预订");
		ActivityPartyClubBooking booking = next(club, ActivityPartyClubBooking.class);
		waitFor(booking, "[上海]静安私享俱乐部");
		return booking;
	}

	/** Picks the offered date and types the party size, contact name and phone. */
	private void fillBooking(ActivityPartyClubBooking booking, String size) throws Exception {
		TestSupport.tap(booking, "日期");
		dialog(R.id.id_positive).findViewById(R.id.id_positive).performClick();
		TestSupport.type(booking, R.id.id_5, size);
		TestSupport.type(booking, R.id.id_7, "李四");
		TestSupport.type(booking, R.id.id_8, "13900000008");
	}
}
