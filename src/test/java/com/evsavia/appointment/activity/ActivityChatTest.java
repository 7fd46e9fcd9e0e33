/*
 * Checks how `ActivityChat.MyAdapter` picks a chat row class for each `EMMessage`. Eight messages,
 * one per kind, are set as the adapter's messages. For each position, `createChatRow` must return
 * the expected class, and `getItemViewType` must give a value no other position uses.
 */
package com.evsavia.appointment.activity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dalvoro.framework.view.ViewFrameLayoutPullRefreshListView;
import com.evsavia.appointment.view.MyEaseChatRowBigExpression;
import com.evsavia.appointment.view.MyEaseChatRowFile;
import com.evsavia.appointment.view.MyEaseChatRowImage;
import com.evsavia.appointment.view.MyEaseChatRowLocation;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoneyAsk;
import com.evsavia.appointment.view.MyEaseChatRowText;
import com.evsavia.appointment.view.MyEaseChatRowVideo;
import com.evsavia.appointment.view.MyEaseChatRowVoice;
import com.hyphenate.chat.EMMessage;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

	/** The chat adapter builds one row class per message kind, each with its own view type for recycling. */
	@Test
	public void chatRowIsChosenByMessageType() {
		// The activity is built but not set up; it serves only as context and as the outer
		// instance for the inner adapter.
		ActivityChat activity = Robolectric.buildActivity(ActivityChat.class).get();
		ActivityChat.MyAdapter adapter = activity.new MyAdapter(new ViewFrameLayoutPullRefreshListView(activity));
		EMMessage big = EMMessage.createTxtSendMessage("[big]", "u2");
		// A text message with this attribute set to true must get the big-expression row instead
		// of the plain text row.
		big.setAttribute("em_is_big_expression", true);
		EMMessage ask = EMMessage.createTxtSendMessage("ask", "u2");
		// A text message whose "ext_redPacket" attribute is "ext_redPacket_ask" must get the
		// lucky-money ask row.
		ask.setAttribute("ext_redPacket", "ext_redPacket_ask");
		// Each case pairs a message with the row class expected for it.
		Object[][] cases = {
				{ EMMessage.createTxtSendMessage("hi", "u2"), MyEaseChatRowText.class },
				{ big, MyEaseChatRowBigExpression.class },
				{ ask, MyEaseChatRowLuckyMoneyAsk.class },
				{ EMMessage.createImageSendMessage("/sdcard/a.jpg", false, "u2"), MyEaseChatRowImage.class },
				{ EMMessage.createLocationSendMessage(31.2, 121.5, "Bund", "u2"), MyEaseChatRowLocation.class },
				{ EMMessage.createVoiceSendMessage("/sdcard/a.amr", 3, "u2"), MyEaseChatRowVoice.class },
				{ EMMessage.createVideoSendMessage("/sdcard/a.mp4", "/sdcard/a.jpg", 5, "u2"), MyEaseChatRowVideo.class },
				{ EMMessage.createFileSendMessage("/sdcard/a.pdf", "u2"), MyEaseChatRowFile.class } };
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (Object[] c : cases) {
			messages.add((EMMessage) c[0]);
		}
		// Assigned directly so that `getItemViewType(i)` reads the same messages that
		// `createChatRow` is given.
		adapter.messages = messages;
		Set<Integer> viewTypes = new HashSet<Integer>();
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][1], adapter.createChatRow(activity, messages.get(i), i).getClass());
			viewTypes.add(adapter.getItemViewType(i));
		}
		// Eight distinct view types for eight kinds; a shared type would let a list recycle a row
		// of one kind for a message of another.
		assertEquals(cases.length, viewTypes.size());
	}
}
