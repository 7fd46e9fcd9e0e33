/*
 * Sets the injectable fields of an ActivityChat. The BaseActivity fields are filled first through
 * the supertype injector. The clipboard manager, input method manager and bus are then each taken
 * from their own provider at injection time. The static create method only forwards its four
 * arguments to the constructor.
 */
package com.evsavia.appointment.activity;

import android.content.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChat_MembersInjector implements MembersInjector<ActivityChat> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<ClipboardManager> clipboardProvider;
  private final Provider<InputMethodManager> inputMethodManagerProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityChat_MembersInjector(MembersInjector<BaseActivity> supertypeInjector,
      Provider<ClipboardManager> clipboardProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These checks run only when assertions are enabled. When they are off, a null provider is
    // stored anyway and fails later, at the first injectMembers call that uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert clipboardProvider != null;
    this.clipboardProvider = clipboardProvider;
    assert inputMethodManagerProvider != null;
    this.inputMethodManagerProvider = inputMethodManagerProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChat instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set before the subclass fields, so they are already in place when the
    // ActivityChat-specific fields are assigned.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether two activities share an instance depends on
    // how each provider is scoped.
    instance.clipboard = clipboardProvider.get();
    instance.inputMethodManager = inputMethodManagerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityChat> create(MembersInjector<BaseActivity> supertypeInjector,
      Provider<ClipboardManager> clipboardProvider,
      Provider<InputMethodManager> inputMethodManagerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityChat_MembersInjector(
        supertypeInjector, clipboardProvider, inputMethodManagerProvider, mUtilBusProvider);
  }
}
