/*
 * Wraps an Otto Bus so that a post made off the main thread is handed to the injected Handler
 * instead of being delivered on the calling thread. It also holds static helpers that check
 * whether a data-update event lists a given activity or fragment class, along with the event types
 * posted on the bus. post compares the current thread's Looper with the main Looper to choose
 * between delivering at once and queuing. The instance-based helper overloads take the object's
 * runtime class and pass it to the class-based checks. Those checks compare by identity against
 * the classes listed in the event.
 */
package com.evsavia.appointment.util;

import android.os.Handler;
import android.os.Looper;

import com.evsavia.appointment.activity.ActivityInitializing;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.model.Account;
import com.squareup.otto.Bus;
import com.squareup.otto.GeneratedHandlerFinder;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UtilBus extends Bus {
    private Application application;

    /**
     * Receives the Runnable from post when post is called off the main thread; the Runnable runs
     * on whatever Looper this Handler was built with.
     */
    private final Handler handler;

    @Inject
    public UtilBus(Application application, Handler handler) {
        super(new GeneratedHandlerFinder());
        this.application = application;
        this.handler = handler;
    }


    /**
     * Posts the given event to the bus, on the main thread.
     *
     * @param event event to post.
     */
    @Override
    public void post(final Object event) {
        // A background thread has either no Looper or a different one, so its event falls to the
        // else branch and is not dispatched on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Delivery from a background thread is asynchronous: post returns before any
            // subscriber has run, so callers cannot assume the event has been handled when post
            // returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // UtilBus.super is needed inside the anonymous Runnable to reach Bus.post
                    // directly; a plain post call here would go back through this override and its
                    // thread check.
                    UtilBus.super.post(event);
                }
            });
        }
    }

    /**
     * Returns true only when the exact class object appears in the event's list, because the test
     * is ==, not isAssignableFrom. Example: an event built with (A.class, B.class) matches B.class
     * but not a subclass of B. A null class, a null event or an empty list gives false.
     */
    public static boolean isFragmentEvent(Class<?> fragmentClazz, EventFragmentDataUpdate event) {
        boolean result = false;

        // An event created with no classes has an empty array, so this length check makes it match
        // nothing.
        if (fragmentClazz != null && event != null && event.fragmentClass.length >= 1) {
            for (Class<?> clazz : event.fragmentClass) {
                if (fragmentClazz == clazz) {
                    result = true;
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Same identity test as isFragmentEvent, applied to the activity classes listed in an
     * EventActivityDataUpdate.
     */
    public static boolean isCurrentActivityEvent(Class<?> activityClazz, EventActivityDataUpdate event) {
        boolean result = false;

        if (activityClazz != null && event != null && event.activityClass.length >= 1) {
            for (Class<?> clazz : event.activityClass) {
                if (activityClazz == clazz) {
                    result = true;
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Lets a fragment pass itself: its runtime class, taken with getClass, goes to
     * isFragmentEvent. The parameter is typed Object, so nothing at compile time checks that it is
     * a fragment.
     */
    public static boolean isCurrentFragmentEvent(Object fragment, EventFragmentDataUpdate event) {
        boolean result = false;

        if (fragment != null && event != null && event.fragmentClass.length >= 1) {
            Class<?> fragmentClass = fragment.getClass();
            result = isFragmentEvent(fragmentClass, event);
        }

        return result;
    }

    /**
     * When a Class value is passed, Java picks the Class-typed overload above because it is more
     * specific than Object; only other objects reach this method and have getClass applied.
     */
    public static boolean isCurrentActivityEvent(Object activity, EventActivityDataUpdate event) {
        boolean result = false;

        if (activity != null && event != null && event.activityClass.length >= 1) {
            Class<?> activityClass = activity.getClass();
            result = isCurrentActivityEvent(activityClass, event);
        }

        return result;
    }


    /**
     * Names the fragment classes the event is meant for; subscribers filter with isFragmentEvent
     * or isCurrentFragmentEvent.
     */
    public static class EventFragmentDataUpdate {
        public Class<?>[] fragmentClass;

        /**
         * Varargs, so new EventFragmentDataUpdate() yields an empty array that matches no
         * fragment.
         */
        public EventFragmentDataUpdate(Class<?> ... fragmentClass) {
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Activity-side counterpart of EventFragmentDataUpdate; subscribers filter with
     * isCurrentActivityEvent.
     */
    public static class EventActivityDataUpdate {
        public Class<?> []activityClass;

        public EventActivityDataUpdate(Class<?> ... activityClass) {
            this.activityClass = activityClass;
        }
    }

    public static class EventFragmentFunnyCityChange {
        public String city;

        public EventFragmentFunnyCityChange(String city) {
            this.city = city;
        }
    }

    public static class EventTabSelected {
        public String title;


        public EventTabSelected(String title) {
            this.title = title;
        }
    }

    public static class EventNewFelling {
    }

    public static class EventViewPageSelected {
        public String title;

        public EventViewPageSelected(String title) {
            this.title = title;
        }
    }

    public static class EventNewTipChange {
        public String key;

        public EventNewTipChange(String key) {
            this.key = key;
        }
    }

    public static class EventEMMessageChange {
    }

    public static class EventGroupAutoAcceptInvite {
        public String groupId;
        public String groupName;
        public String userName;

        /**
         * Arguments come in the order groupId, groupName, userName; the assignments below use a
         * different order, but each value lands in its matching field.
         */
        public EventGroupAutoAcceptInvite(String groupId, String groupName, String userName) {
            this.groupId = groupId;
            this.userName = userName;
            this.groupName = groupName;
        }
    }

    public static class EventGroupInvite {
        public String groupId;

        public EventGroupInvite(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class EventGroupDelete {
        public String groupId;

        public EventGroupDelete(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class EventGroupUpdate {
        public String groupId;

        public EventGroupUpdate(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class EventGroupCleanUp {
        public String groupId;

        public EventGroupCleanUp(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class EventGroupStick {
        public String groupId;
        public Boolean isStick;

        /**
         * isStick is a boxed Boolean and may be null; a subscriber that unboxes it would then
         * throw.
         */
        public EventGroupStick(String groupId, Boolean isStick) {
            this.groupId = groupId;
            this.isStick = isStick;
        }
    }

    public static class EventAccountDelete {
        public Integer userId;

        /**
         * userId is a boxed Integer and may be null.
         */
        public EventAccountDelete(Integer userId) {
            this.userId = userId;
        }
    }

    public static class EventPublicFelling {
    }

    public static class EventAccountCleanUp {
        public Integer userId;

        public EventAccountCleanUp(Integer userId) {
            this.userId = userId;
        }
    }
    public static class EventAccountStick {
        public Integer userId;
        public Boolean isStick;

        public EventAccountStick(Integer userId, Boolean isStick) {
            this.userId = userId;
            this.isStick = isStick;
        }
    }

    public static class EventLuckyMoney {
    }

    public static class EventAD {
        public ActivityInitializing.AD ad;

        public EventAD(ActivityInitializing.AD ad) {
            this.ad = ad;
        }
    }


    public static class EventLogin {
        public Account account;

        public EventLogin(Account account) {
            this.account = account;
        }
    }

    public static class EvenLogout {
        public Account account;

        public EvenLogout(Account account) {
            this.account = account;
        }
    }
}
