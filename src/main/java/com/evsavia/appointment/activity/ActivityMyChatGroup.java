/*
 * Shows the chat groups the user has joined, each with its group name and a header image built
 * from member pictures, and opens a group's chat when a row is tapped. Loading runs through
 * MyAdapter.loadingPageData into MyAsyncTask: it fetches the joined groups from the chat server,
 * sends up to four member codes per group to the app's server, and attaches the returned image
 * names to the matching groups. Group membership events and a successful re-login both lead back
 * to initializingData, which reloads the list. When the chat server rejects the request with error
 * code 201, the task logs in to the chat server again before retrying. The group listener is
 * registered in onCreate and removed in onDestroy, where pending reload messages are also cleared.
 */
package com.evsavia.appointment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyImageViewGroupHeader;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;
import com.dalvoro.frameworkxt.net.HttpNetworkException;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMyChatGroup extends BaseActivity {

	@Inject
	UtilBus mUtilBus;

	MyViewFrameLayoutPullRefreshListView pullRefreshListView;
	MyAdapter mAdapter;
	/**
	 * This list is shared by the adapter and the click listener, so a tapped position is read
	 * straight from the adapter's data.
	 */
	List<ConversationGroup> listData = new ArrayList<ConversationGroup>();

	/**
	 * Only membership-changing events (removed, group destroyed, auto-accepted invitation,
	 * accepted application) queue a reload, each 500 ms later through the handler; the others only
	 * log. Several events in a row queue several reloads.
	 */
	EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			Mylog.info("当前用户被管理员移除出群组");

			handler.sendEmptyMessageDelayed(1, 500);
		}

		@Override
		public void onGroupDestroyed(String groupId, String groupName) {
			Mylog.info("群组被创建者解散");

			handler.sendEmptyMessageDelayed(1, 500);
		}

		@Override
		public void onAutoAcceptInvitationFromGroup(String groupId, String inviter,
				String inviteMessage) {
			Mylog.info("收到加入群组的邀请自动加入群聊");

			handler.sendEmptyMessageDelayed(1, 500);
		}

		@Override
		public void onInvitationReceived(String groupId, String groupName, String inviter,
				String reason) {
			Mylog.info("收到加入群组的邀请");
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee, String reason) {
			Mylog.info("群组邀请被拒绝");
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName, String applyer,
				String reason) {
			Mylog.info("收到加群申请");
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName, String accepter) {
			Mylog.info("加群申请被同意");

			handler.sendEmptyMessageDelayed(1, 500);
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName, String decliner,
				String reason) {
			Mylog.info("加群申请被拒绝");
		}

		@Override
		public void onInvitationAccepted(String groupId, String inviter, String reason) {
			Mylog.info("群组邀请被接受");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		initializingData();

		EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EMClient.getInstance()
				.groupManager()
				.removeGroupChangeListener(groupChangeListener);
		// Dropping queued messages stops a delayed reload from calling initializingData after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_my_chat_group);

		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);

		mAdapter = new MyAdapter(pullRefreshListView, listData);
		// The task fetches every joined group in one call, so a page size this large keeps the
		// whole list in a single page.
		mAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(mAdapter);

		// 设置列表点击监听
		pullRefreshListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ConversationGroup conv = listData.get(position);

						Bundle b = new Bundle();
						// The tapped group's id is passed to ActivityChatGroup under this key.
						b.putString("com.dalvoro.framework.common.ID", conv.emGroup.getGroupId());

						startActivity(ActivityChatGroup.class, b);
					}
				});
	}

	@Override
	protected void initializingData() {
		mAdapter.initializingData();
	}

	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		// Dagger 注入
		appComponent.inject(this);
	}

	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread. Any
	 * message reloads the list, whatever its what value. Returning false leaves the message open
	 * to the handler's default handling.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			initializingData();
			return false;
		}
	});

	class MyAdapter extends PullRefreshAdapter<ConversationGroup> {

		public MyAdapter(
				ViewFrameLayoutPullRefresh viewFrameLayoutPullRefresh,
				List<ConversationGroup> listData) {
			super(viewFrameLayoutPullRefresh, listData);
		}

		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// The page arguments are only passed on to RequestAsyncTask; the task itself loads
			// every joined group.
			executeAsyncTask(new MyAsyncTask(currentPage, pageSize));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The view returned by the base class is ignored; the row comes from convertView,
			// inflated only when there is none to reuse.
			super.getView(position, convertView, parent);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_my_chat_group, parent, false);
			}

			ConversationGroup item = getItem(position);

			MyImageViewGroupHeader ivHeader = (MyImageViewGroupHeader) convertView
					.findViewById(R.id.id_0);
			MyFontTextView tvName = (MyFontTextView) convertView
					.findViewById(R.id.id_1);

			tvName.setText(item.emGroup.getGroupName());
			// getHeaders never returns null, so a group without images gets an empty list.
			ivHeader.displayImage(getUtilImageLoader(), item.getHeaders());

			return convertView;
		}

		class MyAsyncTask extends RequestAsyncTask {

			/**
			 * The task fills this list on the background thread and hands it to onLoadingSuccess
			 * only when the whole load succeeds.
			 */
			List<ConversationGroup> grouplist = new ArrayList<>();

			public MyAsyncTask(int currentPage, int pageSize) {
				super(currentPage, pageSize);
			}

			@Override
			protected HttpResponse doInBackground(String... params) {
				HttpResponse result;
				try {
					// This is a blocking server call; any exception it throws falls to the outer
					// catch and becomes an exception response.
					List<EMGroup> groups = EMClient.getInstance()
							.groupManager().getJoinedGroupsFromServer();
					JSONArray jsonArray = new JSONArray();
					for (EMGroup emGroup : groups) {
						if (emGroup != null) {
							ConversationGroup convGroup = new ConversationGroup();
							convGroup.emGroup = emGroup;
							grouplist.add(convGroup);
							List<String> members = emGroup.getMembers();
							// A group with no members is still listed, but it sends no request
							// entry and so gets no header images.
							if (members != null && !members.isEmpty()) {
								try {
									JSONObject jo = new JSONObject();
									jo.put("groupId", emGroup.getGroupId());
									JSONArray ja = new JSONArray();
									jo.put("userCodeList", ja);
									// At most four member codes are sent per group; a group with 6
									// members sends its first 4.
									for (int i = 0; i < members.size()
											&& i < 4; i++) {
										ja.put(members.get(i));
									}
									jsonArray.put(jo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// If no group has members, no request is made and an empty success response is
					// built, so the groups still appear without images.
					if (jsonArray.length() > 0) {
						result = new RequestMessage(getActivity())
								.getHuanXinIMGroupConversationHeader(jsonArray);
						// A failed response is returned as it is, and onPostExecute reports the
						// failure instead of showing the list.
						if (result.isSuccess()) {
							JSONArray gs = result.getJsonDataList();
							for (int i = 0; i < gs.length(); i++) {
								JSONObject data = gs.getJSONObject(i);
								if (data.has("groupId")) {
									String groupId = data.getString("groupId");
									// Each returned groupId is checked against every loaded group,
									// and its image names are appended in order; ids that match no
									// group are ignored.
									for (ConversationGroup grp : grouplist) {
										if (groupId.equals(grp.emGroup
												.getGroupId())) {
											if (data.has("imageNameList")) {
												JSONArray ja = data
														.getJSONArray("imageNameList");
												for (int j = 0; j < ja.length(); j++) {
													grp.getHeaders().add(
															ja.getString(j));
												}
											}
										}
									}
								}
							}
						}
					} else {
						result = new HttpResponse("success", "");
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = HttpResponse.createException(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HttpResponse result) {
				if (!result.isSuccess()) {

					if (result.getException() instanceof HyphenateException) {
						HyphenateException e = (HyphenateException) result
								.getException();
						// Only code 201 starts the re-login. The return below skips the toast and
						// onLoadingFail, because the re-login task reports its own outcome.
						switch (e.getErrorCode()) {
						case 201:
							// log in to the chat server again, then reload
							executeAsyncTask(new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									try {
										HttpResponse hr = new RequestMessage(
												getActivity())
												.getHuanXinIMAccount(getAccount()
														.getUserId());
										// If the account request fails or throws, onLoadingFail
										// runs.
										if (hr.isSuccess()) {
											// After a successful login, the local group and
											// conversation data is loaded before the reload is
											// posted. Both callbacks hand their follow-up to post.
											EMClient.getInstance().login(
													hr.getJsonData().getString(
															"userName"),
													hr.getJsonData().getString(
															"password"),
													new EMCallBack() {
														@Override
														public void onSuccess() {
															Mylog.info("登陆环信聊天服务器成功！");
															EMClient.getInstance()
																	.groupManager()
																	.loadAllGroups();
															EMClient.getInstance()
																	.chatManager()
																	.loadAllConversations();

															// The reload starts a fresh MyAsyncTask, so a second
															// 201 error starts another re-login.
															post(new Runnable() {
																@Override
																public void run() {
																	initializingData();
																}
															});
														}

														@Override
														public void onProgress(
																int progress, String status) {
														}

														@Override
														public void onError(
																int code, String message) {
															Mylog.info("登陆环信聊天服务器失败！ErrorCode="
																	+ code
																	+ " Message="
																	+ message);
															post(new Runnable() {
																@Override
																public void run() {
																	onLoadingFail(new HttpNetworkException(
																			"网络连接失败 请重试！"));
																}
															});
														}
													});
										} else {
											post(new Runnable() {
												@Override
												public void run() {
													onLoadingFail(new HttpNetworkException(
															"网络连接失败 请重试！"));
												}
											});
										}
									} catch (Exception e) {
										Mylog.printStackTrace(e);
										post(new Runnable() {
											@Override
											public void run() {
												onLoadingFail(new HttpNetworkException(
														"网络连接失败 请重试！"));
											}
										});
									}
									return null;
								}
							});
							return;
						}
					}

					// Every other failure shows a toast and passes the response's exception to
					// onLoadingFail.
					alertToast(result);
					onLoadingFail(result.getException());
				} else {
					onLoadingSuccess(grouplist);
				}

			}
		}
	}

	/**
	 * Pairs a chat-server group with the image names used to draw its header.
	 */
	class ConversationGroup {
		EMGroup emGroup;
		List<String> headers;

		/**
		 * The list is created on first use, so callers can add to it without a null check; every
		 * later call returns the same instance.
		 */
		List<String> getHeaders() {
			if (headers == null) {
				headers = new ArrayList<String>();
			}

			return headers;
		}
	}
}
