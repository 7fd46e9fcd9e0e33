/*
 * Dagger members injector that fills ActivitySetting's injected fields. The constructor, reached
 * through the static create factory, stores one provider for each distinct field type plus the
 * injector for BaseActivity. injectMembers first runs the BaseActivity injection, then assigns
 * each field from its provider's get. The two MyUtilUseShareProperty fields share one provider, so
 * get is called on it twice.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.framework.util.UtilEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySetting_MembersInjector implements MembersInjector<ActivitySetting> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider;
  /**
   * Feeds both mShareProperty and mMyUtilUseShareProperty; whether they end up as one object
   * depends on the provider's scope.
   */
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyAndMSharePropertyProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public ActivitySetting_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyAndMSharePropertyProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {  
    // These asserts only run when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later, when injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mMyUtilExternalStoreProvider != null;
    this.mMyUtilExternalStoreProvider = mMyUtilExternalStoreProvider;
    assert mMyUtilUseSharePropertyAndMSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyAndMSharePropertyProvider = mMyUtilUseSharePropertyAndMSharePropertyProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivitySetting instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class is injected first, so BaseActivity's fields are set before this class's
    // fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mMyUtilExternalStore = mMyUtilExternalStoreProvider.get();
    instance.mShareProperty = mMyUtilUseSharePropertyAndMSharePropertyProvider.get();
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyAndMSharePropertyProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  /**
   * Static factory that passes every argument straight to the constructor.
   */
  public static MembersInjector<ActivitySetting> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyAndMSharePropertyProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {  
    return new ActivitySetting_MembersInjector(
        supertypeInjector,
        mUtilBusProvider,
        mMyUtilExternalStoreProvider,
        mMyUtilUseSharePropertyAndMSharePropertyProvider,
        mUtilEnvironmentProvider,
        mUtilImageLoaderProvider);
  }
}
