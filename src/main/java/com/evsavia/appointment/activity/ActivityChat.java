/*
 * Runs one conversation screen on the Hyphenate chat SDK, for a one-to-one chat, a group chat or a
 * chat room. Messages show in a pull-to-refresh list, and the user can send text, voice, image,
 * big expression, file and location messages. Startup reads the launch extras and builds the
 * views, then loads both people in background tasks: GetEmpTask runs first in the isServerXiaoyi
 * case, and MyAsyncTask then opens the conversation and hands it to MyAdapter. The adapter reads
 * messages straight from the SDK conversation and picks a row class for each from its type and
 * extension attributes, and every list update goes through the adapter's Handler so it runs on the
 * main thread. SDK, broadcast and bus listeners are added in onCreate, onResume and MyAsyncTask,
 * and removed again in onStop and onDestroy.
 */
package com.evsavia.appointment.activity;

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
import android.view.animation.Animation;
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
import com.evsavia.appointment.util.Util;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilUMAnalytics;
import com.evsavia.appointment.view.MyEaseChatInputMenu;
import com.evsavia.appointment.view.MyEaseChatPrimaryMenu;
import com.evsavia.appointment.view.MyEaseChatRow;
import com.evsavia.appointment.view.MyEaseChatRowBigExpression;
import com.evsavia.appointment.view.MyEaseChatRowBusinessCard;
import com.evsavia.appointment.view.MyEaseChatRowFile;
import com.evsavia.appointment.view.MyEaseChatRowGift;
import com.evsavia.appointment.view.MyEaseChatRowImage;
import com.evsavia.appointment.view.MyEaseChatRowInviteParty;
import com.evsavia.appointment.view.MyEaseChatRowInvitePartyHint;
import com.evsavia.appointment.view.MyEaseChatRowLocation;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoney;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoneyAsk;
import com.evsavia.appointment.view.MyEaseChatRowLuckyMoneyHint;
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
import com.hyphenate.util.PathUtil;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.UtilAnimation;
import com.dalvoro.framework.util.UtilToastBroadcast;
import com.dalvoro.framework.view.PullRefreshAdapter;
import com.dalvoro.framework.view.ViewFrameLayoutPullRefresh;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * chat activity
 */
public class ActivityChat extends BaseActivity {

    /**
     * Event bus. The activity registers in onCreate and unregisters in onDestroy, so
     * onAccountClean receives events only while the screen exists.
     */
    @Inject
    UtilBus mUtilBus;
    /**
     * Used by hideKeyboard to close the soft keyboard for the focused view.
     */
    @Inject
    InputMethodManager inputMethodManager;
    @Inject
    ClipboardManager clipboard;

    /**
     * 启动名片页面的参数
     */
    private Bundle extras = new Bundle();
    /**
     * Chat kind, read from the "chatType" extra with a default of 1. Everywhere below, 2 is
     * handled as a group chat and 3 as a chat room; any other value is a one-to-one chat.
     */
    int chatType;
    /**
     * IM id of the other side: a user, group or room id. It can come from the "userId" extra, but
     * MyAsyncTask overwrites it with the "userName" returned for userId, so every send helper
     * depends on that task having finished.
     */
    String toChatUsername;
    // 收的服务器端的对话
    boolean isServerConversation;
    /**
     * Set from the launch extra of the same name. When true, startup fetches the partner id
     * through GetEmpTask, the title shows a fixed service name, the reconnect receiver is
     * registered and the right toolbar button is hidden.
     */
    private boolean isServerXiaoyi;

    /**
     * Collapsible partner panel holding the header, VIP badge, name and follow button; MyAsyncTask
     * slides it down for unfollowed partners and AttentionRequestAsyncTask slides it away.
     */
    ViewGroup groupPerson;
    ImageView imageHeader;
    ImageView imageHeaderVip;
    MyFontTextView textName;
    MyFontTextView textAttention;
    MyViewFrameLayoutPullRefreshListView pullRefreshListView;
    MyFontTextView textTitle;
    MyFontTextView textRight;

    /**
     * Message code for the outer handler: GETOTHER starts MyAsyncTask once GetEmpTask has set
     * userId.
     */
    private static final int GETOTHER = 1;
    private static final int GETMYCARD = 2;

    /**
     * The chat partner, filled by MyAsyncTask. Most click handlers and the extend menu do nothing
     * while it is null.
     */
    Person mPerson;
    /**
     * The logged-in user, filled by MyAsyncTask. sendMessage reads its id, name, header, VIP flag
     * and VIP level without null checks, so nothing can be sent before it is loaded.
     */
    Person mPersonCurrent;
    /**
     * Application user id of the partner, taken from the ID extra or set by GetEmpTask.
     * MyAsyncTask uses it to look up both the IM account and the profile.
     */
    Integer userId;
    private Integer xiaoyi_userId;
    private Integer xiaoyi_userCode;
    /**
     * Card from the last GetMyCard run whose response carried a data field; it is reassigned only
     * in that case.
     */
    private BusinessCard businessCard;

    MyEaseVoiceRecorderView voiceRecorderView;
    MyEaseChatInputMenu inputMenu;
    /**
     * Receives taps on the extend-menu grid and dispatches them by item id.
     */
    MyItemClickListener extendMenuItemClickListener;

    MyAdapter messageAdapter;

    /**
     * False until onMessageListInit runs. The SDK listener, onResume and the input focus hook
     * check it, so no refresh is posted before the conversation is attached and the list is set
     * up.
     */
    boolean isMessageListInited;
    /**
     * SDK conversation for toChatUsername, set by onConversationInit or by MyAsyncTask and then
     * passed to the adapter.
     */
    EMConversation conversation;

    GroupListener groupListener;
    /**
     * Message most recently long-pressed in a bubble, recorded by the adapter's click listener.
     */
    EMMessage contextMenuMessage;

    /**
     * Ids for the extend-menu items. itemIds, itemStrings and itemdrawables are parallel arrays
     * that registerExtendMenuItem reads by the same index, so an entry added to one must be added
     * to the others at the same position.
     */
    final int ITEM_TAKE_PICTURE = 1;
    final int ITEM_PICTURE = 2;
    final int ITEM_LOCATION = 3;
    final int ITEM_LUCKYMONEY = 4;
    final int ITEM_LUCKYMONEY_ASK = 5;
    final int ITEM_BUSINESS_CARD = 6;
    final int ITEM_INVITATION = 7;

    final int[] itemIds = new int[]{ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LOCATION, ITEM_LUCKYMONEY, ITEM_LUCKYMONEY_ASK, ITEM_BUSINESS_CARD, ITEM_INVITATION};
    int[] itemStrings = new int[]{R.string.attach_take_pic, R.string.attach_picture, R.string.attach_gift, R.string.lucky_money,
            R.string.lucky_money_ask, R.string.take_business_card, R.string.invitation};
    int[] itemdrawables = new int[]{R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector,
            R.drawable.ease_chat_location_selector, R.drawable.ease_chat_luckymoney_selector, R.drawable.ease_chat_ask_selector,
            R.drawable.ease_chat_card_selector, R.drawable.ease_chat_ask_selector};
    /**
     * Target file for a camera capture. onActivityResult sends it only if the file exists after
     * the camera returns.
     */
    File cameraFile;

    EMConnectionListener connectionListener;
    EMChatRoomChangeListener chatRoomChangeListener;
    /**
     * Id of a message to forward once the conversation is ready. MyAsyncTask clears it before
     * forwarding.
     */
    String forwardMessgeId;
    VirtualGiftCache mVirtualGiftCache;

    /**
     * Added in onResume and removed in onStop, so incoming messages and acknowledgements refresh
     * the list only while the screen is in front.
     */
    EMMessageListener msgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                String username;
                // 群聊和聊天室取接收方, 单聊取发送方
                if (message.getChatType() == EMMessage.ChatType.GroupChat
                        || message.getChatType() == EMMessage.ChatType.ChatRoom)
                    username = message.getTo();
                else
                    username = message.getFrom();
                // Only messages for the open conversation trigger a redraw and a jump to the
                // bottom. For example, with toChatUsername "g1", a group message addressed to "g1"
                // refreshes the list, while a direct message from some other user is ignored here.
                if (isMessageListInited && username.equals(toChatUsername))
                    refreshSelectLast();
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
            // Read and delivery acknowledgements only change the status marks on rows already
            // shown, so a refresh without scrolling is enough.
            if (isMessageListInited)
                refresh();
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
            if (isMessageListInited)
                refresh();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            if (isMessageListInited)
                refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 方便下面加载更多 -1
        messagesHolder.add(null);
        mVirtualGiftCache = new VirtualGiftCache();
        // Keeps the soft keyboard closed when the screen opens.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 得到启动Activity的参数
        Bundle bundle = this.getIntent().getExtras();
        // Extras are read before the views are built, because initializingView hides the right
        // toolbar button based on isServerConversation and isServerXiaoyi.
        if (bundle != null) {
            chatType = bundle.getInt("chatType", 1);
            if (bundle.containsKey("com.dalvoro.framework.common.ID"))
                userId = bundle.getInt("com.dalvoro.framework.common.ID");
            if (bundle.containsKey("com.dalvoro.framework.common.BOOLEAN"))
                isServerConversation = bundle.getBoolean("com.dalvoro.framework.common.BOOLEAN");
            if (bundle.containsKey("userId"))
                toChatUsername = bundle.getString("userId");
            if (bundle.containsKey("forward_msg_id"))
                forwardMessgeId = bundle.getString("forward_msg_id");
            if (bundle.containsKey("isServerXiaoyi"))
                isServerXiaoyi = bundle.getBoolean("isServerXiaoyi");
        }
        // 初始化视图
        this.initializingView();
        // 初始化数据
        this.initializingData();
        //重连监听广播
        if (isServerXiaoyi) {
            // Registered only in the isServerXiaoyi case. onDestroy unregisters it under the same
            // condition, so the two places must change together.
            reconnectBroadcast = new ReconnectBroadcast();
            registerReceiver(reconnectBroadcast, new IntentFilter("updateXiaoyi"));
        }
        // Lets other components broadcast "SelectLast" to redraw the list and jump to the newest
        // message; onDestroy unregisters it.
        selectLastBroadcast = new SelectLastBroadcast();
        registerReceiver(selectLastBroadcast, new IntentFilter("SelectLast"));

        //注册一个监听连接状态的listener；
        connectionListener = new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                // Connection loss is handled by error code. 201 fetches the IM account again and
                // logs in with it, 206 shows a re-login dialog, 207 is only logged, and any other
                // code is logged and toasted.
                switch (error) {
                    case 201:
                        // Runs as a background task because the account lookup is a network
                        // request; its result is returned without further handling.
                        executeAsyncTask(new RequestAsyncTask() {
                            @Override
                            protected HttpResponse doInBackground(String... params) {
                                HttpResponse r;
                                try {
                                    RequestMessage rm = new RequestMessage(getActivity());
                                    // 先尝试后台连接一次
                                    r = rm.getHuanXinIMAccount(mPersonCurrent.getUserId());
                                    if (r.isSuccess()) {
                                        application.loginHuanXinIM(r.getJsonData().getString("userName"), r.getJsonData().getString("password"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    r = HttpResponse.createException(e);
                                }
                                return r;
                            }
                        });
                        break;
                    case 206:
                        // 显示帐号在其他设备登录
                        post(new Runnable() {
                            @Override
                            public void run() {
                                alert("检测到在其他设备登陆 请重新登录", new DialogGenerator.DialogListenerAlert() {
                                    @Override
                                    public boolean onClickAlterPositive(View v) {
                                        // On confirm, the stored login status for the account's
                                        // phone is cleared and then the login screen starts. An
                                        // ExceptionAccount from getAccount skips only the clearing
                                        // step.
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
                            }
                        });
                        break;
                    case 207:
                        // 帐号已经被移除
                        Mylog.info("环信帐号已经被移除");
                        break;
                    default:
                        Mylog.info("连接到环信服务器失败: Error Code=" + error);
                        MyToast.toast(getActivity(), "遇到网络问题 请重新打开");
                        break;
                }
            }
        };
        // 注册一个监听连接状态的listener
        EMClient.getInstance().addConnectionListener(connectionListener);
        // 注册总线处理器
        mUtilBus.register(this);
    }

    @Override
    protected void inject(AppComponent appComponent) {
        super.inject(appComponent);
        // The component fills this class's @Inject fields. onCreate calls mUtilBus.register, so
        // the fields must be filled by then.
        appComponent.inject(this);
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initializingView() {
        // The id_N views make up the partner panel: the group, header image, VIP badge, name and
        // follow button.
        setContentView(R.layout.activity_chat);
        // 人的作者信息
        groupPerson = (ViewGroup) this.findViewById(R.id.id_1);
        imageHeader = (ImageView) this.findViewById(R.id.id_2);
        imageHeaderVip = (ImageView) this.findViewById(R.id.id_20);
        textName = (MyFontTextView) this.findViewById(R.id.id_3);
        textAttention = (MyFontTextView) this.findViewById(R.id.id_4);
        textTitle = (MyFontTextView) this.findViewById(R.id.view_model_toptoolbar_title_dalvoro);
        textRight = (MyFontTextView) this.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro);
        // 设置消息list
        pullRefreshListView = (MyViewFrameLayoutPullRefreshListView) this.findViewById(R.id.ViewListViewPullRefresh);
        // The adapter page size is raised to Integer.MAX_VALUE, here and in its constructor, so
        // older messages are paged only by loadingPageData.
        messageAdapter = new MyAdapter(pullRefreshListView);
        messageAdapter.setPageSize(Integer.MAX_VALUE);
        pullRefreshListView.setPullRefreshAdapter(messageAdapter);
        // 设置事件监听
        imageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarForwardOnclick(v);
            }
        });
        voiceRecorderView = (MyEaseVoiceRecorderView) this.findViewById(R.id.id_5);
        // 设置输入菜单
        extendMenuItemClickListener = new MyItemClickListener();
        inputMenu = (MyEaseChatInputMenu) this.findViewById(R.id.id_6);
        // Registration needs both inputMenu and extendMenuItemClickListener, so it must come after
        // both are assigned.
        registerExtendMenuItem();
        // init input menu
        List<EaseEmojiconGroupEntity> data = new ArrayList<EaseEmojiconGroupEntity>();
        // One emoji group built from the default EaseUI emoji set, with ee_1 as its icon.
        data.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData())));
        inputMenu.init(data);
        // 设置输入监听
        inputMenu.getPrimaryMenu().setOnMenuFocus(new MyEaseChatPrimaryMenu.OnFocusListener() {
            @Override
            public void onFocus() {
                if (isMessageListInited)
                    refreshSelectLast();
            }
        });
        inputMenu.setChatInputMenuListener(new MyEaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String s) {
                sendTextMessage(s);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Without recorder permission the touch is reported as handled, so the recorder
                // view never starts.
                if (!getUtilPermission().requestRecorder())
                    return true;
                // The recorder view handles the press gesture and calls back with the file path
                // and duration when recording completes; these are sent as a voice message.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new MyEaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });
        // 提示
        if (this.getUtilUserShareProperty().isShowCoverMask(ActivityChat.class.getName())) {
            alertCover(R.drawable.cover_chat, new DialogGenerator.DialogListenerAlert() {
                @Override
                public boolean onClickAlterPositive(View v) {
                    ActivityChat.this.getUtilUserShareProperty().setupShowCoverMask(ActivityChat.class.getName());
                    return true;
                }
            });
        }
        // Service conversations get no button for the chat operation page.
        if (isServerConversation || isServerXiaoyi) {
            textRight.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializingData() {
        // In the isServerXiaoyi case the partner id is not known yet, so GetEmpTask fetches it and
        // then starts MyAsyncTask through the outer handler. Otherwise MyAsyncTask runs at once
        // with the userId from the extras. This method is also called again by the reconnect
        // receiver, the account bus event, request code 1 and a page load that finds either person
        // missing.
        if (isServerXiaoyi)
            executeAsyncTask(new GetEmpTask());
        else
            executeAsyncTask(new MyAsyncTask());
    }

    void onMessageListInit() {
        // Touching the list closes the keyboard and the extend menu. Returning false lets the list
        // still scroll and handle its own clicks.
        pullRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
        // From here on, listeners and onResume may post list refreshes.
        isMessageListInited = true;
    }

    public void onConversationInit() {
        // The last argument asks the SDK to create the conversation if none exists, so later calls
        // on it have an object to work with.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        // 设置当前conversation的所有message为已读
        conversation.markAllMessagesAsRead();
        // 加载更多消息
        int count;
        List<EMMessage> msgs = conversation.getAllMessages();
        if (msgs != null)
            count = msgs.size();
        else
            count = 0;
        // Tops the in-memory list up from the database to at most pagesize messages. For example,
        // with 20 messages in memory, 300 stored and pagesize 1000, up to 980 messages older than
        // the first one held are loaded. With nothing in memory the anchor id stays null.
        if (count < conversation.getAllMsgCount() && count < pagesize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pagesize - count);
        }
    }

    /**
     * 打开聊天操作页面
     */
    @Override
    public void toolbarForwardOnclick(View view) {
        // Opens the chat operation page with request code 17447. When that page returns RESULT_OK,
        // onActivityResult finishes this activity.
        if (mPerson != null) {
            postEnable(view);
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            startActivity(ActivityChatOperation.class, 17447, bundle);
        }
    }

    public void onClickAttention(View view) {
        if (mPerson != null) {
            postEnable(view);
            // AttentionRequestAsyncTask follows or unfollows, depending on mPerson's current
            // attention state.
            executeAsyncTask(new AttentionRequestAsyncTask());
            UtilUMAnalytics.onEventAttentionPerson(this.getActivity());
        }
    }

    public void onClickGift(View view) {
        if (mPerson != null) {
            postEnable(view);
            inputMenu.onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            // Request code 17446 makes onActivityResult redraw and scroll to the newest message
            // when the gift page returns RESULT_OK; the lucky money, ask, invitation and card
            // pages use the same code.
            startActivity(ActivitySupportGift.class, 17446, bundle);
        }
    }

    public void onClickLucyMoney(View view) {
        if (mPerson != null) {
            postEnable(view);
            inputMenu.onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            startActivity(ActivityChatLuckyMoneySended.class, 17446, bundle);
        }
    }

    public void onClickLucyMoneyAsk(View view) {
        if (mPerson != null) {
            postEnable(view);
            inputMenu.onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            // Besides the partner's user id, the IM id goes in PARAM_0 so the ask page can address
            // this conversation.
            bundle.putString("com.dalvoro.framework.common.PARAM_0", this.toChatUsername);
            startActivity(ActivityChatLuckyMoneyAsk.class, 17446, bundle);
        }
    }

    public void onClickLucyInvitation(View view) {
        if (mPerson != null) {
            postEnable(view);
            inputMenu.onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
            bundle.putString("com.dalvoro.framework.common.PARAM_0", this.toChatUsername);
            startActivity(ActivityChatDating.class, 17446, bundle);
        }
    }

    public void onBusinessCard(View view) {
        if (mPerson != null) {
            postEnable(view);
            inputMenu.onBackPressed();
            // GetMyCard checks the card status and then offers to create a card, sends it, or
            // points to its review state.
            executeAsyncTask(new GetMyCard());
        }
    }

    /**
     * handle the click event for send text message. will be called by native
     * input when user clicked send button
     *
     * @param content message content
     */
    public void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        // send message
        sendMessage(message);
        // Each send is also recorded as a chat event for analytics after the message is handed to
        // sendMessage.
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send big expression message
     *
     * @param name
     * @param identityCode
     */
    public void sendBigExpressionMessage(String name, String identityCode) {
        // Big expressions travel as text messages. getItemViewType and forwardMessage recognise
        // them by the em_is_big_expression attribute.
        EMMessage message = EaseCommonUtils.createExpressionMessage(toChatUsername, name, identityCode);
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send voice message
     *
     * @param filePath
     * @param length
     */
    public void sendVoiceMessage(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, toChatUsername);
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send image
     *
     * @param imagePath
     */
    public void sendImageMessage(String imagePath) {
        // Passing false tells the SDK not to send the original full-size image.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        // This callback shows a re-login dialog on 201 and a rejection alert on 210. sendMessage
        // then sets its own status callback on the same message.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                switch (i) {
                    case 201: // 用户已经登陆
                        alert("用户已在其他设备登陆,请重新登录", new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View v) {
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
                    case 210: // 对方给了黑名单所以不能发消息
                        post(new Runnable() {
                            @Override
                            public void run() {
                                alert("对方拒绝你发送的消息.");
                            }
                        });
                        break;
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send location message
     *
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    public void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send video
     *
     * @param videoPath
     */
    public void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send file
     *
     * @param filePath
     */
    public void sendFileMessage(String filePath) {
        EMMessage message = EMMessage.createFileSendMessage(filePath, toChatUsername);
        sendMessage(message);
        UtilUMAnalytics.onEventChat(this.getActivity());
    }

    /**
     * send message
     *
     * @param message
     */
    public void sendMessage(EMMessage message) {
        //设置消息类型
        if (chatType == 2)
            message.setChatType(EMMessage.ChatType.GroupChat);
        else if (chatType == 3)
            message.setChatType(EMMessage.ChatType.ChatRoom);

        // Single chats keep the SDK's default chat type; above, 2 and 3 switch it to group and
        // room. Every outgoing message carries the sender's id, name, header, VIP flag ("1" or
        // "0") and VIP level as extension attributes, so the sender's profile travels with the
        // message. mPersonCurrent and its VIP level must be non-null here.
        message.setAttribute("ext_group_userId", mPersonCurrent.getUserId().intValue());
        message.setAttribute("ext_group_userName", mPersonCurrent.getName());
        message.setAttribute("ext_group_headerIcon", mPersonCurrent.getHeader());
        message.setAttribute("ext_group_isVip", mPersonCurrent.isVip() ? "1" : "0");
        message.setAttribute("ext_group_vipLevelNum", mPersonCurrent.getVipLevel().toString());
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final int i, String s) {
                Mylog.info("发送环信失败: Error Code=" + i + ", Message=" + s);
                switch (i) {
                    case 210: // 对方给了黑名单所以不能发消息
                        post(new Runnable() {
                            @Override
                            public void run() {
                                alert("对方拒绝你发送的消息.");
                            }
                        });
                        break;
                    case 201: // 用户已经登陆
                        executeAsyncTask(new RequestAsyncTask() {
                            @Override
                            protected HttpResponse doInBackground(String... params) {
                                HttpResponse r;
                                try {
                                    RequestMessage rm = new RequestMessage(getActivity());
                                    // 先尝试后台连接一次
                                    r = rm.getHuanXinIMAccount(mPersonCurrent.getUserId());
                                    if (r.isSuccess()) {
                                        application.loginHuanXinIM(r.getJsonData().getString("userName"), r.getJsonData().getString("password"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    r = HttpResponse.createException(e);
                                }
                                return r;
                            }

                            @Override
                            protected void onPostExecute(HttpResponse result) {
                                if (!result.isSuccess()) {
                                    alertToast(result);
                                }
                            }
                        });
                        break;
                }
            }

            @Override
            public void onProgress(final int progress, String status) {
            }

        });
        // The list is redrawn right after the hand-off, so the new message appears at the bottom
        // with its current status.
        EMClient.getInstance().chatManager().sendMessage(message);
        if (isMessageListInited)
            refreshSelectLast();
    }

    /**
     * resend message
     *
     * @param message
     */
    public void resendMessage(EMMessage message) {
        // The status is reset to CREATE before sending again, putting the failed message back into
        // its initial state.
        message.setStatus(EMMessage.Status.CREATE);
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                switch (i) {
                    case 201: // 用户已经登陆
                        alert("用户已在其他设备登陆,请重新登录", new DialogGenerator.DialogListenerAlert() {
                            @Override
                            public boolean onClickAlterPositive(View v) {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyUtilUseShareProperty mShareProperty = new MyUtilUseShareProperty(getApplication());
                                        try {
                                            mShareProperty.setLoginStatus(getAccount().getPhone(), false);
                                        } catch (ExceptionAccount account) {
                                        }
                                        startActivity(ActivityLogin.class);
                                    }
                                });
                                return true;
                            }
                        });
                        break;
                    case 210: // 对方给了黑名单所以不能发消息
                        post(new Runnable() {
                            @Override
                            public void run() {
                                alert("对方拒绝你发送的消息.");
                            }
                        });
                        break;
                }
            }

            @Override
            public void onProgress(final int progress, String s) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
        // A plain refresh without scrolling, because the message keeps its place in the list.
        refresh();
    }

    /**
     * 根据图库返回的uri发送图片
     *
     * @param selectedImage
     */
    public void sendPicByUri(Uri selectedImage) {
        // The media store column holding the file path. A null cursor means the provider could not
        // be queried; in that case the Uri's path is tried as a plain file path.
        String[] filePathColumn = {"_data"};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The literal string "null" is also treated as a missing path.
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
     * 根据uri发送文件 (最大10M)
     *
     * @param uri
     */
    public void sendFileByUri(Uri uri) {
        String filePath = null;
        // Content Uris are resolved through the _data column and file Uris use their path
        // directly. Any other scheme, or a failed query, leaves filePath null and ends in the
        // "does not exist" toast.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {"_data"};
            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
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
        if (file != null && file.exists()) {
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A file of exactly that size is
            // still sent.
            if (file.length() > 10 * 1024 * 1024L) {
                Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_SHORT).show();
            } else {
                sendFileMessage(filePath);
            }
        } else {
            Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * capture new image 拍照图片
     */
    public void selectPicFromCamera() {
        if (!EaseCommonUtils.isExitsSdcard()) {
            Toast.makeText(getActivity(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name joins the current IM user and the current time in milliseconds; for
        // example, user "abc" at time 123 gives "abc123.jpg" in the SDK image directory.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), EMClient.getInstance().getCurrentUser()
                + System.currentTimeMillis() + ".jpg");
        // Creates the parent directories so the camera app can write the output file.
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_IMAGE_CAPTURE);
    }

    /**
     * select local image 本地照片
     */
    public void selectPicFromLocal() {
        Intent intent;
        // Before API 19 a generic image chooser is used; later versions pick straight from the
        // external image store. Both report back with request code 16.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, 16);
    }

    /**
     * 清空本地消息
     */
    public void emptyHistory() {
        getActivity().confirmDialog(R.string.string_uyeo, R.string.string_confirm_clean,
                R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                    @Override
                    public boolean onClickConfirmNagetive(View v) {
                        return true;
                    }

                    @Override
                    public boolean onClickConfirmPositive(View v) {
                        // Clearing is posted so it runs after the dialog callback returns. Both
                        // steps are null-guarded because the conversation or the adapter may not
                        // be set yet.
                        getActivity().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (conversation != null)
                                    conversation.clearAllMessages();
                                if (messageAdapter != null)
                                    messageAdapter.refresh();
                            }
                        });
                        return true;
                    }
                });
    }

    /**
     * 检查群组是否存在
     */
    public void toGroupDetails() {
        // For group chats it only shows a toast when the SDK has no group for this id; room chats
        // do nothing here.
        if (chatType == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
            }
        } else if (chatType == 3) {
        }
    }

    /**
     * Registered in onCreate for the "SelectLast" action and unregistered in onDestroy.
     */
    class SelectLastBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SelectLast")) {
                refreshSelectLast();
            }
        }
    }

    @Override
    public void hideKeyboard() {
        // The keyboard is hidden only when a view has focus, because the window token comes from
        // the focused view.
        if (this.getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { // 隐藏软键盘
            if (this.getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void forwardMessage(String forward_msg_id) {
        // Looks up the source message by id in the SDK and sends a new copy to this conversation
        // through the normal send helpers, so the copy gets this chat's type and sender
        // attributes. Only text and image messages are handled by the switch.
        EMMessage forward_msg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        EMMessage.Type type = forward_msg.getType();
        switch (type) {
            case TXT:
                // 大表情
                if (forward_msg.getBooleanAttribute("em_is_big_expression", false)) {
                    sendBigExpressionMessage(((EMTextMessageBody) forward_msg.getBody()).getMessage(),
                            forward_msg.getStringAttribute("em_expression_id", null));
                } else {
                    String content = ((EMTextMessageBody) forward_msg.getBody()).getMessage();
                    sendTextMessage(content);
                }
                break;
            case IMAGE:
                // 图片
                String filePath = ((EMImageMessageBody) forward_msg.getBody()).getLocalUrl();
                // Falls back to the thumbnail path when the full image file is gone. A null local
                // path sends nothing.
                if (filePath != null) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // 不存在大图发送缩略图
                        filePath = ((EMImageMessageBody) forward_msg.getBody()).thumbnailLocalPath();
                    }
                    this.sendImageMessage(filePath);
                }
                break;
        }


        // After forwarding, if the source message came from a chat room, that room (its getTo id)
        // is left.
        if (forward_msg.getChatType() == EMMessage.ChatType.ChatRoom) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(forward_msg.getTo());
        }
    }

    /**
     * 注册扩展菜单项
     */
    void registerExtendMenuItem() {
        // Registers entries 0 to 5 of the parallel arrays, from take picture through business
        // card, in array order.
        for (int i = 0; i < 6; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    //------------内部类-------------------

    class MyAdapter extends PullRefreshAdapter<EMMessage> {

        /**
         * Adapter over the conversation's in-memory messages. MyAsyncTask sets conversation before
         * onLoadingSuccess, and the Handler below replaces messages from it on every refresh.
         */
        EMConversation conversation;
        /**
         * True for group and room chats, as set by MyAsyncTask.
         */
        boolean showUserNick;
        /**
         * Null until the first refresh; getCount reports zero until then.
         */
        List<EMMessage> messages = null;

        ListView listView;

        /**
         * Handler message codes. refresh and refreshSelectLast drop or skip queued messages by
         * these codes, so each must stay distinct.
         */
        final int HANDLER_MESSAGE_REFRESH_LIST = 0;
        final int HANDLER_MESSAGE_SELECT_LAST = 1;
        final int HANDLER_MESSAGE_SEEK_TO = 2;

        /**
         * View type ids 0 to 28, one for each row class and direction. getViewTypeCount returns 29
         * so every id stays below the count; a new type must raise both.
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
        final int MESSAGE_TYPE_RECV_LUCKYMONEY_ASK = 21;
        final int MESSAGE_TYPE_SENT_LUCKYMONEY_ASK = 22;
        final int MESSAGE_TYPE_RECV_INVITEPARTY = 23;
        final int MESSAGE_TYPE_SENT_INVITEPARTY = 24;
        final int MESSAGE_TYPE_RECV_INVITEPARTY_HINT = 25;
        final int MESSAGE_TYPE_SENT_INVITEPARTY_HINT = 26;
        final int MESSAGE_TYPE_RECV_BUSINESSCARD = 27;
        final int MESSAGE_TYPE_SENT_BUSINESSCARD = 28;

        /**
         * Passed to every row through setUpView; routes avatar taps, resend taps and long presses
         * back to the activity.
         */
        MyEaseChatRow.MessageListItemClickListener messageListItemClickListener = new MyEaseChatRow.MessageListItemClickListener() {
            @Override
            public void onUserAvatarClick(EMMessage message) {
                // The avatar opens the current user's profile for sent messages and the partner's
                // for received ones, with request code 17446 so the list is refreshed on return.
                Person mPerson = null;
                // 自己或别人
                if (message.direct() == EMMessage.Direct.SEND)
                    mPerson = mPersonCurrent;
                else
                    mPerson = ActivityChat.this.mPerson;
                startActivityPersonInformation(mPerson.getUserId(), mPerson.isVip(),
                        17446, null);
            }

            @Override
            public void onResendClick(final EMMessage message) {
                // Asks for confirmation before resendMessage runs.
                getActivity().confirmDialog(R.string.string_uyeo, R.string.confirm_resend, R.string.string_negative, R.string.string_positive,
                        new DialogGenerator.DialogListenerConfirm() {
                            @Override
                            public boolean onClickConfirmNagetive(View v) {
                                return true;
                            }

                            @Override
                            public boolean onClickConfirmPositive(View v) {
                                resendMessage(message);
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
                return false;
            }
        };

        /**
         * The base adapter gets an empty list. Rows come from messages, which the handler fills
         * from the conversation.
         */
        public MyAdapter(ViewFrameLayoutPullRefresh listView) {
            super(listView, new ArrayList<EMMessage>());
            setPageSize(Integer.MAX_VALUE);
            this.listView = (ListView) listView.getRefreshableView();
        }

        public void setConversation(EMConversation conversation) {
            this.conversation = conversation;
        }

        @Override
        public void loadingPageData(int currentPage, int pageSize) {
            // Without both people loaded there is nothing to page, so the startup data is
            // requested again instead.
            if (mPerson != null && mPersonCurrent != null) {
                // After a 600 ms delay, older messages are loaded only if the list is at the top,
                // no load is in progress and more data remains. For example, a batch of 1000
                // (pagesize) keeps haveMoreData true, while a batch of 240 sets it false. In both
                // cases the list seeks to the last newly prepended message (position 239 for 240),
                // which sits just above the message that was first before.
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                            List<EMMessage> messages;
                            try {
                                // 防止获取 messages 为空 -1获取第一个实体
                                if (chatType == 1) {
                                    // The oldest shown message is the anchor. If the list is
                                    // empty, getItem(0) is null, and the exception path just ends
                                    // the loading state.
                                    messages = conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), pagesize);
                                } else {
                                    messages = conversation.loadMoreMsgFromDB(getItem(0).getMsgId(), pagesize);
                                }
                            } catch (Exception e1) {
                                onLoadingSuccess(messagesHolder);
                                return;
                            }
                            if (messages.size() > 0) {
                                refreshSeekTo(messages.size() - 1);
                                if (messages.size() != pagesize) {
                                    haveMoreData = false;
                                }
                            } else {
                                haveMoreData = false;
                            }
                            isloading = false;
                        } else {
                            // At the top with no more data, or not at the top, the user gets a "no
                            // more messages" toast.
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
                        }
                        // Ends the pull-to-refresh state in every branch except the exception one,
                        // which does this itself before returning.
                        onLoadingSuccess(messagesHolder);
                    }
                }, 600);
            } else {
                // 表示获取 userId 为空
                initializingData();
            }
        }

        /**
         * True when fromUserId is the logged-in user's id; false while mPersonCurrent is not
         * loaded.
         */
        boolean isMyChartingMessage(int fromUserId) {
            return mPersonCurrent != null && (mPersonCurrent.getUserId().intValue() == fromUserId);
        }

        /**
         * Created with the thread that builds the adapter, which is initializingView on the main
         * thread, so every list update runs there whichever thread asked for it.
         */
        Handler handler = new Handler() {
            private void refreshList() {
                // Replaces the list with the conversation's current in-memory messages and marks
                // them read, so anything shown counts as read.
                messages = conversation.getAllMessages();
                conversation.markAllMessagesAsRead();
                notifyDataSetChanged();
            }

            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HANDLER_MESSAGE_REFRESH_LIST:
                        refreshList();
                        break;
                    case HANDLER_MESSAGE_SELECT_LAST:
                        // Selecting needs at least one message; the target is the last index.
                        if (messages.size() > 0) {
                            listView.setSelection(messages.size() - 1);
                        }
                        break;
                    case HANDLER_MESSAGE_SEEK_TO:
                        int position = message.arg1;
                        listView.setSelection(position);
                        break;
                }
            }
        };

        public void refresh() {
            // Coalesces bursts: if a refresh is already queued, another would show the same data.
            if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST))
                return;
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }

        public void refreshSelectLast() {
            // Drops queued refresh and select requests and posts one of each after 100 ms. The
            // refresh is queued first, so the list already holds the new messages when the
            // selection runs. Several calls within 100 ms collapse into a single redraw.
            handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
            handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
        }

        public void refreshSeekTo(int position) {
            // The refresh is queued before the seek, so the position refers to the updated list.
            handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
            msg.arg1 = position;
            handler.sendMessage(msg);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public EMMessage getItem(int position) {
            // Positions past the end return null instead of throwing.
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
            // Must cover every value getItemViewType returns other than -1; the largest is 28.
            return 29;
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            if (message == null) {
                // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so views for such positions are not
                // recycled.
                return -1;
            }

            // Text messages are classified by extension attributes in a fixed order that
            // createChatRow repeats. If the two orders drift apart, a recycled row of one class
            // could be given a message meant for another. The first match wins; for example, a
            // message carrying both ext_type and ext_redPacket is a gift.
            if (message.getType() == EMMessage.Type.TXT) {
                // 礼物
                if (isGiftTxt(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_GIFT : MESSAGE_TYPE_SENT_GIFT;
                // 红包
                if (isLuckyMoneyText(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LUCKYMONEY : MESSAGE_TYPE_SENT_LUCKYMONEY;
                // 名片
                if (isBusinessCard(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_BUSINESSCARD : MESSAGE_TYPE_SENT_BUSINESSCARD;
                // 红包提示
                if (isLuckyMoneyTextHint(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LUCKYMONEY_HINT : MESSAGE_TYPE_SENT_LUCKYMONEY_HINT;
                // 请红包
                if (isLuckyMoneyTextAsk(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LUCKYMONEY_ASK : MESSAGE_TYPE_SENT_LUCKYMONEY_ASK;
                // 服务
                if (isServiceText(message))
                    return MESSAGE_TYPE_SERVICE_MESSAGE;
                // 约会
                if (isInviteParty(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_INVITEPARTY : MESSAGE_TYPE_SENT_INVITEPARTY;
                // 约会提示
                if (isInvitePartyHint(message))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_INVITEPARTY_HINT : MESSAGE_TYPE_SENT_INVITEPARTY_HINT;
                // 大表情
                if (message.getBooleanAttribute("em_is_big_expression", false))
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EXPRESSION : MESSAGE_TYPE_SENT_EXPRESSION;
                // 普通消息
                else
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
            }
            // Non-text messages are split only by SDK type and direction.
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

            // Any other SDK message type gets -1.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            // New rows are built only when there is no recycled view. Because view types keep rows
            // of one class together, a recycled convertView is cast to MyEaseChatRow and rebound
            // with setUpView.
            if (convertView == null) {
                convertView = createChatRow(ActivityChat.this.getActivity(), message, position);
            }

            Person person;
            // Received messages are drawn with the partner's profile and sent ones with the
            // current user's.
            if (message.direct() == EMMessage.Direct.RECEIVE)
                person = mPerson;
            else
                person = mPersonCurrent;

            MyEaseChatRow cr = (MyEaseChatRow) convertView;
            cr.setUpView(message, person, mPersonCurrent, position, messageListItemClickListener, isServerXiaoyi);
            return convertView;
        }

        MyEaseChatRow createChatRow(BaseActivity context, EMMessage message, int position) {
            Person mPerson = null;
            // 自己或别人
            if (message.direct() == EMMessage.Direct.RECEIVE)
                mPerson = ActivityChat.this.mPerson;
            else
                mPerson = mPersonCurrent;

            MyEaseChatRow chatRow = null;
            // For any type not listed, the method returns null.
            switch (message.getType()) {
                case TXT: // 文本信息
                    if (isGiftTxt(message))
                        // 礼物
                        chatRow = new MyEaseChatRowGift(context, message, position, this, mPerson);
                    else if (isLuckyMoneyText(message))
                        // 红包
                        chatRow = new MyEaseChatRowLuckyMoney(context, message, position, this, mPerson, toChatUsername);
                    else if (isBusinessCard(message))
                        // 名片
                        chatRow = new MyEaseChatRowBusinessCard(context, message, position, this, mPerson, toChatUsername);
                    else if (isLuckyMoneyTextHint(message))
                        // 红包提示
                        chatRow = new MyEaseChatRowLuckyMoneyHint(context, message, position, this, mPerson, toChatUsername);
                    else if (isLuckyMoneyTextAsk(message))
                        // 请红包
                        chatRow = new MyEaseChatRowLuckyMoneyAsk(context, message, position, this, mPerson, toChatUsername);
                    else if (isServiceText(message))
                        // 服务
                        chatRow = new MyEaseChatRowServiceMessage(context, message, position, this, mPerson);
                    else if (isInviteParty(message))
                        chatRow = new MyEaseChatRowInviteParty(context, message, position, this, mPerson);
                    else if (isInvitePartyHint(message))
                        chatRow = new MyEaseChatRowInvitePartyHint(context, message, position, this, mPerson, toChatUsername);
                    else if (message.getBooleanAttribute("em_is_big_expression", false))
                        chatRow = new MyEaseChatRowBigExpression(context, message, position, this, mPerson);
                    else
                        chatRow = new MyEaseChatRowText(context, message, position, this, mPerson);
                    break;
                case IMAGE: // 图片信息
                    chatRow = new MyEaseChatRowImage(context, conversation, message, position, this, mPerson);
                    break;
                case LOCATION: // 位置信息
                    chatRow = new MyEaseChatRowLocation(context, message, position, this, mPerson);
                    break;
                case FILE: // 文件信息
                    chatRow = new MyEaseChatRowFile(context, message, position, this, mPerson);
                    break;
                case VOICE: // 语音信息
                    chatRow = new MyEaseChatRowVoice(context, message, position, this, mPerson);
                    break;
                case VIDEO: // 视频信息
                    chatRow = new MyEaseChatRowVideo(context, message, position, this, mPerson);
                    break;
            }

            return chatRow;
        }

        public void setShowUserNick(boolean showUserNick) {
            this.showUserNick = showUserNick;
        }

        /**
         * 判断文本是否为礼物
         *
         * @param message
         * @return
         */
        public boolean isGiftTxt(EMMessage message) {
            // Any non-null ext_type counts as a gift, whatever its value. A lookup that throws
            // leaves the result false.
            boolean result = false;
            try {
                String extType = message.getStringAttribute("ext_type");
                if (extType != null) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断文本是否为红包
         *
         * @param message
         * @return
         */
        public boolean isLuckyMoneyText(EMMessage message) {
            boolean result = false;
            try {
                // Uses the same key as isLuckyMoneyTextAsk. Only the exact value "ext_redPacket"
                // means lucky money, so "ext_redPacket_ask" falls through to the ask check.
                String extType = message.getStringAttribute("ext_redPacket");
                result = "ext_redPacket".equals(extType);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断文本是否为红包提示
         *
         * @param message
         * @return
         */
        public boolean isLuckyMoneyTextHint(EMMessage message) {
            boolean result = false;
            try {
                // Any non-null ext_redPacketTip marks a lucky money hint.
                String extType = message.getStringAttribute("ext_redPacketTip");
                if (extType != null) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断是否为服务消息
         *
         * @param message
         * @return
         */
        public boolean isServiceText(EMMessage message) {
            boolean result = false;
            try {
                // Service messages use a single view type for both directions.
                String extType = message.getStringAttribute("ext_serviceMessage");
                if (extType != null) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断文本是否为红包求助
         *
         * @param message
         * @return
         */
        public boolean isLuckyMoneyTextAsk(EMMessage message) {
            boolean result = false;
            try {
                String extType = message.getStringAttribute("ext_redPacket");
                result = "ext_redPacket_ask".equals(extType);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断文本是否活动邀请
         *
         * @param message
         * @return
         */
        public boolean isInviteParty(EMMessage message) {
            boolean result = false;
            try {
                // The attribute value must equal its own key name; any other value, or a missing
                // key, gives false.
                String extType = message.getStringAttribute("ext_activity_invite");
                result = "ext_activity_invite".equals(extType);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 判断文本是否活动邀请提示
         *
         * @param message
         * @return
         */
        public boolean isInvitePartyHint(EMMessage message) {
            boolean result = false;
            try {
                // Same rule as the invitation check: the value must equal
                // "ext_activity_invite_tip".
                String extType = message.getStringAttribute("ext_activity_invite_tip");
                result = "ext_activity_invite_tip".equals(extType);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * 名片
         *
         * @param message
         * @return
         */
        public boolean isBusinessCard(EMMessage message) {
            boolean result = false;
            try {
                // Same rule: the value must equal "ext_business_card".
                String extType = message.getStringAttribute("ext_business_card");
                result = "ext_business_card".equals(extType);
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * These wrappers are null-safe because listeners can fire before initializingView creates the
     * adapter.
     */
    public void refresh() {
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    public void refreshSelectLast() {
        if (messageAdapter != null) {
            messageAdapter.refreshSelectLast();
        }
    }

    public void refreshSeekTo(int position) {
        if (messageAdapter != null) {
            messageAdapter.refreshSeekTo(position);
        }
    }

    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {
            // Ignores every tap until MyAsyncTask has loaded both profiles.
            if (mPerson != null && mPersonCurrent != null) {
                switch (itemId) {
                    case ITEM_TAKE_PICTURE:
                        selectPicFromCamera();
                        break;
                    case ITEM_PICTURE:
                        selectPicFromLocal();
                        break;
                    case ITEM_LOCATION:
                        // 礼物
                        onClickGift(view);
                        break;
                    case ITEM_LUCKYMONEY:
                        // 红包
                        onClickLucyMoney(view);
                        break;
                    case ITEM_LUCKYMONEY_ASK:
                        // 求红包
                        onClickLucyMoneyAsk(view);
                        break;
                    case ITEM_BUSINESS_CARD:
                        // 名片
                        onBusinessCard(view);
                        break;
                    case ITEM_INVITATION:
                        // 约会
                        onClickLucyInvitation(view);
                        break;
                }
            }
        }

    }

    //------内部类 (获取用户个人 资料)----

    class MyAsyncTask extends RequestAsyncTask {
        /**
         * A chain of three requests, each run only if the previous one succeeded: the IM account
         * for userId (sets toChatUsername), the current user's profile, and the partner's profile
         * with attention type, VIP flag and level. The returned response is the last one made, so
         * onPostExecute sees a failure from any step.
         */
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse r;
            RequestPerson requestPerson = new RequestPerson(getActivity());
            RequestMessage requestMessage = new RequestMessage(getActivity());
            try {
                r = requestMessage.getHuanXinIMAccount(userId);
                if (r.isSuccess()) {
                    toChatUsername = r.getJsonData().getString("userName");
                    r = requestPerson.getCurrentPerson(getAccount().getUserId());
                    if (r.isSuccess()) {
                        // 获取当前用户
                        if (r.getJsonData().has("userInfo")) {
                            mPersonCurrent = getJSONSerializer().deSerialize(
                                    r.getJsonData().getJSONObject("userInfo"), Person.class);
                            if (r.getJsonData().has("isVip"))
                                mPersonCurrent.setVip(r.getJsonData().getBoolean("isVip"));
                            if (r.getJsonData().has("vipLevelNum"))
                                mPersonCurrent.setVipLevel(r.getJsonData().getInt("vipLevelNum"));
                        }
                        // 获取跟我聊天的人
                        r = requestPerson.queryPersonByUserId(userId);
                        if (r.isSuccess()) {
                            if (r.getJsonData().has("userInfo")) {
                                mPerson = getJSONSerializer().deSerialize(r.getJsonData().getJSONObject("userInfo"), Person.class);
                                if (r.getJsonData().has("hadSubcribe"))
                                    mPerson.setAttentionType(r.getJsonData().getInt("hadSubcribe"));
                                if (r.getJsonData().has("isVip"))
                                    mPerson.setVip(r.getJsonData().getBoolean("isVip"));
                                if (r.getJsonData().has("vipLevelNum"))
                                    mPerson.setVipLevel(r.getJsonData().getInt("vipLevelNum"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = HttpResponse.createException(e);
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            // Shows the list's loading state while the profiles are fetched.
            pullRefreshListView.showLoadingContent();
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            // On failure the list switches to its error state through onLoadingFail.
            if (!result.isSuccess()) {
                alert(result);
                messageAdapter.onLoadingFail(result.getException());
            } else {
                if (chatType == 1) {
                    if (mPerson.getName() != null) {
                        if (isServerXiaoyi)
                            textTitle.setText("客服小易");
                        else
                            textTitle.setText(mPerson.getName());
                    }
                    // 要是关注过对方就不显示信息
                    if (!mPerson.isAttentionPerson() && !isServerXiaoyi) {
                        // The panel shows the partner's header with a default picture for their
                        // sex, the VIP badge, name, follow state and, when the ID card is
                        // verified, a badge to the right of the name.
                        getUtilImageLoader().displayCornerImageName(mPerson.getHeader(), imageHeader, R.dimen.dimen_image_header_small, Util.getUserDefaultHeaderRes(mPerson.getSex()));
                        Util.setVipImage(mPerson.getVipLevel(), imageHeaderVip);
                        textName.setText(mPerson.getName());
                        textName.setCompoundDrawablesWithIntrinsicBounds(0, 0, mPerson.verifyedIdCard() ? R.drawable.status_verify_idcard : 0, 0);
                        textAttention.setText(mPerson.getAttentionTypeName());
                        textAttention.setSelected(mPerson.isAttentionPerson());
                        UtilAnimation a = new UtilAnimation();
                        groupPerson.setVisibility(View.VISIBLE);
                        a.startPushDownShow(groupPerson, 200, null);
                    }
                } else if (chatType == 2) {
                    //群聊
                    EMClient.getInstance().groupManager().getGroup(toChatUsername);
                    groupListener = new GroupListener();
                    EMClient.getInstance().groupManager().addGroupChangeListener(groupListener);
                } else {
                    // 加入房间
                    onChatRoomViewCreation();
                }

                if (chatType != 3) {
                    onConversationInit();
                    onMessageListInit();
                }

                // For a room whose join has not finished yet, the conversation is fetched here
                // (created if absent), so the adapter always gets one.
                if (conversation == null)
                    conversation = EMClient.getInstance().chatManager().getConversation(
                            toChatUsername, EaseCommonUtils.getConversationType(chatType), true);

                messageAdapter.setConversation(conversation);
                messageAdapter.setShowUserNick(chatType != 1);
                // Ends the loading state; the first redraw then fills messages from the
                // conversation and scrolls to the newest.
                messageAdapter.onLoadingSuccess(messagesHolder);
                refreshSelectLast();
                // 转发
                if (forwardMessgeId != null) {
                    // The id is cleared before forwarding, so a later run of this task, from a
                    // reconnect or an account event, does not forward the same message again.
                    String forwardId = forwardMessgeId;
                    forwardMessgeId = null;
                    forwardMessage(forwardId);
                }
            }
        }
    }

    // ----关注别人 ----
    class AttentionRequestAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestPerson request = new RequestPerson(getActivity());
            HttpResponse r;
            try {
                // Flips the follow state: a followed partner is removed and set to attention type
                // 0, otherwise added and set to 1. mPerson is changed on the background thread and
                // read again in onPostExecute.
                if (mPerson.isAttentionPerson()) {
                    // 取消关注
                    r = request.removeMyAttention(getAccount().getUserId(), mPerson.getUserId());
                    if (r.isSuccess())
                        mPerson.setAttentionType(0);
                } else {
                    // 关注
                    r = request.addToMyAttention(getAccount().getUserId(), mPerson.getUserId());
                    if (r.isSuccess())
                        mPerson.setAttentionType(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = HttpResponse.createException(e);
            }
            return r;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            ActivityChat.this.dismissLoading();
            if (!result.isSuccess()) {
                alert(result.getMessage());
            } else {
                // On success any server message is toasted through a broadcast, the follow button
                // is updated, and the panel slides up and is hidden when the animation ends.
                if (result.getMessage() != null)
                    UtilToastBroadcast.sendPublicToast(ActivityChat.this.getActivity(), result.getMessage());
                textAttention.setText(mPerson.getAttentionTypeName());
                textAttention.setSelected(mPerson.isAttentionPerson());
                // 动画
                UtilAnimation a = new UtilAnimation();
                a.startPushUpHide(groupPerson, 200, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After hiding, the finished animation is cleared from the panel.
                        groupPerson.setVisibility(View.GONE);
                        groupPerson.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            ActivityChat.this.showLoading(R.string.string_dialog_requesting, false);
        }
    }

    /**
     * Receiver for "SelectLast", kept so onDestroy can unregister it.
     */
    private SelectLastBroadcast selectLastBroadcast;

    /**
     * Guard read by loadingPageData, which resets it to false after each load.
     */
    boolean isloading;
    /**
     * Becomes false once a load returns fewer than pagesize messages, which stops further paging.
     */
    boolean haveMoreData = true;
    /**
     * Upper bound on messages per database load, used both at first open and for each older page.
     */
    int pagesize = 1000;
    /**
     * Passed to onLoadingSuccess. onCreate puts a single null placeholder in it and real messages
     * never go in; the rows read the conversation list instead.
     */
    List<EMMessage> messagesHolder = new ArrayList<EMMessage>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, dispatched by request code: camera capture, gallery (16),
        // location extras (17), pages that can send into the chat (17446), the chat operation page
        // (17447) and a reload (1).
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // 拍照
                    if (cameraFile != null && cameraFile.exists())
                        sendImageMessage(cameraFile.getAbsolutePath());
                    break;
                case 16:
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                    break;
                case 17:
                    // A location needs a non-empty address. Missing coordinates default to 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals("")) {
                        sendLocationMessage(latitude, longitude, locationAddress);
                    } else {
                        Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 17446:
                    refreshSelectLast();
                    break;
                case 17447:
                    // finish is posted so it runs after the result handling has returned.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                case 1:
                    initializingData();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws when coming back, because messages may have arrived while the message listener
        // was removed in onStop.
        if (isMessageListInited)
            refresh();
        // Pushed onto the EaseUI activity stack here and popped in onStop.
        EaseUI.getInstance().pushActivity(getActivity());
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

    @Subscribe
    public void onAccountClean(UtilBus.EventAccountDelete event) {
        // Posted through the list view so the reload is started from its UI thread.
        post(pullRefreshListView, new Runnable() {
            @Override
            public void run() {
                initializingData();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister this event listener when this activity enters the background
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        EaseUI.getInstance().popActivity(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each removal matches an add: the connection listener from onCreate, the group listener
        // from MyAsyncTask and the room listener added after a successful join. Room chats also
        // leave the room here.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        if (groupListener != null) {
            EMClient.getInstance().groupManager().removeGroupChangeListener(groupListener);
        }
        if (chatType == 3) {
            EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
        }
        if (chatRoomChangeListener != null) {
            EMClient.getInstance().chatroomManager().removeChatRoomChangeListener(chatRoomChangeListener);
        }
        // 注销总线处理器
        mUtilBus.unregister(this);
        // Both receivers were registered in onCreate, the reconnect one only in the isServerXiaoyi
        // case, which is matched here.
        unregisterReceiver(selectLastBroadcast);
        if (isServerXiaoyi)
            unregisterReceiver(reconnectBroadcast);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the input menu's back handling returns true, and a room
        // chat then leaves its room. When it returns false the activity stays open.
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
            if (chatType == 3) {
                EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
            }
        }
    }

    /**
     * 加入聊天室
     */
    void onChatRoomViewCreation() {
        // Joining shows a progress dialog until the SDK answers in onSuccess or onError.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Joining......");
        EMClient.getInstance().chatroomManager().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {

            @Override
            public void onSuccess(final EMChatRoom value) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback can arrive after the screen has closed or for a different
                        // room, so both are checked before the UI is touched and the conversation
                        // is set up.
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
            public void onError(final int error, String errorMsg) {
                Mylog.info("join room failure : " + error);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
                // On failure the dialog is dismissed on the UI thread and the activity finishes.
                getActivity().finish();
            }
        });
    }

    /**
     * add chat room and change listener
     */
    void addChatRoomChangeListenr() {
        chatRoomChangeListener = new EMChatRoomChangeListener() {

            @Override
            public void onChatRoomDestroyed(String roomId, String roomName) {
                // A destroyed room closes the screen only if it is the open room.
                if (roomId.equals(toChatUsername)) {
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
                if (roomId.equals(toChatUsername)) {
                    String curUser = EMClient.getInstance().getCurrentUser();
                    // If the kicked member is the current user, the room is left and the screen
                    // closes. Other members being kicked only produces a toast.
                    if (curUser.equals(participant)) {
                        EMClient.getInstance().chatroomManager().leaveChatRoom(toChatUsername);
                        getActivity().finish();
                    } else {
                        showChatroomToast("member : " + participant + " was kicked from the room : " + roomId + " room name : " + roomName);
                    }
                }
            }
        };

        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(chatRoomChangeListener);
    }

    /**
     * 提示聊天室信息
     *
     * @param toastContent 提示内容
     */
    void showChatroomToast(final String toastContent) {
        // runOnUiThread lets the room listener callbacks show toasts from whatever thread they run
        // on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), toastContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the screen when the user is removed from the open group or the group is dissolved;
     * events for other groups are ignored.
     */
    class GroupListener extends EaseGroupRemoveListener {
        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
        }

        @Override
        public void onUserRemoved(final String groupId, String groupName) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        Toast.makeText(getActivity(), R.string.you_are_group, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }

        @Override
        public void onGroupDestroyed(final String groupId, String groupName) {
            // 群被解散
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (toChatUsername.equals(groupId)) {
                        Toast.makeText(getActivity(), R.string.the_current_group, Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Callback contract a host can implement to set message attributes, handle avatar, bubble and
     * extend-menu clicks, open chat details and supply a custom row provider.
     */
    public interface EaseChatFragmentListener {
        /**
         * set message attribute
         */
        void onSetMessageAttributes(EMMessage message);

        /**
         * enter to chat details
         */
        void onEnterToChatDetails();

        /**
         * on avatar clicked
         *
         * @param username
         */
        void onAvatarClick(String username);

        /**
         * on message bubble clicked
         */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * on message bubble long pressed
         */
        void onMessageBubbleLongClick(EMMessage message);

        /**
         * on extend menu item clicked, return true if you want to override
         *
         * @param itemId
         * @param view
         * @return false continue
         */
        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * on set custom chat row provider
         *
         * @return null will use default provider
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /**
     * 礼物图片缓存
     */
    class VirtualGiftCache {
        /**
         * Set when the first load starts. Only a call that finds the map empty while this is false
         * starts a GiftAsyncTask.
         */
        boolean isLoading;
        /**
         * Maps a gift's support count to its image URL; filled by GiftAsyncTask.
         */
        SparseArray<String> giftUrl = new SparseArray<>();
        Pattern p = Pattern.compile("\\d+");

        /**
         * Takes the first number in content as the key. If a second number follows, the key
         * becomes second / first: content holding 5 and then 50 gives key 10, and a single 5 gives
         * key 5. An unknown key returns null. With an empty map it may start the load and returns
         * null. It is synchronized with the task's fill block, so a lookup never sees a
         * half-filled map.
         */
        public synchronized String getGiftImageUrl(String content) {
            String s = null;
            if (giftUrl.size() > 0) {
                Matcher m = p.matcher(content);
                if (m.find()) {
                    Integer giftSupport = Integer.valueOf(m.group());
                    if (m.find()) {
                        Integer count = Integer.valueOf(m.group());
                        giftSupport = count / giftSupport;
                    }
                    s = giftUrl.get(giftSupport);
                }
            } else if (!isLoading) {
                isLoading = true;
                executeAsyncTask(new GiftAsyncTask());
            }

            return s;
        }

        class GiftAsyncTask extends RequestAsyncTask {

            @Override
            protected HttpResponse doInBackground(String... params) {
                RequestGift r = new RequestGift(getActivity());
                HttpResponse response;
                try {
                    response = r.getDefaultVirtualGift();
                    if (response.isSuccess()) {
                        List<VirtualGift> gifts = getJSONSerializer().deSerialize(response.getJsonDataList(), VirtualGift.class);
                        if (gifts != null) {
                            // The map is filled under the cache lock, matching getGiftImageUrl.
                            synchronized (VirtualGiftCache.this) {
                            for (VirtualGift gift : gifts) {
                                giftUrl.put(gift.getSupportCount(), gift.getImage());
                            }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response = HttpResponse.createException(e);
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (result.isSuccess()) {
                    // On success every row is redrawn once the URLs are in the map.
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
     * 获取我的名片信息
     *
     */
    private class GetMyCard extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse r;
            RequestAccount ra = new RequestAccount(getActivity());
            try {
                r = ra.getMyCardInfo(getAccount().getUserId());
                if (r.isSuccess()) {
                    Log.d("mycard", r.getJsonResult().toString());
                    // The card is parsed only when the JSON result contains "data"; otherwise
                    // businessCard keeps its earlier value.
                    if (r.getJsonResult().has("data")) {
                        businessCard = getJSONSerializer().deSerialize(r.getJsonData(), BusinessCard.class);
                        Log.d("mycard", businessCard.toString());
                    }
                }
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                r = HttpResponse.createException(e);
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityChat.this.showLoading("正在获取名片信息", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            ActivityChat.this.dismissLoading();
            if (!result.isSuccess()) {
                ActivityChat.this.alertToast(result);
            } else {
                // Three outcomes: no card offers to create one, "PASS" sends the card, and any
                // other status shows its review state.
                if (businessCard == null) {
                    // 通知他创建名片
                    ActivityChat.this.confirmDialog(R.string.string_uyeo, R.string.create_card,
                            R.string.string_negative, R.string.string_positive, new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View v) {
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View v) {
                                    // extras is one Bundle shared by every card launch. Each
                                    // launch overwrites the keys it sets and keeps any others set
                                    // earlier.
                                    extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                                    extras.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
                                    extras.putInt("com.dalvoro.framework.common.PARAM_1", chatType);
                                    ActivityChat.this.startActivity(ActivityChatBusinessCardNew.class, extras);
                                    return true;
                                }
                            });
                } else if (businessCard.getCardStatus().equals("PASS")) {
                    // Opens the card send page with request code 17446, passing the card, the
                    // partner id, the IM id, the chat type and the current user, so the list
                    // refreshes when it returns.
                    extras.putParcelable("businessCard", businessCard);
                    extras.putInt("com.dalvoro.framework.common.ID", mPerson.getUserId());
                    extras.putString("com.dalvoro.framework.common.PARAM_0", toChatUsername);
                    extras.putInt("com.dalvoro.framework.common.PARAM_1", chatType);
                    extras.putParcelable("com.dalvoro.framework.common.PARAM_2", mPersonCurrent);
                    startActivity(ActivityChatBusinessCard.class, 17446, extras);

                } else {
                    // "REJECT" shows the not-passed message and any other status shows the
                    // under-review message; both offer to open the card home page.
                    int id = (businessCard.getCardStatus().equals("REJECT")) ? R.string.card_no_passed_audit : R.string.card_audit;
                    // 通知他名片审核中
                    ActivityChat.this.confirmDialog(R.string.string_uyeo, id,
                            R.string.string_negative, R.string.string_positive_tolook, new DialogGenerator.DialogListenerConfirm() {
                                @Override
                                public boolean onClickConfirmNagetive(View v) {
                                    return true;
                                }

                                @Override
                                public boolean onClickConfirmPositive(View v) {
                                    ActivityChat.this.startActivity(new Intent().setClass(ActivityChat.this, ActivityBusinessCardHome.class));
                                    return true;
                                }
                            });
                }
            }
        }
    }

    private ReconnectBroadcast reconnectBroadcast;

    /**
     * Registered only in the isServerXiaoyi case. The action check gates only the log line:
     * initializingData runs for every delivered intent and reloads the IM id and both profiles.
     */
    class ReconnectBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("updateXiaoyi")) {
                Log.d("xiaoyi", "重连");
            }
            initializingData();
        }
    }

    /**
     * Fetches the id of the service partner for the isServerXiaoyi case and then starts the normal
     * profile load.
     */
    private class GetEmpTask extends RequestAsyncTask{
        @Override
        protected HttpResponse doInBackground(String... params) {
            HttpResponse r;
            RequestAccount ra=new RequestAccount(ActivityChat.this);
            try {
                r=ra.getEmp(getAccount().getUserId());
                if(r.isSuccess()){
                    JSONObject data=r.getJsonData();
                    // Replaces userId with the "id" from the response, and MyAsyncTask then uses
                    // it for the IM account and profile lookups.
                    userId=data.getInt("id");
                    Log.d("xiaoyi",""+userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r=HttpResponse.createException(e);
            }
            return r;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityChat.this.showLoading("正在获取客户小易信息", false);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            ActivityChat.this.dismissLoading();
            if(!result.isSuccess()){
                ActivityChat.this.alert(result.getMessage());
            }else{
               // Starts MyAsyncTask through the outer handler, after userId has been set.
               handler.sendEmptyMessage(GETOTHER);
            }
        }
    }

    /**
     * Activity-level handler, separate from the adapter's; it handles only GETOTHER.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case GETOTHER:
                    executeAsyncTask(new MyAsyncTask());
                    break;
            }
        }
    };
}
