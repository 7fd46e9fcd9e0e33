/*
 * Sets the injected fields of an ActivityChatBusinessCardNew for Dagger. injectMembers first hands
 * the instance to the BaseActivity injector. It then asks each of the three providers for a value
 * and assigns it to the matching field, so every provider is asked again on each call. create is a
 * static shortcut for the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatBusinessCardNew_MembersInjector
    implements MembersInjector<ActivityChatBusinessCardNew> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;

  public ActivityChatBusinessCardNew_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // as is and shows up as a NullPointerException once injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
  }

  @Override
  public void injectMembers(ActivityChatBusinessCardNew instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the assignments below, so BaseActivity's fields are filled before this class's
    // own.
    supertypeInjector.injectMembers(instance);
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  public static MembersInjector<ActivityChatBusinessCardNew> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    return new ActivityChatBusinessCardNew_MembersInjector(
        supertypeInjector, mUtilPatternMatcherProvider, mUtilBusProvider, mSQLPersisterProvider);
  }
}
