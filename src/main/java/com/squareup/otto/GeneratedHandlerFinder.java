/*
 * Maps a listener object to the methods that receive each event type, for an event bus that works
 * through the HandlerFinder interface. findAllSubscribers tests the listener's exact runtime class
 * against a fixed chain of classes. The matching branch builds a fresh map from event class to a
 * set of ReflectiveEventHandler objects. Each handler binds the listener to a Method that
 * lookupMethod resolves from a name string and a single parameter type. findAllProducers reports
 * no producers for any listener, and an unlisted class or a missing method ends the call with an
 * IllegalArgumentException.
 */
package com.squareup.otto;

import android.app.usage.UsageEvents;

import com.evsavia.appointment.activity.ActivityAttention;
import com.evsavia.appointment.activity.ActivityChat;
import com.evsavia.appointment.activity.ActivityChatBusinessCardNew;
import com.evsavia.appointment.activity.ActivityChatGroup;
import com.evsavia.appointment.activity.ActivityChatGroupInvite;
import com.evsavia.appointment.activity.ActivityChatGroupOperation;
import com.evsavia.appointment.activity.ActivityCollectionMeList;
import com.evsavia.appointment.activity.ActivityCollectionMyDetail;
import com.evsavia.appointment.activity.ActivityGroupSendingHelper;
import com.evsavia.appointment.activity.ActivityLuckyMoney;
import com.evsavia.appointment.activity.ActivityMain;
import com.evsavia.appointment.activity.ActivityMyCollectionDetail;
import com.evsavia.appointment.activity.ActivityMyCoupon;
import com.evsavia.appointment.activity.ActivityMyNameCard;
import com.evsavia.appointment.activity.ActivityPartyDetail;
import com.evsavia.appointment.activity.ActivityPersonIdCardMe;
import com.evsavia.appointment.activity.ActivityVIP;
import com.evsavia.appointment.common.Broadcaster;
import com.evsavia.appointment.control.FragmentAccount;
import com.evsavia.appointment.control.FragmentFavourite;
import com.evsavia.appointment.control.FragmentFollow;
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
import com.evsavia.appointment.control.FragmentSquare;
import com.evsavia.appointment.util.UtilBus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no fields, so one instance can serve any number of calls. Each result of
 * findAllSubscribers is built anew on every call, including every reflective method lookup, and
 * nothing is cached between calls.
 */
public final class GeneratedHandlerFinder implements HandlerFinder {
  /**
   * Returns the shared immutable empty map for every listener, null included, since listener is
   * never read. A caller that tries to put into this result gets UnsupportedOperationException.
   * Through this finder no listener can act as a producer.
   */
  public Map findAllProducers(Object listener) {
    return Collections.emptyMap();
  }

  /**
   * Matching uses equals on Class objects, so only the exact runtime class counts. A subclass of
   * FragmentHome, for instance, skips the FragmentHome branch and reaches the exception at the
   * end. A null listener fails with NullPointerException at the first getClass call. Each class is
   * tested once and the tests exclude one another, so the order of the branches does not change
   * any result.
   */
  public Map findAllSubscribers(Object listener) {
    // Every branch has the same three steps: create a HashMap, put one entry per event type, and
    // return it. The returned map is new on each call and shared with nothing here, so a caller
    // may change it without affecting later calls.
    if (listener.getClass().equals(ActivityPersonIdCardMe.class)) {
      // The constructor argument is only an initial capacity. In every branch it equals the number
      // of puts, 1 here. It caps nothing, so adding a put without raising it still works, at the
      // cost of a possible resize.
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      // Collections.singleton gives an immutable one-element set. To give a listener a second
      // handler for the same event, replace it with a HashSet as the Broadcaster branch does;
      // do not try to add to it.
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityPersonIdCardMe.class,
                  "onLuckyMoneyChangeEvent",
          UtilBus.EventLuckyMoney
              .class))));
      return handlers;
    }

    // FragmentSquare receives only EventPublicFelling. lookupMethod needs onEventPublicFelling to
    // be declared on FragmentSquare itself with exactly that parameter type. A method with that
    // name inherited from a superclass would not be found, and the whole call would throw.
    if (listener.getClass().equals(FragmentSquare.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventPublicFelling.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSquare.class,
                  "onEventPublicFelling",
          UtilBus.EventPublicFelling
              .class))));
      return handlers;
    }

    // EventFragmentDataUpdate is a key in many branches below. This map covers only the
    // FragmentLeaderBoardAttention instance passed in and binds it to its own
    // onEventFragmentDataUpdate.
    if (listener.getClass().equals(FragmentLeaderBoardAttention.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoardAttention.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // Same shape as the FragmentLeaderBoardAttention branch, but the Method is looked up on
    // FragmentSocialNotificationPageFace.class. Each listener class therefore needs its own
    // declared onEventFragmentDataUpdate taking EventFragmentDataUpdate.
    if (listener.getClass().equals(FragmentSocialNotificationPageFace.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPageFace.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // The key is the shared EventFragmentDataUpdate type, but the method looked up is
    // onEventFragmentDataParty. The key and the method name are independent. Only the name string
    // plus the parameter type must match a method declared on FragmentParySignup.
    if (listener.getClass().equals(FragmentParySignup.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentParySignup.class,
                  "onEventFragmentDataParty",
              UtilBus.EventFragmentDataUpdate
                  .class))));
      return handlers;
    }

    // FragmentMessage has the largest map here: ten event types, each with a distinct key, so no
    // put replaces another. If two puts ever used the same key, HashMap would keep only the later
    // handler set, and the earlier method would silently drop out of the result.
    if (listener.getClass().equals(FragmentMessage.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(10);
      // If any lookupMethod in this branch throws, the exception leaves findAllSubscribers before
      // the return. The caller then gets no map at all rather than a partial one. Lookups run in
      // put order, so the first missing method in this list is the one reported.
      handlers.put(UtilBus.EventAccountCleanUp.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onAccountClean",
              UtilBus.EventAccountCleanUp
                  .class))));
      // Here onAccountClean serves EventAccountCleanUp and onAccountDelete serves
      // EventAccountDelete. ActivityChatGroup and ActivityChat bind a method also called
      // onAccountClean to EventAccountDelete instead, so the same name sits under different keys
      // in different classes.
      handlers.put(UtilBus.EventAccountDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onAccountDelete",
              UtilBus.EventAccountDelete
                  .class))));
      handlers.put(UtilBus.EventGroupDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onGroupDelete",
              UtilBus.EventGroupDelete
                  .class))));
      handlers.put(UtilBus.EventLogin.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onAccountLogin",
              UtilBus.EventLogin
                  .class))));
      handlers.put(UtilBus.EventGroupInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onGroupInviteMessage",
              UtilBus.EventGroupInvite
                  .class))));
      // EventAccountStick and EventGroupStick are keys only in this branch. No other listener
      // class gets a handler for them from this finder.
      handlers.put(UtilBus.EventAccountStick.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onAccountStickChange",
              UtilBus.EventAccountStick
                  .class))));
      handlers.put(UtilBus.EventGroupStick.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onGroupStickChange",
              UtilBus.EventGroupStick
                  .class))));
      handlers.put(UtilBus.EventGroupCleanUp.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onGroupClean",
              UtilBus.EventGroupCleanUp
                  .class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      // EvenLogout is the type used for logout in every branch that handles logout, and the method
      // is always onAccountLogout. EventLogin, where present, always goes to onAccountLogin.
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMessage.class,
                  "onAccountLogout",
              UtilBus.EvenLogout
                  .class))));
      return handlers;
    }

    // Four entries: tab selection, login, logout and new-tip change. FragmentMyCard registers the
    // same four event types, but its tip handler is named onNewTipEvent while this one is
    // onEventNewTipChange. The strings cannot be swapped between the two branches.
    if (listener.getClass().equals(FragmentFunny.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(UtilBus.EventTabSelected.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunny.class,
                  "onEventTabSelected",
              UtilBus.EventTabSelected
                  .class))));
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunny.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunny.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunny.class,
                  "onEventNewTipChange",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Receives EventLuckyMoney only. Every branch that subscribes to EventLuckyMoney uses the
    // method name onLuckyMoneyChangeEvent, each resolved against its own class.
    if (listener.getClass().equals(ActivityChatBusinessCardNew.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChatBusinessCardNew.class,
                  "onLuckyMoneyChangeEvent",
          UtilBus.EventLuckyMoney
              .class))));
      return handlers;
    }

    // Subscribes to EventLogin with no EvenLogout entry. This activity's map has no handler for a
    // logout event at all.
    if (listener.getClass().equals(ActivityPartyDetail.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(ActivityPartyDetail.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      return handlers;
    }

    // Binds onGroupInvite to EventGroupInvite. For the same event type, FragmentMessage uses
    // onGroupInviteMessage and ActivityMain, FragmentSocialChat and FragmentSocial use
    // onEventGroupInvite. Each is looked up on its own class.
    if (listener.getClass().equals(ActivityChatGroupInvite.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventGroupInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChatGroupInvite.class,
                  "onGroupInvite",
              UtilBus.EventGroupInvite
                  .class))));
      return handlers;
    }

    // Broadcaster is the only listener outside the activity and control packages, and its branch
    // is the only one whose set is a mutable HashSet rather than a Collections.singleton.
    if (listener.getClass().equals(Broadcaster.class)) {
      // Capacity 1 matches the single key, even though that key carries two handlers. The capacity
      // counts map entries, not handlers.
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      // Two handlers for one event type: both methods take
      // UsageEvents.Event and share one set. The key is a platform class from android.app.usage
      // rather than a UtilBus type. Only events whose class is exactly that type match this key.
      handlers.put(UsageEvents.Event.class, new HashSet<EventHandler>(
          Arrays.asList(
              new ReflectiveEventHandler(listener,
                  lookupMethod(Broadcaster.class,
                      "onMemoryValueReady",
          UsageEvents.Event.class)),
              new ReflectiveEventHandler(listener,
                  lookupMethod(Broadcaster.class,
                      "testSub",
          UsageEvents.Event.class)))));
      return handlers;
    }

    // Only EventNewTipChange, handled by onNewTipEvent. ActivityMyCoupon, FragmentMyCard,
    // FragmentMyCollection, FragmentAccount and FragmentSocialNotification use this same method
    // name for the event. FragmentFunny, FragmentFunnyParty and FragmentSocial use
    // onEventNewTipChange, and FragmentSocialChat uses onEventNewTip.
    if (listener.getClass().equals(ActivityMyNameCard.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMyNameCard.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // One EventLuckyMoney subscription. The code is identical to the ActivityCollectionMeList and
    // ActivityMyCollectionDetail branches except for the class passed to lookupMethod.
    if (listener.getClass().equals(ActivityCollectionMyDetail.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityCollectionMyDetail.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus
                  .EventLuckyMoney.class))));
      return handlers;
    }

    // Two of the four keys are classes nested in FragmentFollow. FragmentFavourite declares its
    // own EventAttention and EventNew with the same handler method names, but those are different
    // Class objects. FragmentFollow.EventAttention is therefore never a key in FragmentFavourite's
    // map, and the reverse holds too.
    if (listener.getClass().equals(FragmentFollow.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(FragmentFollow.EventAttention.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFollow.class,
                  "onEventFragmentDataUpdateAttention",
              FragmentFollow.EventAttention.class))));
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFollow.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(FragmentFollow.EventNew.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFollow.class,
                  "onEventFragmentDataUpdateNew",
              FragmentFollow.EventNew.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFollow.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // A single EventFragmentDataUpdate subscription resolved on FragmentHomeFavourite. A missing
    // method here throws from lookupMethod as soon as this class is passed in.
    if (listener.getClass().equals(FragmentHomeFavourite.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeFavourite.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // The method named onAccountClean is keyed on EventAccountDelete here. An EventAccountCleanUp
    // has no entry in this activity's map.
    if (listener.getClass().equals(ActivityChatGroup.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventAccountDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChatGroup.class,
                  "onAccountClean",
              UtilBus.EventAccountDelete
                  .class))));
      return handlers;
    }

    // Same single EventNewTipChange entry and method name as ActivityMyNameCard, looked up on
    // ActivityMyCoupon.
    if (listener.getClass().equals(ActivityMyCoupon.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMyCoupon.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Login, data update and logout. The same three keys and method names recur in
    // FragmentHomeLeaderBoard, FragmentLeaderBoardRedbag and FragmentRecommend, each resolved
    // against its own class.
    if (listener.getClass().equals(FragmentLeaderBoard.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoard.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoard.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoard.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // Four keys with capacity 4. The tip handler here is onNewTipEvent, unlike FragmentFunny's
    // onEventNewTipChange for the same event type.
    if (listener.getClass().equals(FragmentMyCard.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(UtilBus.EventTabSelected.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCard.class,
                  "onEventTabSelected",
              UtilBus.EventTabSelected
                  .class))));
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCard.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCard.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCard.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Five keys with capacity 5. The put order has no effect on the map's contents, but it is the
    // order in which the reflective lookups run and can fail.
    if (listener.getClass().equals(FragmentMyCollection.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(5);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCollection.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCollection.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus.EventLuckyMoney
                  .class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCollection.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCollection.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentMyCollection.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // All five keys are classes nested in FragmentSocialNotificationPage, each bound to its own
    // onEventDataUpdate method. None is a UtilBus type, so this fragment gets no handler for any
    // shared UtilBus event from this finder.
    if (listener.getClass().equals(FragmentSocialNotificationPage.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(5);
      handlers.put(FragmentSocialNotificationPage.EventSupport.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPage.class,
                  "onEventDataUpdateSupport",
              FragmentSocialNotificationPage.EventSupport.class))));
      handlers.put(FragmentSocialNotificationPage.EventVisitor.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPage.class,
                  "onEventDataUpdateVisitor",
              FragmentSocialNotificationPage.EventVisitor.class))));
      handlers.put(FragmentSocialNotificationPage.EventComment.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPage.class,
                  "onEventDataUpdateComment",
              FragmentSocialNotificationPage.EventComment.class))));
      handlers.put(FragmentSocialNotificationPage.EventGift.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPage.class,
                  "onEventDataUpdateGift",
              FragmentSocialNotificationPage.EventGift.class))));
      handlers.put(FragmentSocialNotificationPage.EventSpecial.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotificationPage.class,
                  "onEventDataUpdateSpecial",
              FragmentSocialNotificationPage.EventSpecial.class))));
      return handlers;
    }

    // The method names looked up are the strings EventGroupDelete and EventGroupUpdate, the same
    // as the simple names of the event types. lookupMethod searches only methods, so
    // ActivityChatGroupOperation must declare methods with exactly those names. EventGroupUpdate
    // is a key only in this branch.
    if (listener.getClass().equals(ActivityChatGroupOperation.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventGroupDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChatGroupOperation.class,
                  "EventGroupDelete",
              UtilBus.EventGroupDelete
                  .class))));
      handlers.put(UtilBus.EventGroupUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChatGroupOperation.class,
                  "EventGroupUpdate",
              UtilBus.EventGroupUpdate
                  .class))));
      return handlers;
    }

    // Compared with FragmentMyCollection, this branch has EventTabSelected in place of
    // EventFragmentDataUpdate. The other four keys and their method names are the same.
    if (listener.getClass().equals(FragmentAccount.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(5);
      handlers.put(UtilBus.EventTabSelected.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentAccount.class,
                  "onEventTabSelected",
              UtilBus.EventTabSelected
                  .class))));
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentAccount.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentAccount.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus.EventLuckyMoney
                  .class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentAccount.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentAccount.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Same three keys and method names as FragmentLeaderBoard, looked up on
    // FragmentHomeLeaderBoard.
    if (listener.getClass().equals(FragmentHomeLeaderBoard.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeLeaderBoard.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeLeaderBoard.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeLeaderBoard.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // Eight keys with capacity 8. EventGroupAutoAcceptInvite and EventAD are keys only in this
    // branch. The activity registers EvenLogout but not EventLogin, so this map has no handler for
    // a login event.
    if (listener.getClass().equals(ActivityMain.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(8);
      handlers.put(UtilBus.EventGroupAutoAcceptInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventGroupAutoAcceptInvite",
              UtilBus
                  .EventGroupAutoAcceptInvite.class))));
      handlers.put(UtilBus.EventGroupDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventGroupDelete",
              UtilBus.EventGroupDelete
                  .class))));
      handlers.put(UtilBus.EventGroupInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventGroupInvite",
              UtilBus.EventGroupInvite
                  .class))));
      handlers.put(UtilBus.EventAD.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventAD",
              UtilBus.EventAD
                  .class))));
      handlers.put(UtilBus.EventGroupCleanUp.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventGroupCleanUp",
              UtilBus
                  .EventGroupCleanUp.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventEMMessageChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventEMMessageChange",
              UtilBus
                  .EventEMMessageChange.class))));
      handlers.put(UtilBus.EventPublicFelling.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMain.class,
                  "onEventPublicFelling",
              UtilBus
                  .EventPublicFelling.class))));
      return handlers;
    }

    // Mixes the shared UtilBus.EventLogin key with ActivityVIP's own nested EventVerifySuccess.
    // The nested type is a key only here.
    if (listener.getClass().equals(ActivityVIP.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(ActivityVIP.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(ActivityVIP.EventVerifySuccess.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityVIP.class,
                  "onVerifyEvent",
              ActivityVIP
                  .EventVerifySuccess.class))));
      return handlers;
    }

    // One EventLuckyMoney subscription, with the same method name as the other lucky-money
    // listeners.
    if (listener.getClass().equals(ActivityCollectionMeList.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityCollectionMeList.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus.EventLuckyMoney
                  .class))));
      return handlers;
    }

    // As in ActivityChatGroup, onAccountClean is bound to EventAccountDelete, not to
    // EventAccountCleanUp.
    if (listener.getClass().equals(ActivityChat.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventAccountDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityChat.class,
                  "onAccountClean",
              UtilBus.EventAccountDelete
                  .class))));
      return handlers;
    }

    // Shares EventPublicFelling with FragmentSquare, FragmentHome and ActivityMain, all through a
    // method named onEventPublicFelling. It also takes data updates, login and logout.
    if (listener.getClass().equals(FragmentHomeSquare.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquare.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquare.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquare.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventPublicFelling.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquare.class,
                  "onEventPublicFelling",
              UtilBus
                  .EventPublicFelling.class))));
      return handlers;
    }

    // Three keys with capacity 3. EventPage0 is nested in FragmentSocialNotification and is a key
    // only here.
    if (listener.getClass().equals(FragmentSocialNotification.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotification.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(FragmentSocialNotification.EventPage0.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotification.class,
                  "onEventPage0",
              FragmentSocialNotification.EventPage0
                  .class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialNotification.class,
                  "onNewTipEvent",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Two keys: the shared data-update event and EventNewTipChange, the latter handled by
    // onEventNewTipChange.
    if (listener.getClass().equals(FragmentFunnyParty.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunnyParty.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunnyParty.class,
                  "onEventNewTipChange",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // A single EventFragmentDataUpdate subscription, resolved on FragmentLeaderBoardGift.
    if (listener.getClass().equals(FragmentLeaderBoardGift.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoardGift.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // Seven keys with capacity 7. Tip change goes to onEventNewTip, a third name distinct from
    // onNewTipEvent and onEventNewTipChange. Copying a name from another branch would make
    // getDeclaredMethod fail for this class.
    if (listener.getClass().equals(FragmentSocialChat.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(7);
      handlers.put(UtilBus.EventGroupDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventGroupDelete",
              UtilBus.EventGroupDelete
                  .class))));
      handlers.put(UtilBus.EventGroupInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventGroupInvite",
              UtilBus.EventGroupInvite
                  .class))));
      handlers.put(UtilBus.EventGroupCleanUp.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventGroupCleanUp",
              UtilBus
                  .EventGroupCleanUp.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EventEMMessageChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventEMMessageChange",
              UtilBus
                  .EventEMMessageChange.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChat.class,
                  "onEventNewTip",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Seven keys: the same group, message, logout and tip events as FragmentSocialChat, with
    // EventTabSelected in place of EventFragmentDataUpdate. The tip method here is
    // onEventNewTipChange, not onEventNewTip.
    if (listener.getClass().equals(FragmentSocial.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(7);
      handlers.put(UtilBus.EventTabSelected.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventTabSelected",
              UtilBus.EventTabSelected
                  .class))));
      handlers.put(UtilBus.EventGroupDelete.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventGroupDelete",
              UtilBus.EventGroupDelete
                  .class))));
      handlers.put(UtilBus.EventGroupInvite.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventGroupInvite",
              UtilBus.EventGroupInvite
                  .class))));
      handlers.put(UtilBus.EventGroupCleanUp.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventGroupCleanUp",
              UtilBus
                  .EventGroupCleanUp.class))));
      handlers.put(UtilBus.EvenLogout.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(UtilBus.EventEMMessageChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventEMMessageChange",
              UtilBus
                  .EventEMMessageChange.class))));
      handlers.put(UtilBus.EventNewTipChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocial.class,
                  "onEventNewTipChange",
              UtilBus.EventNewTipChange
                  .class))));
      return handlers;
    }

    // Tab selection and EventPublicFelling only. There are no account events for this fragment.
    if (listener.getClass().equals(FragmentHome.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventTabSelected.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHome.class,
                  "onEventTabSelected",
              UtilBus.EventTabSelected
                  .class))));
      handlers.put(UtilBus.EventPublicFelling.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHome.class,
                  "onEventPublicFelling",
              UtilBus
                  .EventPublicFelling.class))));
      return handlers;
    }

    // Same three keys and method names as FragmentLeaderBoard, resolved on
    // FragmentLeaderBoardRedbag.
    if (listener.getClass().equals(FragmentLeaderBoardRedbag.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoardRedbag.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoardRedbag.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentLeaderBoardRedbag.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // A single EventFragmentDataUpdate subscription, resolved on FragmentSocialAttentionRecommend.
    if (listener.getClass().equals(FragmentSocialAttentionRecommend.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialAttentionRecommend.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // Three nested ActivityAttention event types, each bound to an onEventDataUpdate method with a
    // matching suffix. The keys are ActivityAttention's own classes, so they do not collide with
    // FragmentFollow's or FragmentFavourite's nested event types.
    if (listener.getClass().equals(ActivityAttention.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(ActivityAttention.EventMe.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityAttention.class,
                  "onEventDataUpdateMe",
              ActivityAttention.EventMe.class))));
      handlers.put(ActivityAttention.EventTogether.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityAttention.class,
                  "onEventDataUpdateTogether",
              ActivityAttention
                  .EventTogether.class))));
      handlers.put(ActivityAttention.EventMy.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityAttention.class,
                  "onEventDataUpdateMy",
              ActivityAttention.EventMy
                  .class))));
      return handlers;
    }

    // A single EventFragmentDataUpdate subscription, resolved on FragmentSocialAttention.
    if (listener.getClass().equals(FragmentSocialAttention.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialAttention.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // Logout is the only key. This conversation fragment has no handler for login or any other
    // event in this map.
    if (listener.getClass().equals(FragmentSocialChatConversation.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChatConversation.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // Two keys, data update and logout, with capacity 2.
    if (listener.getClass().equals(FragmentSocialChatOperation.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChatOperation.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChatOperation.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // One EventLuckyMoney subscription, resolved on ActivityLuckyMoney.
    if (listener.getClass().equals(ActivityLuckyMoney.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityLuckyMoney.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus.EventLuckyMoney
                  .class))));
      return handlers;
    }

    // Three keys are FragmentParty's nested types. The fourth,
    // UtilBus.EventFragmentFunnyCityChange, is a key only here. FragmentParty.EventSpecial and
    // FragmentSocialNotificationPage.EventSpecial are separate classes and separate keys.
    if (listener.getClass().equals(FragmentParty.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(FragmentParty.EventParty.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentParty.class,
                  "onEventFragmentDataParty",
              FragmentParty.EventParty.class))));
      handlers.put(UtilBus.EventFragmentFunnyCityChange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentParty.class,
                  "onEventCityChange",
              UtilBus
                  .EventFragmentFunnyCityChange.class))));
      handlers.put(FragmentParty.EventExchange.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentParty.class,
                  "onEventFragmentDataExchange",
              FragmentParty.EventExchange.class))));
      handlers.put(FragmentParty.EventSpecial.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentParty.class,
                  "onEventFragmentDataSpecial",
              FragmentParty.EventSpecial.class))));
      return handlers;
    }

    // A single EventFragmentDataUpdate subscription, resolved on FragmentSocialChatFriend.
    if (listener.getClass().equals(FragmentSocialChatFriend.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentSocialChatFriend.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // Same three keys and method names as FragmentLeaderBoard, resolved on FragmentRecommend.
    if (listener.getClass().equals(FragmentRecommend.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(3);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentRecommend.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentRecommend.class,
                  "onEventFragmentDataUpdate",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentRecommend.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // Login and logout only, with capacity 2.
    if (listener.getClass().equals(FragmentHomeSquarePerson.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(2);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquarePerson.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentHomeSquarePerson.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      return handlers;
    }

    // Like FragmentParySignup, this branch binds a method named onEventFragmentDataParty to the
    // shared EventFragmentDataUpdate type.
    if (listener.getClass().equals(FragmentFunnyPartyComment.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventFragmentDataUpdate.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFunnyPartyComment.class,
                  "onEventFragmentDataParty",
              UtilBus
                  .EventFragmentDataUpdate.class))));
      return handlers;
    }

    // The key is the nested type ActivityGroupSendingHelper.UPDATE, handled by onUpdateData. No
    // other branch uses this key.
    if (listener.getClass().equals(ActivityGroupSendingHelper.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(ActivityGroupSendingHelper.UPDATE.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityGroupSendingHelper.class,
                  "onUpdateData",
              ActivityGroupSendingHelper
                  .UPDATE.class))));
      return handlers;
    }

    // One EventLuckyMoney subscription, resolved on ActivityMyCollectionDetail.
    if (listener.getClass().equals(ActivityMyCollectionDetail.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(1);
      handlers.put(UtilBus.EventLuckyMoney.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(ActivityMyCollectionDetail.class,
                  "onLuckyMoneyChangeEvent",
              UtilBus
                  .EventLuckyMoney.class))));
      return handlers;
    }

    // Four keys. The nested EventAttention and EventNew are FragmentFavourite's own classes,
    // distinct from FragmentFollow's, even though both use the same handler method names.
    if (listener.getClass().equals(FragmentFavourite.class)) {
      Map<Class<?>, Set<EventHandler>> handlers = new HashMap<Class<?>
          , Set<EventHandler>>(4);
      handlers.put(UtilBus.EventLogin.class,
          Collections.singleton(new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFavourite.class,
                  "onAccountLogin",
              UtilBus.EventLogin.class))));
      handlers.put(FragmentFavourite.EventAttention.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFavourite.class,
                  "onEventFragmentDataUpdateAttention",
              FragmentFavourite.EventAttention.class))));
      handlers.put(UtilBus.EvenLogout.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFavourite.class,
                  "onAccountLogout",
              UtilBus.EvenLogout.class))));
      handlers.put(FragmentFavourite.EventNew.class, Collections.singleton(
          new ReflectiveEventHandler(listener,
              lookupMethod(FragmentFavourite.class,
                  "onEventFragmentDataUpdateNew",
              FragmentFavourite.EventNew.class))));
      return handlers;
    }

    // Reached only when no branch matched the exact class. Class.toString prefixes "class " to the
    // name, so the message reads "Object with class name class " followed by the fully qualified
    // name and " is not supported".
    throw new IllegalArgumentException("Object with class name "
      + listener.getClass() + " is not supported");
  }

  /**
   * Resolves a handler method by name and one parameter type. getDeclaredMethod searches only the
   * methods declared by type itself, at any access level, and matches the parameter type exactly.
   * A method taking a supertype of eventType, or one inherited from a superclass, is not found.
   * The raw Class parameters accept any class without generic bounds.
   */
  public static Method lookupMethod(Class type, String methodName, Class eventType) {
    try {
      // Each call repeats the reflective search. Nothing caches the returned Method, so every
      // findAllSubscribers call for a class looks up all of its methods again.
      return type.getDeclaredMethod(methodName, eventType);
    } catch (NoSuchMethodException e) {
      // Wrapping the checked NoSuchMethodException in an unchecked IllegalArgumentException lets
      // lookupMethod sit inline inside the put expressions with no try block there. The original
      // exception stays attached as the cause and names the missing method. A SecurityException
      // from getDeclaredMethod is not caught and passes through unchanged.
      throw new IllegalArgumentException(e);
    }
  }
}
