package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills ActivityRechargeDiamond's injected fields: first BaseActivity's, through the supertype
 * injector, then its own three.
 */
public final class ActivityRechargeDiamond_MembersInjector implements MembersInjector<ActivityRechargeDiamond> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityRechargeDiamond_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    // assert runs only when assertions are enabled. Otherwise a null provider is stored and fails
    // later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityRechargeDiamond instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are set first, so that BaseActivity's dependencies are in place before the
    // subclass fields. Each provider is asked once per injection.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory; same arguments and checks as the constructor.
   */
  public static MembersInjector<ActivityRechargeDiamond> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityRechargeDiamond_MembersInjector(supertypeInjector, mUtilTextSpanProvider,
        mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
