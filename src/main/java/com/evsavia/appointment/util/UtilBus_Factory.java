/*
 * Dagger Factory that builds a new UtilBus on each get call. It takes an Application and a Handler
 * from their providers, calls the constructor, and then runs the members injector on the result.
 */
package com.evsavia.appointment.util;

import android.os.Handler;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilBus_Factory implements Factory<UtilBus> {
  private final MembersInjector<UtilBus> membersInjector;

  private final Provider<Application> applicationProvider;

  private final Provider<Handler> handlerProvider;

  public UtilBus_Factory(
      MembersInjector<UtilBus> membersInjector,
      Provider<Application> applicationProvider,
      Provider<Handler> handlerProvider) {
    // These asserts reject null providers only when the JVM runs with assertions enabled;
    // otherwise a null shows up later, in get.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public UtilBus get() {
    UtilBus instance = new UtilBus(applicationProvider.get(), handlerProvider.get());
    // Member injection runs after construction, so injected fields are not yet set while the
    // UtilBus constructor runs.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<UtilBus> create(
      MembersInjector<UtilBus> membersInjector,
      Provider<Application> applicationProvider,
      Provider<Handler> handlerProvider) {
    return new UtilBus_Factory(membersInjector, applicationProvider, handlerProvider);
  }
}
