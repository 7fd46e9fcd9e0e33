/*
 * Fills the injectable fields of an ActivityChatGroup: the platform ClipboardManager and
 * InputMethodManager plus mUtilBus and mUtilNotification. injectMembers runs the BaseActivity
 * injector on the same instance first, then reads each of the four providers once. The constructor
 * and the static create method take the same five collaborators in the same order.
 */
package com.evsavia.appointment.activity;

import android.content.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilNotification;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroup_MembersInjector
    implements MembersInjector<ActivityChatGroup> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<ClipboardManager> clipboardProvider;
  private final Provider<InputMethodManager> inputMethodManagerProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilNotification> mUtilNotificationProvider;

  public ActivityChatGroup_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ClipboardManager> clipboardProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilNotification> mUtilNotificationProvider) {
    // The asserts only run when assertions are enabled; with them off, a null provider is accepted
    // here and only fails, with a NullPointerException, when injectMembers calls its get.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert clipboardProvider != null;
    this.clipboardProvider = clipboardProvider;
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilNotificationProvider != null;
    this.mUtilNotificationProvider = mUtilNotificationProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroup instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base injector goes first, so BaseActivity's dependencies are in place before the four
    // subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    // The system services come from providers like the other fields; whether each call returns the
    // same object depends on how the provider is bound.
    instance.clipboard = clipboardProvider.get();
    instance.inputMethodManager = inputMethodManagerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilNotification = mUtilNotificationProvider.get();
  }

  public static MembersInjector<ActivityChatGroup> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<ClipboardManager> clipboardProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilNotification> mUtilNotificationProvider) {
    return new ActivityChatGroup_MembersInjector(
        supertypeInjector,
        clipboardProvider,
        inputMethodManagerProvider,
        mUtilBusProvider,
        mUtilNotificationProvider);
  }
}
