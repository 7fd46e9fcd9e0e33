/*
 * Dagger factory for MyUtilImageWorker. It constructs the worker with the Application from its
 * provider and then lets the members injector fill the remaining dependencies.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilImageWorker_Factory implements Factory<MyUtilImageWorker> {
  private final MembersInjector<MyUtilImageWorker> membersInjector;
  private final Provider<Application> applicationProvider;

  public MyUtilImageWorker_Factory(MembersInjector<MyUtilImageWorker> membersInjector, Provider<Application> applicationProvider) {  
    // These null checks only take effect when the JVM runs with assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyUtilImageWorker get() {  
    // Construction must come before injectMembers, which needs an existing instance.
    MyUtilImageWorker instance = new MyUtilImageWorker(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilImageWorker> create(MembersInjector<MyUtilImageWorker> membersInjector, Provider<Application> applicationProvider) {  
    return new MyUtilImageWorker_Factory(membersInjector, applicationProvider);
  }
}
