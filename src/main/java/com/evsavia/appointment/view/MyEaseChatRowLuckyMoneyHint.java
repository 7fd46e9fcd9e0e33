/*
 * Renders the chat row announcing that a red packet was claimed, and turns a tap on it into either
 * a detail screen or an open-packet dialog. The row text comes from the sendId, receiveId,
 * sendName and receiveName message attributes. A tap reads the sendOkItem JSON attribute and runs
 * the single or group detail task. Each task fetches the order on a background thread and keeps it
 * as a LuckyMoneyOrder in its own field. On the UI thread the task then starts a detail activity
 * or shows a dialog under the OPENING tag. Opening the packet from that dialog runs a nested task
 * that replaces the order with the server's reply, sends a new hint message carrying the same
 * attributes this row reads, and then opens the detail screen.
 */
package com.evsavia.appointment.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetail;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetailGroup;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.LuckyMoneyOrder;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestLuckyMoney;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEaseChatRowLuckyMoneyHint extends MyEaseChatRow {

	/**
	 * Found in onFindViewById and filled in onSetUpView, so both the sent and the received layout
	 * must contain tv_chatcontent.
	 */
	TextView contentView;
	/**
	 * Only read in sendLuckyMoneyHintMessage, as a guard and as the fromUid of the copied packet
	 * data; while it is null, opening a packet sends no hint message.
	 */
	Person currentPerson;
	/**
	 * Conversation id that hint messages are addressed to after a packet is opened, used for both
	 * the single and the group chat variant.
	 */
	String toChatUsername;//对方账号

	/**
	 * Kept as BaseActivity so the tasks can use its account, loading indicator, toasts, tagged
	 * dialogs and activity-start helper.
	 */
	BaseActivity activity;

	public MyEaseChatRowLuckyMoneyHint(BaseActivity activity,
			EMMessage message, int position, BaseAdapter adapter,
			Person person, String toChatUsername) {
		super(activity, message, position, adapter, person);
		this.toChatUsername = toChatUsername;
		this.activity = activity;

	}

	@Override
	protected void onInflatView() {
		// Received messages get the received layout; every other direction gets the sent one.
		inflater.inflate(
				message.direct() == EMMessage.Direct.RECEIVE ? R.layout.item_ease_received_lucky_money_hint
						: R.layout.item_ease_sent_lucky_money_hint, this);

	}

	@Override
	protected void onFindViewById() {
		contentView = (TextView) findViewById(R.id.tv_chatcontent);

	}

	@Override
	public void onSetUpView() {
		// The text comes only from message attributes; handleTextMessage then updates the
		// send-status views or sends a read receipt.
		contentView.setText(getLuckyMoneyHintInfo());
		handleTextMessage();

	}

	/**
	 * Chooses one of three wordings by whether the current account is the sender, the receiver or
	 * neither, tested in that order, so a user who is both sender and receiver gets the sender
	 * wording. Any missing name attribute makes getStringAttribute throw, and the catch shows the
	 * plain body text instead, with no color.
	 */
	CharSequence getLuckyMoneyHintInfo() {
		CharSequence result = null;
		try {

			if (isMySendLuckyMoney()) {
				String receiveName = message.getStringAttribute("receiveName");
				SpannableString ss = new SpannableString(
						String.format("%1$s领取了你的红包", receiveName));
				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.color_text_red));
				// Each wording ends with the two characters naming the packet, and the span from
				// length-2 to length colors just those; for a 10-character string, characters 8
				// and 9 turn red.
				ss.setSpan(span, ss.length() - 2, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result = ss;
			} else if (isMyReceiveLuckyMoney()) {
				String sendName = message.getStringAttribute("sendName");
				SpannableString ss = new SpannableString(
						String.format("你领取了%1$s的红包", sendName));
				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.color_text_red));
				ss.setSpan(span, ss.length() - 2, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result = ss;
			}else{
				String sendName = message.getStringAttribute("sendName");
				String receiveName = message.getStringAttribute("receiveName");
				SpannableString ss = new SpannableString(
						String.format("%1$s领取了%2$s的红包", receiveName,sendName));
				ForegroundColorSpan span = new ForegroundColorSpan(
						getResources().getColor(R.color.color_text_red));
				ss.setSpan(span, ss.length() - 2, ss.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				result = ss;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// For messages built by sendLuckyMoneyHintMessage, this is the fixed placeholder text
			// passed to createTxtSendMessage.
			result = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		return result;
	}

	/**
	 * Compares the message's int sendId with the account's user id through equals, so the int is
	 * boxed first. A missing attribute or any other exception gives false, which moves
	 * getLuckyMoneyHintInfo on to the next case.
	 */
	boolean isMySendLuckyMoney() {
		boolean result = false;
		try {
			int sendId = message.getIntAttribute("sendId");
			result = activity
					.getAccount()
					.getUserId()
					.equals(sendId);
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Same test against receiveId; when it is false as well, the third-party wording naming both
	 * people is used.
	 */
	boolean isMyReceiveLuckyMoney() {
		boolean result = false;
		try {
			int receiveId = message.getIntAttribute("receiveId");
			result = activity
					.getAccount()
					.getUserId()
					.equals(receiveId);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * For sent messages it registers the send callback and maps the status to the views: CREATE
	 * and FAIL show the status icon, INPROGRESS shows the spinner, and SUCCESS shows neither. For
	 * received one-to-one messages that are not yet acked, it sends a read receipt; group messages
	 * are never acked here.
	 */
	protected void handleTextMessage() {
		if (message.direct() == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			switch (message.status()) {
			case CREATE:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				break;
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		} else {
			// 调用sdk的已读方法
			if (message.isAcked() == false
					&& message.getChatType() == EMMessage.ChatType.Chat) {
				// A failed read receipt is only logged; the row still renders normally.
				try {
					EMClient.getInstance()
							.chatManager()
							.ackMessageRead(message.getFrom(), message.getMsgId());
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onUpdateView() {
		// Refreshes the whole list through the adapter rather than redrawing only this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
		// If sendOkItem is null, or reading it throws HyphenateException, the tap does nothing. A
		// sent row fetches details only once its status is SUCCESS, so taps on pending or failed
		// sends are ignored; a received row always fetches. The group flag in the attribute
		// decides which task runs.
		try {
			final JSONObject attribute = message
					.getJSONObjectAttribute("sendOkItem");
			if (attribute != null) {

				if (isGroupLuckyMoney(attribute)) {
					// 群红包
					if (message.direct() == EMMessage.Direct.SEND) {
						switch (message.status()) {
						case SUCCESS:
							activity.executeAsyncTask(
									new MyGroupRequestAsyncTask(attribute));
							break;

						default:
							break;
						}
					} else {
						// 收到的消息
						activity.executeAsyncTask(
								new MyGroupRequestAsyncTask(attribute));
					}

				} else {
					if (message.direct() == EMMessage.Direct.SEND) {
						switch (message.status()) {
						case SUCCESS:
							activity.executeAsyncTask(
									new MyRequestAsyncTask(attribute));
							break;

						default:
							break;
						}
					} else {
						// 收到的消息
						activity.executeAsyncTask(
								new MyRequestAsyncTask(attribute));
					}
					
				}
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the exact value ext_redPacket_group counts as a group packet; a missing or non-string
	 * key throws and the packet is treated as a single one.
	 */
	boolean isGroupLuckyMoney(JSONObject attribute) {
		boolean result = false;
		try {
			result = attribute.getString("ext_redPacket").equals(
					"ext_redPacket_group");
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the msg field of sendOkItem and falls back to the body text on any failure; both
	 * task types copy this note into the fetched order before showing it.
	 */
	String getLuckyMoneyInfo() {
		String result = null;
		try {

			JSONObject attribute = message
					.getJSONObjectAttribute("sendOkItem");
			result = attribute.getString("msg");
		} catch (Exception e) {
			e.printStackTrace();
			result = ((EMTextMessageBody) message.getBody()).getMessage();
		}
		return result;
	}

	/**
	 * Handles single packets. luckyMoneyOrder is written on the background thread and read in
	 * onPostExecute. The nested open task overwrites this same field, so later reads of it, such
	 * as the delayed detail launch, see the opened order.
	 */
	class MyRequestAsyncTask extends RequestAsyncTask {

		/**
		 * Stays null if the request fails or deserialization returns null; a successful reply with
		 * a null order only hides the loading indicator.
		 */
		LuckyMoneyOrder luckyMoneyOrder;
		/**
		 * The sendOkItem JSON of the tapped message; orderId is read from it here, and the whole
		 * object is reused by getLuckyMoneyAttribute.
		 */
		JSONObject attribute;

		public MyRequestAsyncTask(JSONObject attribute) {
			this.attribute = attribute;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse result;
			RequestLuckyMoney r = new RequestLuckyMoney(activity);
			try {
				// Any exception, including a missing orderId or malformed JSON, becomes an
				// exception HttpResponse, so onPostExecute takes its failure branch and shows a
				// toast.
				result = r.getOrderDetail(activity.getAccount().getUserId(),
						attribute.getInt("orderId"));
				if (result.isSuccess()) {
					JSONSerializer jsonSerializer = new JSONSerializer();
					JSONObject jo = result.getJsonData();
					luckyMoneyOrder = jsonSerializer.deSerialize(jo,
							LuckyMoneyOrder.class);

					// 发红包人信息
					if (luckyMoneyOrder != null && jo.has("fromUserInfoVO")) {
						LuckyMoneyOrder.Person person = jsonSerializer
								.deSerialize(jo
										.getJSONObject("fromUserInfoVO"),
										LuckyMoneyOrder.Person.class);
						luckyMoneyOrder.setPersonFrom(person);
					}
					
					// 收红包人信息
					if (luckyMoneyOrder != null && jo.has("toUserInfoVO")) {
						LuckyMoneyOrder.Person person = jsonSerializer
								.deSerialize(jo
										.getJSONObject("toUserInfoVO"),
										LuckyMoneyOrder.Person.class);
						luckyMoneyOrder.setPersonTo(person);
					}
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				result = HttpResponse.createException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			// The indicator shown in onPreExecute is dismissed first, whatever the outcome.
			activity.dismissLoading();
			if (!result.isSuccess()) {

				activity.alertToast(result);

			} else {
				if (luckyMoneyOrder != null) {
					luckyMoneyOrder.setMessage(getLuckyMoneyInfo());

					// Sent rows always go to the sent-detail screen. Received rows branch on the
					// order status: 0 shows the open dialog, 1 the received-detail screen, 2 the
					// sent-detail screen; other values do nothing.
					switch (message.direct()) {
					case SEND:
						Bundle extrasSend = new Bundle();
						extrasSend
								.putSerializable("com.dalvoro.framework.common.SERIALIZABLE",
										luckyMoneyOrder);
						activity.startActivity(
								ActivityLuckyMoneySendedDetail.class,
								extrasSend);
						break;
					case RECEIVE:
						switch (luckyMoneyOrder.getStatus()) {
						case 0:
							// Built from dialog_receive_luckymoney and centred. Further down, the
							// width is set to 70% of the screen, e.g. 756 pixels on a
							// 1080-pixel-wide display.
							final DialogCustom dc = new DialogCustom(
									activity,
									R.style.styleDialog);
							Window dialogWindow = dc.getWindow();
							WindowManager.LayoutParams lp = dialogWindow
									.getAttributes();
							lp.gravity = Gravity.CENTER;
							dc.getWindow().setAttributes(lp);
							View rootView = LayoutInflater.from(activity)
									.inflate(
											R.layout.dialog_receive_luckymoney,
											null);
							MyFontTextView viewClose = (MyFontTextView) rootView
									.findViewById(R.id.id_0);
							viewClose
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Dismisses by the same OPENING tag the dialog is
											// shown with below.
											activity.dismissDialog(OPENING);

										}
									});
							ImageView imageHeader = (ImageView) rootView
									.findViewById(R.id.id_1);

							MyFontTextView textName = (MyFontTextView) rootView
									.findViewById(R.id.id_2);
							MyFontTextView textNode = (MyFontTextView) rootView
									.findViewById(R.id.id_3);
							ImageView imageOpen = (ImageView) rootView
									.findViewById(R.id.id_4);

							activity.getUtilImageLoader()
									.displayCornerImageName(
											luckyMoneyOrder.getPersonFrom()
													.getHeader(),
											imageHeader,
											R.dimen.dimen_image_header_small,
											R.drawable.shape_oval_solidgray_image);

							textName.setText(String.format("%1$s给你发了一个红包",
									luckyMoneyOrder.getPersonFrom()
											.getName()));
							textNode.setText(luckyMoneyOrder.getMessage());
							// 参数 0: 拆红包按钮, 1: 关闭按钮
							imageOpen
									.setOnClickListener(new MyViewOnClickListener<View>(
											imageOpen, viewClose) {

										@Override
										public void onClick(View v) {
											// The nested task writes to the enclosing task's
											// luckyMoneyOrder, so the hint message and the detail
											// screen both use the server's updated order.
											activity.executeAsyncTask(new RequestAsyncTask() {
												@Override
												protected HttpResponse doInBackground(
														String... params) {
													HttpResponse result;
													RequestLuckyMoney r = new RequestLuckyMoney(
															activity);
													try {
														// Uses the id of the order fetched by the enclosing
														// task rather than the orderId in the message.
														result = r
																.openLuckyMoneyBag(
																		activity.getAccount()
																				.getUserId(),
																		luckyMoneyOrder
																				.getId());
														if (result.isSuccess()) {
															JSONSerializer jsonSerializer = new JSONSerializer();
															JSONObject jo = result
																	.getJsonData();
															luckyMoneyOrder = jsonSerializer
																	.deSerialize(
																			jo, LuckyMoneyOrder.class);

															// 发红包人信息
															if (luckyMoneyOrder != null
																	&& jo.has("fromUserInfoVO")) {
																LuckyMoneyOrder.Person person = jsonSerializer
																		.deSerialize(
																				jo.getJSONObject("fromUserInfoVO"),
																				LuckyMoneyOrder.Person.class);
																luckyMoneyOrder
																		.setPersonFrom(person);
															}
															
															// 收红包人信息
															if (luckyMoneyOrder != null
																	&& jo.has("toUserInfoVO")) {
																LuckyMoneyOrder.Person person = jsonSerializer
																		.deSerialize(
																				jo.getJSONObject("toUserInfoVO"),
																				LuckyMoneyOrder.Person.class);
																luckyMoneyOrder
																		.setPersonTo(person);
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
														result = HttpResponse
																.createException(e);
													}

													return result;
												}

												@Override
												protected void onPostExecute(
														HttpResponse result) {
													// Both branches dismiss the dialog and stop the
													// spin; only success also sends the hint message and
													// opens the detail screen.
													if (!result.isSuccess()) {
														activity.alertToast(result);
														activity.dismissDialog(OPENING);
														endRotateAnimation();
													} else {
														activity.dismissDialog(OPENING);
														endRotateAnimation();
														sendLuckyMoneyHintMessage();
														// The freshly deserialized order replaced the one
														// whose note was set earlier, so the note is copied
														// in again before it is shown.
														luckyMoneyOrder
																.setMessage(getLuckyMoneyInfo());
														// The launch is posted 150 ms after the dialog is
														// dismissed, and it reads luckyMoneyOrder when it
														// runs, not when it is posted.
														new Handler()
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				Bundle extras = new Bundle();
																				extras.putSerializable(
																						"com.dalvoro.framework.common.SERIALIZABLE",
																						luckyMoneyOrder);
																				activity.startActivity(
																						ActivityLuckyMoneyReceivedDetail.class,
																						extras);
																			}
																		}, 150);
													}
												}

												@Override
												protected void onPreExecute() {
													// getInitParams follows the constructor arguments: 0
													// is the open button and 1 is the close button.
													// Disabling close keeps the dialog from being
													// dismissed through it while the request runs, and
													// disabling open keeps it from being sent twice.
													getInitParams(0)
															.setEnabled(false);
													getInitParams(1)
															.setEnabled(false);
													startRotateAnimation();

												}

												// Set by startRotateAnimation in onPreExecute;
												// endRotateAnimation must run only after that, since
												// it dereferences this field.
												ObjectAnimator rotateAnimation;

												public void startRotateAnimation() {
													// Spins the open button around its vertical axis, 0
													// to 360 degrees every 800 ms, restarting endlessly
													// at constant speed until cancelled.
													ObjectAnimator animation = rotateAnimation = ObjectAnimator
															.ofFloat(getInitParams(0),
																	"rotationY",
																	0, 360);
													animation
															.setDuration(800);
													animation
															.setRepeatMode(ValueAnimator.RESTART);
													animation
															.setRepeatCount(ValueAnimator.INFINITE);
													animation
															.setInterpolator(new LinearInterpolator());
													animation.start();
												}

												public void endRotateAnimation() {
													// cancel stops the property animator; clearAnimation
													// additionally drops any view animation attached to
													// the button.
													rotateAnimation.cancel();
													getInitParams(0)
															.clearAnimation();
												}

												void sendLuckyMoneyHintMessage() {
													// Sends nothing unless both person and currentPerson
													// are set. The new message carries the same
													// attributes that getLuckyMoneyHintInfo and
													// onBubbleClick read, so a row of this class built
													// from it can word its text and reopen the same
													// order.
													if (person != null
															&& currentPerson != null) {
														EMMessage emMessage = EMMessage
																.createTxtSendMessage(
																		"[红包接收提示]",
																		toChatUsername);
														// Marker attribute with its own name as its value.
														emMessage
																.setAttribute(
																		"ext_redPacketTip",
																		"ext_redPacketTip");
														emMessage
																.setAttribute(
																		"receiveId",
																		luckyMoneyOrder
																				.getPersonTo()
																				.getUserId());
														emMessage
																.setAttribute(
																		"receiveName",
																		luckyMoneyOrder
																				.getPersonTo()
																				.getName());
														//发红包人
														emMessage
																.setAttribute(
																		"sendId",
																		luckyMoneyOrder
																				.getPersonFrom()
																				.getUserId());
														emMessage
																.setAttribute(
																		"sendName",
																		luckyMoneyOrder
																				.getPersonFrom()
																				.getName());
														// Copies the original packet fields and adds
														// currentPerson's id as fromUid and person's id as
														// toUid.
														emMessage
																.setAttribute(
																		"sendOkItem",
																		getLuckyMoneyAttribute(
																				attribute,
																				currentPerson
																						.getUserId(),
																						person.getUserId()));
														// Single-chat hint: type 0 with ChatType.Chat. The
														// group variant uses 1 and GroupChat.
														emMessage
																.setAttribute(
																		"type",
																		0);
														emMessage
																.setChatType(EMMessage.ChatType.Chat);
														EMClient.getInstance()
																.chatManager()
																.sendMessage(emMessage);
														// The analytics event is recorded only when a hint
														// message was actually sent.
														UtilUMAnalytics
																.onEventLuckyMoney(activity);
													}

												}
											});
										}

									});

							dc.setContentView(rootView);
							dc.setWidth((int) (getResources()
									.getDisplayMetrics().widthPixels * 0.7));

							DialogFragment dialog = DialogGeneratorFragment
									.newInstance(dc);
							// Shown through a DialogFragment under the OPENING tag, and only if
							// the activity reports itself active.
							activity.showDialogIfActive(OPENING, dialog);

						
							break;
						case 1:
							// Status 1 goes straight to the received-detail screen with the
							// fetched order.
							Bundle extrasOk = new Bundle();
							extrasOk.putSerializable(
									"com.dalvoro.framework.common.SERIALIZABLE",
									luckyMoneyOrder);
							activity.startActivity(
									ActivityLuckyMoneyReceivedDetail.class,
									extrasOk);
							break;
						case 2:
							// Status 2 reuses the sent-detail screen for the received row.
							Bundle extrasExpired = new Bundle();
							extrasExpired
									.putSerializable(
											"com.dalvoro.framework.common.SERIALIZABLE",
											luckyMoneyOrder);
							activity.startActivity(
									ActivityLuckyMoneySendedDetail.class,
									extrasExpired);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}

				}

			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading(false);
		}

	};

	/**
	 * Group variant of MyRequestAsyncTask. It requests group detail and also collects every entry
	 * of toUserInfoVOList into getPersonsTo(). It has no direction branch, so sent and received
	 * rows are treated alike once the fetch runs.
	 */
	class MyGroupRequestAsyncTask extends RequestAsyncTask {

		LuckyMoneyOrder luckyMoneyOrder;
		JSONObject attribute;

		public MyGroupRequestAsyncTask(JSONObject attribute) {
			this.attribute = attribute;
		}

		@Override
		protected HttpResponse doInBackground(String... params) {
			HttpResponse result;
			RequestLuckyMoney r = new RequestLuckyMoney(activity);
			try {
				result = r.getGroupOrderDetail(activity.getAccount()
						.getUserId(), attribute.getInt("orderId"));
				if (result.isSuccess()) {
					JSONSerializer jsonSerializer = new JSONSerializer();
					JSONObject jo = result.getJsonData();
					luckyMoneyOrder = jsonSerializer.deSerialize(jo,
							LuckyMoneyOrder.class);

					// 发红包人信息
					if (luckyMoneyOrder != null && jo.has("fromUserInfoVO")) {
						LuckyMoneyOrder.Person person = jsonSerializer
								.deSerialize(jo
										.getJSONObject("fromUserInfoVO"),
										LuckyMoneyOrder.Person.class);
						luckyMoneyOrder.setPersonFrom(person);
					}
					
					if (luckyMoneyOrder != null && jo.has("toUserInfoVO")) {
						LuckyMoneyOrder.Person person = jsonSerializer
								.deSerialize(jo
										.getJSONObject("toUserInfoVO"),
										LuckyMoneyOrder.Person.class);
						luckyMoneyOrder.setPersonTo(person);
					}

					
					// Entries are added in reply order; groupPacketVO is attached only when an
					// entry has it, so members who have not opened the packet have no group
					// packet.
					if (luckyMoneyOrder != null && jo.has("toUserInfoVOList")) {
						JSONArray ja = jo.getJSONArray("toUserInfoVOList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject o = ja.getJSONObject(i);
							LuckyMoneyOrder.Person person = jsonSerializer
									.deSerialize(o,
											LuckyMoneyOrder.Person.class);
							if (o.has("groupPacketVO")) {// 红包打开人信息，未打开则无信息
								LuckyMoneyOrder.GroupPacket groupPacket = jsonSerializer
										.deSerialize(
												o.getJSONObject("groupPacketVO"),
												LuckyMoneyOrder.GroupPacket.class);
								person.setGroupPacket(groupPacket);
							}
							luckyMoneyOrder.getPersonsTo().add(person);
						}
					}

				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				result = HttpResponse.createException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			activity.dismissLoading();
			if (!result.isSuccess()) {

				activity.alertToast(result);

			} else {
				if (luckyMoneyOrder != null) {
					luckyMoneyOrder.setMessage(getLuckyMoneyInfo());

					// Statuses 0 and 2 share the dialog setup, and the inner switch below fills in
					// the button and text; status 1 opens the group detail screen directly.
					switch (luckyMoneyOrder.getStatus()) {
					case 0:
					case 2:
						final DialogCustom dc = new DialogCustom(activity,
								R.style.styleDialog);
						Window dialogWindow = dc.getWindow();
						WindowManager.LayoutParams lp = dialogWindow
								.getAttributes();
						lp.gravity = Gravity.CENTER;
						dc.getWindow().setAttributes(lp);
						View rootView = LayoutInflater.from(activity)
								.inflate(R.layout.dialog_receive_luckymoney_group,
										null);
						MyFontTextView viewClose = (MyFontTextView) rootView
								.findViewById(R.id.id_0);
						viewClose.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								activity.dismissDialog(OPENING);
							}
						});
						ImageView imageHeader = (ImageView) rootView
								.findViewById(R.id.id_1);
						MyFontTextView textName = (MyFontTextView) rootView
								.findViewById(R.id.id_2);
						MyFontTextView textNode = (MyFontTextView) rootView
								.findViewById(R.id.id_3);
						ImageView imageOpen = (ImageView) rootView
								.findViewById(R.id.id_4);
						MyFontTextView textDetail = (MyFontTextView) rootView
								.findViewById(R.id.id_5);
						activity.getUtilImageLoader().displayCornerImageName(
								luckyMoneyOrder.getPersonFrom().getHeader(),
								imageHeader, R.dimen.dimen_image_header_small,
								R.drawable.shape_oval_solidgray_image);

						// The format holds only the sender's name, so the title is the bare name.
						textName.setText(String.format(
								"%1$s",
								luckyMoneyOrder
								.getPersonFrom().getName()));

						// Reads luckyMoneyOrder when clicked, so after a successful open it passes
						// the refreshed order.
						textDetail.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle extras = new Bundle();
								extras.putSerializable(
										"com.dalvoro.framework.common.SERIALIZABLE",
										luckyMoneyOrder);
								activity.startActivity(
										ActivityLuckyMoneyReceivedDetailGroup.class,
										extras);
							}
						});
						switch (luckyMoneyOrder.getStatus()) {
						case 0:
							// statusPacket 0 hides the open button and shows a fixed notice.
							// statusPacket 1 shows the button with the note. Any other value
							// leaves the button as the layout has it, with no click handler, and
							// leaves the text unset.
							switch (luckyMoneyOrder.getStatusPacket()) {
							case 0:
								imageOpen.setVisibility(View.GONE);
								textNode.setText("手慢了，红包派完了！");
								break;
							case 1:
								imageOpen.setVisibility(View.VISIBLE);
								textNode.setText(luckyMoneyOrder.getMessage());
								// 参数 0: 拆红包按钮, 1: 关闭按钮
								imageOpen
										.setOnClickListener(new MyViewOnClickListener<View>(
												imageOpen, viewClose) {

											@Override
											public void onClick(View v) {
												activity.executeAsyncTask(new RequestAsyncTask() {
													@Override
													protected HttpResponse doInBackground(
															String... params) {
														HttpResponse result;
														RequestLuckyMoney r = new RequestLuckyMoney(
																activity);
														try {
															// Group open call; on success the reply replaces the
															// whole order, including its list of receivers.
															result = r
																	.openLuckyMoneyBagGroup(
																			activity.getAccount()
																					.getUserId(),
																			luckyMoneyOrder
																					.getId());
															if (result
																	.isSuccess()) {
																JSONSerializer jsonSerializer = new JSONSerializer();
																JSONObject jo = result
																		.getJsonData();
																luckyMoneyOrder = jsonSerializer
																		.deSerialize(
																				jo,
																				LuckyMoneyOrder.class);
																
																// 发红包人信息
																if (luckyMoneyOrder != null && jo.has("fromUserInfoVO")) {
																	LuckyMoneyOrder.Person person = jsonSerializer
																			.deSerialize(jo.getJSONObject("fromUserInfoVO"),
																					LuckyMoneyOrder.Person.class);
																	luckyMoneyOrder
																			.setPersonFrom(person);
																}
																
																// 收红包人信息
																if (luckyMoneyOrder != null && jo.has("toUserInfoVO")) {
																	LuckyMoneyOrder.Person person = jsonSerializer
																			.deSerialize(jo.getJSONObject("toUserInfoVO"),
																					LuckyMoneyOrder.Person.class);
																	luckyMoneyOrder
																			.setPersonTo(person);
																}

																// The list is rebuilt from this reply into the new
																// order object; persons parsed by the enclosing task
																// are not carried over.
																if (luckyMoneyOrder != null
																		&& jo.has("toUserInfoVOList")) {
																	JSONArray ja = jo
																			.getJSONArray("toUserInfoVOList");
																	for (int i = 0; i < ja
																			.length(); i++) {
																		JSONObject o = ja
																				.getJSONObject(i);
																		LuckyMoneyOrder.Person person = jsonSerializer
																				.deSerialize(
																						o,
																						LuckyMoneyOrder.Person.class);
																		if (o.has("groupPacketVO")) {// 红包打开人信息，未打开则无信息
																			LuckyMoneyOrder.GroupPacket groupPacket = jsonSerializer
																					.deSerialize(
																							o.getJSONObject("groupPacketVO"),
																							LuckyMoneyOrder.GroupPacket.class);
																			person.setGroupPacket(groupPacket);
																		}
																		luckyMoneyOrder
																				.getPersonsTo()
																				.add(person);
																	}
																}

															}
														} catch (Exception e) {
															e.printStackTrace();
															result = HttpResponse
																	.createException(e);
														}

														return result;
													}

													@Override
													protected void onPostExecute(
															HttpResponse result) {
														if (!result
																.isSuccess()) {
															activity.alertToast(result);
															activity.dismissDialog(OPENING);
															endRotateAnimation();
														} else {
															activity.dismissDialog(OPENING);
															endRotateAnimation();

															// Sent before the delayed launch, from the order
															// fields the open reply just filled in.
															sendLuckyMoneyHintMessage();

															luckyMoneyOrder
																	.setMessage(getLuckyMoneyInfo());
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					Bundle extras = new Bundle();
																					extras.putSerializable(
																							"com.dalvoro.framework.common.SERIALIZABLE",
																							luckyMoneyOrder);
																					activity.startActivity(
																							ActivityLuckyMoneyReceivedDetailGroup.class,
																							extras);
																				}
																			},
																			150);
														}
													}

													@Override
													protected void onPreExecute() {
														getInitParams(0)
																.setEnabled(
																		false);
														getInitParams(1)
																.setEnabled(
																		false);
														startRotateAnimation();
													}

													ObjectAnimator rotateAnimation;

													public void startRotateAnimation() {
														ObjectAnimator animation = rotateAnimation = ObjectAnimator
																.ofFloat(getInitParams(0),
																		"rotationY",
																		0, 360);
														animation
																.setDuration(800);
														animation
																.setRepeatMode(ValueAnimator.RESTART);
														animation
																.setRepeatCount(ValueAnimator.INFINITE);
														animation
																.setInterpolator(new LinearInterpolator());
														animation.start();
													}

													public void endRotateAnimation() {
														rotateAnimation.cancel();
														getInitParams(0)
																.clearAnimation();
													}

													// Same guard and attributes as the single variant,
													// but with type 1 and ChatType.GroupChat, addressed
													// to the same toChatUsername.
													void sendLuckyMoneyHintMessage() {
														if (person != null && currentPerson != null) {
															EMMessage emMessage = EMMessage
																	.createTxtSendMessage(
																			"[红包接收提示]",
																			toChatUsername);
															emMessage
																	.setAttribute(
																			"ext_redPacketTip",
																			"ext_redPacketTip");
															emMessage
																	.setAttribute(
																			"receiveId",
																			luckyMoneyOrder
																					.getPersonTo()
																					.getUserId());
															emMessage
																	.setAttribute(
																			"receiveName",
																			luckyMoneyOrder
																					.getPersonTo()
																					.getName());
															//发红包人
															emMessage
																	.setAttribute(
																			"sendId",
																			luckyMoneyOrder
																					.getPersonFrom()
																					.getUserId());
															emMessage
																	.setAttribute(
																			"sendName",
																			luckyMoneyOrder
																					.getPersonFrom()
																					.getName());
															emMessage
																	.setAttribute(
																			"sendOkItem",
																			getLuckyMoneyAttribute(
																					attribute,
																					currentPerson
																							.getUserId(),
																							person.getUserId()));
															emMessage
																	.setAttribute(
																			"type",
																			1);
															emMessage
																	.setChatType(EMMessage.ChatType.GroupChat);
															EMClient.getInstance()
																	.chatManager()
																	.sendMessage(emMessage);
															UtilUMAnalytics
																	.onEventLuckyMoney(activity);
														}

													}

												});
											}
										});
								break;

							default:
								break;
							}

							break;
						case 2:
							imageOpen.setVisibility(View.GONE);
							textNode.setText("手慢了，红包已过期！");

							break;
						default:
							break;
						}
						// Content and width are set after the status switch, so one dialog setup
						// serves both statuses 0 and 2.
						dc.setContentView(rootView);
						dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.7));
						DialogFragment dialog = DialogGeneratorFragment
								.newInstance(dc);
						activity.showDialogIfActive(OPENING, dialog);

						break;
					// Status 1 skips the dialog and shows the group detail screen.
					case 1:
						Bundle extras = new Bundle();
						extras.putSerializable(
								"com.dalvoro.framework.common.SERIALIZABLE",
								luckyMoneyOrder);
						activity.startActivity(ActivityLuckyMoneyReceivedDetailGroup.class,
								extras);

						break;
					default:
						break;
					}

				}

			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading(false);
		}

	};
	
	/**
	 * Tag under which both task types show their dialog; every close, open success and open
	 * failure dismisses by this tag.
	 */
	public static final String OPENING = "com.evsavia.appointment.view.MyEaseChatRowLuckyMoney.OPENING";

	/**
	 * Copies five fields from the given packet JSON in order, then adds fromUid and toUid; the
	 * parameter named message shadows the row's message field. A missing key throws JSONException,
	 * which stops the copying and returns what was already put. For example, when num is missing,
	 * the result holds ext_redPacket, userId, orderId and msg, but not num, fromUid or toUid.
	 */
	JSONObject getLuckyMoneyAttribute(JSONObject message, Integer userId,
			Integer userIdTo) {
		JSONObject result = new JSONObject();
		try {
			result.put("ext_redPacket", message.getString("ext_redPacket"));
			result.put("userId", message.getInt("userId"));
			result.put("orderId", message.getInt("orderId"));
			result.put("msg", message.getString("msg"));
			result.put("num", message.getInt("num"));
			result.put("fromUid", userId);
			result.put("toUid", userIdTo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
