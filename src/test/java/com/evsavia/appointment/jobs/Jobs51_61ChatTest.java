/*
 * Robolectric tests that drive the app's one-to-one chat, group chat, their settings screens,
 * gifts, the group-sending helper and customer service, checking both the screen and the server.
 * Each test signs in, builds peers through the app's own request classes with each peer's token,
 * starts activities, taps views found by their text, and idles the main looper until an awaited
 * text, dialog or started intent appears. Server state is read back through request classes, and
 * incoming messages by logging the chat client in as the peer. The one chat-client login is shared
 * state: chatLogin switches it to a peer and backToMe switches it back, so any step that needs the
 * signed-in user's chat session must run after backToMe.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvoro.frameworkxt.net.HttpParam;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChartGroupZxingCode;
import com.evsavia.appointment.activity.ActivityChatGroup;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.activity.ActivityChatGroupOperation;
import com.evsavia.appointment.activity.ActivityChatGroupPersonMember;
import com.evsavia.appointment.activity.ActivityChatOperation;
import com.evsavia.appointment.activity.ActivityCreateChatGroup;
import com.evsavia.appointment.activity.ActivityEaseShowBigImage;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneyAskMultiple;
import com.evsavia.appointment.activity.ActivityFeedback;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper;
import com.evsavia.appointment.activity.ActivityGroupSendingHelperLuckyMoney;
import com.evsavia.appointment.activity.ActivityMyChatGroup;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivitySupportGift;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.view.MyEaseChatInputMenu;
import com.evsavia.appointment.view.MyEaseChatRow;
import com.evsavia.appointment.view.MyEaseChatRowBigExpression;
import com.evsavia.appointment.view.MyEaseChatRowVoice;
import com.evsavia.appointment.view.MyEaseVoiceRecorderView;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowToast;

/** Jobs 51-61: one-to-one and group chat, their settings, lists, gifts, helper and customer service. */
@RunWith(RobolectricTestRunner.class)
public class Jobs51_61ChatTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Extra key the chat screens read: an int user id for one-to-one screens (extras, getIntExtra)
	 * and a String group id for group screens (getStringExtra).
	 */
	static final String ID = "com.dalvoro.framework.common.ID";

	/** Another user, registered and logged in on the server stand-in as the app does it. */
	static class Peer {
		/**
		 * Phone number TestSupport.registered returns, used to log the peer in.
		 */
		String phone;
		/**
		 * Login token from the peer's own login, sent instead of the signed-in user's token by
		 * overriding getToken so that requests act as the peer.
		 */
		String token;
		/**
		 * App user id from the peer's login result, passed in extras and to follow.
		 */
		int id;
		/**
		 * Chat-server user name the server hands this peer; used as the conversation id and as a
		 * group member name.
		 */
		String im;
		/**
		 * Chat-server password that chatLogin uses with im.
		 */
		String imPassword;
	}

	/**
	 * Id of the signed-in user, set before every test; it is unboxed wherever an int is needed
	 * (extras, imOf, intValue).
	 */
	Integer me;

	@Before
	public void signIn() throws Exception {
		// The account must exist before its user id can be read, so sign-in comes first; the loop
		// below then pops every queued started activity until none is left.
		TestSupport.signIn();
		me = app().getAccount().getUserId();
		// what the login screen started is not ours
		while (Shadows.shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	// ------------------------------------------------------------------ job 51

	/** Job 51: friends who follow each other chat; a text reaches the peer's chat store. */
	@Test
	public void job51_chatWithAFriend() throws Exception {
		Peer b = friend();
		// start idles 1.5 s, so the profile has loaded before its chat button is tapped.
		ActivityPersonInformation profile = start(ActivityPersonInformation.class, extras(b.id));
		TestSupport.tap(profile, "聊天");
		// nextStarted waits up to 15 s for the intent the tap started and returns null if none
		// appears.
		Intent chatIntent = nextStarted(profile);
		assertEquals(ActivityChat.class.getName(), chatIntent.getComponent().getClassName());
		// The intent the profile built is reused, so the chat gets the same user-id extra.
		final ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, chatIntent).setup().get();
		// "小乙" is the display name peer() gives every peer, so the chat has loaded the peer once
		// it shows.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat, "小乙");
			}
		});
		typeAndSend(chat, "你好");
		assertNotNull(TestSupport.findByText(chat.getWindow().getDecorView(), "你好"));
		// a picture from the gallery, then opened full size
		TestSupport.tap(chat, "+");
		TestSupport.idle(300);
		TestSupport.tap(chat, "图片");
		Intent pick = nextStarted(chat);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 8x8 JPEG is written to the cache directory so the chat has a decodable file to
		// send.
		File photo = new File(app().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result comes back as a gallery pick would deliver it: RESULT_OK with a file Uri as
		// the data.
		Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TestSupport.idle(500);
		// lastBubble reads the last child of the message list, which is the image just sent.
		View bubble = lastBubble(chat);
		bubble.performClick();
		Intent big = nextStarted(chat);
		assertEquals(ActivityEaseShowBigImage.class.getName(), big.getComponent().getClassName());
		Robolectric.buildActivity(ActivityEaseShowBigImage.class, big).setup();
		// the peer gets both on the chat server
		List<EMMessage> got = inboxOf(b, imOf(me));
		// Messages come back in send order, so with [..., "你好", image] the text sits at size-2 and
		// the image at size-1.
		assertEquals("你好", ((EMTextMessageBody) got.get(got.size() - 2).getBody()).getMessage());
		assertEquals(EMMessage.Type.IMAGE, got.get(got.size() - 1).getType());
	}

	/** Job 51 gate: strangers must send the chat gift; with no diamonds it ends at the recharge offer. */
	@Test
	public void job51_gateStaysClosedUnpaid() throws Exception {
		// The own profile is completed first; without it the chat button opens the
		// profile-completion screen (see rule_whoMayChat) and the gift gate is never reached.
		perfectProfile();
		// A peer with no follows either way is a stranger, so the gift gate applies.
		Peer b = peer();
		ActivityPersonInformation profile = start(ActivityPersonInformation.class, extras(b.id));
		TestSupport.tap(profile, "聊天");
		final Dialog gate = latestDialog("送TA一支百合");
		// "打招呼" on the gate tries to send the gift; the fresh account has no diamonds, so the
		// recharge dialog follows.
		TestSupport.findByText(gate.getWindow().getDecorView(), "打招呼").performClick();
		Dialog recharge = latestDialog("钻石余额不足,请先充值");
		assertNotNull(recharge);
		// No chat screen is started: nextStarted times out and returns null.
		assertNull(nextStarted(profile));
		// The server is asked directly; a false flag shows the chat is still closed there too.
		HttpResponse hr = new RequestMessage(profile).isLaunchChatToPerson(me, b.id);
		assertFalse(hr.getJsonResult().getBoolean("flag"));
	}


	/** Job 51: an emoji from the panel, a big expression and a held-down voice message reach the peer and show as rows. */
	@Test
	public void job51_emojiBigExpressionAndVoice() throws Exception {
		Peer b = friend();
		ActivityChat chat = chatWith(b);
		MyEaseChatInputMenu menu = (MyEaseChatInputMenu) chat.findViewById(R.id.id_6);
		TestSupport.tap(chat, "表情");
		TestSupport.idle(300);
		// firstOf searches depth-first, so this is the first GridView in the input menu, the open
		// emoji page.
		GridView grid = (GridView) firstOf(menu, GridView.class);
		// Position 0 is the first emoji of the panel's only set; it is put in the input field and
		// sent with "发送".
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TestSupport.tap(chat, "发送");
		TestSupport.idle(500);
		TextView text = (TextView) lastRow(chat).findViewById(R.id.tv_chatcontent);
		// Exactly one ImageSpan shows that the emoji's code was drawn as a picture and not as
		// plain text.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
		// the app ships no big-expression pack (its panel holds only the small ones): one is added as EaseUI packs are
		List<EaseEmojicon> pack = new java.util.ArrayList<EaseEmojicon>(java.util.Arrays.asList(EaseDefaultEmojiconDatas.getData()));
		pack.add(new EaseEmojicon(R.drawable.ee_1, "大笑", EaseEmojicon.Type.BIG_EXPRESSION));
		// init replaces the panel's groups with this single group, so the grid now holds the big
		// expression as its last item.
		menu.init(java.util.Collections.singletonList(new EaseEmojiconGroupEntity(R.drawable.ee_1, pack)));
		TestSupport.idle(300);
		// Tapping the big expression sends it directly; no "发送" tap comes before the row check.
		grid.performItemClick(grid.getChildAt(pack.size() - 1), pack.size() - 1, 0);
		TestSupport.idle(500);
		assertTrue(lastRow(chat) instanceof MyEaseChatRowBigExpression);
		// voice: held 2 s; MediaRecorder records nothing here, so the test writes the bytes into the file the recorder was given
		Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		TestSupport.tap(chat, "语音");
		View speak = TestSupport.findByText(chat.getWindow().getDecorView(), "按住 说话");
		// ACTION_DOWN at time 0 starts recording; the recorder view has chosen its output file by
		// then, and it is read by reflection below.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Field field = MyEaseVoiceRecorderView.class.getDeclaredField("file");
		field.setAccessible(true);
		File voice = (File) field.get(chat.findViewById(R.id.id_5));
		FileOutputStream out = new FileOutputStream(voice);
		// The AMR file header is written so the file the recorder was given exists and is not
		// empty when the message is built.
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		// Advancing the main looper clock by 2 s, with ACTION_UP stamped 2000 ms, gives a
		// two-second recording, so the row shows 2".
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.idle(500);
		View row = lastRow(chat);
		assertTrue(row instanceof MyEaseChatRowVoice);
		assertNotNull(TestSupport.findByText(row, "2\""));
		// the peer gets the three with their types
		List<EMMessage> got = inboxOf(b, imOf(me));
		// The last three messages come in send order: n-3 the emoji text, n-2 the big expression,
		// n-1 the voice.
		int n = got.size();
		// The panel emoji travels as its code text, not as an image.
		assertEquals("[ee_1]", ((EMTextMessageBody) got.get(n - 3).getBody()).getMessage());
		// The big expression is a message flagged with the em_is_big_expression attribute.
		assertTrue(got.get(n - 2).getBooleanAttribute("em_is_big_expression", false));
		assertEquals(EMMessage.Type.VOICE, got.get(n - 1).getType());
		// The voice body's remote URL is compared with the path of the recorder's file.
		assertEquals(voice.getPath(), ((EMVoiceMessageBody) got.get(n - 1).getBody()).getRemoteUrl());
	}


	// ------------------------------------------------------------------ job 52

	/**
	 * Job 52: from a conversation in 消息, the chat's menu pins and blacklists (the switches show each new state, a second
	 * 拉黑 lifts the blacklist), clears the history (its row leaves 消息) and deletes the conversation.
	 */
	@Test
	public void job52_chatSettings() throws Exception {
		final Peer b = friend();
		// fromPeer leaves the signed-in user logged back into the chat client, so 消息 lists this
		// conversation.
		fromPeer(b, "晚上好");
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "晚上好");
			}
		});
		// rowOf climbs to the list's direct child; its parent is kept as the message list for the
		// check after clearing.
		View row = rowOf(TestSupport.findByText(main.getWindow().getDecorView(), "晚上好"));
		final AbsListView messages = (AbsListView) row.getParent();
		// The name text itself may not be clickable; clickable climbs to the first clickable
		// ancestor.
		clickable(TestSupport.findByText(row, "小乙")).performClick();
		final ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, nextStarted(main)).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat, "小乙");
			}
		});
		TestSupport.tap(chat, "设置");
		Intent next = nextStarted(chat);
		assertEquals(ActivityChatOperation.class.getName(), next.getComponent().getClassName());
		final ActivityChatOperation op = Robolectric.buildActivity(ActivityChatOperation.class, next).setup().get();
		// mPerson is read by reflection, and the switches are only checked once the screen has
		// loaded the peer into it.
		final Field person = ActivityChatOperation.class.getDeclaredField("mPerson");
		person.setAccessible(true);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return person.get(op) != null;
			}
		});
		final android.support.v7.widget.SwitchCompat stick = (android.support.v7.widget.SwitchCompat) op.findViewById(R.id.id_0);
		final android.support.v7.widget.SwitchCompat black = (android.support.v7.widget.SwitchCompat) op.findViewById(R.id.id_1);
		assertFalse(stick.isChecked());
		assertFalse(black.isChecked());
		TestSupport.tap(op, "置顶");
		// Waiting for checked and enabled together means the switch shows the new state and takes
		// taps again before the next step.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return stick.isChecked() && stick.isEnabled();
			}
		});
		// The server's person data carries hadStick, which confirms the pin was stored.
		assertTrue(new RequestPerson(op).queryPersonByUserId(b.id).getJsonData().getBoolean("hadStick"));
		TestSupport.tap(op, "拉黑");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return black.isChecked() && black.isEnabled();
			}
		});
		// While blacklisted, the launch check returns this message instead of a flag.
		assertEquals("对方已在黑名单中", new RequestMessage(op).isLaunchChatToPerson(me, b.id).getMessage());
		// A second "拉黑" tap lifts the blacklist: the switch turns off and the launch flag is true
		// again.
		TestSupport.tap(op, "拉黑");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !black.isChecked() && black.isEnabled();
			}
		});
		assertTrue(new RequestMessage(op).isLaunchChatToPerson(me, b.id).getJsonResult().getBoolean("flag"));
		TestSupport.tap(op, "清空聊天记录");
		// tapIn on a dialog searches that dialog's decor view for the button.
		tapIn(latestDialog("确定清空聊天记录吗？"), "确定");
		TestSupport.idle(300);
		assertEquals("清空聊天记录完成.", ShadowToast.getTextOfLatestToast());
		// The conversation is looked up without creating one; zero messages remain after clearing.
		assertEquals(0, conversation(b.im).getAllMsgCount());
		// 消息 below reloads: the emptied conversation leaves the list
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(messages, "小乙") == null;
			}
		});
		TestSupport.tap(op, "删除");
		tapIn(latestDialog("确定删除该聊天吗？"), "确定");
		TestSupport.idle(300);
		// Deleting finishes the settings screen with RESULT_OK for the chat below.
		assertTrue(op.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(op).getResultCode());
		// the chat below reloads into an empty conversation, which the lists leave out
		assertTrue(conversation(b.im) == null || conversation(b.im).getLastMessage() == null);
	}

	// ------------------------------------------------------------------ job 53

	/** Job 53: a message from someone shows on the social tab with its unread count; its row opens the chat. */
	@Test
	public void job53_conversationListAndBadge() throws Exception {
		// A stranger is enough here: an incoming message shows in 消息 without any follows.
		Peer b = peer();
		fromPeer(b, "晚上好");
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "小乙") && shows(main, "晚上好");
			}
		});
		View row = rowOf(TestSupport.findByText(main.getWindow().getDecorView(), "小乙"));
		// One message from one peer gives "1" both on the row and on the tab's unread badge.
		assertNotNull(TestSupport.findByText(row, "1"));
		assertEquals("1", ((TextView) main.findViewById(R.id.main_unread)).getText().toString());
		clickable(TestSupport.findByText(row, "小乙")).performClick();
		Intent next = nextStarted(main);
		assertEquals(ActivityChat.class.getName(), next.getComponent().getClassName());
		// The conversation row opens the chat by the peer's app user id, not by the chat-server
		// name.
		assertEquals(b.id, next.getIntExtra(ID, 0));
	}

	// ------------------------------------------------------------------ job 54

	/** Job 54: friends show on the friends page; deleting one removes the friendship on the server. */
	@Test
	public void job54_friendListAndDelete() throws Exception {
		final Peer b = friend();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		TestSupport.idle(500);
		// "好友" switches the social tab to the friends page.
		tapIn(main.getWindow().getDecorView(), "好友");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "小乙");
			}
		});
		// The delete control is searched inside the peer's row only, so no other "删除" on screen is
		// tapped.
		tapIn(rowOf(TestSupport.findByText(main.getWindow().getDecorView(), "小乙")), "删除");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shows(main, "小乙");
			}
		});
		// Page 1 with 20 per page; a null list counts as zero friends.
		JSONArray friends = new RequestMessage(main).getMessageFriend(me, 1, 20).getJsonDataList();
		assertEquals(0, friends == null ? 0 : friends.length());
	}


	// ------------------------------------------------------------------ job 55

	/** Job 55: my groups list (friends page header) opens the group chat; a text reaches the other member. */
	@Test
	public void job55_groupChat() throws Exception {
		final Peer b = friend();
		// The group is created on the chat server while the signed-in user is logged in, so it
		// appears among that user's groups.
		final String group = myGroup("登山爱好者群", b);
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		TestSupport.idle(500);
		tapIn(main.getWindow().getDecorView(), "好友");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(main, "我的群聊");
			}
		});
		tapIn(main.getWindow().getDecorView(), "我的群聊");
		Intent next = nextStarted(main);
		assertEquals(ActivityMyChatGroup.class.getName(), next.getComponent().getClassName());
		final ActivityMyChatGroup groups = Robolectric.buildActivity(ActivityMyChatGroup.class, next).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(groups, "登山爱好者群");
			}
		});
		AbsListView list = (AbsListView) rowOf(TestSupport.findByText(groups.getWindow().getDecorView(), "登山爱好者群")).getParent();
		// The group is the only row, so child 0 at position 0 is it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		next = nextStarted(groups);
		// Group screens get the chat-server group id as a String under ID.
		assertEquals(group, next.getStringExtra(ID));
		final ActivityChatGroup chat = Robolectric.buildActivity(ActivityChatGroup.class, next).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The title is the group name plus its member count: the signed-in user and the
				// one peer make 2.
				return shows(chat, "登山爱好者群 (2人)");
			}
		});
		typeAndSend(chat, "大家好");
		List<EMMessage> got = inboxOf(b, group);
		assertEquals("大家好", ((EMTextMessageBody) got.get(got.size() - 1).getBody()).getMessage());
		// Each group message carries the sender's app user id in ext_group_userId, here the
		// signed-in user's id.
		assertEquals(me.intValue(), got.get(got.size() - 1).getIntAttribute("ext_group_userId", 0));
	}

	// ------------------------------------------------------------------ job 56

	/** Job 56: "+" › 发起群聊, pick a friend, name the group: the group exists with both and its chat opens. */
	@Test
	public void job56_createGroup() throws Exception {
		final Peer b = friend();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		TestSupport.idle(500);
		tapIn(main.getWindow().getDecorView(), "+");
		// The "+" menu is a popup window, reached through the application's shadow rather than the
		// activity's view tree.
		tapIn(Shadows.shadowOf(app()).getLatestPopupWindow().getContentView(), "发起群聊");
		Intent next = nextStarted(main);
		assertEquals(ActivityCreateChatGroup.class.getName(), next.getComponent().getClassName());
		final ActivityCreateChatGroup create = Robolectric.buildActivity(ActivityCreateChatGroup.class, next).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(create, "小乙");
			}
		});
		// Tapping the friend's name selects them as a member.
		tapIn(create.getWindow().getDecorView(), "小乙");
		((EditText) firstOf(create.getWindow().getDecorView(), EditText.class)).setText("周末爬山小分队");
		TestSupport.tap(create, "确定");
		next = nextStarted(create);
		assertEquals(ActivityChatGroup.class.getName(), next.getComponent().getClassName());
		// The group is read from the client's group manager by the id the create screen passed on.
		EMGroup group = EMClient.getInstance().groupManager().getGroup(next.getStringExtra(ID));
		assertEquals("周末爬山小分队", group.getGroupName());
		assertTrue(group.getMembers().contains(b.im));
		// Two members: the creator and the one chosen friend.
		assertEquals(2, group.getMemberCount());
	}

	// ------------------------------------------------------------------ job 57

	/** Job 57: the owner renames and pins the group, opens its QR code and dissolves it. */
	@Test
	public void job57_manageGroup() throws Exception {
		final Peer b = friend();
		final String group = myGroup("读书分享群组", b);
		final ActivityChatGroup chat = Robolectric.buildActivity(ActivityChatGroup.class,
				new Intent(app(), ActivityChatGroup.class).putExtra(ID, group)).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat, "读书分享群组 (2人)");
			}
		});
		TestSupport.tap(chat, "设置");
		Intent next = nextStarted(chat);
		final ActivityChatGroupOperation op = Robolectric.buildActivity(ActivityChatGroupOperation.class, next).setup().get();
		// The member grid, whose tiles end with the add and remove tiles.
		final AbsListView tiles = (AbsListView) op.findViewById(R.id.GridView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(op, "群聊设置 (2人)") && TestSupport.findByText(tiles, "删除") != null;
			}
		});
		// The add and remove tiles say what they do under their pictures and open the member picker to add (1) or remove (2).
		for (int type = 1; type <= 2; type++) {
			View word = TestSupport.findByText(tiles, type == 1 ? "添加" : "删除");
			// The label must be shown and laid out with a non-zero size, not merely present in the
			// tree.
			assertTrue(word.isShown() && word.getWidth() > 0 && word.getHeight() > 0);
			// The label's parent is the tile; its position comes from the grid so the click
			// reaches the right item.
			View tile = (View) word.getParent();
			tiles.performItemClick(tile, tiles.getPositionForView(tile), 0);
			Intent picker = nextStarted(op);
			assertEquals(ActivityChatGroupPersonMember.class.getName(), picker.getComponent().getClassName());
			// The picker's TYPE extra equals the loop value: 1 for add, 2 for remove.
			assertEquals(type, picker.getIntExtra("com.dalvoro.framework.common.TYPE", 0));
		}
		TestSupport.tap(op, "群名称");
		Dialog input = latestDialog("修改群名称");
		((EditText) firstOf(input.getWindow().getDecorView(), EditText.class)).setText("新的读书群");
		tapIn(input, "确定");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(op, "新的读书群");
			}
		});
		// The new name is stored on the chat server's group, not only shown on screen.
		assertEquals("新的读书群", EMClient.getInstance().groupManager().getGroup(group).getGroupName());
		TestSupport.tap(op, "置顶");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The pin status is requested anew on each poll until the server reports isStick.
				return new RequestCommon(op).getGroupStickStatus(me, group).getJsonResult().getBoolean("isStick");
			}
		});
		TestSupport.tap(op, "二维码");
		// The QR code entry only starts its screen, which is checked by class name.
		assertEquals(ActivityChartGroupZxingCode.class.getName(), nextStarted(op).getComponent().getClassName());
		TestSupport.tap(op, "删除");
		tapIn(latestDialog("确定解散该群吗？"), "确定");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return op.isFinishing();
			}
		});
		// After dissolving, the client no longer knows the group.
		assertNull(EMClient.getInstance().groupManager().getGroup(group));
	}

	/** Removing a member from the group tells the group who was removed by whom. */
	@Test
	public void job57_removedMemberHint() throws Exception {
		final Peer b = friend();
		final String group = myGroup("读书分享群组", b);
		// The settings screen is opened directly with the group id, skipping the chat screen.
		final ActivityChatGroupOperation op = Robolectric.buildActivity(ActivityChatGroupOperation.class,
				new Intent(app(), ActivityChatGroupOperation.class).putExtra(ID, group)).setup().get();
		final AbsListView tiles = (AbsListView) op.findViewById(R.id.GridView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.findByText(tiles, "删除") != null;
			}
		});
		// The remove tile is the parent of its "删除" label.
		View tile = (View) TestSupport.findByText(tiles, "删除").getParent();
		tiles.performItemClick(tile, tiles.getPositionForView(tile), 0);
		final ActivityChatGroupPersonMember picker = Robolectric.buildActivity(ActivityChatGroupPersonMember.class, nextStarted(op)).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(picker, "小乙");
			}
		});
		tapIn(picker.getWindow().getDecorView(), "小乙");
		// The confirm button counts the selected members, so one chosen peer shows "确定(1)".
		tapIn(picker.getWindow().getDecorView(), "确定(1)");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		final ActivityChatGroup chat = Robolectric.buildActivity(ActivityChatGroup.class,
				new Intent(app(), ActivityChatGroup.class).putExtra(ID, group)).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The hint is matched exactly as the chat shows it, including the leading space:
				// the removed member's name, then the remover's profile name set by
				// perfectProfile.
				return shows(chat, " \"小乙\" 被 \"测试者\" 移出了群聊");
			}
		});
	}

	// ------------------------------------------------------------------ job 58

	/** Job 58 (orphan): a group invitation from the chat server is listed; accepting opens the group. */
	@Test
	public void job58_acceptGroupInvitation() throws Exception {
		final Peer b = friend();
		// The peer must be logged into the chat client to create the group and invite; the group
		// starts with no members.
		chatLogin(b);
		EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
		final String group = EMClient.getInstance().groupManager().createGroup("摄影交流群组", "", new String[0], "", options).getGroupId();
		EMClient.getInstance().groupManager().inviteUser(group, new String[] { imOf(me) }, "来玩");
		// Back as the signed-in user, who has been invited but has not joined.
		backToMe();
		// the chat client's invitation callback, as it comes for a user who doesn't join at once
		app().onInvitationReceived(group, "摄影交流群组", b.im, "来玩");
		final ActivityChatGroupInvite invites = start(ActivityChatGroupInvite.class, null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(invites, "小乙邀请您加入\"摄影交流群组\"");
			}
		});
		TestSupport.tap(invites, "同意");
		Intent next = nextStarted(invites);
		assertEquals(ActivityChatGroup.class.getName(), next.getComponent().getClassName());
		assertEquals(group, next.getStringExtra(ID));
		// Accepting makes the signed-in user a member on the chat server.
		assertTrue(EMClient.getInstance().groupManager().getGroup(group).getMembers().contains(imOf(me)));
		// Once accepted, the invitation leaves the list.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !shows(invites, "小乙邀请您加入\"摄影交流群组\"");
			}
		});
	}


	// ------------------------------------------------------------------ job 59

	/** Job 59: a gift from the chat goes as far as the WeChat payment, which is cancelled: nothing is sent. */
	@Test
	public void job59_giftEndsUnpaid() throws Exception {
		final Peer b = friend();
		ActivityChat chat = chatWith(b);
		TestSupport.tap(chat, "礼物");
		Intent next = nextStarted(chat);
		assertEquals(ActivitySupportGift.class.getName(), next.getComponent().getClassName());
		ActivityController<ActivitySupportGift> controller = Robolectric.buildActivity(ActivitySupportGift.class, next).setup();
		final ActivitySupportGift gift = controller.get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(gift, "玫瑰");
			}
		});
		AbsListView grid = (AbsListView) gift.findViewById(R.id.GridView);
		// Position 1 is the second gift, whose price shows as "20元" once chosen.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(shows(gift, "20元"));
		TestSupport.tap(gift, "确定");
		next = nextStarted(gift);
		assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
		// The payment entry screen is only built; returning from it is modelled by the pause and
		// resume below.
		Robolectric.buildActivity(WXPayEntryActivity.class, next).setup();
		// The gift screen checks the payment result on returning to the foreground, hence the
		// pause and resume, and only then shows the cancel dialog.
		controller.pause().resume();
		assertNotNull(latestDialog("用户取消了支付."));
		assertFalse(gift.isFinishing());
		// No message in the peer's inbox is marked as a gift; an empty inbox passes too.
		for (EMMessage m : inboxOf(b, imOf(me))) {
			assertFalse("gift".equals(m.getStringAttribute("ext_type", null)));
		}
	}

	// ------------------------------------------------------------------ job 60

	/** Job 60: the group-sending helper asks chosen friends for lucky money, one message each, and keeps a record. */
	@Test
	public void job60_groupSendingAsk() throws Exception {
		final Peer b = friend();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_social).performClick();
		TestSupport.idle(500);
		tapIn(main.getWindow().getDecorView(), "+");
		// The helper is reached through the "+" popup like group creation.
		tapIn(Shadows.shadowOf(app()).getLatestPopupWindow().getContentView(), "群发助手");
		Intent next = nextStarted(main);
		ActivityGroupSendingHelper helper = Robolectric.buildActivity(ActivityGroupSendingHelper.class, next).setup().get();
		TestSupport.idle(1000);
		TestSupport.tap(helper, "发红包");
		next = nextStarted(helper);
		ActivityGroupSendingHelperLuckyMoney pick = Robolectric.buildActivity(ActivityGroupSendingHelperLuckyMoney.class, next).setup().get();
		TestSupport.idle(1000);
		TestSupport.tap(pick, "选择好友");
		// The friend picker is a dialog and is found by the friend's name inside it.
		final Dialog friends = latestDialog("小乙");
		tapIn(friends, "小乙");
		// One friend chosen gives the confirm label "确定(1)".
		tapIn(friends, "确定(1)");
		next = nextStarted(pick);
		assertEquals(ActivityChatLuckyMoneyAskMultiple.class.getName(), next.getComponent().getClassName());
		ActivityChatLuckyMoneyAskMultiple ask = Robolectric.buildActivity(ActivityChatLuckyMoneyAskMultiple.class, next).setup().get();
		TestSupport.idle(1500);
		TestSupport.tap(ask, "求红包"); // no note typed: the field's hint goes as the message
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "群发讨红包成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The helper's record list, page 1 of 20; the newest record carries the sent note and the
		// targets' user ids.
		JSONObject record = new RequestMessage(ask).getGroupSendingMessage(me, 1, 20).getJsonDataList().getJSONObject(0);
		assertEquals("老板,发个红包吧", record.getString("description"));
		assertEquals(b.id, record.getJSONArray("targetList").getJSONObject(0).getInt("userId"));
		List<EMMessage> got = inboxOf(b, imOf(me));
		EMMessage last = got.get(got.size() - 1);
		// The ask reaches the peer as a message flagged ext_redPacket_ask, with the note in its
		// msg attribute.
		assertEquals("ext_redPacket_ask", last.getStringAttribute("ext_redPacket", null));
		assertEquals("老板,发个红包吧", last.getStringAttribute("msg", null));
	}

	// ------------------------------------------------------------------ job 61

	/** Job 61: Me › customer service opens the chat with the service user; the feedback form (orphan) is accepted. */
	@Test
	public void job61_customerServiceAndFeedback() throws Exception {
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.main_tab_account).performClick();
		TestSupport.idle(1000);
		// The customer-service entry may be an inner view; clickable climbs to the view that takes
		// the click.
		clickable(main.findViewById(R.id.id_30)).performClick();
		Intent next = nextStarted(main);
		assertEquals(ActivityChat.class.getName(), next.getComponent().getClassName());
		final ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, next).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat, "客服小美");
			}
		});
		typeAndSend(chat, "怎么充值");
		// The message lands in the conversation with the chat account of app user 1, which this
		// chat opened.
		EMMessage sent = conversation(imOf(1)).getLastMessage();
		assertEquals("怎么充值", ((EMTextMessageBody) sent.getBody()).getMessage());
		// SUCCESS shows the chat client finished sending, not only that the message was queued.
		assertEquals(EMMessage.Status.SUCCESS, sent.status());

		final ActivityFeedback feedback = start(ActivityFeedback.class, null);
		final Spinner types = (Spinner) feedback.findViewById(R.id.id_2);
		// The type spinner is filled from a request, and the form is only sent once it has
		// entries.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return types.getCount() > 0;
			}
		});
		TestSupport.type(feedback, R.id.id_3, "聊天很好用");
		TestSupport.tap(feedback, "确定");
		// The thanks dialog's confirm closes the form.
		tapIn(latestDialog("感谢您的反馈"), "确定");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Chat needs a completed profile and another person; an unknown person's chat shows the server's refusal. */
	@Test
	public void rule_whoMayChat() throws Exception {
		// Opening one's own profile and tapping chat is refused with a dialog.
		ActivityPersonInformation own = start(ActivityPersonInformation.class, extras(me));
		TestSupport.tap(own, "聊天");
		assertNotNull(latestDialog("不能跟自己私聊."));
		// The profile is not completed in this test, so chatting with another person first sends
		// the user to complete it.
		Peer b = peer();
		ActivityPersonInformation other = start(ActivityPersonInformation.class, extras(b.id));
		TestSupport.tap(other, "聊天");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), nextStarted(other).getComponent().getClassName());
		// The chat is opened directly for an id no user has; the server's refusal shows as a
		// dialog.
		Robolectric.buildActivity(ActivityChat.class, new Intent(app(), ActivityChat.class).putExtras(extras(987654))).setup();
		assertNotNull(latestDialog("用户不存在"));
	}

	/** A group needs a name of 5 to 10 characters; the feedback form needs its text. */
	@Test
	public void rule_requiredFields() throws Exception {
		// A friend is needed so the create screen has someone to list and pick.
		friend();
		final ActivityCreateChatGroup create = start(ActivityCreateChatGroup.class, null);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(create, "小乙");
			}
		});
		EditText name = (EditText) firstOf(create.getWindow().getDecorView(), EditText.class);
		// An empty name is refused first; a one-character name is refused by the length rule.
		TestSupport.tap(create, "确定");
		tapIn(latestDialog("请输入群名字"), "确定");
		name.setText("群");
		TestSupport.tap(create, "确定");
		tapIn(latestDialog("请输入5~10个中文的群名字"), "确定");
		assertNull(nextStarted(create));
		// Neither refusal created a group on the chat server.
		assertTrue(EMClient.getInstance().groupManager().getJoinedGroupsFromServer().isEmpty());

		final ActivityFeedback feedback = start(ActivityFeedback.class, null);
		TestSupport.tap(feedback, "确定");
		// An empty feedback text is refused with a dialog.
		assertNotNull(latestDialog("请填写反馈的内容."));
	}

	// ------------------------------------------------------------------ helpers

	/** A peer who follows the signed-in user and is followed back (chat opens for free). */
	Peer friend() throws Exception {
		// Follow both ways in this order: profile completed, peer made, the signed-in user follows
		// the peer, then the peer follows back with its own token.
		perfectProfile();
		Peer b = peer();
		follow(null, b.id);
		follow(b, me);
		return b;
	}

	/** The chat with the peer, as the lists open it, once it shows the peer's name. */
	static ActivityChat chatWith(Peer b) throws Exception {
		// Same user-id extra the lists and the profile put in the intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class).putExtras(extras(b.id));
		final ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(chat, "小乙");
			}
		});
		return chat;
	}

	static EMConversation conversation(String id) {
		// false asks the client not to create a conversation, so the result is null when there is
		// none.
		return EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.Chat, false);
	}

	/** A group the signed-in user creates on the chat server with the peers in it. */
	static String myGroup(String name, Peer... members) throws Exception {
		// Only the peers' chat names go in the member array; the creating user joins by creating.
		String[] ims = new String[members.length];
		for (int i = 0; i < members.length; i++) {
			ims[i] = members[i].im;
		}
		return EMClient.getInstance().groupManager().createGroup(name, "", ims, "", new EMGroupManager.EMGroupOptions()).getGroupId();
	}

	/** The signed-in user logs back into the chat server as the app does after a peer used it. */
	void backToMe() throws Exception {
		// The server hands the signed-in user's chat credentials, as it does when the app logs in.
		HttpResponse hr = new RequestMessage(app()).getHuanXinIMAccount(me);
		app().loginHuanXinIM(hr.getJsonData().getString("userName"), hr.getJsonData().getString("password"));
		final String im = hr.getJsonData().getString("userName");
		// Login completes asynchronously; the wait ends when the client's current user is the
		// signed-in user's chat name.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return im.equals(EMClient.getInstance().getCurrentUser());
			}
		});
	}

	/** The peer logs into the chat server and sends a text to the signed-in user, who then logs back in as the app does. */
	void fromPeer(Peer b, String text) throws Exception {
		// The recipient's chat name is read first, then the peer logs in and sends the text to it.
		String meIm = imOf(me);
		chatLogin(b);
		EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, meIm));
		backToMe();
	}

	static void tapIn(View root, String text) {
		View v = TestSupport.findByText(root, text);
		if (v == null) {
			// A missing view fails the test with the text it looked for.
			throw new AssertionError("no view shows " + text);
		}
		clickable(v).performClick();
	}

	static void tapIn(Dialog dialog, String text) {
		tapIn(dialog.getWindow().getDecorView(), text);
	}

	/** The message bubble of the newest row shown in a chat. */
	static View lastBubble(Activity chat) {
		// The message list sits inside the pull-to-refresh container and its last child is the
		// newest row.
		AbsListView list = (AbsListView) firstOf(chat.findViewById(R.id.ViewListViewPullRefresh), AbsListView.class);
		return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.bubble);
	}

	/** The newest message row shown in a chat (the list's footer is not one). */
	static View lastRow(Activity chat) {
		AbsListView list = (AbsListView) firstOf(chat.findViewById(R.id.ViewListViewPullRefresh), AbsListView.class);
		// Steps back from the last child until it finds a chat row, skipping non-row children;
		// with children [row, row, footer] it returns index 1.
		for (int i = list.getChildCount() - 1; ; i--) {
			if (list.getChildAt(i) instanceof MyEaseChatRow) {
				return list.getChildAt(i);
			}
		}
	}

	static View clickable(View v) {
		// Climbs parents until a clickable view, since text views inside rows and buttons are
		// often not clickable themselves.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The list row holding the view. */
	static View rowOf(View v) {
		// Stops at the view whose parent is the list, that is the row.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	static Bundle extras(int id) {
		Bundle b = new Bundle();
		b.putInt(ID, id);
		return b;
	}

	static <T extends Activity> T start(Class<T> type, Bundle extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Null extras give a plain intent with no ID.
		if (extras != null) {
			intent.putExtras(extras);
		}
		// setup runs create, start and resume; the 1.5 s idle lets the first requests finish
		// before the caller looks at the screen.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idle(1500);
		return activity;
	}

	static void idleUntil(Callable<Boolean> done) throws Exception {
		// Polls for at most 15 s; a timeout surfaces as an AssertionError, which nextStarted
		// catches.
		TestSupport.idleUntil(done, 15000);
	}

	static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array lets the callable hand back the intent it popped.
		final Intent[] next = new Intent[1];
		try {
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					next[0] = Shadows.shadowOf(activity).getNextStartedActivity();
					return next[0] != null;
				}
			});
		} catch (AssertionError e) {
			// No activity started within the wait, so null; tests assert on it to show nothing was
			// opened.
			return null;
		}
		return next[0];
	}

	static boolean shows(Activity activity, String text) {
		return TestSupport.findByText(activity.getWindow().getDecorView(), text) != null;
	}

	/** The newest shown dialog once it shows that text. */
	static Dialog latestDialog(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only the newest dialog counts, and only while it is showing and contains the
				// text; older dialogs are ignored.
				return d != null && d.isShowing() && TestSupport.findByText(d.getWindow().getDecorView(), text) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	static void typeAndSend(Activity chat, String text) throws Exception {
		// The first EditText in the chat window is the message input; "发送" then sends it, and 500
		// ms lets the row appear.
		android.widget.EditText edit = (android.widget.EditText) firstOf(chat.getWindow().getDecorView(), android.widget.EditText.class);
		edit.setText(text);
		TestSupport.tap(chat, "发送");
		TestSupport.idle(500);
	}

	static View firstOf(View root, Class<?> type) {
		// Depth-first, in child order, returning root itself when it matches and null when nothing
		// does.
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = firstOf(((android.view.ViewGroup) root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Completes the signed-in user's profile as the profile screen does, so chat is allowed. */
	void perfectProfile() throws Exception {
		// The activity is built but not set up; it only serves as the host the request needs.
		BaseActivity host = Robolectric.buildActivity(ActivityPersonInformation.class).get();
		HttpResponse hr = new RequestAccount(host).commitUserInformation(me, "测试者", "男", 631152000000L, 175, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null);
		// A failure shows the server's message in the assertion.
		assertTrue(hr.getMessage(), hr.isSuccess());
		hr = new RequestPerson(host).getCurrentPerson(me);
		// The server's checkStatus is copied into the app so its local account state shows the
		// completed profile.
		app().setAccountStatus(hr.getJsonData().getJSONObject("userInfo").getString("checkStatus"));
	}

	/** A new user who logged in with its own token, plus the chat account the server hands it. */
	static Peer peer() throws Exception {
		final Peer p = new Peer();
		// Registered with a known password, then logged in with it RSA-encrypted and
		// Base64-encoded as the app sends it.
		p.phone = TestSupport.registered("secret123");
		HttpResponse hr = new RequestAccount(app()).login(p.phone, new UtilSecurity().encryptUTF8Base64RSA("secret123"));
		p.token = hr.getJsonResult().getString("token");
		p.id = hr.getJsonResult().getInt("userId");
		// Anonymous subclass whose getToken sends the peer's token, so the chat account asked for
		// is the peer's.
		hr = new RequestMessage(app()) {
			@Override
			protected HttpParam getToken() {
				return new HttpParam("token", p.token);
			}
		}.getHuanXinIMAccount(p.id);
		p.im = hr.getJsonData().getString("userName");
		p.imPassword = hr.getJsonData().getString("password");
		// Same token override, so the profile update is made as the peer; it sets the "小乙" name
		// the tests wait for.
		hr = new RequestAccount(app()) {
			@Override
			protected HttpParam getToken() {
				return new HttpParam("token", p.token);
			}
		}.commitUserInformation(p.id, "小乙", "女", 662688000000L, 165, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null);
		assertTrue(hr.getMessage(), hr.isSuccess());
		return p;
	}

	/** who (null = the signed-in user) follows target through the app's request. */
	static void follow(final Peer who, int target) throws Exception {
		BaseActivity host = Robolectric.buildActivity(ActivityPersonInformation.class).get();
		// With null the default request sends the signed-in user's token; otherwise the override
		// sends the peer's.
		RequestPerson r = who == null ? new RequestPerson(host) : new RequestPerson(host) {
			@Override
			protected HttpParam getToken() {
				return new HttpParam("token", who.token);
			}
		};
		// The follower id matches the token: the signed-in user's id for null, else the peer's.
		HttpResponse hr = r.addToMyAttention(who == null ? app().getAccount().getUserId() : who.id, target);
		assertTrue(hr.getMessage(), hr.isSuccess());
	}

	static String imOf(int userId) throws Exception {
		// Asked with the signed-in user's token; returns the chat-server user name for that app
		// user id.
		return new RequestMessage(app()).getHuanXinIMAccount(userId).getJsonData().getString("userName");
	}

	/** Logs the peer into the chat server (the signed-in user leaves it) and reads one conversation. */
	static List<EMMessage> inboxOf(Peer p, String from) {
		// After this the chat client is logged in as the peer until backToMe or another chatLogin.
		chatLogin(p);
		EMConversation c = EMClient.getInstance().chatManager().getConversation(from, EMConversation.EMConversationType.Chat, false);
		// Up to 100 stored messages of that conversation; an empty list when the peer has no
		// conversation with from.
		return c == null ? new java.util.ArrayList<EMMessage>() : c.loadMoreMsgFromDB(null, 100);
	}

	static void chatLogin(Peer p) {
		// Any current session is ended first, so the login below is the peer's.
		EMClient.getInstance().logout(true);
		// Holds the error code the callback reports; it stays 0 unless onError ran before the
		// assertion.
		final int[] error = {0};
		EMClient.getInstance().login(p.im, p.imPassword, new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				error[0] = code;
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertEquals(0, error[0]);
	}
}
