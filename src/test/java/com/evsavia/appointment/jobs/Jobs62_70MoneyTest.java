/*
 * Drives the lucky-money, diamond and VIP screens the way a user would, then checks each outcome
 * against the server through the Request classes rather than only on screen. Each test signs in
 * through the helpers, builds screens with start or fromMe, types and taps through TestSupport,
 * and waits with until for background requests, dialogs and toasts. payApp plays out the return
 * from a pay screen so the purchase flows end at the cancelled-payment message. The helpers share
 * two pieces of state: the Application's current account, which logIn replaces, and Robolectric's
 * queue of started activities, which next, signIn and logIn clear so each lookup sees only the
 * newest start.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityAccountVerify;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneyAsk;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityDiamondRecord;
import com.evsavia.appointment.activity.ActivityExchangeDiamond;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityLuckyMoney;
import com.evsavia.appointment.activity.ActivityLuckyMoneyCash;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceived;
import com.evsavia.appointment.activity.ActivityLuckyMoneyRecord;
import com.evsavia.appointment.activity.ActivityLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail;
import com.evsavia.appointment.activity.ActivityLuckyRecharge;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivitySupportGiftHelp;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.activity.ActivityVIPRequest;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestCoin;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.net.RequestMeeting;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoney;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoneyAsk;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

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

/**
 * Jobs 62-70: lucky money, diamonds, VIP. Every purchase goes as far as the pay step and ends there
 * unpaid (the pay stand-ins answer "cancelled"); the server keeps the order NONPAYMENT and no
 * balance grows.
 */
@RunWith(RobolectricTestRunner.class)
public class Jobs62_70MoneyTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Extra key the screens read for their target: an int user id for one-to-one screens and the
	 * chat, a String group id for group screens, and a String level for the VIP request.
	 */
	static final String ID = "com.dalvoro.framework.common.ID";

	// ------------------------------------------------------------------ jobs

	/** Job 62, one to one: 8.8 with an empty lucky-money account goes to WeChat Pay, which is cancelled. */
	@Test
	public void job62SendLuckyMoney() throws Exception {
		// signIn yields a fresh user with empty balances, so each pay step has to leave the app
		// for an outside payment.
		signIn();
		// Only the userId from the login response is used; the receiver is identified by id alone.
		Integer to = userOf(TestSupport.registered("secret123"));
		Bundle extras = new Bundle();
		extras.putInt(ID, to);
		ActivityController<ActivityChatLuckyMoneySended> c = start(ActivityChatLuckyMoneySended.class, extras);
		final ActivityChatLuckyMoneySended a = c.get();
		// The form is used only after the screen's luckyMoney field is non-null, which its
		// background start-up sets.
		until(() -> field(a, "luckyMoney") != null);
		TestSupport.type(a, R.id.id_1, "8.8");
		// Typing 8.8 shows in the total field with two decimals, as "¥ 8.80".
		assertEquals("¥ 8.80", text(a, R.id.id_3));
		TestSupport.tap(a, "塞钱进红包");
		// The confirm dialog repeats the amount and shows the default method, WeChat Pay.
		seen("¥ 8.80");
		seen("微信支付");
		tapInDialog("确定");
		// The WeChat entry screen finishes on its own, and the pause and resume inside payApp
		// bring the sending screen back so it reports the cancel.
		payApp(c);
		seen("用户取消了支付.");
		// orderId is an Integer on this screen; the top-up and diamond screens keep it as a
		// String.
		Integer order = field(a, "orderId");
		// The order was committed on the server but never paid.
		assertEquals("NONPAYMENT", new RequestLuckyMoney(host()).confirmLuckyMoneyOrderStatus(String.valueOf(order)).getJsonResult().getString("payStatus"));
		JSONObject packet = new RequestLuckyMoney(host()).getOrderDetail(me(), order).getJsonData();
		// A delta of 0 asks for the exact stored total, 8.8.
		assertEquals(8.8, packet.getDouble("total"), 0);
		assertEquals(to.intValue(), packet.getInt("toUid"));
		// The lucky-money balance stays at 0 because nothing was paid.
		assertEquals(0, account().getDouble("redPacket"), 0);
		assertFalse(a.isFinishing());
		// Passing false makes getConversation return null instead of creating a conversation, so
		// either null or an empty conversation means no bubble was posted.
		EMConversation chat = EMClient.getInstance().chatManager().getConversation(imName(to), EMConversation.EMConversationType.Chat, false);
		assertTrue(chat == null || chat.getAllMsgCount() == 0);
	}

	/** Job 62, to a group: 30 in 3 packets paid with Alipay, which is cancelled. */
	@Test
	public void job62SendGroupLuckyMoney() throws Exception {
		signIn();
		Bundle extras = new Bundle();
		extras.putString(ID, "group-im-1");
		ActivityController<ActivityChatGroupLuckyMoneySended> c = start(ActivityChatGroupLuckyMoneySended.class, extras);
		final ActivityChatGroupLuckyMoneySended a = c.get();
		until(() -> field(a, "luckyMoney") != null);
		// The count goes in id_4, the amount in id_1 and the remark in id_2.
		TestSupport.type(a, R.id.id_4, "3");
		TestSupport.type(a, R.id.id_1, "30");
		TestSupport.type(a, R.id.id_2, "大家抢");
		TestSupport.tap(a, "塞钱进红包");
		seen("支付方式");
		((View) inDialogs("支付方式").getParent()).performClick();
		// The picker lists the lucky-money account with its current 0.00 balance.
		seen("红包账户 (余额¥0.00)");
		tapInDialog("支付宝支付");
		tapInDialog("确定");
		// On the Alipay path no payApp call is made; the failure dialog is awaited directly.
		seen("支付失败 请重新支付");
		Integer order = field(a, "orderId");
		assertEquals("NONPAYMENT", new RequestLuckyMoney(host()).confirmLuckyMoneyOrderStatus(String.valueOf(order)).getJsonResult().getString("payStatus"));
		// Group orders are read with getGroupOrderDetail, which reports the type, packetNum and
		// remark.
		JSONObject packet = new RequestLuckyMoney(host()).getGroupOrderDetail(me(), order).getJsonData();
		assertEquals("group", packet.getString("type"));
		assertEquals(3, packet.getInt("packetNum"));
		assertEquals("大家抢", packet.getString("remark"));
		assertEquals(0, account().getDouble("redPacket"), 0);
	}

	/**
	 * Job 63: the lucky-money bubble in the chat. The sender's tap shows the sent detail; the
	 * receiver's tap shows the open dialog, and opening an unpaid packet is refused.
	 */
	@Test
	public void job63OpenLuckyMoney() throws Exception {
		signIn();
		Integer sender = me();
		final String senderName = account().getJSONObject("data").getString("userName");
		String receiverPhone = TestSupport.registered("secret123");
		Integer receiver = userOf(receiverPhone);
		// Commits an unpaid one-packet order through the request API, with WEIXIN_PAY as its
		// method and a remark, so the chat has a real order id to point at.
		Integer order = new RequestLuckyMoney(host()).commitSendOrder(sender, receiver, 6.6, "WEIXIN_PAY", "personal", 1, "恭喜发财")
				.getJsonData().getInt("id");
		// the bubble the sending screen posts into the chat (it does so once paid)
		EMMessage bubble = EMMessage.createTxtSendMessage("[红包]", imName(receiver));
		// These are the attributes the lucky-money row reads: the ext_redPacket marker, the
		// sender's userId, the orderId and the msg text.
		bubble.setAttribute("ext_redPacket", "ext_redPacket");
		bubble.setAttribute("userId", sender.intValue());
		bubble.setAttribute("orderId", order.intValue());
		bubble.setAttribute("msg", "恭喜发财");
		// Sent through the chat client while the sender is still signed in, so it lands in the
		// sender's conversation with the receiver.
		EMClient.getInstance().chatManager().sendMessage(bubble);

		// chatWith returns only once a MyEaseChatRowLuckyMoney row has been rendered.
		ActivityChat chat = chatWith(receiver);
		// The sender's own tap starts the sent-detail screen instead of the open dialog.
		tapBubble(chat);
		// Robolectric records the started intent but does not create the activity, so the detail
		// screen is built from it by hand.
		Intent detail = next(chat);
		assertEquals(ActivityLuckyMoneySendedDetail.class.getName(), detail.getComponent().getClassName());
		Activity sent = Robolectric.buildActivity(ActivityLuckyMoneySendedDetail.class, detail).setup().get();
		// The detail line reports one packet, the 6.60 total, and that it is still waiting to be
		// taken.
		assertNotNull(TestSupport.findByText(sent.getWindow().getDecorView(), "1个红包，共6.60元，等待对方领取。"));

		// logIn replaces the app's account, so the same conversation is now viewed from the
		// receiver's side.
		logIn(receiverPhone);
		chat = chatWith(sender);
		tapBubble(chat);
		seen(senderName + "给你发了一个红包");
		// The open button inside the dialog is looked up by its id, id_4.
		dialogView(R.id.id_4).performClick();
		// The server refuses to open an unpaid packet, and the refusal arrives as a toast.
		until(() -> "红包未支付,不能领取".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the open dialog is no longer showing.
		assertNull(inDialogs(senderName + "给你发了一个红包"));
		// The receiver's lucky-money balance also stays at 0.
		assertEquals(0, account().getDouble("redPacket"), 0);
	}

	/**
	 * Job 64: in a chat, + › 求红包 sends the request to the server and a request bubble into the
	 * chat; both users, opening the chat again, see the bubble with its text, and the receiver's tap
	 * opens the lucky money form for the asker.
	 */
	@Test
	public void job64AskForLuckyMoney() throws Exception {
		signIn();
		Integer asker = me();
		String receiverPhone = TestSupport.registered("secret123");
		Integer to = userOf(receiverPhone);
		Bundle extras = new Bundle();
		extras.putInt(ID, to);
		final ActivityChat chat = start(ActivityChat.class, extras).get();
		// Both people the chat loads in the background must be present before the extension menu
		// can be used.
		until(() -> field(chat, "mPerson") != null && field(chat, "mPersonCurrent") != null);
		TestSupport.tap(chat, "+");
		// The idle gives the + panel time to appear before its entry is tapped.
		TestSupport.idle(300);
		TestSupport.tap(chat, "求红包");
		Intent askIntent = next(chat);
		assertEquals(ActivityChatLuckyMoneyAsk.class.getName(), askIntent.getComponent().getClassName());
		final ActivityChatLuckyMoneyAsk a = Robolectric.buildActivity(ActivityChatLuckyMoneyAsk.class, askIntent).setup().get();
		until(() -> field(a, "mPerson") != null);
		TestSupport.tap(a, "求红包");
		// The ask screen finishes with RESULT_OK once its request has gone through.
		until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		// The last message in the conversation with the receiver is the request bubble the ask
		// screen posted.
		EMMessage ask = EMClient.getInstance().chatManager()
				.getConversation(imName(to), EMConversation.EMConversationType.Chat, false).getLastMessage();
		assertEquals("ext_redPacket_ask", ask.getStringAttribute("ext_redPacket"));
		assertEquals("老板,发个红包吧", ask.getStringAttribute("msg"));
		assertEquals(to.intValue(), ask.getIntAttribute("toUid"));
		// A positive orderId shows the server recorded the request and returned its id.
		assertTrue(ask.getIntAttribute("orderId") > 0);
		// SUCCESS is the chat client's status for a message that was sent.
		assertEquals(EMMessage.Status.SUCCESS, ask.status());

		// the asker opens the chat again: the bubble shows the text, and their own tap opens nothing
		final ActivityChat mine = start(ActivityChat.class, extras).get();
		until(() -> find(mine.getWindow().getDecorView(), MyEaseChatRowLuckyMoneyAsk.class) != null);
		View row = find(mine.getWindow().getDecorView(), MyEaseChatRowLuckyMoneyAsk.class);
		assertEquals("老板,发个红包吧", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
		// The queue is cleared before the tap, so a null peek afterwards proves that the asker's
		// own tap started nothing.
		Shadows.shadowOf(app()).clearNextStartedActivities();
		row.findViewById(R.id.bubble).performClick();
		TestSupport.idle(300);
		assertNull(Shadows.shadowOf(app()).peekNextStartedActivity());

		// the receiver sees it too; the tap opens the lucky money form for the asker
		logIn(receiverPhone);
		// The same Bundle is reused with ID switched to the asker, because the receiver opens the
		// chat with the asker.
		extras.putInt(ID, asker);
		final ActivityChat other = start(ActivityChat.class, extras).get();
		until(() -> find(other.getWindow().getDecorView(), MyEaseChatRowLuckyMoneyAsk.class) != null);
		row = find(other.getWindow().getDecorView(), MyEaseChatRowLuckyMoneyAsk.class);
		assertEquals("老板,发个红包吧", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
		row.findViewById(R.id.bubble).performClick();
		Intent send = next(other);
		assertEquals(ActivityChatLuckyMoneySended.class.getName(), send.getComponent().getClassName());
		// The send form opened from the bubble targets the asker.
		assertEquals(asker.intValue(), send.getIntExtra(ID, 0));
	}

	/** Job 65: Me › lucky money shows the balance, flips the board switch on the server and opens the records. */
	@Test
	public void job65LuckyMoneyWallet() throws Exception {
		signIn();
		// id_16 is the Me tab entry for the wallet; fromMe checks that it starts
		// ActivityLuckyMoney.
		final ActivityLuckyMoney a = fromMe(R.id.id_16, ActivityLuckyMoney.class);
		until(() -> "¥ 0.00".equals(text(a, R.id.id_0)));
		assertEquals("你共收到0个红包", text(a, R.id.id_1));
		// The board switch starts on the server as showStatus 1; tapping its row sets it to 0
		// there, and the switch view then shows unchecked.
		assertEquals(1, account().getInt("showStatus"));
		TestSupport.tap(a, "排行榜");
		until(() -> account().getInt("showStatus") == 0);
		assertFalse(((android.widget.CompoundButton) a.findViewById(R.id.id_6)).isChecked());

		// The record list opens from the toolbar's right button, while the received and sent lists
		// open from their text rows.
		Class<?>[] lists = { ActivityLuckyMoneyRecord.class, ActivityLuckyMoneyReceived.class, ActivityLuckyMoneySended.class };
		for (Class<?> type : lists) {
			if (type == ActivityLuckyMoneyRecord.class) {
				a.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).performClick();
			} else {
				TestSupport.tap(a, type == ActivityLuckyMoneyReceived.class ? "收到的红包" : "发出的红包");
			}
			Intent i = next(a);
			assertEquals(type.getName(), i.getComponent().getClassName());
			// asSubclass gives buildActivity the Activity type it needs, because the array
			// elements are plain Class<?>.
			final Activity list = Robolectric.buildActivity(type.asSubclass(Activity.class), i).setup().get();
			// This is a fixed wait because an empty list gives no change that could be polled for.
			TestSupport.idle(1500);
			ListView view = listIn(list);
			// Data rows are the adapter count minus header and footer views; for example, a count
			// of 2 with one header and one footer gives 0, and a null adapter also counts as 0.
			assertEquals(0, view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
		}
	}

	/** Job 66: topping up 50 through UnionPay, which is cancelled; the order stays unpaid and the balance 0. */
	@Test
	public void job66TopUpLuckyMoney() throws Exception {
		signIn();
		ActivityLuckyMoney wallet = fromMe(R.id.id_16, ActivityLuckyMoney.class);
		until(() -> field(wallet, "mPerson") != null);
		TestSupport.tap(wallet, "充值");
		// The controller is kept because payApp needs it to pause and resume the screen.
		ActivityController<ActivityLuckyRecharge> c = Robolectric.buildActivity(ActivityLuckyRecharge.class, next(wallet)).setup();
		final ActivityLuckyRecharge a = c.get();
		until(() -> field(a, "mPerson") != null);
		// The top-up screen starts on WeChat Pay.
		assertEquals("微信支付", text(a, R.id.id_3));
		TestSupport.type(a, R.id.id_2, "50");
		((View) TestSupport.findByText(a.getWindow().getDecorView(), "支付方式").getParent()).performClick();
		// Picking UnionPay updates the method label that id_3 shows.
		tapInDialog("银联支付");
		assertEquals("银联支付", text(a, R.id.id_3));
		TestSupport.tap(a, "确定");
		// For UnionPay, payApp builds PayActivity and hands its result back to the top-up screen.
		payApp(c);
		seen("用户取消了支付.");
		// The top-up screen's orderId is a String and is checked with confirmOrderStatus instead
		// of confirmLuckyMoneyOrderStatus.
		String order = field(a, "orderId");
		assertEquals("NONPAYMENT", new RequestLuckyMoney(host()).confirmOrderStatus(order).getJsonResult().getString("payStatus"));
		assertEquals(0, account().getDouble("redPacket"), 0);
	}

	/** Job 67: withdrawing more than the balance (0) is stopped; the help line opens the service chat. */
	@Test
	public void job67WithdrawLuckyMoney() throws Exception {
		signIn();
		ActivityLuckyMoney wallet = fromMe(R.id.id_16, ActivityLuckyMoney.class);
		until(() -> field(wallet, "mPerson") != null);
		TestSupport.tap(wallet, "提现");
		final ActivityLuckyMoneyCash a = Robolectric.buildActivity(ActivityLuckyMoneyCash.class, next(wallet)).setup().get();
		// The withdraw screen shows the balance without decimals, as "¥ 0", unlike the wallet's "¥
		// 0.00".
		until(() -> "¥ 0".equals(text(a, R.id.id_0)));
		assertEquals("提现收取2%手续费", text(a, R.id.id_a));
		assertEquals("提现由客服微信号yuehui_service转账", text(a, R.id.id_b));
		// 10 is more than the 0 balance, so the screen stops the request itself and shows a
		// dialog.
		TestSupport.type(a, R.id.id_1, "10");
		TestSupport.type(a, R.id.id_2, "wx_me");
		TestSupport.tap(a, "确定");
		seen("输入提现的金额大于红包总额");
		assertFalse(a.isFinishing());
		assertEquals(0, account().getDouble("redPacket"), 0);

		// The help line starts a chat whose ID extra is user 1.
		a.findViewById(R.id.id_c).performClick();
		Intent service = next(a);
		assertEquals(ActivityChat.class.getName(), service.getComponent().getClassName());
		assertEquals(1, service.getIntExtra(ID, 0));
	}

	/** Job 68: Me › diamonds lists the packages; buying one goes to WeChat Pay, which is cancelled; record and help open. */
	@Test
	public void job68BuyDiamonds() throws Exception {
		signIn();
		// id_10 is the Me tab entry for diamonds.
		ActivityController<ActivityRechargeDiamond> c = Robolectric.buildActivity(ActivityRechargeDiamond.class,
				fromMeIntent(R.id.id_10, ActivityRechargeDiamond.class)).setup();
		final ActivityRechargeDiamond a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.ListView);
		// The packages load in the background, so the check waits until the list has an adapter
		// and rows laid out.
		until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals("0", text(a, R.id.id_3));
		assertEquals(5, list.getAdapter().getCount()); // 4 packages and the foot
		// In each package row, id_1 holds the label and id_2 the price button.
		TextView price = (TextView) list.getChildAt(0).findViewById(R.id.id_2);
		assertEquals("60易元", ((TextView) list.getChildAt(0).findViewById(R.id.id_1)).getText().toString());
		assertEquals("充值 ¥ 6", price.getText().toString());
		// Tapping the price button starts the purchase at once with the default method, WeChat
		// Pay.
		price.performClick();
		payApp(c);
		seen("用户取消了支付.");
		String order = field(a, "orderId");
		// Diamond orders are checked through RequestCoin, using the String orderId.
		assertEquals("NONPAYMENT", new RequestCoin(host()).confirmOrderStatus(order).getJsonResult().getString("payStatus"));
		assertEquals(0, account().getDouble("diamondAmount"), 0);

		// The toolbar's right button opens the diamond record screen.
		a.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).performClick();
		Intent record = next(a);
		assertEquals(ActivityDiamondRecord.class.getName(), record.getComponent().getClassName());
		Activity records = Robolectric.buildActivity(ActivityDiamondRecord.class, record).setup().get();
		TestSupport.idle(1500);
		ListView view = listIn(records);
		assertEquals(0, view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
		// The help row starts a page whose WebView loads Util.urlCoinHelp().
		TestSupport.tap(a, "帮助");
		Activity help = Robolectric.buildActivity(ActivitySupportGiftHelp.class, next(a)).setup().get();
		assertEquals(Util.urlCoinHelp(), Shadows.shadowOf((WebView) help.findViewById(R.id.id_0)).getLastLoadedUrl());
	}

	/** Job 69: my received like shows as 10 diamonds to exchange; the exchange moves it into diamonds on the Me tab; the same like can't be exchanged twice. */
	@Test
	public void job69ExchangeLikesForDiamonds() throws Exception {
		// The first user publishes a moment, and the second signIn creates another user who likes
		// it once.
		String phone = signIn();
		Integer mine = me();
		Integer moment = new RequestFelling(host()).publicFelling(mine, null, null, "今天天气真好", null, null, null).getJsonResult().getInt("id");
		signIn();
		assertTrue(new RequestFelling(host()).supportFelling(me(), moment, 1).isSuccess());
		// Back on the owner, who now has one received like.
		logIn(phone);
		final ActivityExchangeDiamond a = fromMe(R.id.id_13, ActivityExchangeDiamond.class);
		// One like is shown as 10 diamonds to exchange: id_1 reads 1 and id_0 reads 10.
		until(() -> "1".equals(text(a, R.id.id_1)));
		assertEquals("可兑换钻石 10", text(a, R.id.id_0));
		// This second screen is opened before the exchange, so it still offers the same like and
		// tests the server's own check.
		final ActivityExchangeDiamond stale = start(ActivityExchangeDiamond.class, null).get(); // a second screen on the same like
		until(() -> "可兑换钻石 10".equals(text(stale, R.id.id_0)));
		TestSupport.tap(a, "兑换");
		until(a::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The stale screen's exchange is refused by the server, and the screen stays open.
		TestSupport.tap(stale, "兑换");
		until(() -> "赞的数量不足,无法兑换".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
		// The check goes through the Me tab of a new main screen, so the values come from the
		// server, not from the exchange screen.
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "我的");
		until(() -> {
			// The account fragment exists only after the tab is tapped, so a missing fragment or
			// view counts as not ready yet.
			android.support.v4.app.Fragment account = main.getSupportFragmentManager().findFragmentByTag("FragmentAccount");
			View me = account == null ? null : account.getView();
			// After the exchange, id_12 shows 10 and id_15 shows 0.
			return me != null && "10".equals(((TextView) me.findViewById(R.id.id_12)).getText().toString())
					&& "0".equals(((TextView) me.findViewById(R.id.id_15)).getText().toString());
		});
	}

	/** Job 70: a verified user picks a VIP level on the VIP page, fills the request and pays with Alipay, which is cancelled. */
	@Test
	public void job70BecomeVip() throws Exception {
		// This is an existing account that is already verified, so the VIP flow goes on to the
		// request form.
		logIn("13900000003");
		final ActivityVIP vip = fromMe(R.id.id_5, ActivityVIP.class);
		// The page is ready once the person has loaded and the WebView has been given a URL.
		until(() -> field(vip, "mPerson") != null && Shadows.shadowOf((WebView) vip.findViewById(R.id.id_1)).getLastLoadedUrl() != null);
		// The VIP page URL is built by Util.wrapVipDetail from the user id and the session token.
		assertEquals(Util.wrapVipDetail(me(), app().getAccount().getToken()),
				Shadows.shadowOf((WebView) vip.findViewById(R.id.id_1)).getLastLoadedUrl());
		vip.purchaseVip("1"); // the page's "open" button calls Native.purchaseVip
		ActivityController<ActivityVIPRequest> c = Robolectric.buildActivity(ActivityVIPRequest.class, next(vip)).setup();
		final ActivityVIPRequest a = c.get();
		// For level 1 the confirm button reads 98.
		until(() -> "98元确认".equals(text(a, R.id.id_12)));
		assertEquals("月度会员", text(a, R.id.id_1));
		assertEquals("98元/年", text(a, R.id.id_2));
		assertEquals(account().getJSONObject("data").getString("userName"), text(a, R.id.id_4));
		((View) TestSupport.findByText(a.getWindow().getDecorView(), "支付宝支付").getParent()).performClick();
		TestSupport.tap(a, "98元确认");
		seen("支付失败 请重新支付");
		Integer order = field(a, "orderId");
		// VIP orders are checked through RequestMeeting, which takes the Integer orderId.
		assertEquals("NONPAYMENT", new RequestMeeting(host()).confirmOrderStatus(order).getJsonResult().getString("payStatus"));
		JSONObject me = account();
		// Without payment the account gets no VIP: userVip is absent or null, and isVip is false.
		assertTrue(!me.has("userVip") || me.isNull("userVip"));
		assertFalse(me.getJSONObject("data").optBoolean("isVip"));
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Lucky money: empty amount, the 1000 hint, group count rules, and an empty lucky-money account refused by the server. */
	@Test
	public void luckyMoneyInputRules() throws Exception {
		signIn();
		Bundle extras = new Bundle();
		extras.putInt(ID, userOf(TestSupport.registered("secret123")));
		final ActivityChatLuckyMoneySended a = start(ActivityChatLuckyMoneySended.class, extras).get();
		until(() -> field(a, "luckyMoney") != null);
		// With no amount entered, the tap gives only a toast and no dialog.
		TestSupport.tap(a, "塞钱进红包");
		assertEquals("请输入红包金额.", ShadowToast.getTextOfLatestToast());
		// At 1000 the over-limit hint id_0 stays invisible, and it appears at 1000.01, so 1000
		// itself is allowed.
		TestSupport.type(a, R.id.id_1, "1000");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.id_0).getVisibility());
		TestSupport.type(a, R.id.id_1, "1000.01");
		assertEquals(View.VISIBLE, a.findViewById(R.id.id_0).getVisibility());
		TestSupport.type(a, R.id.id_1, "5");
		TestSupport.tap(a, "塞钱进红包");
		seen("支付方式");
		((View) inDialogs("支付方式").getParent()).performClick();
		// Choosing the lucky-money account makes the confirm dialog show it as the method.
		tapInDialog("红包账户 (余额¥0.00)");
		seen("红包账户 (余额¥0.00)");
		tapInDialog("确定");
		// The server refuses payment from an empty account before any order exists, so orderId
		// stays null.
		seen("余额不足,请先充值");
		assertNull(field(a, "orderId"));

		Bundle group = new Bundle();
		group.putString(ID, "group-im-1");
		final ActivityChatGroupLuckyMoneySended g = start(ActivityChatGroupLuckyMoneySended.class, group).get();
		until(() -> field(g, "luckyMoney") != null);
		// An amount with no count is refused by toast.
		TestSupport.type(g, R.id.id_1, "30");
		TestSupport.tap(g, "塞钱进红包");
		assertEquals("请输入红包个数.", ShadowToast.getTextOfLatestToast());
		// 101 packets brings up the maximum dialog, and after it is confirmed the field is set
		// back to 100.
		TestSupport.type(g, R.id.id_4, "101");
		seen("红包数量最多100个");
		tapInDialog("确定");
		until(() -> "100".equals(text(g, R.id.id_4)));
	}

	/** Top-up and withdrawal: empty fields, the 2000 cap, and the server refusing a withdrawal the balance can't cover. */
	@Test
	public void topUpAndWithdrawRules() throws Exception {
		signIn();
		// Started directly with no extras, without going through the wallet.
		final ActivityLuckyRecharge r = start(ActivityLuckyRecharge.class, null).get();
		until(() -> field(r, "mPerson") != null);
		// An empty amount is refused with a dialog, which has to be closed before the next try.
		TestSupport.tap(r, "确定");
		seen("请输入充值金额.");
		tapInDialog("确定");
		// 2000.5 is over the 2000 cap, so the hint id_0 shows.
		TestSupport.type(r, R.id.id_2, "2000.5");
		assertEquals(View.VISIBLE, r.findViewById(R.id.id_0).getVisibility());
		TestSupport.tap(r, "确定");
		// This is a fixed wait, because when no order is made there is no change to poll for.
		TestSupport.idle(500);
		assertNull(field(r, "orderId"));

		final ActivityLuckyMoneyCash a = start(ActivityLuckyMoneyCash.class, null).get();
		until(() -> field(a, "mPerson") != null);
		TestSupport.tap(a, "确定");
		seen("请输入要提现的金额");
		tapInDialog("确定");
		// An amount of 0 passes the amount check, so the next dialog asks for the WeChat account.
		TestSupport.type(a, R.id.id_1, "0");
		TestSupport.tap(a, "确定");
		seen("请输入要提现的微信号");
		tapInDialog("确定");
		TestSupport.type(a, R.id.id_2, "wx_me");
		TestSupport.tap(a, "确定");
		// With both fields filled, the server refuses the request and the refusal arrives as a
		// toast.
		until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	/** Diamonds, likes and VIP: paying from an empty lucky-money account, no likes to exchange, the verification gate, empty VIP fields. */
	@Test
	public void diamondAndVipRules() throws Exception {
		signIn();
		final ActivityRechargeDiamond d = start(ActivityRechargeDiamond.class, null).get();
		final ListView list = (ListView) d.findViewById(R.id.ListView);
		until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		((View) TestSupport.findByText(d.getWindow().getDecorView(), "支付方式").getParent()).performClick();
		tapInDialog("红包支付");
		list.getChildAt(0).findViewById(R.id.id_2).performClick();
		// The empty account is refused before any diamond order is made.
		seen("余额不足,请先充值");
		assertNull(field(d, "orderId"));

		final ActivityExchangeDiamond e = start(ActivityExchangeDiamond.class, null).get();
		until(() -> "0".equals(text(e, R.id.id_1)));
		// With no likes, the exchange button id_4 is disabled.
		assertFalse(e.findViewById(R.id.id_4).isEnabled());

		final ActivityVIP vip = start(ActivityVIP.class, null).get();
		until(() -> field(vip, "mPerson") != null);
		// A new user is not verified, so purchaseVip starts the verification screen instead of the
		// request form.
		vip.purchaseVip("1");
		Intent verify = next(vip);
		assertEquals(ActivityAccountVerify.class.getName(), verify.getComponent().getClassName());
		// The verification screen is given the user's own id.
		assertEquals(me().intValue(), verify.getIntExtra(ID, 0));
		((UtilBus) field(vip, "mUtilBus")).post(new ActivityVIP.EventVerifySuccess()); // as the verification screen posts it
		// After the event, the WebView loads a different page, whose URL contains /vipInfoDone?.
		until(() -> String.valueOf(Shadows.shadowOf((WebView) vip.findViewById(R.id.id_1)).getLastLoadedUrl()).contains("/vipInfoDone?"));
		assertTrue(Shadows.shadowOf((WebView) vip.findViewById(R.id.id_1)).getLastLoadedUrl().startsWith("https://"));

		Bundle extras = new Bundle();
		// Level "2" prices the form at 698.
		extras.putString(ID, "2");
		final ActivityVIPRequest r = start(ActivityVIPRequest.class, extras).get();
		until(() -> "698元确认".equals(text(r, R.id.id_12)));
		// An empty name is refused with a dialog, which has to be closed before the next try.
		TestSupport.type(r, R.id.id_4, "");
		TestSupport.tap(r, "698元确认");
		seen("请输入姓名!");
		tapInDialog("确定");
		TestSupport.type(r, R.id.id_4, "张三");
		// A phone made of a single space is refused as if it were empty.
		TestSupport.type(r, R.id.id_5, " ");
		TestSupport.tap(r, "698元确认");
		seen("请输入手机号码!");
		assertNull(field(r, "orderId"));
	}

	// ------------------------------------------------------------------ helpers

	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/** A screen for the requests that are made with one (attached, not shown). */
	static BaseActivity host() {
		// Built without setup, so the screen is created but never goes through its lifecycle; each
		// call makes a new one.
		return Robolectric.buildActivity(ActivitySupportGiftHelp.class).get();
	}

	static Integer me() throws Exception {
		// Reads the id of whichever account the app currently holds, which changes after logIn or
		// signIn.
		return app().getAccount().getUserId();
	}

	/** My account summary as the server keeps it. */
	static JSONObject account() throws Exception {
		// Returns the whole result; callers read top-level keys such as redPacket and showStatus,
		// and nested data such as data.userName.
		return new RequestAccount(app()).getCurrentAccountInfo(me()).getJsonResult();
	}

	static void until(Callable<Boolean> done) throws Exception {
		// Every wait in these tests runs the main looper until the condition holds, with a
		// 20-second limit.
		TestSupport.idleUntil(done, 20000);
	}

	static String text(Activity a, int id) {
		// A view that is not a TextView fails with ClassCastException, and a missing id fails with
		// NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException ignore) {
			}
		}
		// Reached only when no class in the chain declares a field with that name.
		throw new NoSuchFieldException(name);
	}

	static <A extends Activity> ActivityController<A> start(Class<A> type, Bundle extras) {
		// null extras start the screen with no extras at all.
		Intent intent = new Intent(app(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup runs create, start, resume and makes the screen visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The next screen the activity started. */
	static Intent next(Activity a) throws Exception {
		// Waits for a start, pops the oldest recorded intent, then drops the rest, so the next
		// lookup sees only later starts.
		until(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = Shadows.shadowOf(app()).getNextStartedActivity();
		Shadows.shadowOf(app()).clearNextStartedActivities();
		return i;
	}

	/** The intent the Me tab's item starts, tapped once my account has loaded. */
	static Intent fromMeIntent(int item, Class<?> type) throws Exception {
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "我的");
		// id_4 getting text shows that the account has loaded on the Me tab, before the entry is
		// tapped.
		until(() -> main.findViewById(R.id.id_4) != null && text(main, R.id.id_4).length() > 0);
		main.findViewById(item).performClick();
		Intent i = next(main);
		// Fails the test when the entry starts a different screen than expected.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static <A extends Activity> A fromMe(int item, Class<A> type) throws Exception {
		return Robolectric.buildActivity(type, fromMeIntent(item, type)).setup().get();
	}

	static Integer userOf(String phone) throws Exception {
		// The password is encrypted as the app sends it; every user registered in these tests
		// shares the same one.
		return new RequestAccount(app()).login(phone, new UtilSecurity().encryptUTF8Base64RSA("secret123")).getJsonResult().getInt("userId");
	}

	static String imName(Integer user) throws Exception {
		// The chat client's user name for that user, used to look up conversations.
		return new RequestMessage(app()).getHuanXinIMAccount(user).getJsonData().getString("userName");
	}

	/** A fresh user signed in through the login screen; the screens the login opened are left behind. */
	static String signIn() throws Exception {
		String phone = TestSupport.signIn();
		// Clears the screens the login opened so they don't come back from next.
		Shadows.shadowOf(app()).clearNextStartedActivities();
		return phone;
	}

	/** Signs in an existing user through the login screen. */
	static void logIn(String phone) throws Exception {
		// Waits for the server before showing the login screen.
		TestSupport.awaitServer();
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		// The login screen finishes once sign-in has succeeded.
		until(login::isFinishing);
		Shadows.shadowOf(app()).clearNextStartedActivities();
	}

	/** The pay app the screen opened (a billing stand-in) answers "cancelled", and the screen comes back to the front. */
	static void payApp(ActivityController<? extends Activity> c) throws Exception {
		final ShadowActivity screen = Shadows.shadowOf(c.get());
		// Waits until the screen has started either the UnionPay screen or the WeChat entry
		// screen.
		until(() -> screen.peekNextStartedActivity() != null && (screen.peekNextStartedActivity().getComponent().getClassName()
				.equals(PayActivity.class.getName()) || screen.peekNextStartedActivity().getComponent().getClassName().equals(WXPayEntryActivity.class.getName())));
		Intent i = next(c.get());
		if (PayActivity.class.getName().equals(i.getComponent().getClassName())) {
			Activity pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
			// receiveResult feeds the pay screen's result code and intent back into the starting
			// screen's onActivityResult.
			screen.receiveResult(i, Shadows.shadowOf(pay).getResultCode(), Shadows.shadowOf(pay).getResultIntent());
		} else {
			assertEquals(WXPayEntryActivity.class.getName(), i.getComponent().getClassName());
			// The WeChat entry screen finishes during its own setup.
			assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get().isFinishing());
		}
		// Pausing and resuming stands for coming back from the pay app to the screen.
		c.pause().resume();
	}

	/** The view showing that text in a shown dialog, newest first. */
	static View inDialogs(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Goes from last to first, so the newest dialog wins, and skips dialogs that were
		// dismissed; returns null when no dialog shows the text.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog d = dialogs.get(i);
			if (d.isShowing()) {
				View v = TestSupport.findByText(d.getWindow().getDecorView(), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static View dialogView(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Searches the newest showing dialog first and fails the test when none has the id.
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		throw new AssertionError("no dialog shows the view");
	}

	static void seen(final String text) throws Exception {
		until(() -> inDialogs(text) != null);
	}

	static void tapInDialog(String text) throws Exception {
		// The dialog has to be seen before its text can be clicked, and the short idle lets it
		// close or advance before the next step.
		seen(text);
		inDialogs(text).performClick();
		TestSupport.idle(300);
	}

	static ListView listIn(Activity a) {
		// Returns the first ListView found in a depth-first walk of the window.
		return find(a.getWindow().getDecorView(), ListView.class);
	}

	static <V extends View> V find(View root, Class<V> type) {
		// Depth-first, parent before children, so the root itself can match; a leaf view of the
		// wrong type gives null.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The chat with that user, as the Me tab, a profile or the message list opens it. */
	static ActivityChat chatWith(Integer user) throws Exception {
		Bundle extras = new Bundle();
		extras.putInt(ID, user);
		final ActivityChat chat = start(ActivityChat.class, extras).get();
		// Returns only once a lucky-money row is on screen, so tapBubble always finds one.
		until(() -> find(chat.getWindow().getDecorView(), MyEaseChatRowLuckyMoney.class) != null);
		return chat;
	}

	static void tapBubble(ActivityChat chat) {
		// Taps the bubble child of the first lucky-money row.
		find(chat.getWindow().getDecorView(), MyEaseChatRowLuckyMoney.class).findViewById(R.id.bubble).performClick();
	}

	/** A group lucky money whose amount is only "." is refused with the amount hint, without a crash. */
	@Test
	public void groupLuckyMoneyAmountOnlyAPoint() throws Exception {
		signIn();
		Bundle group = new Bundle();
		group.putString(ID, "group-im-1");
		final ActivityChatGroupLuckyMoneySended g = start(ActivityChatGroupLuckyMoneySended.class, group).get();
		until(() -> field(g, "luckyMoney") != null);
		TestSupport.type(g, R.id.id_4, "3");
		// A lone "." is read as no amount, so the amount toast shows and no payment dialog opens.
		TestSupport.type(g, R.id.id_1, ".");
		TestSupport.tap(g, "塞钱进红包");
		assertEquals("请输入红包金额.", ShadowToast.getTextOfLatestToast());
		assertNull(inDialogs("支付方式"));
	}

	/** Confirming a group lucky money's payment closes the confirm dialog, so it can't commit a second order. */
	@Test
	public void groupLuckyMoneyConfirmClosesDialog() throws Exception {
		signIn();
		Bundle group = new Bundle();
		group.putString(ID, "group-im-1");
		ActivityController<ActivityChatGroupLuckyMoneySended> c = start(ActivityChatGroupLuckyMoneySended.class, group);
		final ActivityChatGroupLuckyMoneySended g = c.get();
		until(() -> field(g, "luckyMoney") != null);
		TestSupport.type(g, R.id.id_4, "3");
		TestSupport.type(g, R.id.id_1, "30");
		TestSupport.tap(g, "塞钱进红包");
		seen("微信支付");
		tapInDialog("确定");
		payApp(c);
		seen("用户取消了支付.");
		// After the cancelled payment, no payment-method dialog is left showing that could commit
		// a second order.
		assertNull(inDialogs("支付方式"));
	}

	/** A top-up amount that is no number (a lone ".") is reported; the screen stays and no order is made. */
	@Test
	public void topUpAmountThatIsNoNumber() throws Exception {
		signIn();
		ActivityLuckyMoney wallet = fromMe(R.id.id_16, ActivityLuckyMoney.class);
		until(() -> field(wallet, "mPerson") != null);
		TestSupport.tap(wallet, "充值");
		final ActivityLuckyRecharge a = Robolectric.buildActivity(ActivityLuckyRecharge.class, next(wallet)).setup().get();
		until(() -> field(a, "mPerson") != null);
		TestSupport.type(a, R.id.id_2, ".");
		TestSupport.tap(a, "确定");
		// A lone "." gets its own dialog, separate from the empty-amount message.
		seen("请输入正确的充值金额.");
		assertFalse(a.isFinishing());
		assertNull(field(a, "orderId"));
	}

	/** An amount of only a decimal point is refused with a hint, and the screen stays. */
	@Test
	public void luckyMoneyDecimalPointOnly() throws Exception {
		signIn();
		Integer to = userOf(TestSupport.registered("secret123"));
		Bundle extras = new Bundle();
		extras.putInt(ID, to);
		final ActivityChatLuckyMoneySended a = start(ActivityChatLuckyMoneySended.class, extras).get();
		until(() -> field(a, "luckyMoney") != null);
		TestSupport.type(a, R.id.id_1, ".");
		TestSupport.tap(a, "塞钱进红包");
		// The one-to-one form refuses a lone "." with the same toast as an empty amount.
		assertEquals("请输入红包金额.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
