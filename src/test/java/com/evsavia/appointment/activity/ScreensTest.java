package com.evsavia.appointment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvoro.framework.view.JazzyViewPager;
import com.evsavia.appointment.R;
import com.evsavia.appointment.TestSupport;
import com.evsavia.appointment.util.UtilAPIWeiXin;
import com.evsavia.appointment.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The small screens of issue 8, each started from its real caller's intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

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
		TestSupport.tap(register, "用户协议");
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
}
