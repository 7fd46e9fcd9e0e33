/*
 * Fills the injected fields of an Application. injectMembers first lets the supertype injector
 * handle inherited members, then sets seven fields, each from its own Provider. The providers are
 * held from construction and asked again on every injectMembers call. Injecting the same instance
 * twice therefore overwrites the fields with whatever the providers return at that moment.
 */
package com.evsavia.appointment.common;

import android.os.Handler;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilNotification;
import com.dalvoro.framework.util.UtilEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Application_MembersInjector implements MembersInjector<Application> {
  /**
   * Handles the members the Application inherits; it is always run before this class touches its
   * own fields.
   */
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<MySQLPersister> mMySQLPersisterProvider;
  private final Provider<UtilEnvironment> utilEnvironmentProvider;
  private final Provider<MyUtilUseShareProperty> utilUseSharePropertyProvider;
  private final Provider<Handler> handlerProvider;
  private final Provider<UtilImageLoader> utilImageLoaderProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilNotification> mUtilNotificationProvider;

  /**
   * Takes the supertype injector plus one Provider per field, eight non-null arguments in all. The
   * asserts check this only when Java assertions are enabled.
   */
  public Application_MembersInjector(
      MembersInjector<Application> supertypeInjector,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<UtilEnvironment> utilEnvironmentProvider,
      Provider<MyUtilUseShareProperty> utilUseSharePropertyProvider,
      Provider<Handler> handlerProvider,
      Provider<UtilImageLoader> utilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilNotification> mUtilNotificationProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mMySQLPersisterProvider != null;
    this.mMySQLPersisterProvider = mMySQLPersisterProvider;
    assert utilEnvironmentProvider != null;
    this.utilEnvironmentProvider = utilEnvironmentProvider;
    assert utilUseSharePropertyProvider != null;
    this.utilUseSharePropertyProvider = utilUseSharePropertyProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
    assert utilImageLoaderProvider != null;
    this.utilImageLoaderProvider = utilImageLoaderProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilNotificationProvider != null;
    this.mUtilNotificationProvider = mUtilNotificationProvider;
  }

  @Override
  public void injectMembers(Application instance) {
    // A null target is rejected before the supertype injector is called, so no partial injection
    // happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members go first. The fields below are assigned afterwards and are never
    // overwritten by the supertype step.
    supertypeInjector.injectMembers(instance);
    // Each field receives the result of exactly one get() per injection. These direct assignments
    // only compile because the fields are not private and the injector sits in the same package.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.utilImageLoader = utilImageLoaderProvider.get();
    instance.utilEnvironment = utilEnvironmentProvider.get();
    instance.utilUseShareProperty = utilUseSharePropertyProvider.get();
    instance.mUtilNotification = mUtilNotificationProvider.get();
    instance.handler = handlerProvider.get();
    // The persister comes last. Any code that reads mMySQLPersister during the earlier steps still
    // sees its previous value.
    instance.mMySQLPersister = mMySQLPersisterProvider.get();
  }

  /**
   * Static shortcut for the constructor, taking the same arguments in the same order.
   */
  public static MembersInjector<Application> create(
      MembersInjector<Application> supertypeInjector,
      Provider<MySQLPersister> mMySQLPersisterProvider,
      Provider<UtilEnvironment> utilEnvironmentProvider,
      Provider<MyUtilUseShareProperty> utilUseSharePropertyProvider,
      Provider<Handler> handlerProvider,
      Provider<UtilImageLoader> utilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilNotification> mUtilNotificationProvider) {
    return new Application_MembersInjector(
        supertypeInjector, mMySQLPersisterProvider, utilEnvironmentProvider, utilUseSharePropertyProvider,
        handlerProvider, utilImageLoaderProvider, mUtilBusProvider, mUtilNotificationProvider);
  }
}
