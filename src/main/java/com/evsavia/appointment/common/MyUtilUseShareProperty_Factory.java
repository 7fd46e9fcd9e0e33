/*
 * Builds MyUtilUseShareProperty instances for the dependency graph. Each get() pulls an
 * Application and a UtilEnvironment from their providers, calls the injected constructor, then
 * runs member injection on the new object. The providers are asked again on every call.
 */
package com.evsavia.appointment.common;

import com.evsavia.appointment.common.Application;

import com.dalvoro.framework.util.UtilEnvironment;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilUseShareProperty_Factory implements Factory<MyUtilUseShareProperty> {
  private final MembersInjector<MyUtilUseShareProperty> membersInjector;
  private final Provider<Application> applicationProvider;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;

  public MyUtilUseShareProperty_Factory(
      MembersInjector<MyUtilUseShareProperty> membersInjector,
      Provider<Application> applicationProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {
    // These asserts only run when assertions are enabled, so null arguments otherwise pass through
    // silently.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
  }

  @Override
  public MyUtilUseShareProperty get() {
    MyUtilUseShareProperty instance =
        new MyUtilUseShareProperty(applicationProvider.get(), mUtilEnvironmentProvider.get());
    // Runs after construction, so members it sets are not yet available inside the constructor.
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point that takes the same three collaborators as the constructor.
   */
  public static Factory<MyUtilUseShareProperty> create(
      MembersInjector<MyUtilUseShareProperty> membersInjector,
      Provider<Application> applicationProvider,
      Provider<UtilEnvironment> mUtilEnvironmentProvider) {
    return new MyUtilUseShareProperty_Factory(
        membersInjector, applicationProvider, mUtilEnvironmentProvider);
  }
}
