/*
 * Declares the Dagger 2 component that builds the app-wide object graph from AppModule's providers
 * and pushes it into the Application object, activities and fragments. Each inject method is a
 * members-injection entry point: Dagger generates code that fills the @Inject fields and methods
 * of the parameter's type from AppModule's bindings. Because the component is @Singleton, each
 * @Singleton provider in AppModule yields one shared instance per component instance, while its
 * unscoped providers run again on every injection. An object gets nothing until code calls the
 * matching inject method with it, so the same built component must be used everywhere for screens
 * to share those singletons.
 */
package com.evsavia.appointment.common;

import com.evsavia.appointment.activity.ActivityAccountVerify;
import com.evsavia.appointment.activity.ActivityAttention;
import com.evsavia.appointment.activity.ActivityAttentionFelling;
import com.evsavia.appointment.activity.ActivityBindAccount;
import com.evsavia.appointment.activity.ActivityBindPhone;
import com.evsavia.appointment.activity.ActivityBusinessCard;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatBusinessCard;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew;
import com.evsavia.appointment.activity.ActivityChatGroup;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.activity.ActivityChatGroupLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityChatGroupOperation;
import com.evsavia.appointment.activity.ActivityChatGroupPerson;
import com.evsavia.appointment.activity.ActivityChatGroupPersonMember;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneyAskMultiple;
import com.evsavia.appointment.activity.ActivityChatLuckyMoneySended;
import com.evsavia.appointment.activity.ActivityChatOperation;
import com.evsavia.appointment.activity.ActivityCollectionMeList;
import com.evsavia.appointment.activity.ActivityCollectionMyDetail;
import com.evsavia.appointment.activity.ActivityCreateChatGroup;
import com.evsavia.appointment.activity.ActivityExchangeDetail;
import com.evsavia.appointment.activity.ActivityExchangeOrderConfirm;
import com.evsavia.appointment.activity.ActivityFastRegister;
import com.evsavia.appointment.activity.ActivityFeedback;
import com.evsavia.appointment.activity.ActivityFellingComment;
import com.evsavia.appointment.activity.ActivityFellingPerson;
import com.evsavia.appointment.activity.ActivityFellingPersonMe;
import com.evsavia.appointment.activity.ActivityFellingPublic;
import com.evsavia.appointment.activity.ActivityForgetPassword;
import com.evsavia.appointment.activity.ActivityForgetPasswordNew;
import com.evsavia.appointment.activity.ActivityGalleryPickerImage;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper;
import com.evsavia.appointment.activity.ActivityInitializing;
import com.evsavia.appointment.activity.ActivityInviteFriend;
import com.evsavia.appointment.activity.ActivityKeepBusinessCard;
import com.evsavia.appointment.activity.ActivityLogin;
import com.evsavia.appointment.activity.ActivityLuckyMoney;
import com.evsavia.appointment.activity.ActivityLuckyMoneyCash;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetail;
import com.evsavia.appointment.activity.ActivityLuckyMoneyReceivedDetailGroup;
import com.evsavia.appointment.activity.ActivityLuckyMoneySendedDetail;
import com.evsavia.appointment.activity.ActivityLuckyRecharge;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMeeting;
import com.evsavia.appointment.activity.ActivityMeetingOrderConfirm;
import com.evsavia.appointment.activity.ActivityFeedMeetingDetail;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetail;
import com.evsavia.appointment.activity.ActivityMeetingOrderDetailHelper;
import com.evsavia.appointment.activity.ActivityMyAttention;
import com.evsavia.appointment.activity.ActivityMyChatGroup;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail;
import com.evsavia.appointment.activity.ActivityMyCoupon;
import com.evsavia.appointment.activity.ActivityMyDiscountSingle;
import com.evsavia.appointment.activity.ActivityMyMessage;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.activity.ActivityPartyClubDetail;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPartyFellingComment;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirm;
import com.evsavia.appointment.activity.ActivityPartyOrderConfirmInvite;
import com.evsavia.appointment.activity.ActivityPartyOrderDetail;
import com.evsavia.appointment.activity.ActivityPartyOrderDetailInvite;
import com.evsavia.appointment.activity.ActivityPerfectAccountInfo;
import com.evsavia.appointment.activity.ActivityPerfectAccountLabel;
import com.evsavia.appointment.activity.ActivityPersonBlackList;
import com.evsavia.appointment.activity.ActivityPersonIdCardMe;
import com.evsavia.appointment.activity.ActivityPersonInformation;
import com.evsavia.appointment.activity.ActivityPersonInformationMe;
import com.evsavia.appointment.activity.ActivityPersonInformationMeVIP;
import com.evsavia.appointment.activity.ActivityPersonInformationVIP;
import com.evsavia.appointment.activity.ActivityPersonInvitation;
import com.evsavia.appointment.activity.ActivityPersonListView;
import com.evsavia.appointment.activity.ActivityRechargeDiamond;
import com.evsavia.appointment.activity.ActivityRegister;
import com.evsavia.appointment.activity.ActivityReportPerson;
import com.evsavia.appointment.activity.ActivitySelectorLabel;
import com.evsavia.appointment.activity.ActivitySelectorProfessionName;
import com.evsavia.appointment.activity.ActivitySelectorProfessionParentName;
import com.evsavia.appointment.activity.ActivitySelectorProvince;
import com.evsavia.appointment.activity.ActivitySetting;
import com.evsavia.appointment.activity.ActivitySpecialDetail;
import com.evsavia.appointment.activity.ActivitySpecialDetailAttention;
import com.evsavia.appointment.activity.ActivitySpecialPublic;
import com.evsavia.appointment.activity.ActivityStart;
import com.evsavia.appointment.activity.ActivitySupportGiftDetail;
import com.evsavia.appointment.activity.ActivityUpdatePassword;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.activity.ActivityVIPRequest;
import com.evsavia.appointment.activity.ActivityWelcome;
import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.control.FragmentAccount;
import com.evsavia.appointment.control.FragmentAttentionFelling;
import com.evsavia.appointment.control.FragmentExchange;
import com.evsavia.appointment.control.FragmentFavourite;
import com.evsavia.appointment.control.FragmentFollow;
import com.evsavia.appointment.control.FragmentFriend;
import com.evsavia.appointment.control.FragmentFunny;
import com.evsavia.appointment.control.FragmentFunnyParty;
import com.evsavia.appointment.control.FragmentFunnyPartyComment;
import com.evsavia.appointment.control.FragmentHome;
import com.evsavia.appointment.control.FragmentHomeFavourite;
import com.evsavia.appointment.control.FragmentHomeLeaderBoard;
import com.evsavia.appointment.control.FragmentHomeSquare;
import com.evsavia.appointment.control.FragmentHomeSquarePerson;
import com.evsavia.appointment.control.FragmentLeaderBoard;
import com.evsavia.appointment.control.FragmentLeaderBoardAttention;
import com.evsavia.appointment.control.FragmentLeaderBoardGift;
import com.evsavia.appointment.control.FragmentLeaderBoardRedbag;
import com.evsavia.appointment.control.FragmentMeeting;
import com.evsavia.appointment.control.FragmentMessage;
import com.evsavia.appointment.control.FragmentMyCard;
import com.evsavia.appointment.control.FragmentMyCollection;
import com.evsavia.appointment.control.FragmentParty;
import com.evsavia.appointment.control.FragmentParySignup;
import com.evsavia.appointment.control.FragmentRecommend;
import com.evsavia.appointment.control.FragmentSocial;
import com.evsavia.appointment.control.FragmentSocialAttention;
import com.evsavia.appointment.control.FragmentSocialAttentionRecommend;
import com.evsavia.appointment.control.FragmentSocialChat;
import com.evsavia.appointment.control.FragmentSocialChatConversation;
import com.evsavia.appointment.control.FragmentSocialChatFriend;
import com.evsavia.appointment.control.FragmentSocialChatOperation;
import com.evsavia.appointment.control.FragmentSocialNotification;
import com.evsavia.appointment.control.FragmentSocialNotificationPage;
import com.evsavia.appointment.control.FragmentSocialNotificationPageFace;
import com.evsavia.appointment.control.FragmentSpecial;
import com.evsavia.appointment.control.FragmentSpecialDetailLeaderBoard;
import com.evsavia.appointment.control.FragmentSpecialDetailNew;
import com.evsavia.appointment.control.FragmentSpecialDetailProtocol;
import com.evsavia.appointment.control.FragmentSquare;

import dagger.Component;

import javax.inject.Singleton;

/**
 * The scope here must match the scope on AppModule's providers, because Dagger rejects a component
 * that uses a binding with a different scope. Singleton instances live exactly as long as the
 * component instance that made them, so a second component would hand out a second event bus, a
 * second set of thread pools and so on.
 */
@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent
{
    // Application is this package's own class, not android.app.Application: it is not imported and
    // is resolved from com.evsavia.appointment.common.
    void inject(Application object);


    // Dagger picks the injector from the parameter's declared type, not the runtime class, and
    // fills only members declared on that type and its supertypes. Java chooses the overload at
    // compile time, so the static type of the caller's variable decides which injector runs. A
    // screen therefore needs a method that names its own class, or its own @Inject fields stay
    // null.
    void inject(ActivityAccountVerify activity);
    
    // All of these methods share the name inject. Dagger accepts the overloads because each takes
    // one parameter and returns void, and it generates a separate body for each parameter type.
    void inject(ActivityAttention activity);
    
    void inject(ActivityAttentionFelling activity);
    
    void inject(ActivityBindAccount activity);
    
    void inject(ActivityBindPhone activity);
    
    void inject(ActivityBusinessCard activity);
    
    // Returning void means the component keeps no reference to the object it fills. An activity
    // recreated by the system is a new instance with default null fields, so it must call its
    // inject method again.
    void inject(ActivityChat activity);
    
    void inject(ActivityChatBusinessCard activity);
    
    void inject(ActivityChatBusinessCardNew activity);
    
    void inject(ActivityChatGroup activity);
    
    void inject(ActivityChatGroupInvite activity);
    
    void inject(ActivityChatGroupLuckyMoneySended activity);
    
    void inject(ActivityChatGroupOperation activity);
    
    void inject(ActivityChatGroupPerson activity);
    
    void inject(ActivityChatGroupPersonMember activity);
    
    void inject(ActivityChatLuckyMoneyAskMultiple activity);
    
    void inject(ActivityChatLuckyMoneySended activity);
    
    void inject(ActivityChatOperation activity);
    
    void inject(ActivityCollectionMeList activity);
    
    void inject(ActivityCollectionMyDetail activity);
    
    // Dagger checks at build time that every @Inject member reachable from these methods has a
    // binding. A field asking for an unbound type fails compilation instead of being left null at
    // run time.
    void inject(ActivityCreateChatGroup activity);
    
    void inject(ActivityExchangeDetail activity);
    
    void inject(ActivityExchangeOrderConfirm activity);
    
    void inject(ActivityFeedback activity);
    
    void inject(ActivityFellingComment activity);
    
    void inject(ActivityFellingPerson activity);
    
    void inject(ActivityFellingPersonMe activity);
    
    void inject(ActivityFellingPublic activity);
    
    void inject(ActivityForgetPassword activity);
    
    void inject(ActivityForgetPasswordNew activity);
    
    void inject(ActivityGalleryPickerImage activity);
    
    void inject(ActivityGroupSendingHelper activity);
    
    void inject(ActivityInitializing activity);
    
    void inject(ActivityInviteFriend activity);
    
    void inject(ActivityKeepBusinessCard activity);
    
    void inject(ActivityLogin activity);
    
    void inject(ActivityLuckyMoney activity);
    
    void inject(ActivityLuckyMoneyCash activity);
    
    void inject(ActivityLuckyMoneyReceivedDetail activity);
    
    void inject(ActivityLuckyMoneyReceivedDetailGroup activity);
    
    void inject(ActivityLuckyMoneySendedDetail activity);
    
    void inject(ActivityLuckyRecharge activity);
    
    // Unscoped bindings, such as the @Named("current_account") Account, are evaluated again on
    // each call. Calling inject a second time on the same object therefore refreshes those fields,
    // while @Singleton fields receive the same instances as before.
    void inject(ActivityMain activity);
    
    void inject(ActivityMeeting activity);
    
    void inject(ActivityMeetingOrderConfirm activity);

    // The order of these methods means nothing to Dagger, because lookup goes by parameter type
    // alone. This entry and ActivityFastRegister below sit outside alphabetical order without any
    // effect on which method runs.
    void inject(ActivityFeedMeetingDetail activity);
    
    void inject(ActivityMeetingOrderDetail activity);
    
    void inject(ActivityMeetingOrderDetailHelper activity);
    
    void inject(ActivityMyAttention activity);
    
    void inject(ActivityMyChatGroup activity);
    
    void inject(ActivityMyCollectionDetail activity);
    
    void inject(ActivityMyCoupon activity);
    
    void inject(ActivityMyDiscountSingle activity);
    
    void inject(ActivityMyMessage activity);
    
    void inject(ActivityMyNameCard activity);
    
    void inject(ActivityPartyClubDetail activity);
    
    void inject(ActivityPartyDetail activity);
    
    void inject(ActivityPartyFellingComment activity);
    
    void inject(ActivityPartyOrderConfirm activity);
    
    void inject(ActivityPartyOrderConfirmInvite activity);
    
    void inject(ActivityPartyOrderDetail activity);
    
    void inject(ActivityPartyOrderDetailInvite activity);
    
    void inject(ActivityPerfectAccountInfo activity);
    
    void inject(ActivityPerfectAccountLabel activity);
    
    void inject(ActivityPersonBlackList activity);
    
    void inject(ActivityPersonIdCardMe activity);
    
    void inject(ActivityPersonInformation activity);
    
    void inject(ActivityPersonInformationMe activity);
    
    void inject(ActivityPersonInformationMeVIP activity);
    
    void inject(ActivityPersonInformationVIP activity);
    
    void inject(ActivityPersonInvitation activity);
    
    void inject(ActivityPersonListView activity);
    
    void inject(ActivityRechargeDiamond activity);
    
    void inject(ActivityRegister activity);
    
    // Adding a screen here only makes injection available. The screen itself still has to call
    // this overload, typically early in its lifecycle, before it reads an injected field.
    void inject(ActivityFastRegister activity);
    
    void inject(ActivityReportPerson activity);
    
    void inject(ActivitySelectorLabel activity);
    
    void inject(ActivitySelectorProfessionName activity);
    
    void inject(ActivitySelectorProfessionParentName activity);
    
    void inject(ActivitySelectorProvince activity);
    
    void inject(ActivitySetting activity);
    
    void inject(ActivitySpecialDetail activity);
    
    void inject(ActivitySpecialDetailAttention activity);
    
    void inject(ActivitySpecialPublic activity);
    
    void inject(ActivityStart activity);
    
    void inject(ActivitySupportGiftDetail activity);
    
    void inject(ActivityUpdatePassword activity);
    
    void inject(ActivityVIP activity);
    
    void inject(ActivityVIPRequest activity);
    
    void inject(ActivityWelcome activity);

    // This fills only fields declared in BaseActivity and its supertypes, even when a subclass
    // instance is passed in. A subclass's own overload already fills the inherited BaseActivity
    // fields as part of its work. Calling both on one object sets those fields twice: @Singleton
    // fields get the same values, and unscoped ones get fresh instances.
    void inject(BaseActivity activity);
    
    
    
    // Fragments follow the same rule as activities: the fragment's own class must appear here for
    // its fields to be filled. They receive the same singleton instances as activities, so state
    // held in shared objects such as the event bus or the executors is common to both.
    void inject(FragmentAccount fragment);
    
    void inject(FragmentAttentionFelling fragment);
    
    void inject(FragmentExchange fragment);
    
    void inject(FragmentFavourite fragment);
    
    void inject(FragmentFollow fragment);
    
    void inject(FragmentFriend fragment);
    
    void inject(FragmentFunny fragment);
    
    void inject(FragmentFunnyParty fragment);
    
    void inject(FragmentFunnyPartyComment fragment);
    
    void inject(FragmentHome fragment);
    
    void inject(FragmentHomeFavourite fragment);
    
    void inject(FragmentHomeLeaderBoard fragment);
    
    void inject(FragmentHomeSquare fragment);
    
    void inject(FragmentHomeSquarePerson fragment);
    
    void inject(FragmentLeaderBoard fragment);
    
    void inject(FragmentLeaderBoardAttention fragment);
    
    void inject(FragmentLeaderBoardGift fragment);
    
    void inject(FragmentLeaderBoardRedbag fragment);
    
    void inject(FragmentMeeting fragment);
    
    void inject(FragmentMessage fragment);
    
    void inject(FragmentMyCard fragment);
    
    void inject(FragmentMyCollection fragment);
    
    void inject(FragmentParty fragment);
    
    void inject(FragmentParySignup fragment);

    void inject(FragmentRecommend fragment);
    
    void inject(FragmentSocial fragment);
    
    void inject(FragmentSocialAttention fragment);
    
    void inject(FragmentSocialAttentionRecommend fragment);
    
    void inject(FragmentSocialChat fragment);
    
    void inject(FragmentSocialChatConversation fragment);
    
    void inject(FragmentSocialChatFriend fragment);
    
    void inject(FragmentSocialChatOperation fragment);
    
    void inject(FragmentSocialNotification fragment);
    
    void inject(FragmentSocialNotificationPage fragment);
    
    // Fragment injection is independent of the host activity's. Injecting an activity fills none
    // of the fragments it contains, so each fragment calls its own overload.
    void inject(FragmentSocialNotificationPageFace fragment);
    
    void inject(FragmentSpecial fragment);
    
    void inject(FragmentSpecialDetailLeaderBoard fragment);
    
    void inject(FragmentSpecialDetailNew fragment);
    
    void inject(FragmentSpecialDetailProtocol fragment);
    
    // Removing a method here breaks its callers at compile time only if no other overload fits. If
    // the class still matches a broader overload through a supertype, the call silently compiles
    // against that one, and the subclass's fields are left unfilled.
    void inject(FragmentSquare fragment);

}
