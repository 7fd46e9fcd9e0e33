/*
 * Builds the app's object graph from one AppModule and supplies its values to the Application, to
 * activities and to fragments when they ask to be injected. The constructor only wires factories,
 * providers and members injectors into fields, and no dependency object is created until an inject
 * method runs and some provider's get() is called. Providers wrapped in ScopedProvider build their
 * value on the first get() and return that same object afterwards, so these values are shared by
 * everything this component injects. Unwrapped providers go back to their factory on every get().
 * Each inject method passes its target to one prepared injector, and activity injectors are
 * chained onto the BaseActivity injector so the base members are filled as well.
 */
package com.evsavia.appointment.common;

import android.content.ClipboardManager;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.evsavia.appointment.activity.ActivityAccountVerify;
import com.evsavia.appointment.activity.ActivityAccountVerify_MembersInjector;
import com.evsavia.appointment.activity.ActivityAttention;
import com.evsavia.appointment.activity.ActivityAttentionFelling;
import com.evsavia.appointment.activity.ActivityAttentionFelling_MembersInjector;
import com.evsavia.appointment.activity.ActivityAttention_MembersInjector;
import com.evsavia.appointment.activity.ActivityBindAccount;
import com.evsavia.appointment.activity.ActivityBindAccount_MembersInjector;
import com.evsavia.appointment.activity.ActivityBindPhone;
import com.evsavia.appointment.activity.ActivityBindPhone_MembersInjector;
import com.evsavia.appointment.activity.ActivityBusinessCard;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatBusinessCard;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroup;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.activity.ActivityChatGroupInvite_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroupOperation;
import com.evsavia.appointment.activity.ActivityChatGroupOperation_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroupPerson;
import com.evsavia.appointment.activity.ActivityChatGroupPersonMember;
import com.evsavia.appointment.activity.ActivityChatGroupPersonMember_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroupPerson_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatGroup_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneyAskMultiple;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneyAskMultiple_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended_MembersInjector;
import com.evsavia.appointment.activity.ActivityChatOperation;
import com.evsavia.appointment.activity.ActivityChatOperation_MembersInjector;
import com.evsavia.appointment.activity.ActivityChat_MembersInjector;
import com.evsavia.appointment.activity.ActivityCollectionMeList;
import com.evsavia.appointment.activity.ActivityCollectionMeList_MembersInjector;
import com.evsavia.appointment.activity.ActivityCollectionMyDetail;
import com.evsavia.appointment.activity.ActivityCollectionMyDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityCreateChatGroup;
import com.evsavia.appointment.activity.ActivityCreateChatGroup_MembersInjector;
import com.evsavia.appointment.activity.ActivityExchangeDetail;
import com.evsavia.appointment.activity.ActivityExchangeDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityExchangeOrderConfirm;
import com.evsavia.appointment.activity.ActivityExchangeOrderConfirm_MembersInjector;
import com.evsavia.appointment.activity.ActivityFastRegister;
import com.evsavia.appointment.activity.ActivityFastRegister_MembersInjector;
import com.evsavia.appointment.activity.ActivityFeedMeetingDetail;
import com.evsavia.appointment.activity.ActivityFeedMeetingDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityFeedback;
import com.evsavia.appointment.activity.ActivityFeedback_MembersInjector;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingComment_MembersInjector;
import com.evsavia.appointment.activity.ActivityFellingPerson;
import com.evsavia.appointment.activity.ActivityFellingPersonMe;
import com.evsavia.appointment.activity.ActivityFellingPersonMe_MembersInjector;
import com.evsavia.appointment.activity.ActivityFellingPerson_MembersInjector;
import com.evsavia.appointment.activity.ActivityFellingPublic;
import com.evsavia.appointment.activity.ActivityFellingPublic_MembersInjector;
import com.evsavia.appointment.activity.ActivityForgetPassword;
import com.evsavia.appointment.activity.ActivityForgetPasswordNew;
import com.evsavia.appointment.activity.ActivityForgetPasswordNew_MembersInjector;
import com.evsavia.appointment.activity.ActivityForgetPassword_MembersInjector;
import com.evsavia.appointment.activity.ActivityGalleryPickerImage;
import com.evsavia.appointment.activity.ActivityGalleryPickerImage_MembersInjector;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper_MembersInjector;
import com.evsavia.appointment.activity.ActivityInitializing;
import com.evsavia.appointment.activity.ActivityInitializing_MembersInjector;
import com.evsavia.appointment.activity.ActivityInviteFriend;
import com.evsavia.appointment.activity.ActivityInviteFriend_MembersInjector;
import com.evsavia.appointment.activity.ActivityKeepBusinessCard;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityLogin_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyMoney;
import com.evsavia.appointment.activity.ActivityLuckyMoneyCash;
import com.evsavia.appointment.activity.ActivityLuckyMoneyCash_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetail;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetailGroup;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetailGroup_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyMoney_MembersInjector;
import com.evsavia.appointment.activity.ActivityLuckyRecharge;
import com.evsavia.appointment.activity.ActivityLuckyRecharge_MembersInjector;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMain_MembersInjector;
import com.evsavia.appointment.activity.ActivityMeeting;
import com.evsavia.appointment.activity.ActivityMeetingOrderConfirm;
import com.evsavia.appointment.activity.ActivityMeetingOrderConfirm_MembersInjector;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetail;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetailHelper;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetailHelper_MembersInjector;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityMeeting_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyAttention;
import com.evsavia.appointment.activity.ActivityMyAttention_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyChatGroup;
import com.evsavia.appointment.activity.ActivityMyChatGroup_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyCoupon;
import com.evsavia.appointment.activity.ActivityMyCoupon_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyDiscountSingle;
import com.evsavia.appointment.activity.ActivityMyDiscountSingle_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyMessage;
import com.evsavia.appointment.activity.ActivityMyMessage_MembersInjector;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.activity.ActivityMyNameCard_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyClubDetail;
import com.evsavia.appointment.activity.ActivityPartyClubDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPartyDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivityPartyFellingComment_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirm;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirmInvite;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirmInvite_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirm_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyOrderDetail;
import com.evsavia.appointment.activity.ActivityPartyOrderDetailInvite;
import com.evsavia.appointment.activity.ActivityPartyOrderDetailInvite_MembersInjector;
import com.evsavia.appointment.activity.ActivityPartyOrderDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivityPerfectAccountLabel;
import com.evsavia.appointment.activity.ActivityPerfectAccountLabel_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonBlackList;
import com.evsavia.appointment.activity.ActivityPersonBlackList_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonIdCardMe;
import com.evsavia.appointment.activity.ActivityPersonIdCardMe_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.ActivityPersonInformationMe;
import com.evsavia.appointment.activity.ActivityPersonInformationMeVIP;
import com.evsavia.appointment.activity.ActivityPersonInformationMeVIP_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonInformationMe_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonInformationVIP;
import com.evsavia.appointment.activity.ActivityPersonInformationVIP_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonInformation_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonInvitation;
import com.evsavia.appointment.activity.ActivityPersonInvitation_MembersInjector;
import com.evsavia.appointment.activity.ActivityPersonListView;
import com.evsavia.appointment.activity.ActivityPersonListView_MembersInjector;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivityRechargeDiamond_MembersInjector;
import com.evsavia.appointment.activity.ActivityRegister;
import com.evsavia.appointment.activity.ActivityRegister_MembersInjector;
import com.evsavia.appointment.activity.ActivityReportPerson;
import com.evsavia.appointment.activity.ActivityReportPerson_MembersInjector;
import com.evsavia.appointment.activity.ActivitySelectorLabel;
import com.evsavia.appointment.activity.ActivitySelectorLabel_MembersInjector;
import com.evsavia.appointment.activity.ActivitySelectorProfessionName;
import com.evsavia.appointment.activity.ActivitySelectorProfessionParentName;
import com.evsavia.appointment.activity.ActivitySelectorProfessionParentName_MembersInjector;
import com.evsavia.appointment.activity.ActivitySelectorProvince;
import com.evsavia.appointment.activity.ActivitySelectorProvince_MembersInjector;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.ActivitySetting_MembersInjector;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivitySpecialDetailAttention;
import com.evsavia.appointment.activity.ActivitySpecialDetailAttention_MembersInjector;
import com.evsavia.appointment.activity.ActivitySpecialDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivitySpecialPublic;
import com.evsavia.appointment.activity.ActivitySpecialPublic_MembersInjector;
import com.evsavia.appointment.activity.ActivityStart;
import com.evsavia.appointment.activity.ActivityStart_MembersInjector;
import com.evsavia.appointment.activity.ActivitySupportGiftDetail;
import com.evsavia.appointment.activity.ActivitySupportGiftDetail_MembersInjector;
import com.evsavia.appointment.activity.ActivityUpdatePassword;
import com.evsavia.appointment.activity.ActivityUpdatePassword_MembersInjector;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.activity.ActivityVIPRequest;
import com.evsavia.appointment.activity.ActivityVIPRequest_MembersInjector;
import com.evsavia.appointment.activity.ActivityVIP_MembersInjector;
import com.evsavia.appointment.activity.ActivityWelcome;
import com.evsavia.appointment.activity.ActivityWelcome_MembersInjector;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.activity.BaseActivity_MembersInjector;
import com.evsavia.appointment.control.FragmentAccount;
import com.evsavia.appointment.control.FragmentAccount_MembersInjector;
import com.evsavia.appointment.control.FragmentAttentionFelling;
import com.evsavia.appointment.control.FragmentAttentionFelling_MembersInjector;
import com.evsavia.appointment.control.FragmentExchange;
import com.evsavia.appointment.control.FragmentExchange_MembersInjector;
import com.evsavia.appointment.control.FragmentFavourite;
import com.evsavia.appointment.control.FragmentFavourite_MembersInjector;
import com.evsavia.appointment.control.FragmentFollow;
import com.evsavia.appointment.control.FragmentFollow_MembersInjector;
import com.evsavia.appointment.control.FragmentFriend;
import com.evsavia.appointment.control.FragmentFriend_MembersInjector;
import com.evsavia.appointment.control.FragmentFunny;
import com.evsavia.appointment.control.FragmentFunnyParty;
import com.evsavia.appointment.control.FragmentFunnyPartyComment;
import com.evsavia.appointment.control.FragmentFunnyPartyComment_MembersInjector;
import com.evsavia.appointment.control.FragmentFunnyParty_MembersInjector;
import com.evsavia.appointment.control.FragmentFunny_MembersInjector;
import com.evsavia.appointment.control.FragmentHome;
import com.evsavia.appointment.control.FragmentHomeFavourite;
import com.evsavia.appointment.control.FragmentHomeFavourite_MembersInjector;
import com.evsavia.appointment.control.FragmentHomeLeaderBoard;
import com.evsavia.appointment.control.FragmentHomeLeaderBoard_MembersInjector;
import com.evsavia.appointment.control.FragmentHomeSquare;
import com.evsavia.appointment.control.FragmentHomeSquarePerson;
import com.evsavia.appointment.control.FragmentHomeSquarePerson_MembersInjector;
import com.evsavia.appointment.control.FragmentHomeSquare_MembersInjector;
import com.evsavia.appointment.control.FragmentHome_MembersInjector;
import com.evsavia.appointment.control.FragmentLeaderBoard;
import com.evsavia.appointment.control.FragmentLeaderBoardAttention;
import com.evsavia.appointment.control.FragmentLeaderBoardAttention_MembersInjector;
import com.evsavia.appointment.control.FragmentLeaderBoardGift;
import com.evsavia.appointment.control.FragmentLeaderBoardGift_MembersInjector;
import com.evsavia.appointment.control.FragmentLeaderBoardRedbag;
import com.evsavia.appointment.control.FragmentLeaderBoardRedbag_MembersInjector;
import com.evsavia.appointment.control.FragmentLeaderBoard_MembersInjector;
import com.evsavia.appointment.control.FragmentMeeting;
import com.evsavia.appointment.control.FragmentMeeting_MembersInjector;
import com.evsavia.appointment.control.FragmentMessage;
import com.evsavia.appointment.control.FragmentMessage_MembersInjector;
import com.evsavia.appointment.control.FragmentMyCard;
import com.evsavia.appointment.control.FragmentMyCard_MembersInjector;
import com.evsavia.appointment.control.FragmentMyCollection;
import com.evsavia.appointment.control.FragmentMyCollection_MembersInjector;
import com.evsavia.appointment.control.FragmentParty;
import com.evsavia.appointment.control.FragmentParty_MembersInjector;
import com.evsavia.appointment.control.FragmentParySignup;
import com.evsavia.appointment.control.FragmentParySignup_MembersInjector;
import com.evsavia.appointment.control.FragmentRecommend;
import com.evsavia.appointment.control.FragmentRecommend_MembersInjector;
import com.evsavia.appointment.control.FragmentSocial;
import com.evsavia.appointment.control.FragmentSocialAttention;
import com.evsavia.appointment.control.FragmentSocialAttentionRecommend;
import com.evsavia.appointment.control.FragmentSocialAttentionRecommend_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialAttention_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialChat;
import com.evsavia.appointment.control.FragmentSocialChatConversation;
import com.evsavia.appointment.control.FragmentSocialChatConversation_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialChatFriend;
import com.evsavia.appointment.control.FragmentSocialChatFriend_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialChatOperation;
import com.evsavia.appointment.control.FragmentSocialChatOperation_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialChat_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialNotification;
import com.evsavia.appointment.control.FragmentSocialNotificationPage;
import com.evsavia.appointment.control.FragmentSocialNotificationPageFace;
import com.evsavia.appointment.control.FragmentSocialNotificationPageFace_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialNotificationPage_MembersInjector;
import com.evsavia.appointment.control.FragmentSocialNotification_MembersInjector;
import com.evsavia.appointment.control.FragmentSocial_MembersInjector;
import com.evsavia.appointment.control.FragmentSpecial;
import com.evsavia.appointment.control.FragmentSpecialDetailLeaderBoard;
import com.evsavia.appointment.control.FragmentSpecialDetailLeaderBoard_MembersInjector;
import com.evsavia.appointment.control.FragmentSpecialDetailNew;
import com.evsavia.appointment.control.FragmentSpecialDetailNew_MembersInjector;
import com.evsavia.appointment.control.FragmentSpecialDetailProtocol;
import com.evsavia.appointment.control.FragmentSpecialDetailProtocol_MembersInjector;
import com.evsavia.appointment.control.FragmentSpecial_MembersInjector;
import com.evsavia.appointment.control.FragmentSquare;
import com.evsavia.appointment.control.FragmentSquare_MembersInjector;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.model.MySQLPersister_Factory;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.MyUtilDateTime_Factory;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.MyUtilExternalStore_Factory;
import com.evsavia.appointment.util.MyUtilImageWorker;
import com.evsavia.appointment.util.MyUtilImageWorker_Factory;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.evsavia.appointment.util.MyUtilTextSpan_Factory;
import com.evsavia.appointment.util.UtilBitmap;
import com.evsavia.appointment.util.UtilBitmap_Factory;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilBus_Factory;
import com.evsavia.appointment.util.UtilCacheRequest;
import com.evsavia.appointment.util.UtilCacheRequest_Factory;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilImageLoader_Factory;
import com.evsavia.appointment.util.UtilLocalBroadcast;
import com.evsavia.appointment.util.UtilLocalBroadcast_Factory;
import com.evsavia.appointment.util.UtilNotification;
import com.evsavia.appointment.util.UtilNotification_Factory;
import com.evsavia.appointment.util.UtilSecurity;
import com.evsavia.appointment.util.UtilSecurity_Factory;
import com.evsavia.appointment.util.UtilString;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.dalvoro.framework.util.UtilAnimation;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import java.io.File;
import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Can only be created through Builder because the constructor is private. Scoped values live in
 * ScopedProvider fields of one component instance, so two instances built from two builders would
 * hold separate copies of every "shared" object, such as two UtilBus objects. Being final and a
 * concrete implementation of AppComponent, it has to supply a body for every inject method that
 * interface declares.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Scoped: the first get() asks AppModule for the Application and keeps it. Many factories below
   * capture this field's value when they are created, so it must be assigned before any of them.
   */
  private Provider<Application> provideApplicationProvider;

  /**
   * Not wrapped in ScopedProvider, so each get() builds a new MySQLPersister from the scoped
   * Application. An injector that reads this provider twice, once through the base injector and
   * once for its own field, ends up with two distinct persister objects.
   */
  private Provider<MySQLPersister> mySQLPersisterProvider;

  /**
   * Scoped UtilEnvironment from AppModule. It is also an input to the scoped
   * MyUtilUseShareProperty, which reads it only when that object is first built.
   */
  private Provider<UtilEnvironment> provideUtilEnvironmentProvider;

  /**
   * MyUtilUseShareProperty and its factory come from this package, since they are not imported.
   * Scoped, so every injector that takes this provider receives the one object built from the
   * Application and UtilEnvironment on the first get().
   */
  private Provider<MyUtilUseShareProperty> myUtilUseSharePropertyProvider;

  /**
   * Scoped Handler. The same Handler goes to the Application injector and into the UtilBus
   * factory, so both see one object.
   */
  private Provider<Handler> provideHandlerProvider;

  /**
   * Not scoped. Each get() calls back into AppModule for an ImageLoader instead of reusing an
   * earlier result. It is read by the UtilImageLoader factory and by the gallery picker injector.
   */
  private Provider<ImageLoader> provideImageLoaderProvider;

  private Provider<UtilUniversalImageLoader> provideUtilUniversalImageLoaderProvider;

  /**
   * Scoped UtilImageLoader built from the Application, the unscoped ImageLoader and the scoped
   * UtilUniversalImageLoader. Because the wrapper keeps the first result, the ImageLoader argument
   * is fetched only when this object is first built.
   */
  private Provider<UtilImageLoader> utilImageLoaderProvider;

  /**
   * Scoped UtilBus. Every injector in this class that is given utilBusProvider, whether for the
   * Application, an activity or a fragment, receives this one UtilBus object.
   */
  private Provider<UtilBus> utilBusProvider;

  /**
   * Scoped UtilNotification built from the Application. It is given to the Application injector
   * and to the ActivityChatGroup injector.
   */
  private Provider<UtilNotification> utilNotificationProvider;

  /**
   * Injector for this package's Application type. Its supertype injector is noOp, so only the
   * seven providers handed to it contribute values.
   */
  private MembersInjector<Application> applicationMembersInjector;

  private Provider<UtilImage> provideUtilImageProvider;

  private Provider<UtilString> provideUtilStringProvider;

  /**
   * Not scoped. Each get() asks AppModule again, so whether serializers are shared depends on what
   * the module method returns. Almost every activity and fragment injector reads it.
   */
  private Provider<JSONSerializer> provideJSONSerializerProvider;

  /**
   * Scoped MyUtilDateTime. Its factory takes no dependencies and a noOp members injector, so it is
   * constructed once and gets no field injection afterwards.
   */
  private Provider<MyUtilDateTime> myUtilDateTimeProvider;

  private Provider<MyUtilTextSpan> myUtilTextSpanProvider;

  private Provider<UtilCacheRequest> utilCacheRequestProvider;

  private Provider<MyUtilImageWorker> myUtilImageWorkerProvider;

  /**
   * Scoped DisplayImageOptions from AppModule. It is handed only to the BaseActivity injector, so
   * subclasses get it through that chain.
   */
  private Provider<DisplayImageOptions> provideDisplayImageOptionsProvider;

  private Provider<MyUtilExternalStore> myUtilExternalStoreProvider;

  /**
   * Base of the activity chain. Nearly every activity injector below receives it as its supertype
   * injector, either directly or through MembersInjectors.delegatingTo. The exception is
   * ActivityAttention, whose chain starts at noOp.
   */
  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<ActivityMain> activityMainMembersInjector;

  private MembersInjector<ActivityAccountVerify> activityAccountVerifyMembersInjector;

  /**
   * Framework UtilTextSpan, a different type from the app's MyUtilTextSpan held in
   * myUtilTextSpanProvider. Injectors pick one or the other; for example, ActivityAccountVerify
   * takes MyUtilTextSpan while ActivityAttention takes UtilTextSpan.
   */
  private Provider<UtilTextSpan> provideUtilTextSpanProvider;

  /**
   * Built on MembersInjectors.noOp() rather than on the BaseActivity injector. Injecting an
   * ActivityAttention therefore sets only what its own four providers supply.
   */
  private MembersInjector<ActivityAttention> activityAttentionMembersInjector;

  /**
   * Scoped ClipboardManager from AppModule. ActivityChat and ActivityChatGroup share it.
   */
  private Provider<ClipboardManager> provideClipboardManagerProvider;

  /**
   * Scoped InputMethodManager from AppModule. Like the clipboard, it is handed to both
   * ActivityChat and ActivityChatGroup.
   */
  private Provider<InputMethodManager> provideInputMethodManagerProvider;

  private MembersInjector<ActivityChat> activityChatMembersInjector;

  /**
   * Assigned by delegatingTo(baseActivityMembersInjector), so an ActivityChatBusinessCard receives
   * exactly the BaseActivity members and nothing of its own.
   */
  private MembersInjector<ActivityChatBusinessCard> activityChatBusinessCardMembersInjector;

  /**
   * Scoped UtilPatternMatcher. It is read by the feedback, forgot-password, login, register,
   * fast-register, welcome, bind-account, bind-phone and chat business card new injectors.
   */
  private Provider<UtilPatternMatcher> provideUtilPatternMatcherProvider;

  private MembersInjector<ActivityChatBusinessCardNew> activityChatBusinessCardNewMembersInjector;

  /**
   * Like the ActivityChatBusinessCard injector, this is the BaseActivity injector reused through
   * delegatingTo.
   */
  private MembersInjector<ActivityKeepBusinessCard> activityKeepBusinessCardMembersInjector;

  private MembersInjector<ActivityBusinessCard> activityBusinessCardMembersInjector;

  /**
   * Framework UtilDateTime, separate from the app's MyUtilDateTime. The exchange, party club,
   * party detail and VIP injectors and FragmentFunnyPartyComment use this one.
   */
  private Provider<UtilDateTime> provideUtilDateTimeProvider;

  private MembersInjector<ActivityExchangeDetail> activityExchangeDetailMembersInjector;

  private MembersInjector<ActivityExchangeOrderConfirm> activityExchangeOrderConfirmMembersInjector;

  private MembersInjector<ActivityFeedback> activityFeedbackMembersInjector;

  private MembersInjector<ActivityFellingPerson> activityFellingPersonMembersInjector;

  private MembersInjector<ActivityFellingPersonMe> activityFellingPersonMeMembersInjector;

  /**
   * Scoped UtilFile from AppModule. Only ActivityFellingPublic and ActivitySpecialPublic receive
   * it.
   */
  private Provider<UtilFile> provideUtilFileProvider;

  private MembersInjector<ActivityFellingPublic> activityFellingPublicMembersInjector;

  private MembersInjector<ActivityForgetPassword> activityForgetPasswordMembersInjector;

  private MembersInjector<ActivityGalleryPickerImage> activityGalleryPickerImageMembersInjector;

  /**
   * Unscoped SQLPersister from AppModule. It is distinct from mySQLPersisterProvider and is handed
   * only to the ActivityInitializing injector.
   */
  private Provider<SQLPersister> provideSQLPersisterProvider;

  /**
   * Scoped UtilSecurity. Its factory has no dependencies and uses a noOp members injector, so one
   * plain instance is shared by the login, register, welcome, password and binding injectors.
   */
  private Provider<UtilSecurity> utilSecurityProvider;

  /**
   * Scoped IWXAPI from AppModule. It is read only by the ActivityInitializing and ActivityLogin
   * injectors.
   */
  private Provider<IWXAPI> provideIWXAPIProvider;

  private MembersInjector<ActivityInitializing> activityInitializingMembersInjector;

  private MembersInjector<ActivityInviteFriend> activityInviteFriendMembersInjector;

  private MembersInjector<ActivityLogin> activityLoginMembersInjector;

  private MembersInjector<ActivityMeeting> activityMeetingMembersInjector;

  private MembersInjector<ActivityMeetingOrderConfirm> activityMeetingOrderConfirmMembersInjector;

  private MembersInjector<ActivityMeetingOrderDetail> activityMeetingOrderDetailMembersInjector;

  private MembersInjector<ActivityMeetingOrderDetailHelper> activityMeetingOrderDetailHelperMembersInjector;

  private MembersInjector<ActivityMyAttention> activityMyAttentionMembersInjector;

  private MembersInjector<ActivityMyDiscountSingle> activityMyDiscountSingleMembersInjector;

  private MembersInjector<ActivityMyMessage> activityMyMessageMembersInjector;

  private MembersInjector<ActivityPartyClubDetail> activityPartyClubDetailMembersInjector;

  private MembersInjector<ActivityPartyDetail> activityPartyDetailMembersInjector;

  private MembersInjector<ActivityPartyOrderConfirm> activityPartyOrderConfirmMembersInjector;

  private MembersInjector<ActivityPartyOrderDetail> activityPartyOrderDetailMembersInjector;

  private MembersInjector<ActivityPerfectAccountLabel> activityPerfectAccountLabelMembersInjector;

  private MembersInjector<ActivityPersonBlackList> activityPersonBlackListMembersInjector;

  /**
   * Scoped UtilBitmap built from the Application. The four person-information injectors, plain,
   * Me, VIP and MeVIP, all share it.
   */
  private Provider<UtilBitmap> utilBitmapProvider;

  private MembersInjector<ActivityPersonInformation> activityPersonInformationMembersInjector;

  private MembersInjector<ActivityPersonInformationMe> activityPersonInformationMeMembersInjector;

  private MembersInjector<ActivitySelectorProfessionParentName> activitySelectorProfessionParentNameMembersInjector;

  /**
   * Not a chain of its own. It is the ActivitySelectorProfessionParentName injector reused through
   * delegatingTo, so both activity types receive the same members.
   */
  private MembersInjector<ActivitySelectorProfessionName> activitySelectorProfessionNameMembersInjector;

  /**
   * The BaseActivity injector reused through delegatingTo, so ActivityPerfectAccountInfo gets only
   * the base members.
   */
  private MembersInjector<ActivityPerfectAccountInfo> activityPerfectAccountInfoMembersInjector;

  private MembersInjector<ActivityPersonInvitation> activityPersonInvitationMembersInjector;

  private MembersInjector<ActivityPersonListView> activityPersonListViewMembersInjector;

  private MembersInjector<ActivityRechargeDiamond> activityRechargeDiamondMembersInjector;

  private MembersInjector<ActivityRegister> activityRegisterMembersInjector;
  private MembersInjector<ActivityFastRegister> activityFastRegisterMembersInjector;

  private MembersInjector<ActivityReportPerson> activityReportPersonMembersInjector;

  private MembersInjector<ActivitySelectorLabel> activitySelectorLabelMembersInjector;

  private MembersInjector<ActivitySelectorProvince> activitySelectorProvinceMembersInjector;

  private MembersInjector<ActivitySetting> activitySettingMembersInjector;

  private MembersInjector<ActivitySpecialDetail> activitySpecialDetailMembersInjector;

  private MembersInjector<ActivitySpecialDetailAttention> activitySpecialDetailAttentionMembersInjector;

  private MembersInjector<ActivitySpecialPublic> activitySpecialPublicMembersInjector;

  /**
   * Scoped UtilAnimation from AppModule. ActivityStart is its only consumer.
   */
  private Provider<UtilAnimation> provideUtilAnimationProvider;

  private MembersInjector<ActivityStart> activityStartMembersInjector;

  private MembersInjector<ActivitySupportGiftDetail> activitySupportGiftDetailMembersInjector;

  private MembersInjector<ActivityUpdatePassword> activityUpdatePasswordMembersInjector;

  private MembersInjector<ActivityVIP> activityVIPMembersInjector;

  private MembersInjector<ActivityVIPRequest> activityVIPRequestMembersInjector;

  private MembersInjector<ActivityWelcome> activityWelcomeMembersInjector;

  /**
   * Scoped UtilEditText. It is used by ActivityFellingComment and by the single and group
   * lucky-money send injectors.
   */
  private Provider<UtilEditText> provideUtilEditTextProvider;

  private MembersInjector<ActivityFellingComment> activityFellingCommentMembersInjector;

  private MembersInjector<ActivityPartyFellingComment> activityPartyFellingCommentMembersInjector;

  /**
   * Scoped Executor from AppModule. Nothing is injected with it directly; it only feeds the
   * files-directory provider.
   */
  private Provider<Executor> provideInitThreadProvider;

  /**
   * Scoped File obtained from AppModule with the executor above. It is resolved once, on the first
   * get(), and then reused by every UtilVolleyImageLoader request.
   */
  private Provider<File> provideFilesDirProvider;

  /**
   * Not scoped. Every get() calls AppModule again with the shared files directory and
   * MyUtilExternalStore. ActivityAttentionFelling, FragmentAttentionFelling, FragmentLeaderBoard
   * and FragmentLeaderBoardRedbag read it.
   */
  private Provider<UtilVolleyImageLoader> provideUtilVolleyImageLoaderProvider;

  private MembersInjector<ActivityAttentionFelling> activityAttentionFellingMembersInjector;

  private MembersInjector<ActivityBindAccount> activityBindAccountMembersInjector;

  private MembersInjector<ActivityBindPhone> activityBindPhoneMembersInjector;

  private MembersInjector<ActivityPersonInformationVIP> activityPersonInformationVIPMembersInjector;

  private MembersInjector<ActivityLuckyMoney> activityLuckyMoneyMembersInjector;

  private MembersInjector<ActivityPersonInformationMeVIP> activityPersonInformationMeVIPMembersInjector;

  private MembersInjector<ActivityChatLuckyMoneySended> activityChatLuckyMoneySendedMembersInjector;

  private MembersInjector<ActivityLuckyMoneySendedDetail> activityLuckyMoneySendedDetailMembersInjector;

  private MembersInjector<ActivityLuckyMoneyReceivedDetail> activityLuckyMoneyReceivedDetailMembersInjector;

  private MembersInjector<ActivityLuckyMoneyCash> activityLuckyMoneyCashMembersInjector;

  private MembersInjector<ActivityForgetPasswordNew> activityForgetPasswordNewMembersInjector;

  private MembersInjector<ActivityChatOperation> activityChatOperationMembersInjector;

  private MembersInjector<ActivityCreateChatGroup> activityCreateChatGroupMembersInjector;

  private MembersInjector<ActivityChatGroup> activityChatGroupMembersInjector;

  private MembersInjector<ActivityChatGroupOperation> activityChatGroupOperationMembersInjector;

  private MembersInjector<ActivityChatGroupPerson> activityChatGroupPersonMembersInjector;

  private MembersInjector<ActivityChatGroupPersonMember> activityChatGroupPersonMemberMembersInjector;

  private MembersInjector<ActivityChatGroupInvite> activityChatGroupInviteMembersInjector;

  private MembersInjector<ActivityMyChatGroup> activityMyChatGroupMembersInjector;

  private MembersInjector<ActivityLuckyRecharge> activityLuckyRechargeMembersInjector;

  private MembersInjector<ActivityChatGroupLuckyMoneySended> activityChatGroupLuckyMoneySendedMembersInjector;

  private MembersInjector<ActivityLuckyMoneyReceivedDetailGroup> activityLuckyMoneyReceivedDetailGroupMembersInjector;

  private MembersInjector<ActivityGroupSendingHelper> activityGroupSendingHelperMembersInjector;

  private MembersInjector<ActivityChatLuckyMoneyAskMultiple> activityChatLuckyMoneyAskMultipleMembersInjector;

  private MembersInjector<ActivityMyCoupon> activityMyCouponMembersInjector;

  private MembersInjector<ActivityPersonIdCardMe> activityPersonIdCardMeMembersInjector;

  private MembersInjector<ActivityPartyOrderConfirmInvite> activityPartyOrderConfirmInviteMembersInjector;

  private MembersInjector<ActivityPartyOrderDetailInvite> activityPartyOrderDetailInviteMembersInjector;

  private MembersInjector<ActivityMyNameCard> activityMyNameCardMembersInjector;

  /**
   * Fragment injectors from here on start their chain at MembersInjectors.noOp(). A fragment
   * therefore receives only the providers listed in its own create call and no BaseActivity
   * values.
   */
  private MembersInjector<FragmentAccount> fragmentAccountMembersInjector;

  private MembersInjector<FragmentAttentionFelling> fragmentAttentionFellingMembersInjector;

  private MembersInjector<FragmentExchange> fragmentExchangeMembersInjector;

  private MembersInjector<FragmentFriend> fragmentFriendMembersInjector;

  private MembersInjector<FragmentFunny> fragmentFunnyMembersInjector;

  /**
   * Scoped UtilLocalBroadcast built from the Application. FragmentHome is the only injector given
   * it.
   */
  private Provider<UtilLocalBroadcast> utilLocalBroadcastProvider;

  private MembersInjector<FragmentHome> fragmentHomeMembersInjector;

  private MembersInjector<FragmentHomeSquare> fragmentHomeSquareMembersInjector;

  private MembersInjector<FragmentHomeFavourite> fragmentHomeFavouriteMembersInjector;

  private MembersInjector<FragmentLeaderBoard> fragmentLeaderBoardMembersInjector;

  private MembersInjector<FragmentMeeting> fragmentMeetingMembersInjector;

  private MembersInjector<FragmentMessage> fragmentMessageMembersInjector;

  private MembersInjector<FragmentParty> fragmentPartyMembersInjector;

  private MembersInjector<FragmentSocial> fragmentSocialMembersInjector;

  private MembersInjector<FragmentSpecial> fragmentSpecialMembersInjector;

  private MembersInjector<FragmentSpecialDetailLeaderBoard> fragmentSpecialDetailLeaderBoardMembersInjector;

  private MembersInjector<FragmentSpecialDetailNew> fragmentSpecialDetailNewMembersInjector;

  private MembersInjector<FragmentSpecialDetailProtocol> fragmentSpecialDetailProtocolMembersInjector;

  private MembersInjector<FragmentSquare> fragmentSquareMembersInjector;

  private MembersInjector<FragmentLeaderBoardGift> fragmentLeaderBoardGiftMembersInjector;

  private MembersInjector<FragmentFavourite> fragmentFavouriteMembersInjector;

  private MembersInjector<FragmentFollow> fragmentFollowMembersInjector;

  private MembersInjector<FragmentRecommend> fragmentRecommendMembersInjector;

  private MembersInjector<FragmentHomeSquarePerson> fragmentHomeSquarePersonMembersInjector;

  private MembersInjector<FragmentFunnyParty> fragmentFunnyPartyMembersInjector;

  private MembersInjector<FragmentFunnyPartyComment> fragmentFunnyPartyCommentMembersInjector;

  private MembersInjector<FragmentHomeLeaderBoard> fragmentHomeLeaderBoardMembersInjector;

  private MembersInjector<FragmentSocialAttention> fragmentSocialAttentionMembersInjector;

  private MembersInjector<FragmentSocialChat> fragmentSocialChatMembersInjector;

  private MembersInjector<FragmentSocialNotification> fragmentSocialNotificationMembersInjector;

  private MembersInjector<FragmentSocialChatConversation> fragmentSocialChatConversationMembersInjector;

  private MembersInjector<FragmentSocialChatFriend> fragmentSocialChatFriendMembersInjector;

  private MembersInjector<FragmentSocialChatOperation> fragmentSocialChatOperationMembersInjector;

  private MembersInjector<FragmentSocialNotificationPage> fragmentSocialNotificationPageMembersInjector;

  private MembersInjector<FragmentLeaderBoardAttention> fragmentLeaderBoardAttentionMembersInjector;

  private MembersInjector<FragmentSocialAttentionRecommend> fragmentSocialAttentionRecommendMembersInjector;

  private MembersInjector<FragmentSocialNotificationPageFace> fragmentSocialNotificationPageFaceMembersInjector;

  private MembersInjector<FragmentLeaderBoardRedbag> fragmentLeaderBoardRedbagMembersInjector;

  private MembersInjector<FragmentParySignup> fragmentParySignupMembersInjector;

  private MembersInjector<FragmentMyCard> fragmentMyCardMembersInjector;

  private MembersInjector<FragmentMyCollection> fragmentMyCollectionMembersInjector;

  /**
   * The three collection activity injectors are built last in initialize1, after the fragments,
   * but they still chain onto the BaseActivity injector.
   */
  private MembersInjector<ActivityCollectionMeList> activityCollectionMeListMembersInjector;

  private MembersInjector<ActivityMyCollectionDetail> activityMyCollectionDetailMembersInjector;

  private MembersInjector<ActivityCollectionMyDetail> activityCollectionMyDetailMembersInjector;

  /**
   * Reached only through Builder.build(), which has already rejected a missing module. The assert
   * is checked only when assertions are enabled at runtime.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    // initialize1 reads fields that initialize assigns, such as baseActivityMembersInjector and
    // utilBusProvider. Swapping these two calls would pass null providers into the later
    // injectors.
    initialize(builder);
    initialize1(builder);
  }

  /**
   * Entry point for building the component. The caller must set a module before build(), as in
   * builder().appModule(module).build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each factory or injector create call captures the current value of the provider fields it is
   * given. A field must therefore be assigned before the line that first passes it on; otherwise
   * the null already stored in it would be kept and fail later inside get().
   */
  private void initialize(final Builder builder) {  
    
    // First assignment because the Application provider is an argument to most factories in this
    // method. Wrapping in ScopedProvider means AppModule's method runs at most once per component.
    this.provideApplicationProvider = ScopedProvider.create(AppModule_ProvideApplicationFactory.create(builder.appModule));
    // The noOp members injector means a newly constructed MySQLPersister gets no field injection
    // after its constructor. Because there is no ScopedProvider, every consumer receives its own
    // instance.
    this.mySQLPersisterProvider = MySQLPersister_Factory.create(MembersInjectors.<MySQLPersister>noOp(), provideApplicationProvider);
    this.provideUtilEnvironmentProvider = ScopedProvider.create(AppModule_ProvideUtilEnvironmentFactory.create(builder.appModule));
    this.myUtilUseSharePropertyProvider = ScopedProvider.create(MyUtilUseShareProperty_Factory.create(MembersInjectors.<MyUtilUseShareProperty>noOp(), provideApplicationProvider, provideUtilEnvironmentProvider));
    this.provideHandlerProvider = ScopedProvider.create(AppModule_ProvideHandlerFactory.create(builder.appModule));
    this.provideImageLoaderProvider = AppModule_ProvideImageLoaderFactory.create(builder.appModule);
    this.provideUtilUniversalImageLoaderProvider = ScopedProvider.create(AppModule_ProvideUtilUniversalImageLoaderFactory.create(builder.appModule));
    // The three inputs must all exist by this point. The result is scoped, so later injectors
    // share a single UtilImageLoader.
    this.utilImageLoaderProvider = ScopedProvider.create(UtilImageLoader_Factory.create(provideApplicationProvider, provideImageLoaderProvider, provideUtilUniversalImageLoaderProvider));
    // UtilBus is built from the shared Application and Handler, with no members injection after
    // construction. Scoping makes it the single bus for everything injected by this component.
    this.utilBusProvider = ScopedProvider.create(UtilBus_Factory.create(MembersInjectors.<UtilBus>noOp(), provideApplicationProvider, provideHandlerProvider));
    this.utilNotificationProvider = ScopedProvider.create(UtilNotification_Factory.create(provideApplicationProvider));
    // Gathers seven providers for the Application type: persister, environment, shared property,
    // Handler, image loader, bus and notification. All seven are assigned above, which is why this
    // line sits after them.
    this.applicationMembersInjector = Application_MembersInjector.create(MembersInjectors.<Application>noOp(), mySQLPersisterProvider, provideUtilEnvironmentProvider, myUtilUseSharePropertyProvider, provideHandlerProvider, utilImageLoaderProvider, utilBusProvider, utilNotificationProvider);
    this.provideUtilImageProvider = ScopedProvider.create(AppModule_ProvideUtilImageFactory.create(builder.appModule));
    this.provideUtilStringProvider = ScopedProvider.create(AppModule_ProvideUtilStringFactory.create(builder.appModule));
    // Unscoped, so each activity or fragment field of this type triggers a new call to AppModule.
    this.provideJSONSerializerProvider = AppModule_ProvideJSONSerializerFactory.create(builder.appModule);
    this.myUtilDateTimeProvider = ScopedProvider.create(MyUtilDateTime_Factory.create(MembersInjectors.<MyUtilDateTime>noOp()));
    this.myUtilTextSpanProvider = ScopedProvider.create(MyUtilTextSpan_Factory.create(MembersInjectors.<MyUtilTextSpan>noOp(), provideApplicationProvider));
    this.utilCacheRequestProvider = ScopedProvider.create(UtilCacheRequest_Factory.create(provideApplicationProvider));
    this.myUtilImageWorkerProvider = ScopedProvider.create(MyUtilImageWorker_Factory.create(MembersInjectors.<MyUtilImageWorker>noOp(), provideApplicationProvider));
    this.provideDisplayImageOptionsProvider = ScopedProvider.create(AppModule_ProvideDisplayImageOptionsFactory.create(builder.appModule));
    this.myUtilExternalStoreProvider = ScopedProvider.create(MyUtilExternalStore_Factory.create(MembersInjectors.<MyUtilExternalStore>noOp(), provideApplicationProvider));
    // Base injector for activities, drawing on 14 providers. An ActivityMain injection, for
    // example, goes through these 14 and then the two providers added on the next line, so 16
    // values are read, and all of them come from scoped providers except MySQLPersister and
    // JSONSerializer.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(MembersInjectors.noOp(), provideUtilImageProvider, provideUtilStringProvider, mySQLPersisterProvider, provideJSONSerializerProvider, myUtilDateTimeProvider, myUtilTextSpanProvider, utilImageLoaderProvider, utilCacheRequestProvider, myUtilImageWorkerProvider, provideDisplayImageOptionsProvider, provideUtilUniversalImageLoaderProvider, myUtilExternalStoreProvider, myUtilUseSharePropertyProvider, provideApplicationProvider);
    // Adds the shared UtilBus and MyUtilUseShareProperty to the base members. The shared-property
    // provider is also among the 14 base providers, and being scoped it yields the same object
    // both times.
    this.activityMainMembersInjector = ActivityMain_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, myUtilUseSharePropertyProvider);
    // Adds the app's MyUtilTextSpan, not the framework UtilTextSpan, on top of the base members.
    this.activityAccountVerifyMembersInjector = ActivityAccountVerify_MembersInjector.create(baseActivityMembersInjector, myUtilTextSpanProvider);
    this.provideUtilTextSpanProvider = ScopedProvider.create(AppModule_ProvideUtilTextSpanFactory.create(builder.appModule));
    // The chain starts at noOp, not at the BaseActivity injector. The UtilTextSpan, serializer,
    // shared property and bus are the only values set for an ActivityAttention.
    this.activityAttentionMembersInjector = ActivityAttention_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.provideClipboardManagerProvider = ScopedProvider.create(AppModule_ProvideClipboardManagerFactory.create(builder.appModule));
    this.provideInputMethodManagerProvider = ScopedProvider.create(AppModule_ProvideInputMethodManagerFactory.create(builder.appModule));
    this.activityChatMembersInjector = ActivityChat_MembersInjector.create(baseActivityMembersInjector, provideClipboardManagerProvider, provideInputMethodManagerProvider, utilBusProvider);
    // delegatingTo reuses the base injector as is. If ActivityChatBusinessCard ever needs its own
    // fields, this would have to become a real injector built with its create method.
    this.activityChatBusinessCardMembersInjector = MembersInjectors.delegatingTo(baseActivityMembersInjector);
    this.provideUtilPatternMatcherProvider = ScopedProvider.create(AppModule_ProvideUtilPatternMatcherFactory.create(builder.appModule));
    // Receives MySQLPersister both here and through the base injector. Since that provider is
    // unscoped, the two reads produce two separate persister objects.
    this.activityChatBusinessCardNewMembersInjector = ActivityChatBusinessCardNew_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, utilBusProvider, mySQLPersisterProvider);
    this.activityKeepBusinessCardMembersInjector = MembersInjectors.delegatingTo(baseActivityMembersInjector);
    this.activityBusinessCardMembersInjector = MembersInjectors.delegatingTo(baseActivityMembersInjector);
    this.provideUtilDateTimeProvider = ScopedProvider.create(AppModule_ProvideUtilDateTimeFactory.create(builder.appModule));
    this.activityExchangeDetailMembersInjector = ActivityExchangeDetail_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideUtilDateTimeProvider, mySQLPersisterProvider, provideJSONSerializerProvider, provideUtilEnvironmentProvider);
    this.activityExchangeOrderConfirmMembersInjector = ActivityExchangeOrderConfirm_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideUtilDateTimeProvider, provideJSONSerializerProvider);
    this.activityFeedbackMembersInjector = ActivityFeedback_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, provideUtilPatternMatcherProvider);
    this.activityFellingPersonMembersInjector = ActivityFellingPerson_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    this.activityFellingPersonMeMembersInjector = ActivityFellingPersonMe_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    // UtilFile is first needed on the next line, so it is created here.
    this.provideUtilFileProvider = ScopedProvider.create(AppModule_ProvideUtilFileFactory.create(builder.appModule));
    this.activityFellingPublicMembersInjector = ActivityFellingPublic_MembersInjector.create(baseActivityMembersInjector, provideUtilFileProvider, utilBusProvider);
    this.activityForgetPasswordMembersInjector = ActivityForgetPassword_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider);
    // Takes the unscoped ImageLoader directly, so the picker asks AppModule for its own
    // ImageLoader rather than reusing the one inside UtilImageLoader.
    this.activityGalleryPickerImageMembersInjector = ActivityGalleryPickerImage_MembersInjector.create(baseActivityMembersInjector, provideUtilEnvironmentProvider, provideImageLoaderProvider);
    // Unscoped SQLPersister from the module, set up just before ActivityInitializing, its only
    // consumer.
    this.provideSQLPersisterProvider = AppModule_ProvideSQLPersisterFactory.create(builder.appModule);
    this.utilSecurityProvider = ScopedProvider.create(UtilSecurity_Factory.create(MembersInjectors.<UtilSecurity>noOp()));
    this.provideIWXAPIProvider = ScopedProvider.create(AppModule_ProvideIWXAPIFactory.create(builder.appModule));
    // Six extra providers, including the module-level SQLPersister, IWXAPI and the shared
    // UtilImageLoader. This activity receives both persister kinds, one here and MySQLPersister
    // through the base injector.
    this.activityInitializingMembersInjector = ActivityInitializing_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, provideUtilEnvironmentProvider, provideSQLPersisterProvider, utilSecurityProvider, provideIWXAPIProvider, utilImageLoaderProvider);
    this.activityInviteFriendMembersInjector = ActivityInviteFriend_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    // Twenty providers are read for an ActivityLogin: 14 from the base and 6 here. MySQLPersister
    // appears in both lists, and being unscoped it yields two distinct objects.
    this.activityLoginMembersInjector = ActivityLogin_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, provideUtilEnvironmentProvider, utilSecurityProvider, utilBusProvider, provideIWXAPIProvider, mySQLPersisterProvider);
    this.activityMeetingMembersInjector = ActivityMeeting_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    this.activityMeetingOrderConfirmMembersInjector = ActivityMeetingOrderConfirm_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    // This injector and the one on the next line take the same three providers in the same order,
    // with MyUtilDateTime rather than the framework date utility.
    this.activityMeetingOrderDetailMembersInjector = ActivityMeetingOrderDetail_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider);
    this.activityMeetingOrderDetailHelperMembersInjector = ActivityMeetingOrderDetailHelper_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider);
    this.activityMyAttentionMembersInjector = ActivityMyAttention_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    this.activityMyDiscountSingleMembersInjector = ActivityMyDiscountSingle_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideJSONSerializerProvider);
    this.activityMyMessageMembersInjector = ActivityMyMessage_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    this.activityPartyClubDetailMembersInjector = ActivityPartyClubDetail_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideUtilDateTimeProvider, mySQLPersisterProvider, provideJSONSerializerProvider, provideUtilEnvironmentProvider);
    // Party detail differs from party club detail by taking UtilBus instead of MySQLPersister.
    this.activityPartyDetailMembersInjector = ActivityPartyDetail_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideUtilDateTimeProvider, provideJSONSerializerProvider, provideUtilEnvironmentProvider, utilBusProvider);
    this.activityPartyOrderConfirmMembersInjector = ActivityPartyOrderConfirm_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider, mySQLPersisterProvider);
    this.activityPartyOrderDetailMembersInjector = ActivityPartyOrderDetail_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider);
    this.activityPerfectAccountLabelMembersInjector = ActivityPerfectAccountLabel_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider);
    this.activityPersonBlackListMembersInjector = ActivityPersonBlackList_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    // UtilBitmap is created just before the person-information injectors that need it.
    this.utilBitmapProvider = ScopedProvider.create(UtilBitmap_Factory.create(MembersInjectors.<UtilBitmap>noOp(), provideApplicationProvider));
    this.activityPersonInformationMembersInjector = ActivityPersonInformation_MembersInjector.create(baseActivityMembersInjector, utilBitmapProvider, myUtilUseSharePropertyProvider);
    this.activityPersonInformationMeMembersInjector = ActivityPersonInformationMe_MembersInjector.create(baseActivityMembersInjector, utilBitmapProvider);
    this.activitySelectorProfessionParentNameMembersInjector = ActivitySelectorProfessionParentName_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activitySelectorProfessionNameMembersInjector = MembersInjectors.delegatingTo(activitySelectorProfessionParentNameMembersInjector);
  }

  /**
   * Continues the wiring. It depends on fields from initialize, including
   * baseActivityMembersInjector, the scoped utilities and the serializer, so it must run second.
   */
  private void initialize1(final Builder builder) {  
    
    // Reuses the base injector, so ActivityPerfectAccountInfo has no members of its own set.
    this.activityPerfectAccountInfoMembersInjector = MembersInjectors.delegatingTo(baseActivityMembersInjector);
    this.activityPersonInvitationMembersInjector = ActivityPersonInvitation_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activityPersonListViewMembersInjector = ActivityPersonListView_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilImageWorkerProvider);
    this.activityRechargeDiamondMembersInjector = ActivityRechargeDiamond_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    // The register and fast-register injectors take the same three providers: UtilPatternMatcher,
    // environment and UtilSecurity.
    this.activityRegisterMembersInjector = ActivityRegister_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, provideUtilEnvironmentProvider, utilSecurityProvider);
    this.activityFastRegisterMembersInjector = ActivityFastRegister_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, provideUtilEnvironmentProvider, utilSecurityProvider);
    this.activityReportPersonMembersInjector = ActivityReportPerson_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activitySelectorLabelMembersInjector = ActivitySelectorLabel_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider);
    this.activitySelectorProvinceMembersInjector = ActivitySelectorProvince_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    // ActivitySetting adds five providers, including MyUtilExternalStore and the shared
    // UtilImageLoader, both of which also reach it through the base injector.
    this.activitySettingMembersInjector = ActivitySetting_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, myUtilExternalStoreProvider, myUtilUseSharePropertyProvider, provideUtilEnvironmentProvider, utilImageLoaderProvider);
    this.activitySpecialDetailMembersInjector = ActivitySpecialDetail_MembersInjector.create(baseActivityMembersInjector, myUtilExternalStoreProvider);
    this.activitySpecialDetailAttentionMembersInjector = ActivitySpecialDetailAttention_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    this.activitySpecialPublicMembersInjector = ActivitySpecialPublic_MembersInjector.create(baseActivityMembersInjector, provideUtilFileProvider);
    // UtilAnimation is created here because ActivityStart on the next line is its only consumer.
    this.provideUtilAnimationProvider = ScopedProvider.create(AppModule_ProvideUtilAnimationFactory.create(builder.appModule));
    this.activityStartMembersInjector = ActivityStart_MembersInjector.create(baseActivityMembersInjector, provideUtilAnimationProvider);
    this.activitySupportGiftDetailMembersInjector = ActivitySupportGiftDetail_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, provideUtilTextSpanProvider);
    this.activityUpdatePasswordMembersInjector = ActivityUpdatePassword_MembersInjector.create(baseActivityMembersInjector, utilSecurityProvider, provideUtilTextSpanProvider);
    this.activityVIPMembersInjector = ActivityVIP_MembersInjector.create(baseActivityMembersInjector, provideUtilDateTimeProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.activityVIPRequestMembersInjector = ActivityVIPRequest_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider);
    // Six providers beyond the base, including the unscoped MySQLPersister and serializer. Both
    // are also among the base providers, so a welcome activity receives two instances of each
    // type.
    this.activityWelcomeMembersInjector = ActivityWelcome_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilSecurityProvider, mySQLPersisterProvider, provideJSONSerializerProvider, provideUtilEnvironmentProvider, provideUtilPatternMatcherProvider);
    // UtilEditText is created just before its first consumer on the next line. The lucky-money
    // send injectors further down reuse it.
    this.provideUtilEditTextProvider = ScopedProvider.create(AppModule_ProvideUtilEditTextFactory.create(builder.appModule));
    this.activityFellingCommentMembersInjector = ActivityFellingComment_MembersInjector.create(baseActivityMembersInjector, provideUtilEditTextProvider);
    this.activityPartyFellingCommentMembersInjector = ActivityPartyFellingComment_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilImageLoaderProvider);
    // Starts a three-step chain: this executor is passed to the files-directory factory, and that
    // directory is passed to the Volley image loader factory. The chain has to be built in this
    // order.
    this.provideInitThreadProvider = ScopedProvider.create(AppModule_ProvideInitThreadFactory.create(builder.appModule));
    // Scoped, so the directory is resolved once. Later volley loader requests reuse the same File
    // instead of running the executor-based lookup again.
    this.provideFilesDirProvider = ScopedProvider.create(AppModule_ProvideFilesDirFactory.create(builder.appModule, provideInitThreadProvider));
    // Unscoped. Each of the four consumers gets its own result from AppModule, built from the one
    // shared File and MyUtilExternalStore.
    this.provideUtilVolleyImageLoaderProvider = AppModule_ProvideUtilVolleyImageLoaderFactory.create(builder.appModule, provideFilesDirProvider, myUtilExternalStoreProvider);
    // Takes the unscoped Volley image loader next to the base members, so each injection asks the
    // module for a new loader.
    this.activityAttentionFellingMembersInjector = ActivityAttentionFelling_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, provideUtilVolleyImageLoaderProvider);
    this.activityBindAccountMembersInjector = ActivityBindAccount_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, provideUtilEnvironmentProvider, utilSecurityProvider);
    this.activityBindPhoneMembersInjector = ActivityBindPhone_MembersInjector.create(baseActivityMembersInjector, provideUtilPatternMatcherProvider, provideUtilEnvironmentProvider, utilSecurityProvider, utilBusProvider);
    this.activityPersonInformationVIPMembersInjector = ActivityPersonInformationVIP_MembersInjector.create(baseActivityMembersInjector, utilBitmapProvider);
    this.activityLuckyMoneyMembersInjector = ActivityLuckyMoney_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, provideJSONSerializerProvider);
    this.activityPersonInformationMeVIPMembersInjector = ActivityPersonInformationMeVIP_MembersInjector.create(baseActivityMembersInjector, utilBitmapProvider);
    // The single and group lucky-money send injectors both receive UtilEditText and the
    // serializer.
    this.activityChatLuckyMoneySendedMembersInjector = ActivityChatLuckyMoneySended_MembersInjector.create(baseActivityMembersInjector, provideUtilEditTextProvider, provideJSONSerializerProvider);
    this.activityLuckyMoneySendedDetailMembersInjector = ActivityLuckyMoneySendedDetail_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activityLuckyMoneyReceivedDetailMembersInjector = ActivityLuckyMoneyReceivedDetail_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activityLuckyMoneyCashMembersInjector = ActivityLuckyMoneyCash_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, provideUtilTextSpanProvider);
    this.activityForgetPasswordNewMembersInjector = ActivityForgetPasswordNew_MembersInjector.create(baseActivityMembersInjector, utilSecurityProvider);
    this.activityChatOperationMembersInjector = ActivityChatOperation_MembersInjector.create(baseActivityMembersInjector, utilBusProvider);
    this.activityCreateChatGroupMembersInjector = ActivityCreateChatGroup_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    // Shares the same scoped clipboard, input method manager and bus with ActivityChat, and adds
    // UtilNotification, which the Application injector also uses.
    this.activityChatGroupMembersInjector = ActivityChatGroup_MembersInjector.create(baseActivityMembersInjector, provideClipboardManagerProvider, provideInputMethodManagerProvider, utilBusProvider, utilNotificationProvider);
    this.activityChatGroupOperationMembersInjector = ActivityChatGroupOperation_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, provideJSONSerializerProvider, utilImageLoaderProvider, myUtilUseSharePropertyProvider);
    this.activityChatGroupPersonMembersInjector = ActivityChatGroupPerson_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, utilImageLoaderProvider);
    this.activityChatGroupPersonMemberMembersInjector = ActivityChatGroupPersonMember_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, utilImageLoaderProvider, utilBusProvider);
    // ActivityChatGroupInvite takes MySQLPersister directly on top of the base, so it holds two
    // separate persister instances.
    this.activityChatGroupInviteMembersInjector = ActivityChatGroupInvite_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider, utilImageLoaderProvider, mySQLPersisterProvider, utilBusProvider);
    this.activityMyChatGroupMembersInjector = ActivityMyChatGroup_MembersInjector.create(baseActivityMembersInjector, utilBusProvider);
    this.activityLuckyRechargeMembersInjector = ActivityLuckyRecharge_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, provideUtilTextSpanProvider);
    this.activityChatGroupLuckyMoneySendedMembersInjector = ActivityChatGroupLuckyMoneySended_MembersInjector.create(baseActivityMembersInjector, provideUtilEditTextProvider, provideJSONSerializerProvider);
    this.activityLuckyMoneyReceivedDetailGroupMembersInjector = ActivityLuckyMoneyReceivedDetailGroup_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider);
    this.activityGroupSendingHelperMembersInjector = ActivityGroupSendingHelper_MembersInjector.create(baseActivityMembersInjector, utilBusProvider);
    this.activityChatLuckyMoneyAskMultipleMembersInjector = ActivityChatLuckyMoneyAskMultiple_MembersInjector.create(baseActivityMembersInjector, utilBusProvider);
    this.activityMyCouponMembersInjector = ActivityMyCoupon_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    this.activityPersonIdCardMeMembersInjector = ActivityPersonIdCardMe_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, utilSecurityProvider);
    this.activityPartyOrderConfirmInviteMembersInjector = ActivityPartyOrderConfirmInvite_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider, mySQLPersisterProvider);
    this.activityPartyOrderDetailInviteMembersInjector = ActivityPartyOrderDetailInvite_MembersInjector.create(baseActivityMembersInjector, provideUtilTextSpanProvider, myUtilDateTimeProvider, provideJSONSerializerProvider);
    this.activityMyNameCardMembersInjector = ActivityMyNameCard_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    // Fragment chains begin at noOp. FragmentAccount, for example, receives only the serializer,
    // the shared property and the bus.
    this.fragmentAccountMembersInjector = FragmentAccount_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentAttentionFellingMembersInjector = FragmentAttentionFelling_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, provideUtilVolleyImageLoaderProvider);
    this.fragmentExchangeMembersInjector = FragmentExchange_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider);
    this.fragmentFriendMembersInjector = FragmentFriend_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentFunnyMembersInjector = FragmentFunny_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    // UtilLocalBroadcast is created here, just ahead of FragmentHome, its only consumer.
    this.utilLocalBroadcastProvider = ScopedProvider.create(UtilLocalBroadcast_Factory.create(provideApplicationProvider));
    // FragmentHome is the only injector with UtilLocalBroadcast. The other three providers are the
    // shared bus, the serializer and the shared property.
    this.fragmentHomeMembersInjector = FragmentHome_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilLocalBroadcastProvider);
    this.fragmentHomeSquareMembersInjector = FragmentHomeSquare_MembersInjector.create(MembersInjectors.noOp(), myUtilUseSharePropertyProvider, utilBusProvider, provideJSONSerializerProvider);
    this.fragmentHomeFavouriteMembersInjector = FragmentHomeFavourite_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentLeaderBoardMembersInjector = FragmentLeaderBoard_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, provideUtilVolleyImageLoaderProvider, utilBusProvider);
    this.fragmentMeetingMembersInjector = FragmentMeeting_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentMessageMembersInjector = FragmentMessage_MembersInjector.create(MembersInjectors.noOp(), myUtilUseSharePropertyProvider, utilBusProvider, mySQLPersisterProvider);
    this.fragmentPartyMembersInjector = FragmentParty_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, utilBusProvider);
    this.fragmentSocialMembersInjector = FragmentSocial_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, utilBusProvider, myUtilUseSharePropertyProvider);
    this.fragmentSpecialMembersInjector = FragmentSpecial_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider);
    this.fragmentSpecialDetailLeaderBoardMembersInjector = FragmentSpecialDetailLeaderBoard_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, provideUtilTextSpanProvider);
    this.fragmentSpecialDetailNewMembersInjector = FragmentSpecialDetailNew_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider);
    this.fragmentSpecialDetailProtocolMembersInjector = FragmentSpecialDetailProtocol_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider);
    this.fragmentSquareMembersInjector = FragmentSquare_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider);
    this.fragmentLeaderBoardGiftMembersInjector = FragmentLeaderBoardGift_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, utilBusProvider);
    this.fragmentFavouriteMembersInjector = FragmentFavourite_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilImageLoaderProvider);
    this.fragmentFollowMembersInjector = FragmentFollow_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilImageLoaderProvider);
    this.fragmentRecommendMembersInjector = FragmentRecommend_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider, provideJSONSerializerProvider);
    this.fragmentHomeSquarePersonMembersInjector = FragmentHomeSquarePerson_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider);
    this.fragmentFunnyPartyMembersInjector = FragmentFunnyParty_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentFunnyPartyCommentMembersInjector = FragmentFunnyPartyComment_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideUtilDateTimeProvider, provideJSONSerializerProvider, utilImageLoaderProvider, utilBusProvider);
    this.fragmentHomeLeaderBoardMembersInjector = FragmentHomeLeaderBoard_MembersInjector.create(MembersInjectors.noOp(), utilBusProvider);
    this.fragmentSocialAttentionMembersInjector = FragmentSocialAttention_MembersInjector.create(MembersInjectors.noOp(), myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentSocialChatMembersInjector = FragmentSocialChat_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, utilBusProvider, myUtilUseSharePropertyProvider);
    this.fragmentSocialNotificationMembersInjector = FragmentSocialNotification_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentSocialChatConversationMembersInjector = FragmentSocialChatConversation_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, utilBusProvider);
    this.fragmentSocialChatFriendMembersInjector = FragmentSocialChatFriend_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    // Six providers, the most of any fragment here. The two notification page injectors that
    // follow take the same six in the same order.
    this.fragmentSocialChatOperationMembersInjector = FragmentSocialChatOperation_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider, utilImageLoaderProvider, myUtilDateTimeProvider);
    this.fragmentSocialNotificationPageMembersInjector = FragmentSocialNotificationPage_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider, utilImageLoaderProvider, myUtilDateTimeProvider);
    this.fragmentLeaderBoardAttentionMembersInjector = FragmentLeaderBoardAttention_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, utilBusProvider);
    this.fragmentSocialAttentionRecommendMembersInjector = FragmentSocialAttentionRecommend_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentSocialNotificationPageFaceMembersInjector = FragmentSocialNotificationPageFace_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider, utilImageLoaderProvider, myUtilDateTimeProvider);
    this.fragmentLeaderBoardRedbagMembersInjector = FragmentLeaderBoardRedbag_MembersInjector.create(MembersInjectors.noOp(), provideUtilTextSpanProvider, provideJSONSerializerProvider, provideUtilVolleyImageLoaderProvider, utilBusProvider);
    // Uses the app's MyUtilTextSpan. The other fragments here that take a text span use the
    // framework UtilTextSpan.
    this.fragmentParySignupMembersInjector = FragmentParySignup_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, myUtilTextSpanProvider, myUtilDateTimeProvider, utilBusProvider);
    this.fragmentMyCardMembersInjector = FragmentMyCard_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    this.fragmentMyCollectionMembersInjector = FragmentMyCollection_MembersInjector.create(MembersInjectors.noOp(), provideJSONSerializerProvider, myUtilUseSharePropertyProvider, utilBusProvider);
    // Collection activities still chain onto the BaseActivity injector even though they are built
    // among the fragment injectors.
    this.activityCollectionMeListMembersInjector = ActivityCollectionMeList_MembersInjector.create(baseActivityMembersInjector, utilBusProvider, provideJSONSerializerProvider);
    this.activityMyCollectionDetailMembersInjector = ActivityMyCollectionDetail_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
    this.activityCollectionMyDetailMembersInjector = ActivityCollectionMyDetail_MembersInjector.create(baseActivityMembersInjector, myUtilUseSharePropertyProvider, utilBusProvider);
  }

  /**
   * Each inject method below passes its argument to the injector built for that exact type.
   * Overload resolution uses the declared type, so a subclass passed as BaseActivity gets only the
   * base members.
   */
  @Override
  public void inject(Application application) {  
    // Fills the Application object's seven dependencies, including the shared UtilBus and
    // UtilNotification that later activity and fragment injections also receive.
    applicationMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(BaseActivity activity) {  
    // Injects only BaseActivity's 14 values, whatever the runtime class of the argument.
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMain activity) {  
    // Runs the ActivityMain injector, which is chained onto the base injector, so base members and
    // the two ActivityMain providers are set in one call.
    activityMainMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityAccountVerify activity) {  
    activityAccountVerifyMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityAttention activity) {  
    // For ActivityAttention this sets only four values, because its injector does not chain onto
    // the base injector.
    activityAttentionMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChat activity) {  
    // The chat injector shares the clipboard and input method manager with the group chat
    // injector.
    activityChatMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatBusinessCard activity) {  
    // Delegates to the base injector, so this is equivalent to inject(BaseActivity) for this
    // activity.
    activityChatBusinessCardMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatBusinessCardNew activity) {  
    activityChatBusinessCardNewMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityKeepBusinessCard activity) {  
    // Equivalent to base-only injection, as for ActivityChatBusinessCard.
    activityKeepBusinessCardMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityBusinessCard activity) {  
    activityBusinessCardMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityExchangeDetail activity) {  
    activityExchangeDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityExchangeOrderConfirm activity) {  
    activityExchangeOrderConfirmMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityFeedback activity) {  
    activityFeedbackMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityFellingPerson activity) {  
    activityFellingPersonMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityFellingPersonMe activity) {  
    activityFellingPersonMeMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityFellingPublic activity) {  
    activityFellingPublicMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityForgetPassword activity) {  
    activityForgetPasswordMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityGalleryPickerImage activity) {  
    activityGalleryPickerImageMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityInitializing activity) {  
    // ActivityInitializing is the only target that receives both SQLPersister and IWXAPI here.
    activityInitializingMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityInviteFriend activity) {  
    activityInviteFriendMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLogin activity) {  
    // Reads 20 providers in total; the two MySQLPersister reads give two different objects, while
    // every scoped value matches what other activities receive.
    activityLoginMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMeeting activity) {  
    activityMeetingMembersInjector.injectMembers(activity);
  }

  /**
   * Unlike the other inject methods, this one builds a new injector on every call from the current
   * base injector and serializer provider. Values stay consistent with other injections because
   * the same provider fields are reused.
   */
  @Override
  public void inject(ActivityFeedMeetingDetail activity) {
    // Requires the constructor to have finished, since it reads baseActivityMembersInjector and
    // provideJSONSerializerProvider at call time.
    ActivityFeedMeetingDetail_MembersInjector.create(baseActivityMembersInjector, provideJSONSerializerProvider).injectMembers(activity);
  }

  @Override
  public void inject(ActivityMeetingOrderConfirm activity) {  
    activityMeetingOrderConfirmMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMeetingOrderDetail activity) {  
    activityMeetingOrderDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMeetingOrderDetailHelper activity) {  
    activityMeetingOrderDetailHelperMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyAttention activity) {  
    activityMyAttentionMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyDiscountSingle activity) {  
    activityMyDiscountSingleMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyMessage activity) {  
    activityMyMessageMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyClubDetail activity) {  
    activityPartyClubDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyDetail activity) {  
    activityPartyDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyOrderConfirm activity) {  
    activityPartyOrderConfirmMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyOrderDetail activity) {  
    activityPartyOrderDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPerfectAccountLabel activity) {  
    activityPerfectAccountLabelMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonBlackList activity) {  
    activityPersonBlackListMembersInjector.injectMembers(activity);
  }

  /**
   * The person-information injectors share the one scoped UtilBitmap; this one also receives the
   * shared property.
   */
  @Override
  public void inject(ActivityPersonInformation activity) {  
    activityPersonInformationMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonInformationMe activity) {  
    activityPersonInformationMeMembersInjector.injectMembers(activity);
  }

  /**
   * Uses the parent-name injector through delegation, so a profession-name activity is filled
   * exactly like a parent-name activity.
   */
  @Override
  public void inject(ActivitySelectorProfessionName activity) {  
    activitySelectorProfessionNameMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySelectorProfessionParentName activity) {  
    activitySelectorProfessionParentNameMembersInjector.injectMembers(activity);
  }

  /**
   * Base members only, through the delegating injector.
   */
  @Override
  public void inject(ActivityPerfectAccountInfo activity) {  
    activityPerfectAccountInfoMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonInvitation activity) {  
    activityPersonInvitationMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonListView activity) {  
    activityPersonListViewMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityRechargeDiamond activity) {  
    activityRechargeDiamondMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityRegister activity) {  
    activityRegisterMembersInjector.injectMembers(activity);
  }

  /**
   * Fast register uses the same three extra providers as register.
   */
  @Override
  public void inject(ActivityFastRegister activity) {
    activityFastRegisterMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityReportPerson activity) {  
    activityReportPersonMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySelectorLabel activity) {  
    activitySelectorLabelMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySelectorProvince activity) {  
    activitySelectorProvinceMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySetting activity) {  
    activitySettingMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySpecialDetail activity) {  
    activitySpecialDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySpecialDetailAttention activity) {  
    activitySpecialDetailAttentionMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySpecialPublic activity) {  
    activitySpecialPublicMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityStart activity) {  
    // The only target that receives UtilAnimation.
    activityStartMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivitySupportGiftDetail activity) {  
    activitySupportGiftDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityUpdatePassword activity) {  
    activityUpdatePasswordMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityVIP activity) {  
    activityVIPMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityVIPRequest activity) {  
    activityVIPRequestMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityWelcome activity) {  
    // Sets the base members plus six more. The serializer and persister, both unscoped, are
    // fetched twice each.
    activityWelcomeMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityFellingComment activity) {  
    activityFellingCommentMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyFellingComment activity) {  
    activityPartyFellingCommentMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityAttentionFelling activity) {  
    // Each call reads the unscoped Volley image loader provider, asking AppModule for a new loader
    // with the shared files directory.
    activityAttentionFellingMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityBindAccount activity) {  
    activityBindAccountMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityBindPhone activity) {  
    activityBindPhoneMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonInformationVIP activity) {  
    activityPersonInformationVIPMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyMoney activity) {  
    activityLuckyMoneyMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonInformationMeVIP activity) {  
    activityPersonInformationMeVIPMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatLuckyMoneySended activity) {  
    activityChatLuckyMoneySendedMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyMoneySendedDetail activity) {  
    activityLuckyMoneySendedDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyMoneyReceivedDetail activity) {  
    activityLuckyMoneyReceivedDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyMoneyCash activity) {  
    activityLuckyMoneyCashMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityForgetPasswordNew activity) {  
    activityForgetPasswordNewMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatOperation activity) {  
    activityChatOperationMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityCreateChatGroup activity) {  
    activityCreateChatGroupMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroup activity) {  
    // Group chat gets the shared clipboard, input method manager, bus and notification utility on
    // top of the base members.
    activityChatGroupMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroupOperation activity) {  
    activityChatGroupOperationMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroupPerson activity) {  
    activityChatGroupPersonMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroupPersonMember activity) {  
    activityChatGroupPersonMemberMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroupInvite activity) {  
    activityChatGroupInviteMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyChatGroup activity) {  
    activityMyChatGroupMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyRecharge activity) {  
    activityLuckyRechargeMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatGroupLuckyMoneySended activity) {  
    activityChatGroupLuckyMoneySendedMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityLuckyMoneyReceivedDetailGroup activity) {  
    activityLuckyMoneyReceivedDetailGroupMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityGroupSendingHelper activity) {  
    activityGroupSendingHelperMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityChatLuckyMoneyAskMultiple activity) {  
    activityChatLuckyMoneyAskMultipleMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyCoupon activity) {  
    activityMyCouponMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPersonIdCardMe activity) {  
    activityPersonIdCardMeMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyOrderConfirmInvite activity) {  
    activityPartyOrderConfirmInviteMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityPartyOrderDetailInvite activity) {  
    activityPartyOrderDetailInviteMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyNameCard activity) {  
    activityMyNameCardMembersInjector.injectMembers(activity);
  }

  /**
   * From here the fragment inject methods run injectors that start from noOp, so no BaseActivity
   * values reach fragments.
   */
  @Override
  public void inject(FragmentAccount fragment) {  
    fragmentAccountMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentAttentionFelling fragment) {  
    fragmentAttentionFellingMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentExchange fragment) {  
    fragmentExchangeMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFriend fragment) {  
    fragmentFriendMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFunny fragment) {  
    fragmentFunnyMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHome fragment) {  
    // FragmentHome receives the shared UtilLocalBroadcast in addition to the bus, serializer and
    // shared property.
    fragmentHomeMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHomeSquare fragment) {  
    fragmentHomeSquareMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHomeFavourite fragment) {  
    fragmentHomeFavouriteMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentLeaderBoard fragment) {  
    fragmentLeaderBoardMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentMeeting fragment) {  
    fragmentMeetingMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentMessage fragment) {  
    fragmentMessageMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentParty fragment) {  
    fragmentPartyMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocial fragment) {  
    fragmentSocialMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSpecial fragment) {  
    fragmentSpecialMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSpecialDetailLeaderBoard fragment) {  
    fragmentSpecialDetailLeaderBoardMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSpecialDetailNew fragment) {  
    fragmentSpecialDetailNewMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSpecialDetailProtocol fragment) {  
    fragmentSpecialDetailProtocolMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSquare fragment) {  
    fragmentSquareMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentLeaderBoardGift fragment) {  
    fragmentLeaderBoardGiftMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFavourite fragment) {  
    fragmentFavouriteMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFollow fragment) {  
    fragmentFollowMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentRecommend fragment) {  
    fragmentRecommendMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHomeSquarePerson fragment) {  
    fragmentHomeSquarePersonMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFunnyParty fragment) {  
    fragmentFunnyPartyMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentFunnyPartyComment fragment) {  
    fragmentFunnyPartyCommentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentHomeLeaderBoard fragment) {  
    fragmentHomeLeaderBoardMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialAttention fragment) {  
    fragmentSocialAttentionMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialChat fragment) {  
    fragmentSocialChatMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialNotification fragment) {  
    fragmentSocialNotificationMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialChatConversation fragment) {  
    fragmentSocialChatConversationMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialChatFriend fragment) {  
    fragmentSocialChatFriendMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialChatOperation fragment) {  
    // Sets six values, with MyUtilDateTime among them; the two notification page fragments receive
    // the same set.
    fragmentSocialChatOperationMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialNotificationPage fragment) {  
    fragmentSocialNotificationPageMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentLeaderBoardAttention fragment) {  
    fragmentLeaderBoardAttentionMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialAttentionRecommend fragment) {  
    fragmentSocialAttentionRecommendMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentSocialNotificationPageFace fragment) {  
    fragmentSocialNotificationPageFaceMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentLeaderBoardRedbag fragment) {  
    fragmentLeaderBoardRedbagMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentParySignup fragment) {  
    // Receives MyUtilTextSpan rather than the framework text span used by the other leaderboard
    // and social fragments.
    fragmentParySignupMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentMyCard fragment) {  
    fragmentMyCardMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FragmentMyCollection fragment) {  
    fragmentMyCollectionMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ActivityCollectionMeList activity) {  
    // Activity injections resume here; these three collection injectors were built last in
    // initialize1 but chain onto the base injector.
    activityCollectionMeListMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityMyCollectionDetail activity) {  
    activityMyCollectionDetailMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ActivityCollectionMyDetail activity) {  
    activityCollectionMyDetailMembersInjector.injectMembers(activity);
  }

  /**
   * Collects the single required AppModule before a component can be built. It keeps no other
   * state.
   */
  public static final class Builder {
    /**
     * Stays null until appModule() is called. build() refuses to proceed while it is null.
     */
    private AppModule appModule;
    
    /**
     * Private, so builders come only from DaggerAppComponent.builder().
     */
    private Builder() {  
    }
    
    /**
     * Return type is the AppComponent interface, so callers depend only on its inject methods.
     */
    public AppComponent build() {  
      // A builder used without a module fails here with IllegalStateException, before any provider
      // is wired.
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      // Passes this builder to the private constructor, which reads appModule while wiring every
      // module-backed provider.
      return new DaggerAppComponent(this);
    }
    
    /**
     * Setting the module again replaces the earlier one; only the value present when build() runs
     * is used.
     */
    public Builder appModule(AppModule appModule) {  
      // A null module fails at once with NullPointerException, so build() can only see null if
      // this method was never called.
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      // Returns the builder so the calls can be chained, as in
      // builder().appModule(module).build().
      return this;
    }
  }
}
