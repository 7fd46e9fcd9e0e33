package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityAddFriend;
import com.evsavia.appointment.activity.ActivityAttentionSpecial;
import com.evsavia.appointment.activity.ActivityLeaderBoard;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyAttention;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.ActivityPersonInformationVIP;
import com.evsavia.appointment.activity.ActivityPhoneContact;
import com.evsavia.appointment.activity.ActivitySearch;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.LeaderBoard;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestCommon;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20-30: discover people and follow them, from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Jobs20_30DiscoverTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.awaitServer();
	}

	// ------------------------------------------------------------------ jobs

	/** Job 20: the home tab shows the stand-in's moments with the banner row; a banner opens its target. */
	@Test
	public void job20_homeFeedShowsMomentsAndBanners() throws Exception {
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View row = scrollRow(child(child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0), 0).getView(), "周末去了趟莫干山");
		assertNotNull(row);
		assertNotNull(findText(row, "好美,下次一起去"));
		((ListView) row.getParent()).setSelection(0);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.adv_pager) != null;
			}
		}, 15000);
		ViewPager banners = (ViewPager) main.findViewById(R.id.adv_pager);
		assertEquals(2, banners.getAdapter().getCount());
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < banners.getChildCount(); i++) {
			banners.getChildAt(i).performClick();
			opened.add(Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(opened.toString(), opened.contains(ActivityPartyDetail.class.getName()));
		assertTrue(opened.toString(), opened.contains(ActivitySpecialDetail.class.getName()));
	}

	/** Job 20 after job 8: once the user logs out in the settings, the home tab lists the moments as for a visitor. */
	@Test
	public void job20_homeFeedAfterLogOut() throws Exception {
		TestSupport.signIn();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "我的");
		com.evsavia.appointment.activity.ActivitySetting setting = Robolectric.buildActivity(com.evsavia.appointment.activity.ActivitySetting.class).setup().get();
		TestSupport.tap(setting, "退出登录");
		// the log-out reaches the main screen, which turns back to the home tab
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.main_tab_home).isSelected();
			}
		}, 15000);
		assertThrows(ExceptionAccount.class, () -> ((Application) RuntimeEnvironment.getApplication()).getAccount());
		View feed = child(child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0), 0).getView();
		assertNotNull(scrollRow(feed, "周末去了趟莫干山"));
	}

	/** Job 21: follow a recommended person on the home tab. */
	@Test
	public void job21_followRecommendedOneThenAll() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fragment favourite = child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0);
		tab(favourite, "推荐");
		View row = waitRow(child(favourite, 1).getView(), "林晓雨");
		press(row.findViewById(R.id.id_5));
		waitText(row, "已关注");
		assertTrue(following(main).contains(2));
	}

	/** Job 21: "follow all" on the social tab's recommended people. */
	@Test
	public void job21_followAllFromSocialTab() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fragment social = socialTab(main);
		press(findText(direct(social.getView(), R.id.id_0), "关注"));
		Fragment attention = child(social, 1);
		View list = child(attention, 0).getView();
		waitText(list, "陈浩然");
		ListView rows = ((com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView) list.findViewById(R.id.ViewListViewPullRefresh)).getRefreshableView();
		rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
		press(waitText(list, "全部关注"));
		waitText(list, "已关注");
		assertTrue(following(main).containsAll(java.util.Arrays.asList(2, 3, 4, 5)));
	}

	/** Job 22: the follow tab shows moments of people I follow; the social tab's 动态 page shows their party activity and opens the party. */
	@Test
	public void job22_followedMomentsAndFriendsPartyActivity() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertTrue(new RequestPerson(main).addToMyAttention(me(), 2).isSuccess());
		Fragment favourite = child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0);
		tab(favourite, "关注");
		View follow = child(favourite, 2).getView();
		waitText(follow, "周末去了趟莫干山");
		Fragment chat = child(socialTab(main), 0);
		press(findText(chat.getView().findViewById(R.id.id_0), "动态"));
		View operations = child(chat, 2).getView();
		waitText(operations, "林晓雨喜欢了活动");
		View row = waitRow(operations, "北京读书分享会");
		ListView rows = (ListView) row.getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		Intent party = waitStarted(main);
		assertEquals(ActivityPartyDetail.class.getName(), party.getComponent().getClassName());
		assertEquals(503, party.getIntExtra("com.dalvoro.framework.common.ID", 0));
	}

	/** Job 23: the square shows public moments, people of my constellation and of my city. */
	@Test
	public void job23_squareMomentsConstellationAndCity() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("FragmentHome");
		press(findText(home.getView(), "广场"));
		Fragment square = child(home, 1);
		assertNotNull(scrollRow(child(square, 0).getView(), "陈浩然"));
		tab(square, "双鱼座");
		assertNotNull(scrollRow(child(square, 1).getView(), "林晓雨"));
		assertNull(scrollRow(child(square, 1).getView(), "陈浩然"));
		tab(square, "同城");
		assertNotNull(scrollRow(child(square, 2).getView(), "陈浩然"));
		assertNull(scrollRow(child(square, 2).getView(), "王思琪"));
	}

	/** Job 24: the likes board counts only the likes of the period picked (week, month, total); a follow from the followers board is stored. */
	@Test
	public void job24_leaderBoards() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("FragmentHome");
		press(findText(home.getView(), "排行"));
		final Fragment boards = child(home, 2);
		// besides this week's, 林晓雨 got 2 likes 20-22 days ago and 2 more 50-70 days ago (the seed)
		final int week = score(child(boards, 0).getView(), "林晓雨");
		for (final int[] period : new int[][] { { R.id.id_1, week + 2 }, { R.id.id_3, week + 4 } }) { // the month, then all time
			press(findText(direct(boards.getView(), R.id.id_0), "赞榜")); // the tab again opens its period menu
			press(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(period[0]));
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return score(child(boards, 0).getView(), "林晓雨") == period[1];
				}
			}, 15000);
		}
		RequestCommon server = new RequestCommon(main);
		while (server.getLeaderBoardAttention(me()).getJsonDataList().length() <= 20) { // more people than one page
			TestSupport.registered("secret123");
		}
		List<Integer> ranked = new ArrayList<Integer>();
		JSONArray a = server.getLeaderBoardAttention(me()).getJsonDataList();
		for (int i = 0; i < a.length(); i++) {
			ranked.add(a.getJSONObject(i).getInt("userId"));
		}
		tab(boards, "关注榜");
		assertEquals(ranked, boardToEnd(child(boards, 1).getView(), ranked.size()));
		View row = scrollRow(child(boards, 1).getView(), "林晓雨");
		press(findText(row, "关注"));
		waitText(row, "已关注");
		assertTrue(following(main).contains(2));
	}

	/**
	 * Scrolls the board from its top to its last row as a finger does and returns the user ids of its rows,
	 * the last one read off the last row shown; stops once it holds more than max rows.
	 */
	private static List<Integer> boardToEnd(View board, int max) throws Exception {
		ViewFrameLayoutPullRefreshListView frame = (ViewFrameLayoutPullRefreshListView) board.findViewById(R.id.ViewListViewPullRefresh);
		final PullRefreshAdapter<?> adapter = frame.getPullRefreshAdapter();
		ListView rows = frame.getRefreshableView();
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() > 0 && !adapter.isLoadingData();
			}
		};
		for (int position = 0; adapter.getCount() <= max; position = Math.max(position + 1, rows.getLastVisiblePosition())) {
			rows.setSelection(position);
			TestSupport.idleUntil(loaded, 15000);
			if (rows.getLastVisiblePosition() >= rows.getCount() - 1) {
				break;
			}
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			ids.add(((LeaderBoard) adapter.getItem(i)).getUserId());
		}
		for (int i = rows.getChildCount() - 1; i >= 0; i--) {
			if (rows.getChildAt(i).getTag(R.id.id_value) instanceof LeaderBoard) {
				ids.add(((LeaderBoard) rows.getChildAt(i).getTag(R.id.id_value)).getUserId());
				return ids;
			}
		}
		return ids;
	}

	/** The score a board's row shows for that person; -1 while the row is not there. */
	private static int score(View board, String name) throws Exception {
		View row = scrollRow(board, name);
		return row == null ? -1 : Integer.parseInt(((TextView) row.findViewById(R.id.id_6)).getText().toString());
	}

	/** Job 25: search lists people and finds one by user number, which opens the profile and is kept in the history. */
	@Test
	public void job25_searchPeopleAndByNumber() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		press(findText(main.getSupportFragmentManager().findFragmentByTag("FragmentHome").getView(), "搜索"));
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		waitText(search, "岁");
		edit(search).setText("100003");
		press(search.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		Intent profile = waitStarted(search);
		assertEquals(ActivityPersonInformation.class.getName(), profile.getComponent().getClassName());
		assertEquals(3, profile.getIntExtra("com.dalvoro.framework.common.ID", 0));
		assertTrue(new com.evsavia.appointment.common.MyUtilUseShareProperty(search).getSearchRecord().toString().contains("陈浩然"));
	}

	/** Job 26: a profile shows the person; the VIP profile rates her looks, which the stand-in stores. */
	@Test
	public void job26_profileAndFaceScore() throws Exception {
		signInComplete();
		ActivityPersonInformation info = Robolectric.buildActivity(ActivityPersonInformation.class, person(5)).setup().get();
		waitText(info, "赵明轩");
		// The toolbar's pictures say what they do: 分享 opens the share sheet, 返回 closes the profile.
		press(word(info, "分享"));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.id_6) != null;
			}
		}, 15000);
		press(word(info, "返回"));
		assertTrue(info.isFinishing());
		final ActivityPersonInformationVIP vip = Robolectric.buildActivity(ActivityPersonInformationVIP.class, person(5)).setup().get();
		waitText(vip, "赵先生");
		word(vip, "返回");
		word(vip, "分享");
		press(word(vip, "颜值打分"));
		press(vip.findViewById(R.id.id_c5));
		waitText(vip, "80分");
		press(vip.findViewById(R.id.id_c9));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return vip.findViewById(R.id.id_c0).getVisibility() == View.GONE;
			}
		}, 15000);
		HttpResponse hr = new RequestMessage(vip).getFaceScore(5, 1, 50);
		assertTrue(hr.getJsonDataList().toString().contains("\"fromUid\":" + me() + ",\"toUid\":5,\"amount\":4")
				|| hr.getJsonDataList().toString().contains("\"amount\":4"));
	}

	/** Job 27: add friend shows my number and finds a person by phone, whose profile opens. */
	@Test
	public void job27_addFriendByNumber() throws Exception {
		signInComplete();
		ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
		waitText(add, "我的易约号: ");
		TestSupport.type(add, R.id.id_0, "13900000004");
		press(add.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		Intent profile = waitStarted(add);
		assertEquals(ActivityPersonInformation.class.getName(), profile.getComponent().getClassName());
		waitText(Robolectric.buildActivity(ActivityPersonInformation.class, profile).setup().get(), "王思琪");
	}

	/** Job 27, phone contacts: a contact who hasn't joined shows under 未加入; 邀请 opens an SMS to that number with my invite link. */
	@Test
	public void job27_inviteAPhoneContact() throws Exception {
		signInComplete();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityPhoneContact contacts = Robolectric.buildActivity(ActivityPhoneContact.class).setup().get();
		waitText(contacts, "老同学");
		TestSupport.tap(contacts, "邀请");
		Intent sms = waitStarted(contacts);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13500000027", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("inviteUid=" + me()));
	}

	/** The phone's address book: one contact (name, number, no photo, contact id), as the contact screen asks for it. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"老同学", "13500000027", 0, 1});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Job 28: the profile's follow button follows and unfollows. */
	@Test
	public void job28_followAndUnfollowFromProfile() throws Exception {
		signInComplete();
		ActivityPersonInformation info = Robolectric.buildActivity(ActivityPersonInformation.class, person(4)).setup().get();
		View button = info.findViewById(R.id.btn_hadSubcribe);
		waitText(info, "王思琪");
		TestSupport.tap(info, "关注");
		waitText(button, "已关注");
		assertTrue(following(info).contains(4));
		TestSupport.tap(info, "已关注");
		waitGone(button, "已关注");
		assertFalse(following(info).contains(4));
	}

	/** Job 29: my follow list shows whom I follow; its delete button unfollows one, clear-all the rest. */
	@Test
	public void job29_myFollowListAndDelete() throws Exception {
		signInComplete();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertTrue(new RequestPerson(main).addToMyAttention(me(), 3).isSuccess());
		assertTrue(new RequestPerson(main).addToMyAttention(me(), 5).isSuccess());
		Fragment social = socialTab(main);
		press(findText(direct(social.getView(), R.id.id_0), "关注"));
		Fragment attention = child(social, 1);
		tab(attention, "我的关注");
		View mine = child(attention, 1).getView();
		View row = waitRow(mine, "陈浩然");
		waitRow(mine, "赵明轩");
		press(row.findViewById(R.id.id_0));
		waitGone(mine, "陈浩然");
		assertEquals(1, following(main).size());
		press(findText(mine, "清空"));
		press(TestSupport.findByText(dialog("确定清空吗？"), "确定"));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return following(main).isEmpty();
			}
		}, 15000);
		waitGone(mine, "赵明轩");
	}

	/** Job 30: follow a topic from its detail page; my own profile › 专题 lists it with its clear button, and clearing empties it. */
	@Test
	public void job30_followTopicListAndClear() throws Exception {
		signInComplete();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		TestSupport.tap(main, "活动");
		TestSupport.idle(500);
		TestSupport.tap(main, "专题");
		press(waitText(main, "我的城市夜景"));
		Intent topic = waitStarted(main);
		assertEquals(ActivitySpecialDetail.class.getName(), topic.getComponent().getClassName());
		ActivitySpecialDetail detail = Robolectric.buildActivity(ActivitySpecialDetail.class, topic).setup().get();
		waitText(detail, "晒出你眼中的城市夜色");
		press(detail.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		press(TestSupport.findByText(dialog("关注"), "关注"));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return new RequestSpecial(main).getPersonAttentionSpecial(me(), 1, 20).getJsonDataList().length() == 1;
			}
		}, 15000);
		TestSupport.tap(main, "我的");
		waitText(main, "ID: ");
		press(main.getSupportFragmentManager().findFragmentByTag("FragmentAccount").getView().findViewById(R.id.id_1));
		ActivityPersonInformation profile = Robolectric.buildActivity(ActivityPersonInformation.class, waitStarted(main)).setup().get();
		assertEquals(me(), profile.getIntent().getIntExtra("com.dalvoro.framework.common.ID", 0));
		waitText(profile, "测试");
		TestSupport.tap(profile, "专题");
		final ActivityAttentionSpecial mine = Robolectric.buildActivity(ActivityAttentionSpecial.class, waitStarted(profile)).setup().get();
		waitText(mine, "我的城市夜景");
		View clear = mine.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
		assertTrue(clear.isShown());
		press(clear);
		TestSupport.findByText(dialog("确定"), "确定").performClick();
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mine.isFinishing();
			}
		}, 15000);
		assertEquals(0, new RequestSpecial(mine).getPersonAttentionSpecial(me(), 1, 20).getJsonDataList().length());
	}

	// ------------------------------------------------------------------ rules and error paths

	/** Following needs a login, then a completed profile; following oneself is refused by the server. */
	@Test
	public void rules_followNeedsLoginProfileAndAnother() throws Exception {
		ActivityPersonInformation visitor = Robolectric.buildActivity(ActivityPersonInformation.class, person(2)).setup().get();
		TestSupport.idle(1000);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Fragment favourite = child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0);
		tab(favourite, "推荐");
		press(waitRow(child(favourite, 1).getView(), "林晓雨").findViewById(R.id.id_5));
		assertEquals(ActivityLogin.class.getName(), waitStarted(main).getComponent().getClassName());

		TestSupport.signIn();
		ActivityPersonInformation info = Robolectric.buildActivity(ActivityPersonInformation.class, person(2)).setup().get();
		waitText(info, "林晓雨");
		TestSupport.tap(info, "关注");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), waitStarted(info).getComponent().getClassName());
		assertTrue(following(info).isEmpty());

		signInComplete();
		ActivityPersonInformation own = Robolectric.buildActivity(ActivityPersonInformation.class, person(me())).setup().get();
		waitText(own, "测试");
		TestSupport.tap(own, "关注");
		dialog("不能关注自己");
		assertTrue(following(own).isEmpty());
	}

	/** Search and add-friend check the number: empty is refused locally, an unknown one by the server. */
	@Test
	public void rules_numberSearchChecks() throws Exception {
		signInComplete();
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		press(search.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		assertEquals("请输入易约号.", ShadowToast.getTextOfLatestToast());
		edit(search).setText("999999");
		press(search.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		dialog("未找到该用户");
		assertNull(Shadows.shadowOf(search).getNextStartedActivity());

		ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
		press(add.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		dialog("请输入易悦号/手机号");
		assertNull(Shadows.shadowOf(add).getNextStartedActivity());
	}

	/** Job 24, orphan ActivityLeaderBoard (started by intent): its weekly board lists the stand-in's people. */
	@Test
	public void job24_orphanLeaderBoardScreen() throws Exception {
		Activity board = Robolectric.buildActivity(ActivityLeaderBoard.class, new Intent(RuntimeEnvironment.getApplication(), ActivityLeaderBoard.class)).setup().get();
		assertNotNull(findText(waitRow(board.getWindow().getDecorView(), "林晓雨"), "冠军"));
	}

	/** Job 29, orphan ActivityMyAttention (started by intent): its "my attention" page lists whom I follow. */
	@Test
	public void job29_orphanMyAttentionScreen() throws Exception {
		signInComplete();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertTrue(new RequestPerson(main).addToMyAttention(me(), 3).isSuccess());
		Activity mine = Robolectric.buildActivity(ActivityMyAttention.class, new Intent(main, ActivityMyAttention.class)).setup().get();
		// page 0 is not loaded on open (its fragment does not exist yet), so the user switches tabs and back
		press(findText(mine.findViewById(R.id.id_0), "关注我的"));
		press(findText(mine.findViewById(R.id.id_0), "我的关注"));
		waitRow(mine.getWindow().getDecorView(), "陈浩然");
	}

	// ------------------------------------------------------------------ helpers

	/** A signed-in user who has completed the profile (Shanghai, Pisces) and signed in again, as after job 9. */
	private static void signInComplete() throws Exception {
		String phone = TestSupport.signIn();
		HttpResponse hr = new RequestAccount((Application) RuntimeEnvironment.getApplication()).commitUserInformation(me(), "测试" + phone.substring(7),
				"男", 631152000000L, 178, "上海", "上海", null, null, null, null, "双鱼座", null, null, null, null, null, null, null, null);
		assertTrue(hr.getMessage(), hr.isSuccess());
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 15000);
		assertTrue(((Application) RuntimeEnvironment.getApplication()).isPerfectAccountInfo());
		while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
			// drops the screens the first login opened (profile completion)
		}
	}

	/** The intent every avatar uses to open a profile. */
	private static Intent person(int userId) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityPersonInformation.class).putExtra("com.dalvoro.framework.common.ID", userId);
	}

	private static Intent waitStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		}, 15000);
		return started[0];
	}

	private static void waitGone(final View root, final String part) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return findText(root, part) == null;
			}
		}, 15000);
	}

	/** Waits for the dialog showing that text and returns its window's view. */
	private static View dialog(final String text) throws Exception {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
			}
		}, 15000);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The direct child of a fragment's view with that id (its own tab strip, not one of its pages'). */
	private static View direct(View root, int id) {
		for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			if (((ViewGroup) root).getChildAt(i).getId() == id) {
				return ((ViewGroup) root).getChildAt(i);
			}
		}
		throw new AssertionError("no direct child");
	}

	/** Opens the social tab of the main screen as the user does and returns its fragment once shown. */
	private static Fragment socialTab(final ActivityMain main) throws Exception {
		press(main.findViewById(R.id.main_tab_social));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag("FragmentSocial");
				return f != null && f.getView() != null && f.getView().isShown();
			}
		}, 15000);
		return main.getSupportFragmentManager().findFragmentByTag("FragmentSocial");
	}

	/** The screen's (first) text field. */
	private static android.widget.EditText edit(Activity activity) {
		java.util.ArrayList<View> all = new java.util.ArrayList<View>();
		all.add(activity.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof android.widget.EditText) {
				return (android.widget.EditText) all.get(i);
			}
			if (all.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		throw new AssertionError("no text field");
	}

	private static int me() throws Exception {
		return ((Application) RuntimeEnvironment.getApplication()).getAccount().getUserId();
	}

	/** The ids the signed-in user follows, read back through the app's own request. */
	private static List<Integer> following(BaseActivity activity) throws Exception {
		HttpResponse hr = new RequestPerson(activity).getAttention(me(), 1, 100);
		assertTrue(hr.getMessage(), hr.isSuccess());
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray a = hr.getJsonDataList();
		for (int i = 0; i < a.length(); i++) {
			ids.add(a.getJSONObject(i).getInt("userId"));
		}
		return ids;
	}

	/** The page at that position of a fragment's own pager. */
	private static Fragment child(Fragment parent, int position) {
		ViewPager pager = (ViewPager) parent.getView().findViewById(R.id.ViewPager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	/** Taps the tab with that title in the fragment's own tab strip (a direct child of its view). */
	private static void tab(Fragment fragment, String title) {
		press(findText(direct(fragment.getView(), R.id.id_0), title));
	}

	/** A shown TextView whose text contains part. */
	private static View findText(View root, String part) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findText(((ViewGroup) root).getChildAt(i), part);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view with exactly that word, which has a size. */
	private static View word(Activity activity, String word) {
		View v = TestSupport.findByText(activity.getWindow().getDecorView(), word);
		assertTrue(word, v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		return v;
	}

	/** Clicks the view or, as a finger does, the nearest clickable view around it. */
	private static void press(View view) {
		assertNotNull("nothing to press", view);
		View v = view;
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View waitText(final Activity activity, final String part) throws Exception {
		return waitText(activity.getWindow().getDecorView(), part);
	}

	private static View waitText(final View root, final String part) throws Exception {
		try {
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return findText(root, part) != null;
				}
			}, 15000);
		} catch (AssertionError e) {
			dump(root.getRootView());
			throw new AssertionError("not shown: " + part);
		}
		return findText(root, part);
	}

	/** The list row (a child of a ListView) showing that text. */
	private static View waitRow(View root, String part) throws Exception {
		View v = waitText(root, part);
		while (!(v.getParent() instanceof android.widget.AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Scrolls the list under root from its top down a screen at a time, as a finger does (showing the last
	 * row loads the next page), and returns the first row showing part; null once the last row has shown.
	 * Other tests' data may come first, so the seeded rows can be far down.
	 */
	private static View scrollRow(View root, String part) throws Exception {
		com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView frame = (com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView) root
				.findViewById(R.id.ViewListViewPullRefresh);
		final com.dalvoro.framework.view.PullRefreshAdapter<?> adapter = frame.getPullRefreshAdapter();
		Callable<Boolean> loaded = new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() > 0 && !adapter.isLoadingData();
			}
		};
		TestSupport.idleUntil(loaded, 15000);
		ListView rows = frame.getRefreshableView();
		for (int position = 0;; position = Math.max(position + 1, rows.getLastVisiblePosition())) {
			rows.setSelection(position);
			TestSupport.idleUntil(loaded, 15000);
			View v = findText(rows, part);
			if (v != null) {
				while (v.getParent() != rows) {
					v = (View) v.getParent();
				}
				return v;
			}
			if (rows.getLastVisiblePosition() >= rows.getCount() - 1) {
				return null;
			}
		}
	}

	private static void dump(Activity activity) {
		dump(activity.getWindow().getDecorView());
	}

	private static void dump(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  | " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** On the home feed, a comment typed in the comment sheet is sent with the keyboard's send key. */
	@Test
	public void job20_homeFeedCommentSentWithSendKey() throws Exception {
		signInComplete();
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View row = scrollRow(child(child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0), 0).getView(), "值完夜班");
		press(row.findViewById(R.id.id_23));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.id_0) instanceof android.widget.EditText;
			}
		}, 15000);
		android.widget.EditText input = (android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_0);
		input.setText("夜班辛苦了");
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray all = new com.evsavia.appointment.net.RequestComment(main).getAllComment(me(), 1, 50, "MOMENT", 204).getJsonDataList();
				for (int i = 0; i < all.length(); i++) {
					if ("夜班辛苦了".equals(all.getJSONObject(i).optString("content"))) {
						return true;
					}
				}
				return false;
			}
		}, 15000);
	}

	/** On the home feed, an author whose ID card is verified (work not) shows the verified badge. */
	@Test
	public void job20_homeFeedShowsIdCardBadge() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View row = scrollRow(child(child(main.getSupportFragmentManager().findFragmentByTag("FragmentHome"), 0), 0).getView(), "今天加班到很晚");
		assertNotNull(row);
		assertNotNull(findText(row, "已认证"));
	}

	/** Job 27: a profile found by phone shows the ID-card badge when her ID card is verified, and no job badge when her job is not (陈浩然). */
	@Test
	public void job27_profileShowsIdCardBadge() throws Exception {
		signInComplete();
		ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
		waitText(add, "我的易约号: ");
		TestSupport.type(add, R.id.id_0, "13900000003");
		press(add.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro));
		ActivityPersonInformation info = Robolectric.buildActivity(ActivityPersonInformation.class, waitStarted(add)).setup().get();
		waitText(info, "陈浩然");
		assertEquals(View.VISIBLE, info.findViewById(R.id.iv_idcard_verify).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.iv_job_verify).getVisibility());
	}
}
