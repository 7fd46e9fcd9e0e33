/*
 * Robolectric tests that drive the moment, party-review and topic screens the way a user does,
 * then check the server's state through the app's own Request classes. Each test signs in through
 * perfectUser, which fills the static mainController and phone fields. Screens are chained by
 * hand: next() or nextWithin() takes the intent the app queued, Robolectric.buildActivity starts
 * that screen, and results go back to the caller with receiveResult. until polls for up to 20
 * seconds while background work runs. The helpers find views by their shown text (rowOf, tapRow,
 * collect) and push a generated PNG through the gallery and crop steps.
 */
package com.evsavia.appointment.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.activity.ActivityDialogMatching;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingPerson;
import com.evsavia.appointment.activity.ActivityFellingPersonMe;
import com.evsavia.appointment.activity.ActivityFellingPublic;
import com.evsavia.appointment.activity.ActivityFellingSupport;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivitySpecialDetailAttention;
import com.evsavia.appointment.activity.ActivitySpecialPublic;
import com.evsavia.appointment.activity.ActivitySpecialSupport;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivitySelectorBaidu;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestComment;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31-40 (no 37): moments, party reviews and topics, run as the user runs them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class Jobs31_40MomentsTest {

	/** Lets this test's background requests end here, so that none reaches a screen while the next test starts. */
	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	/**
	 * Intent extra key under which topic and moment ids travel; topicIntent writes it and job38
	 * reads the opened topic's id back from it.
	 */
	static final String ID = "com.dalvoro.framework.common.ID";
	/**
	 * Set by perfectUser and by publishNeedsLoginAndProfileAndContent. Tests destroy it once
	 * Main's screens are no longer needed, but they keep using the activity object for requests
	 * and account lookups.
	 */
	static ActivityController<ActivityMain> mainController;
	/**
	 * Phone number of the last perfectUser sign-in; job33 saves it before switching accounts so it
	 * can log back in.
	 */
	static String phone;

	// ---------------------------------------------------------------- jobs

	/** 31: Main's publish button → text, subject, a cropped gallery image and a place → the moment is stored. */
	@Test
	public void job31PublishMoment() throws Exception {
		ActivityMain main = perfectUser();
		TestSupport.tap(main, "发布");
		// The tap only queues an intent, and the screen is built from it. The controller c is kept
		// because pickImage pauses and resumes it around each result.
		ActivityController<ActivityFellingPublic> c = Robolectric.buildActivity(ActivityFellingPublic.class, next()).setup();
		final ActivityFellingPublic pub = c.get();
		// Waits for the subjects to load, then picks the first grid cell; the stored moment is
		// later expected to carry labelId 801.
		until(() -> shows(pub, "周末出游"));
		GridView grid = (GridView) pub.findViewById(R.id.id_4);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		TestSupport.type(pub, R.id.id_1, "外滩的夜景");
		// Five typed characters leave the counter at 95, so it counts characters left from 100.
		assertEquals("95", ((TextView) pub.findViewById(R.id.id_2)).getText().toString());
		pickImage(c, "添加图片", R.id.id_2);
		// The place selector opens twice: first a typed place confirmed with the last 确定 view,
		// then a located list that comes from the two system properties below.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TestSupport.tap(pub, "位置");
		Intent toSelector = next();
		ActivitySelectorBaidu selector = Robolectric.buildActivity(ActivitySelectorBaidu.class, toSelector).setup().get();
		TestSupport.type(selector, R.id.id_0, "外滩");
		// More than one clickable view shows 确定, and the confirming one comes last in depth-first
		// order.
		tapLast(selector, "确定");
		// Robolectric does not pass a started activity's result back to its caller, so the
		// selector's result code and intent are handed over by hand.
		Shadows.shadowOf(pub).receiveResult(toSelector, Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
		assertEquals("外滩", ((TextView) pub.findViewById(R.id.id_3)).getText().toString());
		// These properties make the second selector list nearby places. They are cleared as soon
		// as the list shows, so no later screen sees them.
		System.setProperty("stub.location", "31.2,121.5,上海");
		System.setProperty("stub.poi", "外滩|中山东一路");
		TestSupport.tap(pub, "位置");
		toSelector = next();
		final ActivitySelectorBaidu located = Robolectric.buildActivity(ActivitySelectorBaidu.class, toSelector).setup().get();
		until(() -> shows(located, "中山东一路"));
		System.clearProperty("stub.location");
		System.clearProperty("stub.poi");
		tapRow(located, "外滩");
		Shadows.shadowOf(pub).receiveResult(toSelector, Shadows.shadowOf(located).getResultCode(), Shadows.shadowOf(located).getResultIntent());
		TestSupport.tap(pub, "确定");
		// The screen finishing is the sign that the publish request succeeded.
		until(() -> pub.isFinishing());
		// Main is destroyed before the server checks so that its loading stops; the main object
		// still serves the requests below.
		mainController.destroy();
		JSONObject m = moments(main, me(main)).getJSONObject(0);
		assertEquals("外滩的夜景", m.getString("content"));
		assertEquals("外滩", m.getString("address"));
		// Latitude and longitude are stored with six decimals: 31.2 and 121.5 from stub.location
		// become 31.200000,121.500000, so the second pick replaced the typed place.
		assertEquals("31.200000,121.500000", m.getString("position"));
		assertEquals(801, m.getInt("labelId"));
		assertEquals(1, m.getJSONArray("momentPhotoList").length());
	}

	/** 32: a person's moments → open one → comment on it, then reply to a comment there. */
	@Test
	public void job32CommentAndReply() throws Exception {
		ActivityMain main = perfectUser();
		mainController.destroy();
		// Opens user 2's moments through Main's own starter; every test passes the same two
		// trailing arguments.
		main.startActivityPersonFelling(2, 17446, null);
		final ActivityFellingPerson person = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(person, "周末去了趟莫干山,空气太好了"));
		// id_18 in the first row opens that moment's comment screen.
		row(person, 0).findViewById(R.id.id_18).performClick();
		final ActivityFellingComment fc = Robolectric.buildActivity(ActivityFellingComment.class, next()).setup().get();
		until(() -> shows(fc, "好美,下次一起去"));
		assertTrue("the author's name shows", shows(fc, "林晓雨"));
		TestSupport.type(fc, R.id.id_e, "风景真好");
		TestSupport.tap(fc, "评论");
		// A sent comment shows as a cleared input plus the new text in the list.
		until(() -> ((TextView) fc.findViewById(R.id.id_e)).length() == 0 && shows(fc, "风景真好"));
		AbsListView comments = list(fc);
		// Tapping list position 1 turns the input into a reply, and the hint then names the author
		// of that comment.
		comments.performItemClick(comments.getChildAt(1), 1, 1);
		assertEquals("回复陈浩然:", ((TextView) fc.findViewById(R.id.id_e)).getHint().toString());
		TestSupport.type(fc, R.id.id_e, "一起去吧");
		TestSupport.tap(fc, "评论");
		until(() -> shows(fc, "回复:陈浩然 一起去吧"));
		// Each lookup reads up to 50 comments of moment 201. The comment goes to user 2, whose
		// moments were opened; the reply goes to user 3, as an answer to comment 301.
		JSONObject comment = find(new RequestComment(main).getAllComment(me(main), 1, 50, "MOMENT", 201).getJsonDataList(), "content", "风景真好");
		assertEquals(2, comment.getInt("toUid"));
		JSONObject reply = find(new RequestComment(main).getAllComment(me(main), 1, 50, "MOMENT", 201).getJsonDataList(), "content", "一起去吧");
		assertEquals(3, reply.getInt("toUid"));
		assertEquals(301, reply.getInt("commentReply"));
	}

	/** 33: like someone who liked me → the match dialog; the likers list shows me. */
	@Test
	public void job33MutualLikeOpensMatch() throws Exception {
		// B is registered first and A is the perfected user. B then publishes and likes A's moment
		// through the request API, so A's later like on B's moment is mutual.
		String b = TestSupport.registered("secret123");
		ActivityMain main = perfectUser();
		int a = me(main);
		String phoneA = phone;
		int mine = publish(main, "我的第一条动态");
		mainController.destroy();
		login(b);
		// me reads the account through main, which follows whoever logged in last, so this gives
		// B's id right after login(b).
		int userB = me(main);
		int hers = publish(main, "她的动态");
		assertTrue(new RequestFelling(main).supportFelling(userB, mine, 1).isSuccess());
		login(phoneA);
		main.startActivityPersonFelling(userB, 17446, null);
		final ActivityFellingPerson person = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(person, "她的动态"));
		// id_24 is the row's like control.
		row(person, 0).findViewById(R.id.id_24).performClick();
		// The match screen starts only after the like request returns, so it is polled for rather
		// than taken at once.
		Intent match = nextWithin();
		assertEquals(ActivityDialogMatching.class.getName(), match.getComponent().getClassName());
		ActivityDialogMatching dialog = Robolectric.buildActivity(ActivityDialogMatching.class, match).setup().get();
		assertTrue(shows(dialog, "您和" + nameOf(main, userB) + "相互欣赏"));
		// The first cell of the row's likers grid opens the full likers list.
		GridView likers = (GridView) row(person, 0).findViewById(R.id.id_17);
		likers.performItemClick(likers.getChildAt(0), 0, 0);
		final ActivityFellingSupport support = Robolectric.buildActivity(ActivityFellingSupport.class, next()).setup().get();
		until(() -> shows(support, nameOf(main, a)));
		assertEquals(a, new RequestFelling(main).getPersonFellingSupport(a, hers, 1, 20).getJsonDataList().getJSONObject(0).getInt("userId"));
		row(support, 0).findViewById(R.id.id_root).performClick(); // the liker's profile
		// The liker row's profile intent carries A's id under the same key as ID.
		assertEquals(a, next().getIntExtra("com.dalvoro.framework.common.ID", 0));
	}

	/** 35: Me › my moments → delete one → gone from the list and from the stand-in. */
	@Test
	public void job35DeleteMyMoment() throws Exception {
		ActivityMain main = perfectUser();
		publish(main, "要删除的动态");
		main.startActivityPersonFelling(me(main), 17446, null);
		Intent intent = next();
		assertEquals(ActivityFellingPersonMe.class.getName(), intent.getComponent().getClassName());
		final ActivityFellingPersonMe mine = Robolectric.buildActivity(ActivityFellingPersonMe.class, intent).setup().get();
		until(() -> shows(mine, "要删除的动态"));
		// id_10 is the row's delete control; the confirm dialog needs a short idle before it can
		// be found.
		row(mine, 0).findViewById(R.id.id_10).performClick();
		TestSupport.idle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_positive).performClick();
		until(() -> !shows(mine, "要删除的动态"));
		// RESULT_OK tells the caller that its list changed.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mine).getResultCode());
		assertEquals(0, moments(main, me(main)).length());
	}


	/** 34: one person's moments, then their posts in a topic (from the topic's news) → like one → who liked it. */
	@Test
	public void job34PersonMomentsAndTopicPosts() throws Exception {
		ActivityMain main = perfectUser();
		mainController.destroy();
		// User 3's moments come first, so the text checked below is known to be a plain moment and
		// not a topic post.
		main.startActivityPersonFelling(3, 17446, null);
		final ActivityFellingPerson person = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(person, "陈浩然的相片") && shows(person, "今天加班到很晚,路过外滩拍了一张夜景"));
		final ActivitySpecialDetail detail = topic(601);
		until(() -> shows(detail, "陈浩然"));
		// Tapping the half that shows the person's name opens their posts in this topic only,
		// which is why the plain moment must be absent.
		postOf(detail, "陈浩然").performClick();
		final ActivityFellingPerson posts = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(posts, "我的城市夜景"));
		assertTrue(!shows(posts, "今天加班到很晚,路过外滩拍了一张夜景"));
		rowOf(posts, "我的城市夜景").findViewById(R.id.id_24).performClick();
		// The like on post 206 counts once the server lists the current user among its likers.
		until(() -> find(new RequestFelling(main).getPersonSpecialSupport(me(main), 206, 1, 20).getJsonDataList(), "userId", me(main)) != null);
		GridView likers = (GridView) rowOf(posts, "我的城市夜景").findViewById(R.id.id_17);
		likers.performItemClick(likers.getChildAt(0), 0, 0);
		final ActivitySpecialSupport support = Robolectric.buildActivity(ActivitySpecialSupport.class, next()).setup().get();
		// The likers list shows both the earlier liker and the current user.
		until(() -> shows(support, "林晓雨") && shows(support, nameOf(main, me(main))));
	}

	/** 36: Funny › party › reviews → a party subject → its review moments → like one. */
	@Test
	public void job36PartyReviews() throws Exception {
		final ActivityMain main = perfectUser();
		TestSupport.tap(main, "活动");
		// The idle lets the activity tab finish loading before its reviews tab is tapped.
		TestSupport.idle(500);
		tapRow(main, "精彩回顾");
		until(() -> shows(main, "周末出游"));
		tapRow(main, "周末出游");
		final ActivityPartyFellingComment reviews = Robolectric.buildActivity(ActivityPartyFellingComment.class, next()).setup().get();
		// Main is destroyed only after the reviews screen is built, because its intent came from
		// Main.
		mainController.destroy();
		until(() -> shows(reviews, "周末出游 周末去了趟莫干山,空气太好了"));
		rowOf(reviews, "周末出游 周末去了趟莫干山,空气太好了").findViewById(R.id.id_24).performClick();
		// The like lands on moment 201, the moment behind that review row.
		until(() -> find(new RequestFelling(main).getPersonFellingSupport(me(main), 201, 1, 20).getJsonDataList(), "userId", me(main)) != null);
	}

	/** 38: Funny › topics → the topic cards → a card opens its detail. */
	@Test
	public void job38BrowseTopics() throws Exception {
		final ActivityMain main = perfectUser();
		TestSupport.tap(main, "活动");
		TestSupport.idle(500);
		TestSupport.tap(main, "专题");
		until(() -> shows(main, "我的城市夜景") && shows(main, "一人食"));
		tapRow(main, "一人食");
		Intent intent = next();
		assertEquals(ActivitySpecialDetail.class.getName(), intent.getComponent().getClassName());
		// The second card carries topic id 602 under the ID key.
		assertEquals(602, intent.getIntExtra(ID, 0));
		mainController.destroy();
	}

	/** 39: topic detail: news, like a post, followers, ranking, rules, share sheet → follow the topic. */
	@Test
	public void job39TopicDetail() throws Exception {
		final ActivityMain main = perfectUser();
		mainController.destroy();
		final ActivitySpecialDetail detail = topic(601);
		until(() -> shows(detail, "晒出你眼中的城市夜色") && shows(detail, "王思琪"));
		// The like control's id depends on the half: id_5 for a post in the left half, id_12 for
		// one in the right.
		rowOf(detail, "王思琪").findViewById(postOf(detail, "王思琪").getId() == R.id.id_left ? R.id.id_5 : R.id.id_12).performClick();
		until(() -> find(new RequestFelling(main).getPersonSpecialSupport(me(main), 207, 1, 20).getJsonDataList(), "userId", me(main)) != null);
		((View) rowOf(detail, "晒出你眼中的城市夜色").findViewById(R.id.id_5).getParent()).performClick();
		// The header row's container opens the topic's followers.
		final ActivitySpecialDetailAttention followers = Robolectric.buildActivity(ActivitySpecialDetailAttention.class, next()).setup().get();
		until(() -> shows(followers, "陈浩然") && shows(followers, "王思琪"));
		tapRow(detail, "排名");
		// In the news view both names share one two-post row. In the ranking each has its own row,
		// so the two lookups differ.
		until(() -> rowOf(detail, "王思琪") != rowOf(detail, "陈浩然"));
		tapRow(detail, "规则");
		TestSupport.idle(300);
		// Every shown WebView must have loaded the rules page that Util.urlSpecialProtocol builds
		// for topic 601.
		List<View> views = new ArrayList<View>();
		collect(detail.getWindow().getDecorView(), null, views);
		for (View v : views) {
			if (v instanceof WebView) {
				assertEquals(Util.urlSpecialProtocol(601), Shadows.shadowOf((WebView) v).getLastLoadedUrl());
			}
		}
		TestSupport.tap(detail, "分享");
		// The share sheet is a dialog, and its id_4 entry follows the topic, which the attention
		// list then shows.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_4) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_4).performClick();
		until(() -> find(new RequestSpecial(main).getPersonAttentionSpecial(me(main), 1, 20).getJsonDataList(), "id", 601) != null);
	}

	/** On a closed topic, the support of a post in the left column is refused as in the right one, and none is sent. */
	@Test
	public void job39ClosedTopicRefusesSupport() throws Exception {
		final ActivityMain main = perfectUser();
		mainController.destroy();
		// Posts straight to topic 602 through the request API and keeps the new post's id for the
		// check below.
		final int post = new RequestSpecial(main).publicSpecial(me(main), 602, null, "一个人的晚饭", null, null).getJsonResult().getInt("id");
		final ActivitySpecialDetail detail = topic(602);
		final String name = nameOf(main, me(main));
		until(() -> shows(detail, name));
		// The user's own post sits in the left half, the case this test covers.
		assertEquals(R.id.id_left, postOf(detail, name).getId());
		rowOf(detail, name).findViewById(R.id.id_5).performClick();
		until(() -> "专题已截止".equals(ShadowToast.getTextOfLatestToast()));
		// The idle gives any like request time to arrive, so the null check below is meaningful.
		TestSupport.idle(500);
		assertNull(find(new RequestFelling(main).getPersonSpecialSupport(me(main), post, 1, 20).getJsonDataList(), "userId", me(main)));
	}

	/** 40: topic detail › capture → gallery image, cropped → text → the post joins the topic. */
	@Test
	public void job40PostPhotoToTopic() throws Exception {
		final ActivityMain main = perfectUser();
		mainController.destroy();
		// The controller is kept for pickImage's pause and resume.
		ActivityController<ActivitySpecialDetail> c = Robolectric.buildActivity(ActivitySpecialDetail.class, topicIntent(601)).setup();
		final ActivitySpecialDetail detail = c.get();
		until(() -> shows(detail, "晒出你眼中的城市夜色"));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The capture says 拍照 under its picture; a finger on the word lands on the capture around it.
		View word = TestSupport.findByText(captureOf(detail), "拍照");
		// The word must be laid out with a real size; the h2000dp qualifier gives the page enough
		// height for it.
		assertTrue(word.isShown() && word.getWidth() > 0 && word.getHeight() > 0);
		// The tap goes to the word's parent, the capture control itself.
		pickImage(c, (View) word.getParent(), R.id.id_1);
		// The publish screen starts only after the crop result has been handled.
		Intent toPublic = nextWithin();
		final ActivitySpecialPublic pub = Robolectric.buildActivity(ActivitySpecialPublic.class, toPublic).setup().get();
		TestSupport.type(pub, R.id.id_1, "夜色里的陆家嘴");
		TestSupport.tap(pub, "确定");
		until(() -> pub.isFinishing());
		// The detail screen gets only the result code, with no data, and reloads its news.
		Shadows.shadowOf(detail).receiveResult(toPublic, Shadows.shadowOf(pub).getResultCode(), null);
		final String name = nameOf(main, me(main));
		until(() -> shows(detail, name));
		// Up to 50 news items are searched for the new post, which must hold the one cropped
		// photo.
		JSONObject post = find(new RequestSpecial(main).getSpecialNews(me(main), 601, 1, 50).getJsonDataList(), "content", "夜色里的陆家嘴");
		assertEquals(1, post.getJSONArray("momentPhotoList").length());
	}

	// ---------------------------------------------------------------- rules and error paths

	/** Publishing asks for a login, then for a complete profile; an empty moment is refused by the server and the screen stays. */
	@Test
	public void publishNeedsLoginAndProfileAndContent() throws Exception {
		// A Main with no one signed in, to check that publishing sends a visitor to login.
		ActivityController<ActivityMain> visitor = Robolectric.buildActivity(ActivityMain.class).setup();
		TestSupport.tap(visitor.get(), "发布");
		assertEquals(ActivityLogin.class.getName(), next().getComponent().getClassName());
		visitor.destroy();
		// Signed in but not yet perfected, so the same tap opens the profile-completion screen.
		TestSupport.signIn();
		mainController = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = mainController.get();
		TestSupport.tap(main, "发布");
		assertEquals(ActivityPerfectAccountInfo.class.getName(), next().getComponent().getClassName());
		// Once the profile is complete, the third tap opens the publish screen.
		perfect(main);
		TestSupport.tap(main, "发布");
		final ActivityFellingPublic pub = Robolectric.buildActivity(ActivityFellingPublic.class, next()).setup().get();
		mainController.destroy();
		TestSupport.tap(pub, "确定");
		// The refusal shows as a dialog text, not a toast; the screen stays and nothing is stored.
		until(() -> ShadowDialog.getLatestDialog() != null && TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "内容不能为空") != null);
		assertTrue(!pub.isFinishing());
		assertEquals(0, moments(main, me(main)).length());
	}

	/** A like of someone who never liked me opens no match; a second like is refused; a blank comment is not sent. */
	@Test
	public void likeOnceAndNoBlankComment() throws Exception {
		ActivityMain main = perfectUser();
		mainController.destroy();
		main.startActivityPersonFelling(4, 17446, null);
		final ActivityFellingPerson person = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(person, "新学了一道红烧肉,有人想尝尝吗?"));
		// The liker count before the tap, so that one added like can be seen.
		final int before = new RequestFelling(main).getPersonFellingSupport(me(main), 203, 1, 50).getJsonDataList().length();
		rowOf(person, "新学了一道红烧肉,有人想尝尝吗?").findViewById(R.id.id_24).performClick();
		until(() -> new RequestFelling(main).getPersonFellingSupport(me(main), 203, 1, 50).getJsonDataList().length() == before + 1);
		TestSupport.idle(500);
		// No match screen was queued, because this author never liked the current user.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		rowOf(person, "新学了一道红烧肉,有人想尝尝吗?").findViewById(R.id.id_24).performClick();
		TestSupport.idle(300);
		// A second tap on the same moment is refused with a toast.
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		rowOf(person, "新学了一道红烧肉,有人想尝尝吗?").findViewById(R.id.id_18).performClick();
		final ActivityFellingComment fc = Robolectric.buildActivity(ActivityFellingComment.class, next()).setup().get();
		until(() -> shows(fc, "看起来很好吃"));
		// Whitespace alone is refused on the screen before any request is made.
		TestSupport.type(fc, R.id.id_e, "   ");
		TestSupport.tap(fc, "评论");
		assertEquals("请输入要评论的内容", ShadowToast.getTextOfLatestToast());
		TestSupport.idle(300);
		// Only the one comment the moment already had remains.
		assertEquals(1, new RequestComment(main).getAllComment(me(main), 1, 50, "MOMENT", 203).getJsonDataList().length());
	}

	/** A failed load shows the retry view; a closed topic offers no capture and refuses likes. */
	@Test
	public void failedLoadAndClosedTopic() throws Exception {
		ActivityMain main = perfectUser();
		mainController.destroy();
		// Moment 99999 does not load, so the comment screen shows its retry text.
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), ActivityFellingComment.class).putExtra(ID, 99999);
		final ActivityFellingComment fc = Robolectric.buildActivity(ActivityFellingComment.class, missing).setup().get();
		until(() -> shows(fc, "加载失败,点击重试"));
		final ActivitySpecialDetail closed = topic(602);
		until(() -> shows(closed, "一个人也要好好吃饭"));
		// The capture is hidden on a closed topic. The loop then checks that no shown view carries
		// 拍照 as text or description.
		assertEquals(View.GONE, captureOf(closed).getVisibility());
		List<View> shown = new ArrayList<View>();
		collect(closed.getWindow().getDecorView(), null, shown);
		for (View v : shown) {
			assertTrue("a closed topic offers no capture", !"拍照".equals(v.getContentDescription())
					&& !(v instanceof TextView && "拍照".contentEquals(((TextView) v).getText())));
		}
	}

	// ---------------------------------------------------------------- helpers

	static Intent topicIntent(int id) {
		// Builds the intent a topic card sends, with the topic id under ID.
		return new Intent(RuntimeEnvironment.getApplication(), ActivitySpecialDetail.class).putExtra(ID, id);
	}

	/** A topic's detail, opened as its card opens it. */
	static ActivitySpecialDetail topic(int id) {
		return Robolectric.buildActivity(ActivitySpecialDetail.class, topicIntent(id)).setup().get();
	}

	/** The capture picture of a topic's news page: the view after its list. */
	static View captureOf(Activity a) {
		// The capture is the view right after the pull-refresh list in the same parent; if the
		// list is the last child, getChildAt returns null.
		View news = a.findViewById(R.id.ViewListViewPullRefresh);
		ViewGroup page = (ViewGroup) news.getParent();
		return page.getChildAt(page.indexOfChild(news) + 1);
	}

	/** The list row that shows the text. */
	static View rowOf(Activity a, String text) {
		// The text must sit inside a list row. The walk climbs from the text until the parent is
		// an AbsListView, so it returns the row itself.
		View v = TestSupport.findByText(a.getWindow().getDecorView(), text);
		assertNotNull("no row shows " + text, v);
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The half (id_left or id_right) of a topic's two-post row whose name shows the text. */
	static View postOf(Activity a, String text) {
		View name = TestSupport.findByText(a.getWindow().getDecorView(), text);
		// A name with id id_9 belongs to the right half; a name with any other id maps to the left
		// half.
		return rowOf(a, text).findViewById(name.getId() == R.id.id_9 ? R.id.id_right : R.id.id_left);
	}

	/** Taps the row (or tab) that shows the text, as a finger on it does. */
	static void tapRow(Activity a, String text) {
		View v = TestSupport.findByText(a.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, v);
		// Climbs from the text to the first view with a click listener. A list row met on the way
		// gets an item click with its position and id instead, as a finger would.
		for (; !v.hasOnClickListeners(); v = (View) v.getParent()) {
			if (v.getParent() instanceof AbsListView) {
				AbsListView list = (AbsListView) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	/** A signed-in user whose profile is complete, as ActivityPerfectAccountInfo leaves it. */
	private static ActivityMain perfectUser() throws Exception {
		// perfectUser is the only place that sets phone.
		phone = TestSupport.signIn();
		mainController = Robolectric.buildActivity(ActivityMain.class).setup();
		perfect(mainController.get());
		// Drains every queued intent so that next() in the tests sees only activities started
		// after this point.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the profile screen the login asked for is left behind
		}
		return mainController.get();
	}

	private static void perfect(ActivityMain main) throws Exception {
		// Commits a profile named 小周 plus the user id, reads the person back and stores its check
		// status, so that the app treats the profile as complete.
		Integer uid = me(main);
		assertTrue(new RequestAccount(main).commitUserInformation(uid, "小周" + uid, "男", 631152000000L, 175, "上海", "上海", null, null, null,
				null, null, null, null, null, null, null, null, null, null).isSuccess());
		HttpResponse hr = new RequestPerson(main).getCurrentPerson(uid);
		Person p = main.getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
		((Application) main.getApplication()).setAccountStatus(p.getCheckStatus());
	}

	private static void login(String phone) throws Exception {
		// Logs in with the shared password that registered accounts use.
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		TestSupport.type(login, R.id.id_0, phone);
		TestSupport.type(login, R.id.id_1, "secret123");
		TestSupport.tap(login, "登录");
		until(() -> login.isFinishing());
		// Drains the queued starts so the next screen the test takes is its own.
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the profile screen the login asks an unfinished profile for is left behind
		}
	}

	private static int me(BaseActivity a) throws Exception {
		// The user id of whichever account is signed in at the time of the call.
		return a.getAccount().getUserId();
	}

	private static String nameOf(BaseActivity a, int uid) throws Exception {
		// The display name the server holds for the user, used to match the text shown on screens.
		return new RequestPerson(a).queryPersonByUserId(uid).getJsonData().getJSONObject("userInfo").getString("userName");
	}

	/** A text moment of the signed-in user, through the app's own request; returns its id. */
	private static int publish(BaseActivity a, String text) throws Exception {
		// A text-only moment: null and empty strings leave out the subject, place and photos.
		HttpResponse hr = new RequestFelling(a).publicFelling(me(a), null, null, text, "", "", null);
		assertTrue(hr.getMessage(), hr.isSuccess());
		// The new moment's id comes from the response's result object.
		return hr.getJsonResult().getInt("id");
	}

	private static JSONArray moments(BaseActivity a, int uid) throws Exception {
		// The first 20 moments of uid, as the signed-in user sees them.
		return new RequestFelling(a).getPersonFelling(uid, me(a), 1, 20).getJsonDataList();
	}

	private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			// Values are compared as strings, so the int 601 matches an id stored as 601; with no
			// match or an empty array the result is null.
			if (String.valueOf(value).equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Picks an image as the user does: the capture control, the gallery in the bottom sheet, then
	 * the crop screen; the picker and the crop answer with a picture file.
	 */
	static void pickImage(ActivityController<? extends Activity> c, String control, int galleryId) throws Exception {
		// Taps the control found by its text, then runs the shared gallery and crop steps.
		TestSupport.tap(c.get(), control);
		pickImage(c, galleryId);
	}

	/** As above, tapping a picture control. */
	static void pickImage(ActivityController<? extends Activity> c, View control, int galleryId) throws Exception {
		// Clicks the given control, then runs the same steps.
		control.performClick();
		pickImage(c, galleryId);
	}

	private static void pickImage(ActivityController<? extends Activity> c, int galleryId) throws Exception {
		// The idle lets the bottom sheet appear before the latest dialog is read.
		TestSupport.idle(300);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(galleryId).performClick();
		Intent gallery = next();
		// Each call writes a fresh 64x48 PNG to the cache, with a nanoTime name so that files
		// never clash.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366aa);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Pausing and resuming around receiveResult mimics the screen coming back from the picker.
		c.pause();
		Shadows.shadowOf(c.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		c.resume();
		// The crop screen is started while the picked image is handled, so it is polled for.
		Intent crop = nextWithin();
		c.pause();
		// The crop answers with an empty intent and RESULT_OK.
		Shadows.shadowOf(c.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
		c.resume();
		TestSupport.idle(300);
	}

	/** The activity the app started last (consumed). */
	static Intent next() {
		// getNextStartedActivity removes the intent from the queue, so each start can be taken
		// only once.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", i);
		return i;
	}

	/** The next activity the app starts, once its background work has run. */
	static Intent nextWithin() throws Exception {
		// A one-element array lets the lambda hand the polled intent back out.
		final Intent[] got = new Intent[1];
		until(() -> (got[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return got[0];
	}

	static void until(Callable<Boolean> done) throws Exception {
		// Each wait gives up after 20000 ms.
		TestSupport.idleUntil(done, 20000);
	}

	static boolean shows(Activity a, String text) {
		// True when any view in the window shows exactly this text.
		return TestSupport.findByText(a.getWindow().getDecorView(), text) != null;
	}

	/** The first shown list (or grid) of the screen. */
	static AbsListView list(Activity a) {
		// Walks the visible views depth-first and returns the first list that is not a grid, which
		// skips the likers and photo grids.
		List<View> out = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), null, out);
		for (View v : out) {
			if (v instanceof AbsListView && !(v instanceof GridView)) {
				return (AbsListView) v;
			}
		}
		throw new AssertionError("no list");
	}

	static View row(Activity a, int position) {
		AbsListView list = list(a);
		// Converts an adapter position to a child index: if position 3 is the first visible,
		// position 5 is child 2; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapLast(Activity a, String text) {
		List<View> out = new ArrayList<View>();
		// Picks the last clickable match in depth-first order.
		collect(a.getWindow().getDecorView(), text, out);
		assertTrue("no view shows " + text, !out.isEmpty());
		out.get(out.size() - 1).performClick();
	}

	/** Shown views: with text null every one, else the clickable ones showing text. */
	static void collect(View v, String text, List<View> out) {
		// A view that is not VISIBLE is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// With a text given, only clickable TextViews whose text matches it exactly are kept.
		if (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isClickable()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, out);
			}
		}
	}

	/** On a person's moments, a comment sent with the keyboard's send key reaches the server. */
	@Test
	public void commentWithSendKey() throws Exception {
		ActivityMain main = perfectUser();
		mainController.destroy();
		main.startActivityPersonFelling(5, 17446, null);
		final ActivityFellingPerson person = Robolectric.buildActivity(ActivityFellingPerson.class, next()).setup().get();
		until(() -> shows(person, "值完夜班,早餐是豆汁和焦圈"));
		// id_22 opens a comment dialog whose input is id_0.
		rowOf(person, "值完夜班,早餐是豆汁和焦圈").findViewById(R.id.id_22).performClick();
		TestSupport.idle(300);
		TextView edit = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_0);
		edit.setText("看着就香");
		// The keyboard's send action sends the comment without the 评论 button.
		edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		// Moment 204's comments are polled until the sent text shows up.
		until(() -> find(new RequestComment(main).getAllComment(me(main), 1, 50, "MOMENT", 204).getJsonDataList(), "content", "看着就香") != null);
	}
}
