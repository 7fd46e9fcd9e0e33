/*
 * Runs a group chat screen on the Hyphenate IM SDK. onCreate reads the group id and an optional
 * message id to forward, builds the list and input menu, then starts MyAsyncTask. That task loads
 * the group and the current user's profile, and its onPostExecute opens the conversation, hands it
 * to MyAdapter and forwards any pending message. Every send path ends in sendMessage, which stamps
 * the sender's profile into ext_group_* attributes that MyAdapter.createPerson reads back for
 * received rows. List updates go through MyAdapter's Handler, and isMessageListInited holds back
 * listener-driven refreshes until the list is ready.
 */
package com.evsavia.appointment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.AppComponent;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.common.Mylog;
import com.evsavia.appointment.model.BusinessCard;
import com.evsavia.appointment.model.Person;
import com.evsavia.appointment.model.VirtualGift;
import com.evsavia.appointment.net.HttpResponse;
import com.evsavia.appointment.net.RequestAccount;
import com.evsavia.appointment.net.RequestAsyncTask;
import com.evsavia.appointment.net.RequestGift;
import com.evsavia.appointment.net.RequestMessage;
import com.evsavia.appointment.net.RequestPerson;
import com.evsavia.appointment.util.MyToast;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilNotification;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyEaseChatInputMenu;
import com.evsavia.appointment.view.MyEaseChatPrimaryMenu;
import com.evsavia.appointment.view.MyEaseChatRow;
import com.evsavia.appointment.view.MyEaseChatRowBigExpression;
import com.evsavia.appointment.view.MyEaseChatRowBusinessCard;
import com.evsavia.appointment.view.MyEaseChatRowFile;
import com.evsavia.appointment.view.MyEaseChatRowGift;
import com.evsavia.appointment.view.MyEaseChatRowImage;
import com.evsavia.appointment.view.MyEaseChatRowLocation;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoney;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoneyHint;
import com.evsavia.appointment.view.MyEaseChatRowServiceGroupMemberMessage;
import com.evsavia.appointment.view.MyEaseChatRowServiceMessage;
import com.evsavia.appointment.view.MyEaseChatRowText;
import com.evsavia.appointment.view.MyEaseChatRowVideo;
import com.evsavia.appointment.view.MyEaseChatRowVoice;
import com.evsavia.appointment.view.MyEaseVoiceRecorderView;
import com.evsavia.appointment.view.MyFontTextView;
import com.evsavia.appointment.view.MyViewFrameLayoutPullRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas;
import com.hyphenate.easeui.ui.EaseGroupRemoveListener;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.PathUtil;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Shares its state across UI callbacks, SDK listener threads and RequestAsyncTask background work.
 * mPersonCurrent is filled by MyAsyncTask or GetMyCard, and most actions check it first because
 * sendMessage and the card screens read its fields.
 */
public class ActivityChatGroup extends BaseActivity {

	// 注入对象
	@Inject UtilBus mUtilBus;
    /**
     * Filled by inject(AppComponent). mUtilBus is registered in onCreate and unregistered in
     * onDestroy, so onAccountClean only receives events while the activity exists.
     */
    @Inject UtilNotification mUtilNotification;
    @Inject ClipboardManager clipboard;
    /**
     * hideKeyboard uses this to close the soft keyboard for whichever view currently has focus.
     */
    @Inject InputMethodManager inputMethodManager;

	// 名片与广播
	private BusinessCard myBusinessCard;
	/**
	 * Registered for the "SelectLast" action at the end of onCreate and unregistered in onDestroy.
	 * When it fires, the list is refreshed and scrolled to the newest message.
	 */
	private SelectLastBroadcast selectLastBroadcast;

    /**
     * 头像区域控件组
     */
    ViewGroup groupPerson;  
    
    /**
     * 用户头像
     */
    ImageView imageHeader;
    
    /**
     * 是否是VIP
     */
    ImageView imageHeaderVip;
    
    /**
     * 姓名
     */
    MyFontTextView textName;
    
    /**
     * 更多资料
     */
    MyFontTextView textAttention;
    
	/**
	 * 用户资料
	 */
	Person mPersonCurrent;
	
	/**
	 * 页头信息
	 */
	MyFontTextView textTitle;
	
	/**
	 * 分页组件
	 */
	MyViewFrameLayoutPullRefreshListView pullRefreshListView;  
	
	/**
	 * 分页适配器
	 */
	MyAdapter messageAdapter;
	
	/**
	 * 虚拟礼物缓存
	 */
	VirtualGiftCache mVirtualGiftCache;
	
    /**
     * 语音录制组件
     */
    MyEaseVoiceRecorderView voiceRecorderView;
    
    /**
     * 更多选项Item 拍照
     */
    final int ITEM_TAKE_PICTURE = 1;

    /**
     * 更多选项Item 相册
     */
    final int ITEM_PICTURE = 2;

    /**
     * 更多选项Item 发送红包
     */
    final int ITEM_LUCKYMONEY = 3;

    /**
     * 更多选项Item 发送名片
     */
    final int ITEM_BUSINESS_CARD = 4;
    
    /**
     * 更多选项Item Id
     */
    final int[] itemIds = new int[] { ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LUCKYMONEY, ITEM_BUSINESS_CARD };
    
    /**
     * 更多选项Item 事件对象
     */
    MyItemClickListener extendMenuItemClickListener;
    
    /**
     * Input bar with text, voice, emoji and the extend-menu grid. The boolean returned by its
     * onBackPressed decides in onBackPressed whether the activity finishes, and the click handlers
     * call it to collapse open panels.
     */
    MyEaseChatInputMenu inputMenu;
    
    /**
     * 群组ID
     */
    String toChatUsername;
    
    /**
     * 会话类型
     */
    int chatType = 2;
    
    /**
     * 需要转发的消息ID
     */
    String forwardMessgeId;
	
    /**
     * 拍照文件
     */
    File cameraFile;
    
    /**
     * 消息更多组件
     */
    int[] itemStrings = { R.string.attach_take_pic, R.string.attach_picture, R.string.lucky_money, R.string.take_business_card };
    
    /**
     * 消息更多组件
     */
    int[] itemdrawables = { R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector, R.drawable.ease_chat_luckymoney_selector, R.drawable.ease_chat_card_selector };
	
    /**
     * Created at most once, in MyAsyncTask.onPostExecute when chatType is 2. The null check there
     * stops a data reload from registering a second listener, and onDestroy removes it only if it
     * was set.
     */
    GroupListener groupListener;
    
    /**
     * Set only by addChatRoomChangeListenr, so it stays null for plain group chats and onDestroy
     * then skips the removal.
     */
    EMChatRoomChangeListener chatRoomChangeListener;
    
	/**
	 * 分页大小
	 */
	int pagesize = 1000;
	
	/**
	 * 是否还有更多数据
	 */
	boolean haveMoreData = true;
	
	/**
	 * 是否正在加载
	 */
	boolean isloading;
	
	/**
	 * Set by onConversationInit, or in onPostExecute when chatType is 3 and it is still null.
	 * MyAdapter keeps its own reference through setConversation, and emptyHistory clears messages
	 * through this one.
	 */
	EMConversation conversation;
	
	/**
	 * Holds the message whose bubble was last long-pressed, written by MyAdapter's
	 * messageListItemClickListener.
	 */
	EMMessage contextMenuMessage;
	
	/**
	 * 列表占位数据
	 */
	List<EMMessage> messagesHolder = new ArrayList<EMMessage>();
	
	/**
	 * 消息监听器
	 */
	EMMessageListener msgListener = new EMMessageListener() {
		
		// SDK callback for a batch of new messages. Each message addressed to this group requests
		// a refresh-and-scroll. refreshSelectLast cancels and re-queues its delayed handler
		// messages, so several matches in one batch end up as a single redraw.
		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			// getTo() on a group message is the group id, which is why it is compared with
			// toChatUsername rather than with the sender.
			for (EMMessage message : messages) {
				String username = message.getTo();
				// Before onMessageListInit the adapter has no conversation to read, so refreshes
				// are skipped until the list is ready.
				if (username.equals(toChatUsername) && isMessageListInited) {
                    refreshSelectLast();
				}
			}
		}

		// Command messages carry no visible content for this screen and are ignored.
		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {
			
		}

		// Read receipts only change the status drawn on existing rows, so a plain refresh is used
		// and the scroll position is left alone.
		@Override
		public void onMessageReadAckReceived(List<EMMessage> messages) {
			if(isMessageListInited)
				refresh();
		}

		// Delivery receipts update row status the same way; refresh drops the request if a refresh
		// is already queued.
		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> message) {
			if(isMessageListInited)
				refresh();
		}

		// A changed message, such as a status or attachment update, is redrawn through the same
		// queued refresh.
		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			if(isMessageListInited)
				refresh();
		}
	};
	
	/**
	 * 环信连接监听类
	 */
	EMConnectionListener connectionListener = new EMConnectionListener() {
		// Nothing is done on reconnect; list state is refreshed by the other listeners and by
		// onResume.
		@Override
		public void onConnected() {
			
		}
		
		@Override
		public void onDisconnected(int error) {
			// Branches on the SDK's disconnect code. 201 logs back in with fresh credentials, 206
			// forces the user to the login screen, 207 only logs, and any other code logs and
			// shows a network toast.
			switch(error){
			// 重新登录环信
			case 201:
				// Runs on RequestAsyncTask's background thread. It asks the app server for this
				// user's IM account and, on success, logs into the IM SDK again with it.
				executeAsyncTask(new RequestAsyncTask(){
					@Override
					protected HttpResponse doInBackground(String... params) {
						HttpResponse hr = null;
						// Any failure, including a missing JSON key, becomes an exception response
						// instead of escaping the background thread.
						try {
							// Uses mPersonCurrent's user id, so this path needs the profile
							// already loaded by MyAsyncTask or GetMyCard.
							hr = new RequestMessage(getActivity()).getHuanXinIMAccount(mPersonCurrent.getUserId());
							if(hr.isSuccess()){
								// The credentials come from the "userName" and "password" keys of
								// the response data.
								application.loginHuanXinIM(hr.getJsonData().getString("userName"), hr.getJsonData().getString("password"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							hr = HttpResponse.createException(e);
						}
						return hr;
					}
				});
				break;
			// 显示帐号在别处登录
			case 206:
				// The alert is posted to the activity's handler rather than shown from inside the
				// SDK listener callback, which may not be on the UI thread.
				post(new Runnable() {
					@Override
					public void run() {
						alert("检测到在其他设备登陆 请重新登录", new DialogGenerator.DialogListenerAlert() {
							@Override
							public boolean onClickAlterPositive(View view) {
								// Navigation is posted so it runs after the dialog's
								// positive-click handler has returned true and the dialog can
								// close.
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
										// Clears the stored login status for the account's phone
										// number. An ExceptionAccount is swallowed so the jump to
										// ActivityLogin happens even when no account is available.
										try {
											mShareProperty.setLoginStatus(getAccount().getPhone(), false); 
										} catch (ExceptionAccount e) {
										}
										startActivity(ActivityLogin.class);
									}
								});
								return true;
							}
						});
					}
				});
				break;
			// This code is only logged; the screen stays open.
			case 207:
				Mylog.info("环信帐号已经被移除");
				break;
			default:
				Mylog.info("连接到环信服务器失败: Error Code=" + error);
				// Every other disconnect code is treated as a network problem and the user is
				// asked to reopen the screen.
				MyToast.toast(ActivityChatGroup.this.getActivity(), "遇到网络问题 请重新打开");
				break;
			}
		}
	};
    
    /**
     * 消息列表是否已初始化
     */
    boolean isMessageListInited;	
    
    /***
     * 名片界面参数
     */
    private Bundle extras = new Bundle();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// After the base setup, messagesHolder gets one null entry. It is only handed to
		// onLoadingSuccess as a non-empty placeholder, while MyAdapter's rows come from its own
		// messages list through getCount and getItem.
		super.onCreate(savedInstanceState);
		
		// 列表占位数据
		messagesHolder.add(null);
		
		// 虚拟礼物缓存
		mVirtualGiftCache = new VirtualGiftCache();
		
		// 初始化键盘
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 初始化GroupID
		Bundle extras = getIntent().getExtras();
		// Extras can be absent, in which case toChatUsername stays null. The SDK lookups and group
		// comparisons that use it then find nothing.
		if(extras != null){
			if(extras.containsKey("com.dalvoro.framework.common.ID")){
				// This key carries the group id used as the conversation id and as the recipient
				// of every sent message.
				toChatUsername = extras.getString("com.dalvoro.framework.common.ID");
			}
			if(extras.containsKey("forward_msg_id")){
				// Stored here and acted on after MyAsyncTask succeeds, once the profile needed by
				// sendMessage exists.
				forwardMessgeId = extras.getString("forward_msg_id");
			}
		}
		
		// 初始化视图
		initializingView();
		
		// 初始化数据
		initializingData();
		
		// 添加链接监听器
	    EMClient.getInstance().addConnectionListener(connectionListener);
		
		// 观察者
		mUtilBus.register(this);
		
		// 添加广播
	    selectLastBroadcast = new SelectLastBroadcast();
	    // The intent filter only admits the "SelectLast" action; onReceive checks it again before
	    // scrolling.
	    registerReceiver(selectLastBroadcast, new IntentFilter("SelectLast"));
	}
	
	@Override
	protected void inject(AppComponent appComponent) {
		super.inject(appComponent);
		appComponent.inject(this);
	}
	
    /**
     * Must run before initializingData, because MyAsyncTask.onPreExecute uses pullRefreshListView
     * and the adapter created here.
     */
    @Override
    protected void initializingView() {
		// 窗体
		setContentView(R.layout.activity_chat);
		
		// 头像区域
		groupPerson = (ViewGroup) findViewById(R.id.id_1);
		// Header views: avatar, VIP badge, name and the more-info label; textTitle is later set to
		// the group name and member count.
		imageHeader = (ImageView) findViewById(R.id.id_2);
		imageHeaderVip = (ImageView) findViewById(R.id.id_20);
		textName = (MyFontTextView) findViewById(R.id.id_3);
		textAttention = (MyFontTextView) findViewById(R.id.id_4);
		textTitle = (MyFontTextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro);

		// 消息列表
		pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) findViewById(R.id.ViewListViewPullRefresh);
		// MyAdapter reads messages from the conversation, not from the pull-refresh pages. The
		// maximum page size keeps the base adapter from treating any page as partial.
		messageAdapter = new MyAdapter(pullRefreshListView);
		messageAdapter.setPageSize(Integer.MAX_VALUE);
		pullRefreshListView.setPullRefreshAdapter(messageAdapter);
		
		// Event
		imageHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar does the same as the toolbar's forward button and opens the
				// group operation screen.
				toolbarForwardOnclick(v);
			}
		});
		
		// 编辑器
		voiceRecorderView = (MyEaseVoiceRecorderView) findViewById(R.id.id_5);
		// Created before registerExtendMenuItem, because that loop passes this single listener to
		// every extend-menu item.
		extendMenuItemClickListener = new MyItemClickListener();
		inputMenu = (MyEaseChatInputMenu) findViewById(R.id.id_6);
	    // Needs inputMenu to be bound first; it adds the four camera, album, lucky-money and card
	    // items.
	    registerExtendMenuItem();
	    List<EaseEmojiconGroupEntity> emojiconGroupList = new ArrayList<EaseEmojiconGroupEntity>();
		// A single emoji group built from the SDK's default emoji data, using ee_1 as its tab
		// icon.
		emojiconGroupList.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData())));
		inputMenu.init(emojiconGroupList);
		inputMenu.getPrimaryMenu().setOnMenuFocus(new MyEaseChatPrimaryMenu.OnFocusListener() {
			public void onFocus() {
				// When the text field gains focus, the list scrolls to the newest message so the
				// keyboard does not hide it.
				if(isMessageListInited)
					refreshSelectLast();
			}
        });
		inputMenu.setChatInputMenuListener(new MyEaseChatInputMenu.ChatInputMenuListener() {
		    @Override
		    public void onSendMessage(String content) {
		        // Text from the input bar is sent as a plain text message to the group.
		        sendTextMessage(content);
		    }

		    @Override
		    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
		    		// If the recorder permission request does not succeed, the touch is consumed
		    		// and no recording starts.
		    		if (!getUtilPermission().requestRecorder())return true;
                // The recorder view handles press, move and release. Only a completed recording
                // calls back with a file path and length, which are sent as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new MyEaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
		        });
		    }

		    @Override
		    public void onBigExpressionClicked(EaseEmojicon emojicon) {
		        // Big emoji are sent by name and identity code rather than as image files.
		        sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
		    }

		});
		
		// 转发消息
	    if(forwardMessgeId != null && mPersonCurrent != null){
	        forwardMessage(forwardMessgeId);
	    }
		
	    // 用户提示
		if(getUtilUserShareProperty().isShowCoverMask(ActivityChat.class.getName())){
			alertCover(R.drawable.cover_chat, new DialogGenerator.DialogListenerAlert() {
				@Override
				public boolean onClickAlterPositive(View view) {
					// Recording the key on confirm stops the cover from showing again.
					getUtilUserShareProperty().setupShowCoverMask(ActivityChat.class.getName());
					return true;
				}
			});
		}
    }

    /**
     * Also called from onActivityResult code 1, from the account-delete event and from the adapter
     * when the profile is missing; each call starts a fresh MyAsyncTask.
     */
    @Override
    protected void initializingData() {
    		// 异步方法
    		executeAsyncTask(new MyAsyncTask());
    }

    /**
     * 消息列表初始化后调用
     */
    void onMessageListInit(){
        // Any touch on the list closes the keyboard and the extend menu. Returning false lets the
        // list still scroll and handle clicks.
        pullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				inputMenu.hideExtendMenuContainer();	// 隐藏扩展菜单
                return false;
            }
        });
        // Set last, so listener callbacks start refreshing only after the touch handler is in
        // place.
        isMessageListInited = true;
    }
    
    /**
     * 环信对话数据初始化
     */
    public void onConversationInit(){
        // 获取当前conversation对象
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        // 把此会话的未读数置为0
        conversation.markAllMessagesAsRead();
        // 已加载的消息少于分页大小时，从数据库多加载一些
        final List<EMMessage> msgs = conversation.getAllMessages();
        // Counts messages already in memory; a null list counts as zero.
        int msgCount = msgs != null ? msgs.size() : 0;
        // Loads from the database only if it holds more than memory and memory is below pagesize.
        // Example: 20 in memory, 50 stored, pagesize 1000 gives loadMoreMsgFromDB(oldest id, 980).
        if (msgCount < conversation.getAllMsgCount() && msgCount < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                // Older messages are loaded before the oldest one in memory, which is at index 0;
                // with nothing in memory, msgId stays null.
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
        }
    }

    @Override
    public void toolbarForwardOnclick(View view) {
		// Ignored until the profile is loaded. Request code 17447 is answered in onActivityResult
		// by finishing this screen when the operation screen returns OK.
		if(mPersonCurrent != null){
			postEnable(view);
        	Bundle extras = new Bundle();
        	extras.putString("com.dalvoro.framework.common.ID", toChatUsername);
        	startActivity(ActivityChatGroupOperation.class, 17447, extras);
		}
    }
    
    /**
     * 虚拟礼物
     * @param view
     */
    public void onClickGift(View view){
		// Closes the input panels, then opens the gift screen for the current user. Code 17446
		// makes a returning OK result scroll to the newest message.
		if(mPersonCurrent != null){
			postEnable(view);
			inputMenu.onBackPressed();
			Bundle extras = new Bundle();
			extras.putInt("com.dalvoro.framework.common.ID", mPersonCurrent.getUserId());
			startActivity(ActivitySupportGift.class, 17446, extras);
		}
    }
    
    /**
     * 发送红包
     * @param view
     */
    public void onClickLucyMoney(View view){
		// Opens the group lucky-money screen with the group id; its OK result also scrolls the
		// list to the end.
		if(mPersonCurrent != null){
			postEnable(view);
			inputMenu.onBackPressed();
			Bundle mBundle = new Bundle();
			mBundle.putString("com.dalvoro.framework.common.ID", toChatUsername);
			startActivity(ActivityChatGroupLuckyMoneySended.class, 17446, mBundle);
		}
    }

    /**
     * 发送文本
     * @param content
     */
    public void sendTextMessage(String content) {
        // Created with the group id as recipient. The group chat type and sender attributes are
        // added in sendMessage.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }

    /**
     * 发送大表情
     * @param name
     * @param identityCode
     */
    public void sendBigExpressionMessage(String name, String identityCode){
        // Builds a text message flagged as a big expression, which MyAdapter later renders with
        // MyEaseChatRowBigExpression.
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }
    
    /**
     * 发送语音
     * @param filePath
     * @param length
     */
    public void sendVoiceMessage(String filePath, int length) {
        // The file path and length come from MyEaseVoiceRecorderView's completion callback.
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }
    
    /**
     * 发送图片
     * @param imagePath
     */
    public void sendImageMessage(String imagePath) {
        // The false argument is the SDK's send-original-image flag.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
		// Error callback for an image send: code 201 asks the user to log in again, 210 shows a
		// refusal alert, and other codes are ignored.
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {}
			@Override
			public void onProgress(int progress, String status) {}
			@Override
			public void onError(int errorCode, String errorMessage) {
				switch (errorCode) {
					case 201:
						// On confirm, the stored login status is cleared and the login screen
						// opened, the same steps as the disconnect listener's 206 case.
						alert("用户已在其他设备登陆,请重新登录", new DialogGenerator.DialogListenerAlert() {
							@Override
							public boolean onClickAlterPositive(View view) {
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
										try {
											mShareProperty.setLoginStatus(getAccount().getPhone(), false); 
										} catch (ExceptionAccount e) {
										}
										startActivity(ActivityLogin.class);
									}
								});
								return true;
							}
						});
						break;
					case 210:
						// The alert is posted because the SDK calls onError from its own thread.
						post(new Runnable() {
							@Override
							public void run() {
								alert("对方拒绝你发送的消息.");
							}
						});
						break;
					default:
						break;
				}
			}
		});
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }
    
    /**
     * 发送位置
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    public void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        // Reached from onActivityResult code 17 only when an address came back.
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }

    /**
     * 发送视频
     * @param videoPath
     * @param thumbPath
     * @param videoLength
     */
    public void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        // Takes the video path, a thumbnail path and the length.
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }

    /**
     * 发送文件
     * @param filePath
     */
    public void sendFileMessage(String filePath) {
        // Reached from sendFileByUri after its existence and size checks.
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
		UtilUMAnalytics.onEventChat(getActivity());
    }
    
    /**
     * 消息发送总方法
     * @param message
     */
    public void sendMessage(EMMessage message) {
        // Type 2 gives GroupChat and 3 gives ChatRoom; any other value keeps the SDK's default
        // chat type.
        if (chatType == 2){
            message.setChatType(EMMessage.ChatType.GroupChat);
        }else if(chatType == 3){
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        
        // 添加扩展消息
        message.setAttribute("ext_group_userId", mPersonCurrent.getUserId().intValue());
        message.setAttribute("ext_group_userName", mPersonCurrent.getName());
        message.setAttribute("ext_group_headerIcon", mPersonCurrent.getHeader());
        // VIP is written as the string "1" or "0"; createPerson accepts either this string or a
        // boolean attribute.
        message.setAttribute("ext_group_isVip", mPersonCurrent.isVip() ? "1" : "0");
        // The level is sent as a decimal string, which createPerson parses when it has one to nine
        // digits.
        message.setAttribute("ext_group_vipLevelNum", mPersonCurrent.getVipLevel().toString());

        // 设置状态
        message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {}
			@Override
			public void onProgress(int progress, String status) {}
			@Override
			public void onError(int errorCode, String errorMessage) {
				Mylog.info("发送环信失败: Error Code="+errorCode+", Message="+errorMessage);
				switch (errorCode) {
					case 201:
						executeAsyncTask(new RequestAsyncTask(){
							@Override
								protected HttpResponse doInBackground(
										String... params) {
									HttpResponse hr = null;
									try {
										hr = new RequestMessage(getActivity()).getHuanXinIMAccount(mPersonCurrent.getUserId());
										if(hr.isSuccess()){
											application.loginHuanXinIM(hr.getJsonData().getString("userName"), hr.getJsonData().getString("password"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										hr = HttpResponse.createException(e);
									}
									return hr;
								}
								
								@Override
								protected void onPostExecute(HttpResponse result) {
									// Only a failed re-login is reported; a success stays silent
									// and the failed message keeps its failed state until resent.
									if(!result.isSuccess())
										alertToast(result);
								}
						});
						break;
					case 210:
						post(new Runnable() {
							@Override
							public void run() {
								alert("对方拒绝你发送的消息.");
							}
						});
						break;
					default:
						break;
				}
			}
		});
        
        // The SDK sends asynchronously; the list is refreshed and scrolled at once so the outgoing
        // message appears in its sending state.
        EMClient.getInstance().chatManager().sendMessage(message);
        if(isMessageListInited)
        		refreshSelectLast();
    }
    
    /**
     * 重发消息
     * @param message
     */
    public void resendMessage(EMMessage message) {
        // Resets the failed message to CREATE so the SDK sends it again. Its ext_group_*
        // attributes from the first send stay on the message.
        message.setStatus(EMMessage.Status.CREATE);
        message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {}
			@Override
			public void onProgress(int progress, String status) {}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
				switch (errorCode) {
				case 201:
					alert("用户已在其他设备登陆,请重新登录", new DialogGenerator.DialogListenerAlert() {
						@Override
						public boolean onClickAlterPositive(View view) {
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
									try {
										mShareProperty.setLoginStatus(getAccount().getPhone(), false); 
									} catch (ExceptionAccount e) {
									}
									startActivity(ActivityLogin.class);
								}
							});
							return true;
						}
					});
					break;
				case 210:
					post(new Runnable() {
						@Override
						public void run() {
							alert("对方拒绝你发送的消息.");
						}
					});
					break;
				default:
					break;
				}
			}
		});
        // After resending, a plain refresh redraws the row's status without moving the scroll
        // position.
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /**
     * 发送图片
     * @param selectedImage
     */
    public void sendPicByUri(Uri selectedImage) {
        // Asks the media provider for the file path column of the picked image.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // A null cursor means the provider could not answer, so the URI's own path is tried as a
        // file path.
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // Both a null path and the literal text "null" are treated as a missing file.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImageMessage(file.getAbsolutePath());
        }
    }

    /**
     * 发送文件
     * @param uri
     */
    public void sendFileByUri(Uri uri){
        String filePath = null;
        // Content URIs are resolved through the provider's data column and file URIs through their
        // path. Any other scheme leaves filePath null and ends in the "file does not exist" toast.
        if ("content".equalsIgnoreCase(uri.getScheme())) { 
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                // getColumnIndexOrThrow throws when the column is missing; the catch leaves
                // filePath null and the finally block still closes the cursor.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst())
                    filePath = cursor.getString(column_index);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {  
            filePath = uri.getPath();
        }
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
        	    Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        //大于10M不让发送
        if (file.length() > 10 * 1024 * 1024) {
        	    Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            return;
        }

        sendFileMessage(filePath);
    }


    /**
     * 摄像头获取图片
     */
    public void selectPicFromCamera() {
        // Without external storage there is nowhere for the camera to write, so the request is
        // dropped with a toast.
        if (!EaseCommonUtils.isExitsSdcard()) {
        	Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // Named from the current IM user plus the current milliseconds, so each capture gets a new
        // file. The File is kept in cameraFile for onActivityResult.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser()+ System.currentTimeMillis() + ".jpg");
        // The image directory may not exist yet; the camera app cannot create it.
        cameraFile.getParentFile().mkdirs();
        // With EXTRA_OUTPUT the camera writes the full image to cameraFile, so the result handler
        // reads that file instead of the returned intent's data.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_IMAGE_CAPTURE);
    }

    /**
     * 图库获取图片
     */
    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image content picker is used; from 19 on, the picker runs against
        // the external images table. Either result comes back as request code 16.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 16);
    }

    /**
     * 清空记录
     */
    public void emptyHistory() {
    	// Clearing history is only done after the user confirms.
    	getActivity().confirmDialog(R.string.string_uyeo, R.string.string_confirm_clean, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
			@Override
			public boolean onClickConfirmPositive(View view) {
				// The work is posted, then clears the conversation's messages and refreshes the
				// list; both guards cover a screen whose data has not loaded yet.
				getActivity().postDelayed(new Runnable() {
					public void run() {
			            if (conversation != null)
			                conversation.clearAllMessages();
						if (messageAdapter != null)
							messageAdapter.refresh();
					}
				});
				return true;
			}
			@Override
			public boolean onClickConfirmNagetive(View view) {
				return true;
			}
    	});
    }

    /**
     * 前往详情
     */
    public void toGroupDetails(){
        // Only checks that the group exists locally and shows a toast if it does not; the
        // chat-room branch does nothing.
        if(chatType == 2){
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if(group == null){
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(chatType == 3){

        }
    }  

    @Override
	public void hideKeyboard() {   
        // Compares the window's whole softInputMode field with STATE_HIDDEN and only proceeds when
        // a view holds focus, since the window token is taken from that view.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
            if (getActivity().getCurrentFocus() != null)
            	inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 转发消息
     * @param forward_msg_id
     */
    public void forwardMessage(String forward_msg_id){
        // Looks the message up in the SDK's local store by id and resends its content to this
        // group as a new message.
        EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
        case TXT:
            // Big expressions are forwarded by name and expression id; other text is re-sent as
            // plain text.
            if(forward_msg.getBooleanAttribute("em_is_big_expression", false)){
                sendBigExpressionMessage(((EMTextMessageBody) forward_msg.getBody()).getMessage(), forward_msg.getStringAttribute("em_expression_id", null));
            }else{
                // 获取消息内容，发送消息
                String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                sendTextMessage(content);
            }
            break;
        case IMAGE:
            // 发送图片
            String filePath = ((EMImageMessageBody) forward_msg.getBody()).getLocalUrl();
            if (filePath != null) {
                File file = new File(filePath);
                if (!file.exists()) {
                    // 不存在大图发送缩略图
                    filePath = ((EMImageMessageBody) forward_msg.getBody()).thumbnailLocalPath();
                }
                sendImageMessage(filePath);
            }
            break;
        default:
            break;
        }
        
        // If the source message came from a chat room, that room is left after forwarding.
        if(forward_msg.getChatType() == EMMessage.ChatType.ChatRoom){
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }
    }

    /**
     * 注册扩展菜单项
     */
    void registerExtendMenuItem() {
	    // The three arrays are index-aligned: item i uses string i, drawable i and id i, so four
	    // items are registered in order.
	    for (int i = 0; i < itemStrings.length; i++) {
	    		inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
	    }
    }

    /**
     * 刷新
     */
    public void refresh() {
    		// Null guards cover calls that arrive before initializingView has created the adapter.
    		if(messageAdapter != null)
    			messageAdapter.refresh();
    }
    
    /**
     * 刷新并选中最后一条
     */
    public void refreshSelectLast() {
		// Goes through the adapter's delayed handler, so several quick calls end in one redraw and
		// one scroll.
		if(messageAdapter != null)
			messageAdapter.refreshSelectLast();
    }
    
    /**
     * 刷新到指定
     */
    public void refreshSeekTo(int position) {
		// Refreshes first, then selects the given index; used after loading older messages.
		if(messageAdapter != null){
			messageAdapter.refreshSeekTo(position);
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled results are ignored. Codes: 1 reloads data, 16 sends a picked image, 17 sends
    	// a location, the camera code sends cameraFile, 17446 scrolls to the end and 17447
    	// finishes.
    	if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				// 刷新
				case 1: initializingData(); break;
				// 从相册获取
				case 16: 
					// The picker can return no intent or no URI; in either case nothing is sent.
					if (data != null) {
	                    Uri selectedImage = data.getData();
	                    if (selectedImage != null) {
	                        sendPicByUri(selectedImage);
	                    }
	                }
					break;
				// 发送位置
				case 17: {
					// Missing coordinates default to 0. Only a non-empty address leads to a send;
					// otherwise a toast is shown.
					double latitude = data.getDoubleExtra("latitude", 0);
					double longitude = data.getDoubleExtra("longitude", 0);
					String locationAddress = data.getStringExtra("address");
					if (locationAddress != null && !locationAddress.equals("")) {
						sendLocationMessage(latitude, longitude, locationAddress);
					} else {
						Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// 从相机获取
				case REQUEST_IMAGE_CAPTURE: {
					// The image comes from the file chosen in selectPicFromCamera; a missing file
					// means the camera wrote nothing.
					if (cameraFile != null && cameraFile.exists())
					    sendImageMessage(cameraFile.getAbsolutePath());
					break;
				}
				// 返回后刷新到最后一条
				case 17446: refreshSelectLast(); break;
				// 群组操作返回后关闭
				case 17447: post(new Runnable() { @Override public void run() { finish(); } }); break;
				// Unknown request codes need no action here.
				default: break;
			}
    	}
	}

    /***
     * 监听账号删除
     * @param event
     */
    @Subscribe
    public void onAccountClean(UtilBus.EventAccountDelete event) {
       // Reloads profile and conversation after an account-delete event. Posting onto the list
       // view moves the work off the bus call stack.
       post(pullRefreshListView, new Runnable() { @Override public void run() { initializingData(); } });
    }

	@Override
	public void onResume() {
		super.onResume();
	    // The message listener is removed in onStop, so messages that arrive while stopped only
	    // show up through this refresh.
	    if(isMessageListInited)
	    		refresh();
	    // Pushing the activity onto EaseUI's stack here and popping it in onStop keeps the two
	    // calls paired.
	    EaseUI.getInstance().pushActivity(getActivity());
	    EMClient.getInstance().chatManager().addMessageListener(msgListener);
	}

	@Override
	public void onStop() {
		super.onStop();
        // Paired with the addMessageListener call in onResume.
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        EaseUI.getInstance().popActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Removes the connection listener added in onCreate and the group listener added by
	    // MyAsyncTask.
	    if(connectionListener != null)
	    		EMClient.getInstance().removeConnectionListener(connectionListener);
        if(groupListener != null)
        		EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        // A chat room is left when the screen is destroyed.
        if(chatType == 3){
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
        if(chatRoomChangeListener != null){
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
		// Both must match the registrations in onCreate; unregistering a receiver that was never
		// registered throws.
		mUtilBus.unregister(this);
		unregisterReceiver(selectLastBroadcast);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes only when the input menu's onBackPressed returns true; otherwise the back press
		// stays with the input menu and the screen remains open.
		if (inputMenu.onBackPressed()) {
			getActivity().finish();
			// Chat rooms are left on exit, as in onDestroy.
			if (chatType == 3) 
				EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
		}
	}
    
    /**
     * 群组变化监听
     */
    class GroupListener extends EaseGroupRemoveListener{

        /**
         * Invitation events need no action on this screen.
         */
        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            // SDK group events arrive off the UI thread, so the toast and finish run through
            // runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only removal from this screen's own group closes it; events for other groups
                    // are ignored.
                    if(toChatUsername.equals(groupId)){
                        Toast.makeText(getActivity(), R.string.you_are_group, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public void onGroupDestroyed(final String groupId, String groupName) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Destruction of the current group shows a toast and closes the screen.
                    if(toChatUsername.equals(groupId)){
                        Toast.makeText(getActivity(), R.string.the_current_group, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }
    }
    
    /**
     * 扩展菜单点击事件
     */
    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

		@Override
		public void onClick(int itemId, View view) {
		   // Every item needs the user's profile, so extend-menu clicks do nothing until one is
		   // loaded.
		   if(mPersonCurrent == null)
			   return;
			// Item ids come from itemIds as registered in registerExtendMenuItem; an unknown id
			// falls through with no action.
			switch (itemId) {
				case ITEM_TAKE_PICTURE: 
					selectPicFromCamera(); 
					break;
				case ITEM_PICTURE: 
					selectPicFromLocal(); 
					break;
				case ITEM_LUCKYMONEY: 
					onClickLucyMoney(view);
					break;
				case ITEM_BUSINESS_CARD: {
					// 进入名片界面
					onBusinessCard(view);
					break;
				}
			}
		}
    }
    
    /**
     * 获取名片信息
     */
    private class GetMyCard extends RequestAsyncTask {

		/**
		 * Makes two requests in order: the profile refreshes mPersonCurrent, then the card request
		 * sets myBusinessCard. The second response replaces hr, so onPostExecute judges the card
		 * request or the first exception.
		 */
		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount requestAccount = new RequestAccount(getActivity());
			HttpResponse hr = null;
			try {
				// 获取用户信息
				hr = requestAccount.getCurrentAccountInfo(getAccount().getUserId());
				// A failed profile request still goes on to the card request, and mPersonCurrent
				// keeps its earlier value.
				if (hr.isSuccess())
					mPersonCurrent = getJSONSerializer().deSerialize(hr.getJsonData(), Person.class);
				
				// 获取名片信息
				hr = requestAccount.getMyCardInfo(getAccount().getUserId());
				if (hr.isSuccess()){
					Log.d("mycard", hr.getJsonResult().toString());
					// The card is parsed only when the result has a "data" key, so a successful
					// response without it leaves myBusinessCard unchanged.
					if (hr.getJsonResult().has("data")) {
						myBusinessCard = getJSONSerializer().deSerialize(hr.getJsonData(), BusinessCard.class);
						Log.d("mycard", myBusinessCard.toString());
					}
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
				hr = HttpResponse.createException(e);
			}
			return hr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A loading indicator is shown until onPostExecute dismisses it.
			showLoading("正在获取名片信息", false);
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			dismissLoading();
			// On success there are three paths: no card leads to a create-card prompt, status
			// "PASS" opens sharing, and any other status shows a review prompt.
			if (!result.isSuccess()) {
				alertToast(result);
			} else {
				// 判断有没有名片 没名片进入名片界面
				if (myBusinessCard == null) {
					// 提示创建名片
					confirmDialog(R.string.string_uyeo, R.string.create_card, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
						@Override
						public boolean onClickConfirmPositive(View view) {
							// Written into the activity-level extras field: user id, group id and
							// chat type for the new-card screen.
							extras.putInt("com.dalvoro.framework.common.ID", mPersonCurrent.getUserId());
							extras.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
							extras.putInt("com.dalvoro.framework.common.PARAM_1", chatType);
							startActivity(ActivityChatBusinessCardNew.class, extras);
							return true;
						}
						@Override
						public boolean onClickConfirmNagetive(View view) {
							return true;
						}
					});
				} else {
					// 名片已通过审核 直接前往分享
					if (myBusinessCard.getCardStatus().equals("PASS")) {
						// 进入名片分享
						extras.putParcelable("businessCard", myBusinessCard);
						extras.putInt("com.dalvoro.framework.common.ID", mPersonCurrent.getUserId());
						extras.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
						extras.putInt("com.dalvoro.framework.common.PARAM_1", chatType);
						extras.putParcelable("com.dalvoro.framework.common.PARAM_2", mPersonCurrent);
						startActivity(ActivityChatBusinessCard.class, 17446, extras);
					} else {
						// "REJECT" shows the not-approved text; any other status that is not
						// "PASS" is treated as still under review.
						int statusTextId;
						// 查看审核状态
						if (myBusinessCard.getCardStatus().equals("REJECT")) {
							// 未通过审核 提示
							statusTextId = R.string.card_no_passed_audit;
						} else {
							// 审核中
							statusTextId = R.string.card_audit;
						}
						// 弹框提示
						confirmDialog(R.string.string_uyeo, statusTextId, R.string.string_negative, R.string.string_positive_tolook, new DialogGenerator.DialogListenerConfirm() {
							@Override
							public boolean onClickConfirmPositive(View view) {
								// 进入审核详情
								startActivity(new Intent().setClass(ActivityChatGroup.this, ActivityBusinessCardHome.class));
								return true;
							}
							@Override
							public boolean onClickConfirmNagetive(View view) {
								return true;
							}
						});
					}
				}
			}
		}
    }
    
	/**
	 * 进入名片分享
	 * 
	 * @param view
	 */
	private void onBusinessCard(View view) {
		// Closes the input panels and fetches the profile and card afresh on each tap instead of
		// reusing myBusinessCard.
		if (mPersonCurrent != null) {
			postEnable(view);
			inputMenu.onBackPressed();
			executeAsyncTask(new GetMyCard());
		}
	}
	
    /**
     * 消息事件监听器接口
     */
    public interface EaseChatFragmentListener {
        /**
         * 设置发送消息的扩展属性
         * @param message
         */
        public void onSetMessageAttributes(EMMessage message);

        /**
         * 进入会话详情
         */
        public void onEnterToChatDetails();

        /**
         * 头像点击事件
         * @param username
         */
        public void onAvatarClick(String username);

        /**
         * MessageBubble点击事件
         * @param message
         */
        public boolean onMessageBubbleClick(EMMessage message);

        /**
         * MessageBubble长按的事件
         * @param message
         */
        public void onMessageBubbleLongClick(EMMessage message);

        /**
         * 扩展菜单点击事件
         * @param itemId 菜单项标识
         * @param view 点击View
         * @return
         */
        public boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * 设置自定义Row视图
         * @return chatRow provider
         */
        public EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
    
    /**
     * 虚拟礼物数据缓存
     */
    class VirtualGiftCache {
    		
    		/**
    		 * 是否正在加载
    		 */
    		boolean isLoading;
    		
    		/**
    		 * GIFT 图标下载地址
    		 */
    		SparseArray<String> giftUrl = new SparseArray<String>();
    		
    		/**
    		 * 数字匹配
    		 */
    		Pattern pattern = Pattern.compile("\\d+");
    		
    		/**
    		 * 获取图标地址
    		 * @param content
    		 * @return
    		 */
    		public synchronized String getGiftImageUrl(String content){
    			// Returns null until the gift table is loaded. The first call on an empty table
    			// starts GiftAsyncTask, and isLoading keeps later calls from starting another.
    			String imageUrl = null;
    			if(giftUrl.size() > 0){
    				// The first number in the text is read as a support count. If a second number
    				// follows, the key becomes second / first: "5" then "50" gives 50 / 5 = 10, so
    				// the URL stored for 10 is returned.
    				Matcher matcher = pattern.matcher(content);
    				if(matcher.find()){
    					Integer giftSupport = Integer.valueOf(matcher.group());
    					if(matcher.find()){
    						Integer count = Integer.valueOf(matcher.group());
    						giftSupport = count / giftSupport;
    					}
    					// SparseArray.get returns null for a count with no gift, so unknown counts
    					// give no image.
    					imageUrl = giftUrl.get(giftSupport);
    				}
    			}else if (!isLoading){
    				// Set inside this synchronized method before the task starts, so two callers
    				// cannot both start a load.
    				isLoading = true;
    				// 发起新的线程请求数据
    				executeAsyncTask(new GiftAsyncTask());
    			}
    			return imageUrl;
    		}
    		
    		/**
    		 * 加载默认虚拟礼物
    		 */
    		class GiftAsyncTask extends RequestAsyncTask{

				@Override
				protected HttpResponse doInBackground(String... params) {
		        		RequestGift requestGift= new RequestGift(getActivity());
		        		HttpResponse hr = null;
		        		try {
		        			// Runs in the background; the gift list comes from the default gift
		        			// request.
		        			hr = requestGift.getDefaultVirtualGift();
	        				if(hr.isSuccess()){
	        					List<VirtualGift> gifts = getJSONSerializer().deSerialize(hr.getJsonDataList(), VirtualGift.class);
	        					if(gifts != null){
		        					// Filled under the cache's own lock, the same one
		        					// getGiftImageUrl holds, so readers never see a half-filled
		        					// table.
		        					synchronized (VirtualGiftCache.this) {
		        					// Keyed by support count, the key getGiftImageUrl computes
		        					// from the message text.
		        					for(VirtualGift gift : gifts)
		        						giftUrl.put(gift.getSupportCount(), gift.getImage());
		        					}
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
					// After a successful load the list is redrawn, so rows can ask getGiftImageUrl
					// again and now get URLs.
					if(result.isSuccess()){
						postDelayed(new Runnable() {
							@Override
							public void run() {
								messageAdapter.notifyDataSetChanged();
							}
						});
					}
				}
    		}
    }
    
    /**
     * 内部类
     * @MyAsyncTask 异步加载当前对话人基本信息 
     */
    class MyAsyncTask extends RequestAsyncTask{

        @Override
        protected HttpResponse doInBackground(String... params) {
        		RequestPerson requestPerson = new RequestPerson(getActivity());
        		RequestMessage huanxin = new RequestMessage(getActivity());
        		HttpResponse hr = null;
        		// getGroupFromServer updates the SDK's local group so onPostExecute can read the
        		// name and member count. It throws HyphenateException, which is handled apart from
        		// HTTP errors.
        		try {
        			// 获取聊天群的信息
        			EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername);
        			
        			// 获取用户信息
    	            hr = requestPerson.getCurrentPerson(getAccount().getUserId());
    	            // The profile is built only when "userInfo" is present; "isVip" and
    	            // "vipLevelNum" from the outer data then override its fields. Without
    	            // "userInfo", mPersonCurrent keeps its earlier value.
    	            if(hr.isSuccess() && hr.getJsonData().has("userInfo")){
    	            		mPersonCurrent = getJSONSerializer().deSerialize(hr.getJsonData().getJSONObject("userInfo"), Person.class);
    	            		if(hr.getJsonData().has("isVip"))
    	            			mPersonCurrent.setVip(hr.getJsonData().getBoolean("isVip"));
    	            		if(hr.getJsonData().has("vipLevelNum"))
    	            			mPersonCurrent.setVipLevel(hr.getJsonData().getInt("vipLevelNum"));
    	            }
    	        } catch (HyphenateException he) {
    	        		// 再次尝试
    	        		if(he.getErrorCode() == 201){
    	        			try {
    	        				hr = huanxin.getHuanXinIMAccount(getAccount().getUserId());
    	        				if(hr.isSuccess()){
    	        					application.loginHuanXinIM(hr.getJsonData().getString("userName"), hr.getJsonData().getString("password"));
    	        				}
    	        			} catch (Exception e) {
    	    	            e.printStackTrace();
    	        			}
    	        		}
    	        		he.printStackTrace();
    	        		hr = HttpResponse.createException(he);
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	            hr = HttpResponse.createException(e);
    	        }
	        return hr;
        }

        @Override
        protected void onPreExecute() {
	        	// Shows the list's loading view until onPostExecute reports success or failure.
	        	pullRefreshListView.showLoadingContent();
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
        		// On failure the adapter shows its error state. A later pull calls
        		// loadingPageData, which runs initializingData again when mPersonCurrent is still
        		// null.
        		if(!result.isSuccess()){
        			alert(result);
		        	messageAdapter.onLoadingFail(result.getException());
        		}else{
	    			// 群组类型
	    			if(chatType == 2){
	    				EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
	    				if(group != null)
	    					textTitle.setText(String.format("%1$s (%2$d人)", group.getGroupName(), group.getMemberCount()));
	    				if(groupListener == null){
	    					groupListener = new GroupListener();
	    					EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
	    				}
	    			}
    				// Chat rooms set up their conversation and list in onChatRoomViewCreation's
    				// join callback instead.
    				if(chatType != 3){
    					onConversationInit();
    					onMessageListInit();
    				}
    				// Makes sure the adapter always gets a conversation, creating it if needed,
    				// even for chat rooms.
    				if(conversation == null)
    					conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
		        	messageAdapter.setConversation(conversation);
		        	messageAdapter.setShowUserNick(true);
		        	// Ends the loading state; rows are drawn from the conversation once
		        	// refreshSelectLast runs refreshList.
		        	messageAdapter.onLoadingSuccess(messagesHolder);
		        	refreshSelectLast();
		        	// Cleared after use, so a later reload from onActivityResult or an account
		        	// event does not forward the message again.
		        	if(forwardMessgeId != null){
		        		forwardMessage(forwardMessgeId);
		        		forwardMessgeId = null;
		        	}
        		}
        }
    }
    
    /**
     * MyAdapter 
     */
    class MyAdapter extends PullRefreshAdapter<EMMessage>{
    	
        /**
         * Handler message codes: refresh the list, select the last row, or select the row passed
         * in arg1.
         */
        final int HANDLER_MESSAGE_REFRESH_LIST = 0;
        final int HANDLER_MESSAGE_SELECT_LAST = 1;
        final int HANDLER_MESSAGE_SEEK_TO = 2;
        /**
         * View type ids 0–26, one per received or sent variant plus three shared tip and service
         * rows; getViewTypeCount returns 27 to match.
         */
        final int MESSAGE_TYPE_RECV_TXT = 0;
        final int MESSAGE_TYPE_SENT_TXT = 1;
        final int MESSAGE_TYPE_SENT_IMAGE = 2;
        final int MESSAGE_TYPE_SENT_LOCATION = 3;
        final int MESSAGE_TYPE_RECV_LOCATION = 4;
        final int MESSAGE_TYPE_RECV_IMAGE = 5;
        final int MESSAGE_TYPE_SENT_VOICE = 6;
        final int MESSAGE_TYPE_RECV_VOICE = 7;
        final int MESSAGE_TYPE_SENT_VIDEO = 8;
        final int MESSAGE_TYPE_RECV_VIDEO = 9;
        final int MESSAGE_TYPE_SENT_FILE = 10;
        final int MESSAGE_TYPE_RECV_FILE = 11;
        final int MESSAGE_TYPE_SENT_EXPRESSION = 12;
        final int MESSAGE_TYPE_RECV_EXPRESSION = 13;
        final int MESSAGE_TYPE_SENT_GIFT = 14;
        final int MESSAGE_TYPE_RECV_GIFT = 15;
        final int MESSAGE_TYPE_SENT_LUCKYMONEY = 16;
        final int MESSAGE_TYPE_RECV_LUCKYMONEY = 17;
        final int MESSAGE_TYPE_SENT_LUCKYMONEY_HINT = 18;
        final int MESSAGE_TYPE_RECV_LUCKYMONEY_HINT = 19;
        final int MESSAGE_TYPE_SERVICE_MESSAGE = 20;
        final int MESSAGE_TYPE_GROUP_MEMBER_TIP = 21;
        final int MESSAGE_TYPE_GROUP_MESSAGE_TIP = 22;
        final int MESSAGE_TYPE_RECV_LUCKYMONEY_ASK= 23;
        final int MESSAGE_TYPE_SENT_LUCKYMONEY_ASK= 24;
        final int MESSAGE_TYPE_RECV_BUSINESSCARD = 25;
        final int MESSAGE_TYPE_SENT_BUSINESSCARD = 26;
        
        /**
         * Set by setConversation before the first refresh; refreshList and loadingPageData read
         * messages from it.
         */
        EMConversation conversation;
        
        ListView listView;
        
        /**
         * Null until the first refreshList, so getCount returns 0 and getItem returns null until
         * then.
         */
        List<EMMessage> messages = null;
        
        boolean showUserNick;
        
        /***
         * 构造器
         */
        public MyAdapter(ViewFrameLayoutPullRefresh listView) {
			// The base adapter gets an empty list; this class overrides getCount and getItem to
			// serve rows from messages.
			super(listView, new ArrayList<EMMessage>());
			setPageSize(Integer.MAX_VALUE);
			this.listView = (ListView) listView.getRefreshableView();
		}

        /**
         * 设置会话
         * @param conversation
         */
        public void setConversation(EMConversation conversation){
        		this.conversation = conversation;
        }

		/**
		 * Pull-to-refresh entry. Without a profile it reloads everything. Otherwise, after 600 ms,
		 * it loads up to pagesize older messages when the list is scrolled to the top, nothing is
		 * loading and more data may exist.
		 */
		@Override
		public void loadingPageData(int currentPage, int pageSize) {
			// 用户信息未加载
			if(mPersonCurrent == null){
				// 重新加载
				initializingData();
			}else {
		        getActivity().postDelayed(new Runnable() {
					public void run() {
				        if(listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
				            List<EMMessage> messages = null;
				            try {
				                if (chatType == 1) {
				                    // Both branches load pagesize messages older than the one now
				                    // at row 0.
				                    messages = conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), pagesize);
				                } else {
				                    messages = conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), pagesize);
				                }
				            } catch (Exception e) {
				            	// Any exception, for example getItem(0) returning null on an empty
				            	// list, ends the pull-refresh at once with no change.
				            	onLoadingSuccess(messagesHolder);
				                return;
				            }
				            if (messages.size() > 0) {
				                // New messages are added above the old first row. Example: 300
				                // loaded puts the old first row at 300, and seeking to 299 shows
				                // the newest loaded one just above it.
				                refreshSeekTo(messages.size() - 1);
				                // A short batch means the store is used up: 300 of 1000 sets
				                // haveMoreData to false, and an empty batch does the same.
				                if (messages.size() != pagesize)
				                    haveMoreData = false;
				            } else {
				                haveMoreData = false;
				            }
				            isloading = false;
				        }else{
				            Toast.makeText(getActivity(), getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
				        }
				        // Always ends the pull-refresh, including the "no more messages" path.
				        onLoadingSuccess(messagesHolder);
					}
				}, 600);
			}
		}
		
		/**
		 *  处理handler发送消息类
		 */
        Handler handler = new Handler(){
			// Runs on the UI thread: updates the title with the current member count, replaces
			// messages with the conversation's full list, marks everything read, then redraws.
			private void refreshList() {
				EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
				if(group != null)
					textTitle.setText(String.format("%1$s (%2$d人)", group.getGroupName(), group.getMemberCount()));
				messages = conversation.getAllMessages();
				conversation.markAllMessagesAsRead();
				notifyDataSetChanged();
			}
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
	                case HANDLER_MESSAGE_REFRESH_LIST: refreshList(); break;
	                // Selecting the last index scrolls to the newest message; an empty list is
	                // left alone.
	                case HANDLER_MESSAGE_SELECT_LAST: if (messages.size() > 0) listView.setSelection(messages.size() - 1); break;    
	                case HANDLER_MESSAGE_SEEK_TO: 
	        			int position = message.arg1;
	                    listView.setSelection(position);
	                    break;
				}
			}
        };
        
        /***
         * 刷新列表
         */
        public void refresh(){
            // Skips the request when a refresh is already queued, so a burst of acks causes one
            // redraw.
            if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) 
                return;
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }
        
        /**
         * 刷新并选中最后一条
         */
        public void refreshSelectLast() {
            // Cancels pending refresh and select messages so rapid calls collapse into one pair,
            // sent 100 ms after the last call.
            handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
            handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
            // Both use the same delay and are queued refresh first, so the list is reloaded before
            // the last row is selected.
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
        }
        
        /**
         * 刷新到指定的
         * @param position
         */
        public void refreshSeekTo(int position) {
            // The refresh is queued ahead of the seek, so the new rows exist when the position in
            // arg1 is applied.
            handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
        
        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position itself is used.
            return position;
        }

        @Override
        public EMMessage getItem(int position) {
            // Positions past the end give null, and getItemViewType then returns -1.
            if (messages != null && position < messages.size()) {
                return messages.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }
		
		@Override
		public int getViewTypeCount() {
			return 27;
		}

		@Override
		public int getItemViewType(int position) {
			// TXT messages are checked against ext attributes in a fixed order and the first match
			// wins; for example, one with both ext_type and ext_redPacket is shown as a gift.
			EMMessage message = getItem(position);
			if (message == null) {
				return -1;
			}
			if (message.getType() == EMMessage.Type.TXT) {
				if (isGiftTxt(message)) {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_GIFT : MESSAGE_TYPE_SENT_GIFT;
				} else if (isLuckyMoneyText(message)) {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LUCKYMONEY: MESSAGE_TYPE_SENT_LUCKYMONEY;
				} else if(isBusinessCard(message)) {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_BUSINESSCARD: MESSAGE_TYPE_SENT_BUSINESSCARD;
				} else if (isLuckyMoneyTextHint(message)) {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LUCKYMONEY_HINT: MESSAGE_TYPE_SENT_LUCKYMONEY_HINT;
				} else if (isGroupMemberTip(message)){
					return  MESSAGE_TYPE_GROUP_MEMBER_TIP;
				} else if (isServiceText(message)) {
					return MESSAGE_TYPE_SERVICE_MESSAGE;
				} else if (message.getBooleanAttribute("em_is_big_expression", false)) {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EXPRESSION: MESSAGE_TYPE_SENT_EXPRESSION;
				} else {
					return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
				}
			}
			if (message.getType() == EMMessage.Type.IMAGE) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
			}
			if (message.getType() == EMMessage.Type.LOCATION) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
			}
			if (message.getType() == EMMessage.Type.VOICE) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
			}
			if (message.getType() == EMMessage.Type.VIDEO) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
			}
			if (message.getType() == EMMessage.Type.FILE) {
				return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
			}
			// Types without a row, and missing messages, return -1.
			return -1;// invalid
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			// A new row is built only when there is no recycled view. ListView recycles views by
			// getItemViewType, so a reused convertView already has the right row class and
			// setUpView rebinds it.
			if (convertView == null){
				convertView = createChatRow(getActivity(), message, position);
			}
			
			// Own messages are drawn with the loaded profile; received ones with a Person built
			// from the message's ext_group_* attributes.
			Person p = message.direct() == EMMessage.Direct.RECEIVE ? createPerson(message) : mPersonCurrent;
			MyEaseChatRow chatRow = (MyEaseChatRow) convertView;
			chatRow.setUpView(message, p, mPersonCurrent, position, messageListItemClickListener);
			return convertView;
		}
		
		/**
		 * create chat row
		 * 
		 * @param context
		 * @param message
		 * @param position
		 * @return
		 */
		MyEaseChatRow createChatRow(BaseActivity context, EMMessage message, int position) {
			// Builds the row class for the message type. Lucky-money hint and group-member tip
			// rows hide nickname and VIP badge; every other row shows both.
			Person person = message.direct() == EMMessage.Direct.RECEIVE ? createPerson(message) : mPersonCurrent;
			MyEaseChatRow chatRow = null;
			switch (message.getType()) {
				case TXT:
					if (isGiftTxt(message)) {
						chatRow = new MyEaseChatRowGift(context, message, position, this, person);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					} else if (isLuckyMoneyText(message)) {
						chatRow = new MyEaseChatRowLuckyMoney(context, message, position, this, person, toChatUsername);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					} else if (isBusinessCard(message)) {
						chatRow = new MyEaseChatRowBusinessCard(context, message, position, this, person, toChatUsername);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					} else if (isLuckyMoneyTextHint(message)) {
						chatRow = new MyEaseChatRowLuckyMoneyHint(context, message, position, this, person, toChatUsername);
						chatRow.setShowNickName(false);
						chatRow.setShowVip(false);
					} else if (isServiceText(message)) {
						chatRow = new MyEaseChatRowServiceMessage(context, message, position, this, person);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					} else if (isGroupMemberTip(message)) {
						chatRow = new MyEaseChatRowServiceGroupMemberMessage(context, message, position, this, person);
						chatRow.setShowNickName(false);
						chatRow.setShowVip(false);
					} else if (message.getBooleanAttribute("em_is_big_expression", false)) {
						chatRow = new MyEaseChatRowBigExpression(context, message, position, this, person);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					} else {
						chatRow = new MyEaseChatRowText(context, message, position, this, person);
						chatRow.setShowNickName(true);
						chatRow.setShowVip(true);
					}
					break;
				case IMAGE:
					// Image rows also receive the conversation.
					chatRow = new MyEaseChatRowImage(context, conversation, message, position, this, person);
					chatRow.setShowNickName(true);
					chatRow.setShowVip(true);
					break;
				case LOCATION:
					chatRow = new MyEaseChatRowLocation(context, message, position, this, person);
					chatRow.setShowNickName(true);
					chatRow.setShowVip(true);
					break;
				case FILE:
					chatRow = new MyEaseChatRowFile(context, message, position, this, person);
					chatRow.setShowNickName(true);
					chatRow.setShowVip(true);
					break;
				case VOICE:
					chatRow = new MyEaseChatRowVoice(context, message, position, this, person);
					chatRow.setShowNickName(true);
					chatRow.setShowVip(true);
					break;
				case VIDEO:
					chatRow = new MyEaseChatRowVideo(context, message, position, this, person);
					chatRow.setShowNickName(true);
					chatRow.setShowVip(true);
					break;
				default:
					// Message types without a row class give null.
					chatRow = null;
			}
			
			return chatRow;
		}
		
		MyEaseChatRow.MessageListItemClickListener messageListItemClickListener = new MyEaseChatRow.MessageListItemClickListener() {
            @Override
            public void onUserAvatarClick(EMMessage message) {
            		// The avatar opens the sender's profile, which is the loaded user for sent
            		// messages and the attribute-built person for received ones; code 17446
            		// scrolls to the end on return.
            		Person personCurrent;
            		if (message.direct() == EMMessage.Direct.SEND)
            			personCurrent = mPersonCurrent;
            		else
            			personCurrent = createPerson(message);
            		startActivityPersonInformation(personCurrent.getUserId(), personCurrent.isVip(), 17446, null);
            }
            
            @Override
            public void onResendClick(final EMMessage message) {
            		// Resending is confirmed first; the message keeps its id and attributes.
            		getActivity().confirmDialog(R.string.string_uyeo, R.string.confirm_resend, R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
    					@Override
    					public boolean onClickConfirmPositive(View view) {
    				        resendMessage(message);
    						return true;
    					}
    					@Override
    					public boolean onClickConfirmNagetive(View view) {
    						return true;
    					}
            		});
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
            		contextMenuMessage = message;
            }

            @Override
			public boolean onBubbleClick(EMMessage message) {
				// Returning false leaves bubble clicks to the row's own handling.
				return false;
            }
        };
        
        /**
         * 根据消息扩展属性实例化用户
         * @param message
         * @return
         */
        public Person createPerson(EMMessage message){
        		// Missing attributes give user id -1, null name and header, no VIP and level 0.
        		Integer userId = message.getIntAttribute("ext_group_userId", -1);
        		String userName = message.getStringAttribute("ext_group_userName", null);
        		String userHeader = message.getStringAttribute("ext_group_headerIcon", null);
        		// VIP is true for the string "1" or for a boolean true attribute, so both senders'
        		// formats work.
        		Boolean isVip = "1".equals(message.getStringAttribute("ext_group_isVip", null)) || message.getBooleanAttribute("ext_group_isVip", false);
        		String vipLevelText = message.getStringAttribute("ext_group_vipLevelNum", null);
        		// A string of 1–9 digits is parsed, e.g. "12" gives 12. Nine digits at most is at
        		// most 999,999,999, which stays under Integer.MAX_VALUE; anything else falls back
        		// to an int attribute, default 0.
        		Integer vipLevel = vipLevelText != null && vipLevelText.matches("\\d{1,9}") ? Integer.valueOf(vipLevelText) : message.getIntAttribute("ext_group_vipLevelNum", 0);
        		Person person = new Person();
        		person.setUserId(userId);
        		person.setName(userName);
        		person.setHeader(userHeader);
        		person.setVip(isVip);
        		person.setVipLevel(vipLevel);
    			// Logs every field of the built person for debugging.
    			Mylog.info("用户额外信息:");
    			Mylog.infoClassField(person);
            return person;
        }
        
        /**
         * 设置是否显示昵称
         * @param showUserNick
         */
        public void setShowUserNick(boolean showUserNick){
        		this.showUserNick = showUserNick;
        }
        
    	/**
    	 * 判断当前消息文本是用来识别礼物信息
    	 * 
    	 * @param message
    	 */
    	public boolean isGiftTxt(EMMessage message) {
    		// Any non-null ext_type attribute marks a gift. The one-argument lookup is wrapped so
    		// any exception, such as a missing attribute, reads as false.
    		try {
    			if (message.getStringAttribute("ext_type") != null) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		}
    	}

    	/**
    	 * 判断当前消息文本是否是红包消息
    	 * @param message
    	 */
    	public boolean isLuckyMoneyText(EMMessage message) {
    		try {
    			// Any non-null ext_redPacket attribute marks a lucky-money message.
    			if (message.getStringAttribute("ext_redPacket") != null) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		}
    	}
    	
    	/**
    	 * 判断当前消息文本是否是红包提示消息
    	 * @param message
    	 */
    	public boolean isLuckyMoneyTextHint(EMMessage message) {
    		try {
    			// Any non-null ext_redPacketTip attribute marks the lucky-money hint row.
    			if (message.getStringAttribute("ext_redPacketTip") != null) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		}
    	}
    	
    	/**
    	 * 判断当前消息文本是否是名片消息
    	 * @param message
    	 */
    	public boolean isBusinessCard(EMMessage message) {
    		try {
    			// Unlike the other checks, the attribute's value must equal the key text
    			// "ext_business_card"; any other value or an exception gives false.
    			return "ext_business_card".equals(message.getStringAttribute("ext_business_card"));
    		} catch (Exception e) {
    		}
    		return false;
    	}
    	
    	/**
    	 * Determine whether the current message text is a service message
    	 * 
    	 * @param message
    	 */
    	public boolean isServiceText(EMMessage message) {
    		try {
    			// Any non-null ext_serviceMessage attribute marks a service message.
    			if (message.getStringAttribute("ext_serviceMessage") != null) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		}
    	}

    	public boolean isGroupMemberTip(EMMessage message) {
    		try {
    			// Any non-null ext_GroupTip attribute marks a group member tip.
    			if (message.getStringAttribute("ext_GroupTip") != null) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			return false;
    		}
    	}
    }

    /**
     * 加入聊天室
     */
    void onChatRoomViewCreation() {
        // Joins the room behind a progress dialog, then registers the room listener and sets up
        // the conversation and list once the join succeeds.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Joining......");
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Ignores a success that arrives after the activity began finishing, or
                        // one for a different room id.
                        if (!getActivity().isFinishing() && toChatUsername.equals(value.getId())) {
                            pd.dismiss();
                            EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(toChatUsername);
                            Mylog.info("join room success : " + room.getName());
                            addChatRoomChangeListenr();
                            onConversationInit();
                            onMessageListInit();
                        }
                    }
                });
            }

            @Override
            public void onError(final int error,String errorMsg) {
            		Mylog.info("join room failure : " + error);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The dialog is dismissed on the UI thread, and the screen finishes
                        // whenever the join fails.
                        pd.dismiss();
                    }
                });
                
                getActivity().finish();
            }
        });
    }

    /**
     * 添加聊天室变化监听
     */
    void addChatRoomChangeListenr(){
        // Chat room events: destruction of this room or kicking out the current user finishes the
        // screen; joins, exits and other kicks only show toasts.
        chatRoomChangeListener = new EMChatRoomChangeListener() {

            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                // Only this screen's room closes it.
                if(roomId.equals(toChatUsername)){
                    showChatroomToast(" room : " + roomId + " with room name : " + roomName + " was destroyed");
                    getActivity().finish();
                }
            }

            @Override
            public void onMemberJoined(String roomId, String participant) {
                showChatroomToast("member : " + participant + " join the room : " + roomId);
            }

            @Override
            public void onMemberExited(String roomId, String roomName, String participant) {
            	showChatroomToast("member : " + participant + " leave the room : " + roomId + " room name : " + roomName);
            }


            @Override
            public void onMemberKicked(String roomId, String roomName, String participant) {
                if(roomId.equals(toChatUsername)){
                    String curUser = EMClient.getInstance().getCurrentUser();
                    // When the current user is the one kicked, the room is left and the screen
                    // closed.
                    if(curUser.equals(participant)) {
                        EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
                        getActivity().finish();
                    }else{
                        showChatroomToast("member : " + participant + " was kicked from the room : " + roomId + " room name : " + roomName);
                    }
                }

            }

        };

        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
    }
    
    /**
     * Room events arrive off the UI thread, so toasts are posted through runOnUiThread.
     */
    void showChatroomToast(final String toastContent){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), toastContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lets other components ask this screen, via a "SelectLast" broadcast, to reload and scroll to
     * the newest message.
     */
    class SelectLastBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again even though the intent filter admits only "SelectLast".
            if(action.equals("SelectLast")){
                refreshSelectLast();
            }
        }

    }
}
