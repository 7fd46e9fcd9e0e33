/*
 * Lists, page by page, the users who supported one item (the id passed in the launch extras), and
 * lets the viewer open a user's profile, follow or unfollow them, or start a chat. onCreate reads
 * the id and builds a pull-to-refresh list. Its adapter fetches 50 rows per request on a
 * background task and binds each row from a Person parsed out of the JSON response. Row click
 * listeners find their Person through the row view's tag, which is set on every bind. The chat
 * path first asks the server whether chatting is allowed; if not, it offers a paid greeting gift,
 * sends it as an IM message and then opens the chat screen.
 */
package com.evsavia.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestFelling;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.net.RequestSpecial;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ActivitySpecialSupport extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the extra is missing, specialId stays null and is still passed to the paging
		// request.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("com.dalvoro.framework.common.ID"))
				specialId = bundle.getInt("com.dalvoro.framework.common.ID");
		}

		initializingView();
		initializingData();
	}

	/**
	 * Id of the supported item; set once in onCreate before the first page is requested.
	 */
	Integer specialId;
	/**
	 * Backing list shared with the adapter; the follow task also scans it to keep duplicate users
	 * in step.
	 */
	List<Person> listData = new ArrayList<>();
	MyViewFrameLayoutPullRefreshListView mPullRefresh;
	MyAdapter mAdapter;

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_felling_support);

		mPullRefresh = (MyViewFrameLayoutPullRefreshListView) this
				.findViewById(R.id.ViewListViewPullRefresh);
		mAdapter = new MyAdapter(mPullRefresh, listData);
		// Each call to loadingPageData receives this size, so every page request asks for up to 50
		// rows.
		mAdapter.setPageSize(50);

		mPullRefresh.setPullRefreshAdapter(mAdapter);
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so data is only read on RESULT_OK.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 15: {
			Bundle bundle = new Bundle();
			// Request 15 hands back a user id in the result intent; a missing extra becomes -1
			// before the chat screen is opened.
			bundle.putInt("com.dalvoro.framework.common.ID", data.getIntExtra("com.dalvoro.framework.common.ID", -1));
			this.startActivity(ActivityChat.class, bundle);
			break;
		}
		}
	}

	class MyAdapter extends PullRefreshAdapter<Person> {
		public MyAdapter(ViewFrameLayoutPullRefresh listView, List<Person> listData) {
			super(listView, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// Every page gets its own MyAsyncTask carrying that page's number and size.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		class MyAsyncTask extends RequestAsyncTask {
			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			/**
			 * Filled on the background thread and handed to the adapter in onPostExecute; it stays
			 * empty when the response fails.
			 */
			List<Person> persons = new ArrayList<>();

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				RequestSpecial r = new RequestSpecial(getActivity());
				try {
					// Only a successful response is deserialized; any exception, including a parse
					// error, becomes an exception response so onPostExecute reports a failure.
					hr = r.getPersonSpecialSupport(getAccount().getUserId(), specialId, getCurrentPage(), getPageSize());
					if (hr.isSuccess()) {
						persons = getJSONSerializer().deSerialize(hr.getJsonDataList(), Person.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				// The failure branch tells the adapter first so it can leave its loading state,
				// then shows the error.
				if (result.isSuccess()) {
					mAdapter.onLoadingSuccess(persons);
				} else {
					mAdapter.onLoadingFail(result.getException());
					alert(result);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			super.getView(position, convertView, parent);

			// Listeners are attached only when a row is first inflated; they read the Person from
			// the row's tag at click time, so a recycled row acts on whichever item it currently
			// shows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_felling_support, parent, false);
				ImageView ivHeader = (ImageView) convertView.findViewById(R.id.id_0);// 头像
				MyFontTextView tvRelation = (MyFontTextView) convertView.findViewById(R.id.id_3);// 关注
				MyFontTextView tvChat = (MyFontTextView) convertView.findViewById(R.id.id_4);// 聊天

				ivHeader.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Person person = (Person) getInitParams(0).getTag(R.id.id_value);

						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", person.userId);
						startActivity(ActivityPersonInformation.class, bundle);
					}
				});

				tvChat.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						Person person = (Person) getInitParams(0).getTag(R.id.id_value);
						executeAsyncTask(new ChatAsyncTask(person.userId));
					}
				});

				tvRelation.setOnClickListener(new MyOnClickListener<View>(convertView) {
					@Override
					public void onClick(View v) {
						// The task gets the row view and reads its Person from the tag in its
						// constructor.
						executeAsyncTask(new AttentionRequestAsyncTask(getInitParams(0)));
						UtilUMAnalytics.onEventAttentionPerson(getActivity());
					}
				});
			}
			ImageView ivHeader = (ImageView) convertView.findViewById(R.id.id_0);// 头像
			MyFontTextView tvName = (MyFontTextView) convertView.findViewById(R.id.id_1);// 昵称
			MyFontTextView tvDate = (MyFontTextView) convertView.findViewById(R.id.id_2);// 送心日期
			MyFontTextView tvRelation = (MyFontTextView) convertView.findViewById(R.id.id_3);// 关注

			final Person person = getItem(position);
			// Must run on every bind, because all three click listeners rely on this tag rather
			// than on a captured position.
			convertView.setTag(R.id.id_value, person);

			// Clears a recycled row's previous header before the new one loads.
			ivHeader.setImageDrawable(null);
			getUtilImageLoader().displayCornerImageName(person.userHeader, ivHeader,//
					R.dimen.dimen_image_header_small, R.drawable.head_default_male);

			tvName.setText(person.userName != null ? person.userName : "");
			// The verify badge appears on the right only when checkIDCard is 1.
			tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,//
					person.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);

			// The pattern uses Formatter date conversions for month, day, 24-hour hour and minute,
			// all reusing the first argument through %<.
			tvDate.setText(getUtilDateTime().formatDate("%1$Tm-%<Td %<TH:%<TM", person.supportDate));

			// -1 hides the button; 0, 1 and 2 show it with the label from getAttentionTypeName,
			// selected when isAttentionPerson is true, so 2 shows "已关注" selected. Null or any
			// other value leaves the row's visibility as it was.
			if (person.attentionType != null) {
				switch (person.attentionType) {
				case -1:
					tvRelation.setVisibility(View.GONE);
					break;
				case 0:// 未关注
				case 1:// 已关注
				case 2:// 未关注被关注了
					tvRelation.setText(person.getAttentionTypeName());
					tvRelation.setSelected(person.isAttentionPerson());
					tvRelation.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			return convertView;
		}

		/** 关注请求 */
		class AttentionRequestAsyncTask extends RequestAsyncTask {
			View convertView;
			Person person;

			public AttentionRequestAsyncTask(View convertView) {
				this.convertView = convertView;
				// The Person is fixed when the task is built, so later rebinding of the row does
				// not change which user is toggled.
				person = (Person) convertView.getTag(R.id.id_value);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr = null;
				RequestPerson r = new RequestPerson(getActivity());
				try {
					// Types 1 and 2 both count as followed, so tapping unfollows and sets 0, while
					// 0 follows and sets 1; the type changes only when the request succeeds.
					if (person.isAttentionPerson()) {
						hr = r.removeMyAttention(getAccount().getUserId(), person.userId);
						if (hr.isSuccess())
							person.attentionType = 0;
					} else {
						hr = r.addToMyAttention(getAccount().getUserId(), person.userId);
						if (hr.isSuccess())
							person.attentionType = 1;
					}

					// One user can fill several rows, one per support record. Rows with the same
					// userId but a different record id take the new type, so all of them agree
					// after the redraw.
					for (Person p : listData) {
						if (p.userId.equals(person.userId)) {
							if (!p.id.equals(person.id))
								p.attentionType = person.attentionType;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hr = HttpResponse.createException(e);
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess())
					alert(result.getMessage());
				else {
					// The server message is shown as a toast only when present;
					// notifyDataSetChanged redraws rows with the updated types.
					if (result.getMessage() != null)
						UtilToastBroadcast.sendPublicToast(getActivity(), result.getMessage());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		}

		/** 聊天请求 */
		class ChatAsyncTask extends RequestAsyncTask {
			Integer chatUserId;
			Double amount;
			Double userAmount;
			/**
			 * Stays false unless the server's flag says true or the gift flow succeeds.
			 */
			boolean isChatAble;

			public ChatAsyncTask(Integer chatUserId) {
				this.chatUserId = chatUserId;
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse hr;
				{
					RequestMessage rm = new RequestMessage(getActivity());
					try {
						hr = rm.isLaunchChatToPerson(getAccount().getUserId(), chatUserId);
						if (hr.isSuccess()) {
							// Each key is read only if present, so a response without flag keeps
							// isChatAble false.
							if (hr.getJsonResult().has("amount"))
								amount = hr.getJsonResult().getDouble("amount");
							if (hr.getJsonResult().has("myAmount"))
								userAmount = hr.getJsonResult().getDouble("myAmount");
							if (hr.getJsonResult().has("flag"))
								isChatAble = hr.getJsonResult().getBoolean("flag");
						}
					} catch (Exception e) {
						e.printStackTrace();
						hr = HttpResponse.createException(e);
					}
				}
				return hr;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				dismissLoading();
				if (!result.isSuccess()) {
					alert(result);
					return;
				}

				// A successful response without flag true shows the gift confirm dialog.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isChatAble) {
							Bundle bundle = new Bundle();
							bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
							startActivity(ActivityChat.class, bundle);
						} else {
							DialogCustom dc = new DialogCustom(getActivity(), R.style.styleDialog);
							{
								Window window = dc.getWindow();
								WindowManager.LayoutParams layoutParams = window.getAttributes();
								layoutParams.gravity = Gravity.CENTER;
								dc.getWindow().setAttributes(layoutParams);

								View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);

								((TextView) view.findViewById(R.id.id_0)).setText(R.string.string_uyeo);
								((TextView) view.findViewById(R.id.id_1)).setText("送TA一支百合");

								view.findViewById(R.id.id_nagetive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
									@Override
									public void onClick(View v) {
										// The dialog travels as the listener's first init
										// parameter rather than being captured from the outer
										// scope.
										DialogCustom dc = (DialogCustom) getInitParams(0);
										dc.dismiss();
									}
								});

								view.findViewById(R.id.id_positive).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
									@Override
									public void onClick(View v) {
										DialogCustom dc = (DialogCustom) getInitParams(0);
										dc.dismiss();
										// PayAsyncTask is posted to start after the dialog has
										// been dismissed.
										post(new Runnable() {
											@Override
											public void run() {
												executeAsyncTask(new PayAsyncTask());
											}
										});
									}
								});

								Button bt = ((Button) view.findViewById(R.id.id_nagetive));
								bt.setText("取消");
								bt.setTextColor(getResources().getColor(R.color.color_text_gray));

								bt = ((Button) view.findViewById(R.id.id_positive));
								bt.setText("打招呼");
								bt.setTextColor(getResources().getColor(R.color.color_text_red));

								dc.setContentView(view);
								// Dialog width is 80% of the screen, e.g. 1080 px wide gives 864
								// px.
								dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.8));

								showDialogIfActive("com.dalvoro.framework.common.CONFIRM", //
										DialogGeneratorFragment.newInstance(dc));
							}
						}
					}
				});
			}

			class PayAsyncTask extends RequestAsyncTask {
				/**
				 * Set only when the gift request fails and its response carries a code;
				 * onPostExecute compares it.
				 */
				String payChatCode;

				@Override
				protected HttpResponse doInBackground(String... params) {
					HttpResponse hr = null;
					try {
						RequestFelling rc = new RequestFelling(getActivity());
						hr = rc.supportBaseFellingGiftByAmount(getAccount().getUserId(), chatUserId);
						if (!hr.isSuccess()) {
							if (hr.getJsonResult().has("code"))
								payChatCode = hr.getJsonResult().getString("code");
						} else {
							VirtualGift virtualGift = getJSONSerializer().deSerialize(hr.getJsonData(), VirtualGift.class);
							if (virtualGift != null) {
								// 使用环信自定义消息发送礼物
								{

									RequestMessage rm = new RequestMessage(getActivity());
									// hr is replaced by this lookup's response, so onPostExecute's
									// success follows the lookup. When virtualGift is null, the
									// gift response stays the result and the chat opens without a
									// gift message.
									hr = rm.getHuanXinIMAccount(chatUserId);
									if (hr.isSuccess()) {
										String toChatUsername = hr.getJsonData().getString("userName");
										if (toChatUsername != null) {
											EMMessage message = EMMessage.createTxtSendMessage("gift message", toChatUsername);
											message.setAttribute("count", "1");// 赠送数量
											message.setAttribute("ext_type", "gift");
											message.setAttribute("imgName", virtualGift.getImage());
											// E.g. a gift named "Lily" with supportCount 5 gives
											// "Lily\n总易元+5"; %2$d needs an integer value.
											message.setAttribute("info", String.format("%1$s\n总易元+%2$d", virtualGift.getName(),
													virtualGift.getSupportCount()));
											message.setAttribute("name", virtualGift.getName());
											message.setAttribute("price", String.valueOf(virtualGift.getPrice()));// 礼物价格
											message.setChatType(EMMessage.ChatType.Chat);

											// 发消息
											EMClient.getInstance().chatManager().sendMessage(message);
										}

										// Set once the account lookup succeeds, even when userName
										// came back null and no message was sent.
										isChatAble = true;
									}
								}
							}
						}
					} catch (Exception e) {
						Mylog.printStackTrace(e);
						hr = HttpResponse.createException(e);
					}
					return hr;
				}

				@Override
				protected void onPostExecute(HttpResponse result) {
					dismissLoading();
					// On success the chat with chatUserId opens. A failed gift request with code
					// "1501" offers to open ActivityRechargeDiamond, posted after the dialog
					// callback returns; any other failure, including a failed IM lookup, is shown
					// as a toast.
					if (result.isSuccess()) {
						Bundle bundle = new Bundle();
						bundle.putInt("com.dalvoro.framework.common.ID", chatUserId);
						startActivity(ActivityChat.class, bundle);
					} else //
					if ("1501".equals(payChatCode))
						confirmDialog(R.string.string_uyeo, result.getMessage()//
								, R.string.string_negative, R.string.string_positive//
								, new DialogGenerator.DialogListenerConfirm() {
									@Override
									public boolean onClickConfirmPositive(View v) {
										// 余额不足，去充值
										post(new Runnable() {
											@Override
											public void run() {
												startActivity(ActivityRechargeDiamond.class);
											}
										});
										return true;
									}

									@Override
									public boolean onClickConfirmNagetive(View v) {
										return true;
									}
								});
					else
						alertToast(result);
				}

				@Override
				protected void onPreExecute() {
					showLoading(R.string.string_dialog_requesting, false);
				}
			}

			@Override
			protected void onPreExecute() {
				showLoading(R.string.string_dialog_requesting, false);
			}
		}
	}

	@JSONEntity
	public static class Person {
		/**
		 * JSON keys differ from field names: createTime fills supportDate, imgName fills
		 * userHeader, sayGoodUserId fills userId and subscribeStatus fills attentionType, each
		 * parsed as its tagged type.
		 */
		@JSONField(name = "id", type = JSONField.TYPE_INTEGER)
		Integer id;
		@JSONField("userName")
		String userName;

		@JSONField(name = "createTime", type = JSONField.TYPE_LONG)
		Long supportDate;// 送心时间

		@JSONField(name = "imgName")
		String userHeader;
		@JSONField(name = "sayGoodUserId", type = JSONField.TYPE_INTEGER)
		Integer userId;// 送心人id

		@JSONField(name = "idCardIsPass", type = JSONField.TYPE_INTEGER)
		Integer checkIDCard;// 是否是身份证认证用户
		@JSONField(name = "subscribeStatus", type = JSONField.TYPE_INTEGER)
		Integer attentionType;// 关注类型
		@JSONField(name = "momentId", type = JSONField.TYPE_INTEGER)
		Integer fellingId;// 动态id
		@JSONField("momentImgName")
		String imageName;// 动态图片
		@JSONField(name = "isVip", type = JSONField.TYPE_BOOLEAN)
		private Boolean isVip;

		boolean verifyedIdCard() {
			// Null counts as not verified; only the value 1 returns true.
			return checkIDCard == null ? false : checkIDCard == 1;
		}

		boolean isAttentionPerson() {
			// True for 1 and 2; null, 0, -1 or anything else returns false.
			boolean b = false;
			if (attentionType != null)
				if (attentionType == 1)// 已关注
					b = true;
				else if (attentionType == 2)// 未关注被关注（粉丝）
					b = true;
			return b;
		}

		String getAttentionTypeName() {
			// 1 and 2 give "已关注"; null, 0 and every other value keep "关注".
			String s = "关注";
			if (attentionType == null)
				s = "关注";
			else if (attentionType == 1)// 已关注
				s = "已关注";
			else if (attentionType == 2)// 未关注被关注
				s = "已关注";
			return s;
		}

		/** 是否为vip */
		public boolean isVip() {
			// A missing isVip value reads as false.
			return isVip == null ? false : isVip;
		}
	}
}
