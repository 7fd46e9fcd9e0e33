/*
 * Robolectric tests drive the app's date, message and notification screens from end to end. Each
 * test builds an activity, taps views by their shown text through TestSupport, and builds the next
 * screen from the intent the tap started. It then checks the outcome on screen or on the server
 * through the app's own Request classes. Loading happens in the background, so the wait helpers
 * poll with TestSupport.idleUntil until a view, text or dialog appears or 10000 ms pass.
 * ShadowDialog.getLatestDialog is shared by every dialog check, and a sign-in or logIn changes the
 * account that later requests act for.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoro.framework.view.ViewListViewPullRefresh;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityFeedMeetingDetail;
import com.evsavia.appointment.activity.ActivityFellingVisitor;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMeetingCombo;
import com.evsavia.appointment.activity.ActivityMessage;
import com.evsavia.appointment.activity.ActivityMyMessage;
import com.evsavia.appointment.activity.ActivityPersonAccount;
import com.evsavia.appointment.activity.ActivityMeeting;
import com.evsavia.appointment.activity.ActivityMeetingDetail;
import com.evsavia.appointment.activity.ActivityMeetingOrderConfirm;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetail;
import com.evsavia.appointment.activity.ActivitySelectorCityMettingDetail;
import com.evsavia.appointment.activity.ActivitySelectorHotel;
import com.evsavia.appointment.activity.ActivitySelectorListView;
import com.evsavia.appointment.activity.ActivitySelectorProvince;
import com.evsavia.appointment.control.FragmentMeeting;
import com.evsavia.appointment.model.Are;
import com.evsavia.appointment.model.Hotel;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilSecurity;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 71-74: paid dates, my dates, the legacy date screens, social notifications. */
@RunWith(RobolectricTestRunner.class)
public class Jobs71_74DatesTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/** Job 71: profile › "meet her" → date details → order confirm → pay by Alipay; the payment is cancelled, the order stays unpaid. */
	@Test
	public void job71InviteOnPaidDateEndsUnpaid() throws Exception {
		// The helper signs in, sets city 310100 and picks 美食探店, so the detail screen has all it
		// needs for the next step.
		final ActivityMeetingDetail detail = detailInShanghai();
		TestSupport.tap(detail, "下一步");
		// getNextStartedActivity hands over the intent the tap started, and the confirm screen is
		// built from that same intent so it carries the chosen date.
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityMeetingOrderConfirm.class.getName(), next.getComponent().getClassName());

		final ActivityMeetingOrderConfirm confirm = Robolectric.buildActivity(ActivityMeetingOrderConfirm.class, next).setup().get();
		// An empty id_8 means the order data has not loaded yet; it is the total field checked
		// just below.
		waitText(confirm, R.id.id_8);
		ExpandableListView items = (ExpandableListView) confirm.findViewById(R.id.id_1);
		// With a null convertView, getChildView builds a new row for group 0, child 0, and
		// clicking that row adds the extra to the order.
		items.getExpandableListAdapter().getChildView(0, 0, true, null, items).performClick(); // the extra 鲜花布置, 99
		assertEquals("99", text(confirm, R.id.id_8));
		((View) TestSupport.findByText(confirm.getWindow().getDecorView(), "支付宝支付").getParent()).performClick();
		TestSupport.tap(confirm, "支付");
		waitDialog("支付失败 请重新支付");

		// Expecting exactly one MY_INVITE order on page 1 (size 10) assumes the signed-in account
		// had no other invite orders.
		JSONArray mine = new RequestMeeting(confirm).getMyMeetingByType(confirm.getAccount().getUserId(), "MY_INVITE", 1, 10).getJsonDataList();
		assertEquals(1, mine.length());
		JSONObject order = mine.getJSONObject(0);
		// Uid 3 matches the date id that detailInShanghai puts in the intent, and city 310100 is
		// the code returned to its city selector.
		assertEquals(3, order.getInt("inviteUid"));
		assertEquals("310100", order.getString("inviteCityId"));
		assertEquals("2", order.getString("datingTopicId"));
		assertEquals("NONPAYMENT", order.getString("payStatus"));
		// Extra id 1 is the row clicked above, and with delta 0 the total must be exactly 99, the
		// same as the screen showed.
		assertEquals(1, order.getJSONArray("mealExtIds").getInt(0));
		assertEquals(99, order.getDouble("total"), 0);

		// the order detail, opened with the order id as the confirm screen passes it once paid
		ActivityMeetingOrderDetail shown = Robolectric.buildActivity(ActivityMeetingOrderDetail.class,
				new Intent().putExtra("com.dalvoro.framework.common.ID", order.getInt("orderId"))).setup().get();
		// The detail screen only has the order id, so this text appears only once it has loaded
		// the order from the server.
		waitShown(shown, "编号: " + order.getString("orderCode"));
	}

	/** Rules of job 71: city and theme must be chosen; an order without a pay type is refused by the client. */
	@Test
	public void job71ChecksCityThemeAndPayType() throws Exception {
		TestSupport.signIn();
		ActivityMeetingDetail detail = Robolectric.buildActivity(ActivityMeetingDetail.class,
				new Intent().putExtra("com.dalvoro.framework.common.ID", 3)).setup().get();
		waitText(detail, R.id.id_1);
		// No city has been chosen yet, so tapping next must be refused with a dialog.
		TestSupport.tap(detail, "下一步");
		waitDialog("请选择约会城市");
		// Dismissing lets later taps reach the screen; waitDialog also needs a dialog that is
		// showing, so this one cannot satisfy the next check.
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.tap(detail, "酒店");
		waitDialog("请先选择约会城市");
		ShadowDialog.getLatestDialog().dismiss();

		// This opens the confirm screen directly with date 3 and a time 86400000 ms (24 hours)
		// ahead, and no pay type is ever chosen.
		Intent intent = new Intent().putExtra("com.dalvoro.framework.common.ID", 3).putExtra("com.dalvoro.framework.common.PARAM_2", System.currentTimeMillis() + 86400000L);
		ActivityMeetingOrderConfirm confirm = Robolectric.buildActivity(ActivityMeetingOrderConfirm.class, intent).setup().get();
		waitText(confirm, R.id.id_8);
		TestSupport.tap(confirm, "支付");
		waitDialog("不支持的付款类型!");
	}

	/** Job 71's orphan selectors: a city the package is offered in, then one of its hotels; each hands its pick back to the caller. */
	@Test
	public void job71CityAndHotelSelectors() throws Exception {
		TestSupport.signIn();
		ActivitySelectorCityMettingDetail city = Robolectric.buildActivity(ActivitySelectorCityMettingDetail.class,
				new Intent().putExtra("com.gmdate.appointment.common.ID", "1")).setup().get();
		waitShown(city, "上海");
		// The chosen city comes back as an Are under the SERIALIZABLE key of the result intent.
		choose((ListView) city.findViewById(R.id.lv_indexable), "上海");
		Are picked = (Are) Shadows.shadowOf(city).getResultIntent().getSerializableExtra("com.dalvoro.framework.common.SERIALIZABLE");
		assertEquals("310100", picked.getCode());

		// The hotel list is fetched the way a caller would, for package "1" and the picked city
		// code, then passed in as a parcelable list.
		ArrayList<Hotel> hotels = new ArrayList<Hotel>(new JSONSerializer().deSerialize(
				new RequestCommon(city).getHotel("1", picked.getCode()).getJsonDataList(), Hotel.class));
		ActivitySelectorHotel hotel = Robolectric.buildActivity(ActivitySelectorHotel.class,
				new Intent().putParcelableArrayListExtra("com.gmdate.appointment.common.ARRAYLIST", hotels)).setup().get();
		// The rows live in the list inside the pull-refresh wrapper, not in the wrapper itself.
		choose(((ViewListViewPullRefresh) hotel.findViewById(R.id.id_0)).getRefreshableView(), "外滩花园酒店");
		// The idle lets the click handler run so the selector can set its result and finish.
		TestSupport.idle(100);
		assertTrue(hotel.isFinishing());
		assertEquals("外滩花园酒店", ((Hotel) Shadows.shadowOf(hotel).getResultIntent().getSerializableExtra("com.gmdate.appointment.common.SERIALIZABLE")).getName());
	}

	/** Job 72: the dates fragment › "my dates" lists my dates; one is deleted, then the list is cleared, on the server too. */
	@Test
	public void job72MyDatesDeleteAndClear() throws Exception {
		TestSupport.signIn();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		final RequestMeeting rm = new RequestMeeting(main);
		final Integer me = main.getAccount().getUserId();
		// Two orders placed through the request class, topics 1 and 2, in city 310100 one day
		// ahead, give the list two rows to delete from.
		for (String topic : new String[] { "1", "2" }) {
			assertTrue(rm.commitMettingOrder(me, "1", new ArrayList<Integer>(), 398d, 0d, 3, null, "310100", topic,
					System.currentTimeMillis() + 86400000L, null, "ALI_PAY").isSuccess());
		}
		FragmentMeeting fragment = (FragmentMeeting) FragmentMeeting.instance(new Bundle());
		// commitNow attaches the fragment at once, so getView below is not null.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.getView().findViewById(R.id.id_0).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityMeeting.class.getName(), next.getComponent().getClassName());

		final ActivityMeeting meeting = Robolectric.buildActivity(ActivityMeeting.class, next).setup().get();
		assertEquals("我的约会", text(meeting, R.id.view_model_toptoolbar_title_dalvoro));
		// The trailing space is part of the shown label, and each topic gets its own row.
		waitShown(meeting, "城市: 上海 聊聊旅行 ");
		assertTrue(TestSupport.findByText(meeting.getWindow().getDecorView(), "城市: 上海 美食探店 ") != null);
		assertTrue(TestSupport.findByText(meeting.getWindow().getDecorView(), "待支付") != null);
		// One row is deleted, and the server count must then drop from 2 to 1.
		TestSupport.tap(meeting, "删除");
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rm.getMyMeetingByType(me, "MY_INVITE", 1, 10).getJsonDataList().length() == 1;
			}
		}, 10000);
		// Clearing asks for confirmation, and only the positive button sends the request, after
		// which the count must reach 0.
		TestSupport.tap(meeting, "清空");
		tapDialog(meeting.getString(R.string.string_positive));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rm.getMyMeetingByType(me, "MY_INVITE", 1, 10).getJsonDataList().length() == 0;
			}
		}, 10000);
	}

	/** Job 73: the legacy system messages (delete one), the date account with its package, the package screen and its detail. */
	@Test
	public void job73MessagesAndDateAccount() throws Exception {
		TestSupport.signIn();
		final ActivityMessage message = Robolectric.buildActivity(ActivityMessage.class).setup().get();
		waitShown(message, "欢迎加入,完善资料后可以认识更多朋友");
		// Waiting for the list to become empty assumes the welcome message was the account's only
		// message on page 1 (size 20).
		TestSupport.tap(message, "删除");
		final RequestMessage r = new RequestMessage(message);
		final Integer me = message.getAccount().getUserId();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return r.getMessage(me, 1, 20).getJsonDataList().length() == 0;
			}
		}, 10000);

		ActivityPersonAccount account = Robolectric.buildActivity(ActivityPersonAccount.class).setup().get();
		waitShown(account, "浪漫双人餐\u3000398元");
		assertTrue(TestSupport.findByText(account.getWindow().getDecorView(), "牛排 两份") != null);
		TestSupport.tap(account, "约会");
		Intent next = Shadows.shadowOf(account).getNextStartedActivity();
		assertEquals(ActivityMeetingCombo.class.getName(), next.getComponent().getClassName());
		ActivityMeetingCombo combo = Robolectric.buildActivity(ActivityMeetingCombo.class, next).setup().get();
		waitShown(combo, "浪漫双人餐 398元");
		TestSupport.tap(combo, "套餐详情");
		next = Shadows.shadowOf(combo).getNextStartedActivity();
		ActivityFeedMeetingDetail feed = Robolectric.buildActivity(ActivityFeedMeetingDetail.class, next).setup().get();
		// A package with no photos or sign-ups is expected to show counts of zero.
		waitShown(feed, "0张");
		assertEquals("0人", text(feed, R.id.id_1));
	}

	/** Job 74: someone looks at my profile and scores my face; the visitor tip that my login loads shows a red dot that opening the page clears, here and on the server. */
	@Test
	public void job74VisitorAndFaceScoreNotifications() throws Exception {
		// A is registered but not logged in: a[0] is the phone, a[1] the user id.
		Object[] a = newUser();
		String visitorPhone = TestSupport.signIn();
		ActivityMessage b = Robolectric.buildActivity(ActivityMessage.class).setup().get();
		// Visiting and scoring as the signed-in visitor is what gives A a visitor tip and a
		// face-score entry.
		assertTrue(new RequestPerson(b).queryPersonByUserId((Integer) a[1]).isSuccess()); // what opening the profile asks
		assertTrue(new RequestPerson(b).evaluateFaceScore(b.getAccount().getUserId(), (Integer) a[1], 9).isSuccess());
		// The visitor is shown by the phone from index 7 on; an 11-digit number gives its last
		// four digits.
		String visitor = "用户" + visitorPhone.substring(7);

		// From here on every request acts for A, the owner of the profile.
		logIn((String) a[0]);
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "社交");
		// The idle lets the social page build its tab strip before a tab is looked up.
		TestSupport.idle(300);
		tab(main, "通知").performClick();
		waitShown(main, visitor + "对你的颜值评分"); // the face-score page
		assertEquals(View.GONE, tab(main, "颜评分").findViewById(R.id.page_sliding_tab_tip).getVisibility()); // no code sets this tab's dot
		final View tab = tab(main, "看过我");
		final View tip = tab.findViewById(R.id.page_sliding_tab_tip);
		// The dot turns visible only once the tips loaded for A's login reach the tab.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getVisibility() == View.VISIBLE;
			}
		}, 10000);
		tab.performClick();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tip.getVisibility() != View.VISIBLE;
			}
		}, 10000);
		waitShown(main, visitor); // the visitors page
		// optString returns "" both for an empty value and for a missing key, so either one passes
		// as "no tips left".
		assertEquals("", new RequestMessage(main).getAllNewtip(main.getAccount().getUserId()).getJsonResult().optString("nodes"));
	}

	/** Job 74, Me › messages: someone looks at my profile; opening the visitors row clears the visitor tip my login loaded, on the server too. */
	@Test
	public void job74MyMessagesFromMe() throws Exception {
		Object[] a = newUser();
		TestSupport.signIn();
		// Querying A's profile as the visitor records the visit that becomes A's visitor tip.
		assertTrue(new RequestPerson(Robolectric.buildActivity(ActivityMain.class).setup().get()).queryPersonByUserId((Integer) a[1]).isSuccess()); // what opening the profile asks

		logIn((String) a[0]);
		ActivityMain main = Jobs06_11AccountProfileTest.meTab();
		TestSupport.tap(main, "消息");
		final ActivityMyMessage messages = Jobs01_05StartLoginTest.open(ActivityMyMessage.class, Shadows.shadowOf(main).getNextStartedActivity());
		// Before the tap, the server must still report a visitor node, so the clearing below is
		// caused by the tap.
		assertTrue(new RequestMessage(messages).getAllNewtip(messages.getAccount().getUserId()).getJsonResult().optString("nodes").contains("visitor"));
		TestSupport.tap(messages, "访客");
		// The visitor screen is never built, so the tip is cleared by the tap on this screen.
		assertEquals(ActivityFellingVisitor.class.getName(), Shadows.shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new RequestMessage(messages).getAllNewtip(messages.getAccount().getUserId()).getJsonResult().optString("nodes").isEmpty();
			}
		}, 10000);
	}

	// ------------------------------------------------------------------ helpers

	/** A user registered on the stand-in through the app's request: phone and user id. */
	private static Object[] newUser() throws Exception {
		TestSupport.awaitServer();
		String phone = TestSupport.newPhone();
		RequestAccount r = new RequestAccount((Application) RuntimeEnvironment.getApplication());
		// A verify code is requested before register is called, and register is given the phone's
		// last six digits as the code.
		r.getVerifyCode(phone);
		// The password is sent RSA-encrypted, while logIn later types the same "secret123" as
		// plain text.
		HttpResponse hr = r.register(phone, phone.substring(phone.length() - 6), new UtilSecurity().encryptUTF8Base64RSA("secret123"), null, null);
		return new Object[] { phone, hr.getJsonResult().getInt("userId") };
	}

	/** Logs in through the login screen as that (registered) phone. */
	private static void logIn(String phone) throws Exception {
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		// The login screen finishes only after a successful login, and the wait allows up to 15000
		// ms.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 15000);
	}

	/** Takes the list selector the screen just opened, taps the row showing text, and hands its result back. */
	private static void pick(Activity from, String text) throws Exception {
		// This pops the pending for-result intent, and the same intent is later used to route the
		// result back.
		ShadowActivity.IntentForResult open = Shadows.shadowOf(from).getNextStartedActivityForResult();
		assertEquals(ActivitySelectorListView.class.getName(), open.intent.getComponent().getClassName());
		ActivitySelectorListView selector = Robolectric.buildActivity(ActivitySelectorListView.class, open.intent).setup().get();
		choose((ListView) selector.findViewById(R.id.id_0), text);
		assertTrue(selector.isFinishing());
		// receiveResult delivers the selector's result code and intent to the caller's
		// onActivityResult, just as a finished selector would.
		Shadows.shadowOf(from).receiveResult(open.intent, Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
	}

	/** Taps the list row showing text. */
	private static void choose(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// With a null convertView, getView builds a new row that can be searched for text; the
			// row's position is also passed as its id.
			View row = list.getAdapter().getView(i, null, list);
			if (TestSupport.findByText(row, text) != null) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Failing here names the missing text instead of letting a null row fail later.
		throw new AssertionError("no row shows " + text);
	}

	/** The tab (of a sliding tab strip) that shows the text. */
	static View tab(Activity a, String text) {
		// The tip dot is a child of the tab, not of its label, so the label's parent is returned;
		// text that is absent throws a NullPointerException.
		return (View) TestSupport.findByText(a.getWindow().getDecorView(), text).getParent();
	}

	static void tapDialog(String text) throws Exception {
		// The click is searched only inside the latest dialog, so a button with the same text on
		// the screen behind is not hit.
		waitDialog(text);
		View v = TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("dialog has " + text, v != null);
		v.performClick();
	}

	static void waitShown(final Activity a, final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(a.getWindow().getDecorView(), text) != null;
			}
		}, 10000);
	}

	static String text(Activity a, int id) {
		// The view with this id must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitText(final Activity a, final int id) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Empty text is read as "not loaded yet".
				return text(a, id).length() > 0;
			}
		}, 10000);
	}

	/** Waits until the shown dialog holds the text. */
	/** Signs in and opens date 3's details; the city selector returns 上海市 and the place is 美食探店. */
	static ActivityMeetingDetail detailInShanghai() throws Exception {
		TestSupport.signIn();
		ActivityMeetingDetail detail = Robolectric.buildActivity(ActivityMeetingDetail.class,
				new Intent().putExtra("com.dalvoro.framework.common.ID", 3)).setup().get();
		waitText(detail, R.id.id_1);
		TestSupport.tap(detail, "城市");
		ShadowActivity.IntentForResult city = Shadows.shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActivitySelectorProvince.class.getName(), city.intent.getComponent().getClassName());
		JSONSerializer js = new JSONSerializer();
		// The province selector is never built; its result is delivered directly, with province 31
		// in PARAM_1 and city 310100 in PARAM_2, parsed by org.json, which accepts unquoted keys.
		Shadows.shadowOf(detail).receiveResult(city.intent, Activity.RESULT_OK, new Intent()
				.putExtra("com.dalvoro.framework.common.PARAM_1", js.deSerialize(new JSONObject("{id:31,code:'31',name:'上海'}"), Are.class))
				.putExtra("com.dalvoro.framework.common.PARAM_2", js.deSerialize(new JSONObject("{id:310100,code:'310100',name:'上海市'}"), Are.class)));
		// Only the city name, not the province, is shown in id_2.
		assertEquals("上海市", text(detail, R.id.id_2));
		TestSupport.tap(detail, "酒店");
		pick(detail, "美食探店");
		return detail;
	}

	static void waitDialog(final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog may be an earlier, closed one, so it must also be showing and
				// hold the text.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), text) != null;
			}
		}, 10000);
	}

	/** A date picked at 12:30 reaches the order confirmation as 12:30, not as 00:30. */
	@Test
	public void job71NoonDateKeepsItsHour() throws Exception {
		ActivityMeetingDetail detail = detailInShanghai();
		TestSupport.tap(detail, "日期");
		waitDialog("请选择约会时间:");
		// The TimePicker is found inside the dialog, so the dialog must be open first.
		android.widget.TimePicker time = (android.widget.TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.id_2);
		time.setCurrentHour(12);
		time.setCurrentMinute(30);
		tapDialog("确定");
		// The idle lets the confirm handler write the chosen date into id_1.
		TestSupport.idle(300);
		assertTrue(text(detail, R.id.id_1).endsWith(" 12:30"));
		TestSupport.tap(detail, "下一步");
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		java.util.Calendar picked = java.util.Calendar.getInstance();
		// PARAM_2 carries the date in milliseconds, as the confirm screen reads it.
		picked.setTimeInMillis(next.getLongExtra("com.dalvoro.framework.common.PARAM_2", 0));
		// HOUR_OF_DAY tells the two apart: 12:30 gives 12, while 00:30 gives 0; Calendar.HOUR
		// would give 0 for both.
		assertEquals(12, picked.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(30, picked.get(java.util.Calendar.MINUTE));
	}
}
