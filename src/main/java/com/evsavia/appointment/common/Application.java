/*
 * Serves as the app-wide Application object. On start it builds the injection component and fills
 * the injected fields, then, only in the main process, sets up analytics, maps, push, the image
 * loader, a logout receiver and the chat client. It also listens to chat connection, message and
 * group events and turns them into UtilBus events, notifications or database changes through
 * MySQLPersister. The logged-in Account is cached in a field and loaded lazily by getAccount,
 * which the group handlers call to get the user id. Activities register in a list so that
 * existAllActivity can finish them all.
 */
package com.evsavia.appointment.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.model.Account;
import com.evsavia.appointment.model.InviteMessage;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.service.BroadcastLogout;
import com.evsavia.appointment.service.ReceiverCrash;
import com.evsavia.appointment.util.MyUtilUncatchedException;
import com.evsavia.appointment.util.PreferencesUtils;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilNotification;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.NetUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.AnalyticsConfig;
import com.dalvoro.framework.activity.BaseApplication;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.frameworkxt.android.common.MyRunnable;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * BaseApplication，存放App使用的唯一变量。
 */
public class Application extends BaseApplication
		implements
		EMConnectionListener,
		EMMessageListener,
		EMGroupChangeListener{
	/**
	 * Within this class, only setAccount locks on this monitor.
	 */
	static final Object LOCK = new Object();
	/**
	 * Built once by initDagger in onCreate and handed out by getAppComponent; it is null before
	 * onCreate runs.
	 */
	private AppComponent component;

	@Inject
	UtilBus mUtilBus;
	@Inject
	UtilImageLoader utilImageLoader;
	@Inject
	UtilEnvironment utilEnvironment;
	@Inject
	MyUtilUseShareProperty utilUseShareProperty;
	@Inject
	UtilNotification mUtilNotification;
	@Inject
	Handler handler;
	@Inject
	MySQLPersister mMySQLPersister;
	
	private Account mAccount;//登陆用户信息
	private boolean isShowNews = true;
	/**
	 * Filled by createActivity, trimmed by destroyActivity and walked by existAllActivity.
	 */
	private List<BaseActivity> cacheActivity = new ArrayList<>();
	private BroadcastLogout mBroadcastLogout;

	/**
	 * 账号当前状态
	 */
	private String accountStatus;
	/**
	 * 完善信息
	 */
	private boolean isPerfectAccountInfo = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//注意：这里需要在initComponents之前执行，因为后续的initComponents过程中，需要用到这里注入的对象！
		initDagger();

		// The process name for this pid decides whether full setup runs. A process whose name
		// differs from the package name, such as one with a ":remote" suffix, or one that is not
		// found, only logs a line.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 只有App主进程才初始化组件（避免服务进程也进行初始化）
		if (processAppName == null || !processAppName.equalsIgnoreCase(getPackageName())) {
			Mylog.info("enter the service process!");
		} else {
			initComponents();
			// 设置BUGLY崩溃统计系统
			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		}
	}

	/**
	 * 初始化各种组件
	 */
	private void initComponents() {
		//初始化渠道ID
		String chanelId = utilUseShareProperty.getStringValue("com.gmdate.appointment.common.CHANEL_ID");
		// The channel id is computed only when nothing is stored yet, and it is then stored so
		// later launches read the same value.
		if (null == chanelId) {
			chanelId = Constants.Chanel.getStringChanelID();
			utilUseShareProperty.setStringValue(chanelId, "com.gmdate.appointment.common.CHANEL_ID");
		}
		
		// Any exception stops the remaining steps in this block. For example, a failure in
		// SDKInitializer leaves the image loader, push, chat client and listeners uninitialised,
		// while the app keeps running.
		try {//其他功能部件失败后不应该影响主要功能使用，故使用这种方法。
			// 初始化百度地图SDK
			SDKInitializer.initialize(getApplicationContext());

			// 初始化百度移动统计SDK
			StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
			StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START,
					0);
			initImageLoader(getApplicationContext());

			PushManager.getInstance().initialize(getApplicationContext());

			// 初始化友盟统计
			AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APP_KEY");
			AnalyticsConfig.setChannel(Constants.Chanel.getChanelName());

			// 强制退出广播
			mBroadcastLogout = new BroadcastLogout() {

				@Override
				public void onReceive(Context context, Intent intent) {
				}

			};
			registerReceiver(mBroadcastLogout, BroadcastLogout.getFilter());

			// 初始化环信EaseUI
			EMOptions options = new EMOptions();

			//自动登录
			options.setAutoLogin(true);
			//false为需要同意（默认：true）
			options.setAcceptInvitationAlways(true);
			//自动同意群邀请
			options.setAutoAcceptGroupInvitation(true);
			//在退出环信群聊后，删除群聊的聊天记录
			options.setDeleteMessagesAsExitGroup(true);
			boolean isInited = EaseUI.getInstance().init(getApplicationContext(), options);
			Mylog.info("初始化环信SDK:"+isInited);
			// Listeners are attached only when the chat client reports a successful init, so this
			// object gets no chat events if init fails.
			if (isInited) {
				if (Mylog.DEBUG) {
					EMClient.getInstance().setDebugMode(true);
				}
				//注册一个sdk连接监听, 监听sdk连接状态的监听器
				EMClient.getInstance().addConnectionListener(this);
				//注册一个消息监听, 监听消息的监听器
				EMClient.getInstance().chatManager().addMessageListener(this);
				//注册群组监听
				EMClient.getInstance().groupManager().addGroupChangeListener(this);
			}

			//关闭手机号采集
			ZhugeSDK.getInstance().disablePhoneNumber();
			//关闭账号采集
			ZhugeSDK.getInstance().disableAccounts();

			if (Mylog.DEBUG) {
				// 打开调试，可以查看运行时日志
				ZhugeSDK.getInstance().openDebug();
				ZhugeSDK.getInstance().openLog();
			}
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}
	}
	
	private void initDagger() {
		//要首先初始化完成Dagger组件
		component =
				DaggerAppComponent.builder()
						.appModule(new AppModule(this))
						.build();
		component.inject(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install is called here, ahead of onCreate, so classes from secondary dex files
		// can be loaded by the time onCreate runs.
		MultiDex.install(this);
	}

	public AppComponent getAppComponent() {
		return component;
	}
	
	/**
	 * 是否已经完善用户信息
	 * 
	 * @return 账号状态不是"已注册"时返回true
	 */
	public boolean isPerfectAccountInfo() {
		// Any status other than the exact string "已注册" counts as completed, including null before
		// setAccountStatus is first called.
		return !"已注册".equals(accountStatus);
	}
	
	/**
	 * @return 当前登录的用户信息
	 */
	public Account getAccount() throws ExceptionAccount {
		// A cached account is returned at once. Otherwise it is loaded through the stored login
		// id. If the row exists but its phone is not marked as logged in, an ExceptionAccount is
		// thrown.
		if(null!= mAccount) {
			return mAccount;
		}
		Integer accountId = utilUseShareProperty.getCurrentLoginedAccountId();
		if (null == accountId) {
			throw new ExceptionAccount();
		}
		// The inner throws are caught by the catch below and rethrown as a new ExceptionAccount,
		// so callers see the same exception type for a missing row, a failed login check or a
		// persister error.
		try {
			Account account = mMySQLPersister.get(accountId, Account.class);
			if(null == account) {
				throw new ExceptionAccount();
			}
			if (utilUseShareProperty.isLogined(account.getPhone())) {// 如果的确是登录过的，则使用之
				// Only a successful check fills the cache; after that, every call returns it at
				// once until setAccount replaces it.
				mAccount = account;
			} else {
				throw new ExceptionAccount();
			}
		} catch (Exception e) {
			throw new ExceptionAccount();
		}
		return mAccount;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param account
	 *            登陆用户信息
	 */
	public void setAccount(Account account) {
		synchronized (LOCK) {
			this.mAccount = account;
		}
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	/**
	 * 返回SharedPreferences配置信息操作对象
	 * 
	 * @return SharedPreferences
	 */
	public MyUtilUseShareProperty getUtilUseShareProperty() {
		return utilUseShareProperty;
	}
	
	/**
	 * 登录环信聊天服务器
	 */
	public void loginHuanXinIM(final String userName, final String psw) {
		// The work runs on the injected handler's thread, not on the caller's thread; userName and
		// psw are passed to MyRunnable as a two-element array.
		handler.post(new MyRunnable<String>(new String[]{userName, psw}) {
			@Override
			public void run() {
				try {
					// 先退出之前的登录
					int code = EMClient.getInstance().logout(true);
					Mylog.info("退出登录环信结果: Code=" + code);

					EMClient.getInstance().login(getInitParams(0),
							getInitParams(1), new EMCallBack() {
								@Override
								public void onSuccess() {
									// Listener registration and the loading of groups and
									// conversations are posted back to the handler rather than run
									// in the callback.
									Application.this.handler.post(new Runnable() {
										@Override
										public void run() {
											//登录成功
											Mylog.info("登陆环信聊天服务器成功！");
											EMClient.getInstance().addConnectionListener(Application.this);
											EMClient.getInstance().chatManager().addMessageListener(Application.this);
											EMClient.getInstance().groupManager().loadAllGroups();
											EMClient.getInstance().chatManager().loadAllConversations();
										}
									});
								}

								@Override
								public void onProgress(int progress, String status) {
								}

								@Override
								public void onError(int code, String message) {
									// A failed login is only logged; no listener is added and
									// nothing is retried.
									Mylog.info("登陆环信聊天服务器失败！ErrorCode="+code+" Message="+message);
								}
							});
				} catch (Exception e) {
					Mylog.printStackTrace(e);
				}
			}
		});
	}
	
	public void logoutHuanXinIM() {
		// Posted to the same handler as loginHuanXinIM, so a logout posted after a login runs
		// after that login's runnable.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					EMClient.getInstance().logout(true, new EMCallBack() {
						@Override
						public void onSuccess() {
							Mylog.info("退出环信聊天服务器成功！");
							// Only the connection and message listeners are removed on success;
							// the group change listener added in initComponents stays attached.
							EMClient.getInstance().removeConnectionListener(Application.this);
							EMClient.getInstance().chatManager().removeMessageListener(Application.this);
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							Mylog.info("退出环信聊天服务器失败！");
						}
					});
				} catch (Exception e) {
					Mylog.printStackTrace(e);
				}
			}
		});
	}
	
	@Override
	public void onConnected() {
		Mylog.info("已连接到环信服务器");
	}

	@Override
	public void onDisconnected(int error) {
		Mylog.info("连接到环信服务器失败: Error Code=" + error);
		// Each of the four listed codes logs a fixed message. Any other code checks network
		// availability to choose between two messages. No case changes login state.
		switch (error) {
			case 201:
				Mylog.info("环信帐号没有登录登陆");
				break;
			case 2:
				Mylog.info("环信帐号登录失败 网络错误");
				break;
			case 207:
				Mylog.info("环信帐号已经被移除");
				break;
			case 206:
				Mylog.info("环信帐号在其他设备登陆");
				break;
			default:
				//连接不到聊天服务器
				if (NetUtils.hasNetwork(getApplicationContext())) {
					Mylog.info("连接不到环信聊天服务器");
				} else {
					Mylog.info("当前网络不可用，请检查网络设置");
				}
				break;
		}
	}
	
	/**
	 * 初始化ImageLoader（用于加载缩略图等）
	 *
	 * @param applicationContext
	 */
	public static void initImageLoader(Context applicationContext) {
		// The screen width and height in pixels cap the bitmap sizes for both the disk cache and
		// the memory cache below.
		DisplayMetrics dm = applicationContext.getResources().getDisplayMetrics();
		
		DisplayImageOptions.Builder diBuilder = new DisplayImageOptions.Builder();
		// By default, images fade in over 300 ms, are decoded as RGB_565 (2 bytes per pixel
		// instead of 4 for ARGB_8888), are scaled exactly to the target size, and are cached in
		// memory and on disk.
		diBuilder.displayer(new FadeInBitmapDisplayer(300));
		diBuilder.imageScaleType(ImageScaleType.EXACTLY);
		diBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		diBuilder.cacheInMemory(true);
		diBuilder.cacheOnDisk(true);
		
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(applicationContext);
		// Thread priority works out to 5 - 2 = 3, below normal, and five loader threads run at
		// once.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		builder.threadPoolSize(5);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.defaultDisplayImageOptions(diBuilder.build());
		// LIFO serves the newest request first, so the most recently requested images load before
		// older queued ones.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.diskCacheExtraOptions(dm.widthPixels, dm.heightPixels, null);
		// WeakMemoryCache holds bitmaps through weak references, so the garbage collector can
		// reclaim any bitmap that nothing else holds.
		builder.memoryCache(new WeakMemoryCache());
		builder.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels);
		
		if (Mylog.DEBUG) {
			builder.writeDebugLogs();
		}
		
		// Must run before any ImageLoader.getInstance() display call.
		ImageLoader.getInstance().init(builder.build());
	}
	
	/**
	 * 当接收到消息时，本方法被调用。
	 */
	@Override
	public void onMessageReceived(List<EMMessage> list) {
		// A null list is ignored entirely, and no bus event is posted.
		if (list != null) {
			mUtilBus.post(new UtilBus.EventEMMessageChange());
			//get the current activity
			String topActivityName = EasyUtils.getTopActivityName(getBaseContext());
			if (!topActivityName.equals(ActivityChat.class.getName())) {//如果当前界面处于聊天界面，则不消息通知
				for (EMMessage message : list) {
					//默认值为1，表示需要显示通知
					boolean needAlarm = message.getIntAttribute("needAlert", 1) == 1;

					if (needAlarm) {
						// in background, do not refresh UI, notify it in notification bar
						if (!EaseUI.getInstance().hasForegroundActivies()) {
							mUtilNotification.onNewMsg(message);
						}
					}
				}
			}
		}
	}

	/**
	 * 收到透传消息时，本方法被调用。
	 */
	@Override
	public void onCmdMessageReceived(List<EMMessage> list) {
		// The command, read-ack, delivery-ack and change callbacks all post the same argument-less
		// EventEMMessageChange, whatever the list holds.
		mUtilBus.post(new UtilBus.EventEMMessageChange());
	}

	/**
	 * 当接收到消息已读回执时，本方法被调用。
	 */
	@Override
	public void onMessageReadAckReceived(List<EMMessage> list) {
		mUtilBus.post(new UtilBus.EventEMMessageChange());
	}

	/**
	 * 当接收到发送消息是否成功的回执时，本方法被调用。
	 */
	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> list) {
		mUtilBus.post(new UtilBus.EventEMMessageChange());
	}

	/**
	 * 当消息状态发生变化时，本方法被调用。
	 */
	@Override
	public void onMessageChanged(EMMessage emMessage, Object o) {
		mUtilBus.post(new UtilBus.EventEMMessageChange());
	}

	/**
	 * 当前用户被管理员移除出群组
	 * @param groupId      群组id
	 * @param groupName    群组名称
	 */
	@Override
	public void onUserRemoved(String groupId, String groupName) {
		//已经踢出群成功，将被T出群的记录删除
		Mylog.info("当前用户被管理员移除出群组");
		try {
			// getAccount can throw when no user is logged in; the catch then skips both the delete
			// and the bus event.
			mMySQLPersister.deleteGroupInviteMessage(groupId,getAccount().getUserId());
			mUtilBus.post(new UtilBus.EventGroupDelete(groupId));
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}
	}
	/**
	 * 群组被创建者解散
	 * @param groupId    群组id
	 * @param groupName  群组名称
	 */
	@Override
	public void onGroupDestroyed(String groupId, String groupName) {
		Mylog.info("群组被创建者解散");
		try {
			// 删除群记录
			mMySQLPersister.deleteGroupInviteMessage(groupId,getAccount().getUserId());
			mUtilBus.post(new UtilBus.EventGroupDelete(groupId));
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}
	}
	
	/**
	 * 自动同意加入群聊时的逻辑
	 * @param groupId        群组id
	 * @param inviter        邀请者
	 * @param inviteMessage  邀请消息
	 */
	@Override
	public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
		Mylog.info("收到加入群组的邀请, 自动加入群聊");
		mUtilBus.post(new UtilBus.EventGroupAutoAcceptInvite(groupId,inviter,inviteMessage));
	}
	/**
	 *
	 * @param groupId    群组id
	 * @param groupName  群组名
	 * @param inviter    群邀请者
	 * @param reason     邀请消息
	 */
	@Override
	public void onInvitationReceived(final String groupId, String groupName, String inviter, String reason) {
		Mylog.info("收到加入群组的邀请, 群组名:" + groupName);
		try {
			// The invite stores the group id as its from value and puts the inviter in
			// groupInviter. The steps run in the order persist, notify, post; an exception at any
			// step, such as getAccount failing, skips the steps after it.
			InviteMessage invitationMessage = new InviteMessage();
			invitationMessage.setFrom(groupId);
			invitationMessage.setTime(System.currentTimeMillis());
			invitationMessage.setGroupId(groupId);
			invitationMessage.setGroupName(groupName);
			invitationMessage.setReason(reason);
			invitationMessage.setGroupInviter(inviter);
			invitationMessage.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION);
			//将群邀请添加到数据库和通知栏
			mMySQLPersister.persistGroupInviteMessage(invitationMessage,
					getAccount().getUserId());
			// 提醒新消息
			mUtilNotification.notifyNewInviteMessage(invitationMessage);
			mUtilBus.post(new UtilBus.EventGroupInvite(groupId));
		} catch (Exception e) {
			Mylog.printStackTrace(e);
		}

	}

	/**
	 * 有用户申请加入群组
	 * @param groupId    群组ID
	 * @param groupName  群组名
	 * @param applyer    申请人
	 * @param reason     申请消息
	 */
	@Override
	public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {

	}

	/**
	 * 群主同意用户加入群组
	 * @param groupId    群组ID
	 * @param groupName  群组名
	 * @param accepter   审批人
	 */
	@Override
	public void onApplicationAccept(String groupId, String groupName, String accepter) {
		Mylog.info("加群申请被同意");
	}
	/**
	 * 加群申请被拒绝
	 * @param groupId    群组ID
	 * @param groupName  群组名
	 * @param decliner   拒绝申请的人
	 * @param reason     拒绝理由
	 */
	@Override
	public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
		Mylog.info("加群申请被拒绝");
	}
	/**
	 * 群组邀请被接受
	 * @param groupId    群组ID
	 * @param inviter    邀请者
	 * @param reason     理由
	 */
	@Override
	public void onInvitationAccepted(String groupId, String inviter, String reason) {
		Mylog.info("群组邀请被接受");
		mUtilBus.post(new UtilBus.EventGroupUpdate(groupId));
	}
	/**
	 * 群组邀请被拒绝
	 * @param groupId
	 * @param invitee   被邀请者
	 * @param reason    理由
	 */
	@Override
	public void onInvitationDeclined(String groupId, String invitee, String reason) {
		Mylog.info("群组邀请被拒绝");
	}

	/**
	 * 添加Activity到容器中
	 *
	 * @param activity
	 */
	public void createActivity(BaseActivity activity) {
		// There is no duplicate check: adding the same activity twice keeps two entries, and
		// destroyActivity removes only the first.
		cacheActivity.add(activity);

	}

	/**
	 * 从容器中移除Activity
	 *
	 * @param activity
	 */
	public void destroyActivity(BaseActivity activity) {
		cacheActivity.remove(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void existAllActivity() {
		// finish is called on each tracked activity; entries leave the list only through
		// destroyActivity.
		for (BaseActivity activity : cacheActivity) {
			activity.finish();
		}

	}

	/**
	 * Returns the current flag and clears it in finally, so the first call gives true and every
	 * later call gives false.
	 */
	public boolean isShowNews() {
		try {
			return isShowNews;
		} finally {
			isShowNews = false;
		}
	}

	/**
	 * Scans the running processes for the given pid and returns the name of the first match, or
	 * null when none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				Mylog.printStackTrace(e);
			}
		}
		return processName;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * 处理未捕获的异常
	 *
	 * @param thread
	 * @param throwable
	 * @return 总是返回true
	 */
	public boolean handleUncaughtException(Thread thread, Throwable throwable) {
		// In debug builds the stack trace is only printed and true is returned. Otherwise the
		// crash is recorded, a restart broadcast is sent and the process exits with status 2, so
		// the return is never reached on that path.
		if (Mylog.DEBUG) {
			throwable.printStackTrace();
		} else {
			new MyUtilUncatchedException(getApplicationContext()).catchUncaughtException(thread, throwable);

			ReceiverCrash.sendRestartBroadCase(getApplicationContext(), throwable);

			System.exit(2);
		}

		return true;
	}
	
	public String getName() {
		// Each of these three getters returns an empty string when its preference key has never
		// been written.
		return PreferencesUtils.getString(this, "name_value", "");
	}
	
	public String getJob() {
		return PreferencesUtils.getString(this, "job_value", "");
	}
	
	public String getCompany() {
		return PreferencesUtils.getString(this, "company_value", "");
	}

}
