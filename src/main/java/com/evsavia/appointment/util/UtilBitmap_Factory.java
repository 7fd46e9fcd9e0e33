/*
 * Dagger factory for UtilBitmap: get builds a new instance from the Application the provider
 * supplies, then runs the members injector on it before returning it. create is the static way to
 * build this factory.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilBitmap_Factory implements Factory<UtilBitmap> {
  private final MembersInjector<UtilBitmap> membersInjector;
  private final Provider<Application> applicationProvider;

  public UtilBitmap_Factory(
      MembersInjector<UtilBitmap> membersInjector,
      Provider<Application> applicationProvider) {
    // These asserts reject null dependencies only when JVM assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UtilBitmap get() {
    UtilBitmap instance = new UtilBitmap(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UtilBitmap> create(
      MembersInjector<UtilBitmap> membersInjector,
      Provider<Application> applicationProvider) {
    return new UtilBitmap_Factory(membersInjector, applicationProvider);
  }
}
