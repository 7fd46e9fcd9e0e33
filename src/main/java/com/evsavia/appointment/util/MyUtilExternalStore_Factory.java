/*
 * Dagger factory for MyUtilExternalStore. It takes the Application from its provider, passes it to
 * the @Inject constructor and then runs members injection on the new object.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilExternalStore_Factory implements Factory<MyUtilExternalStore> {
  private final MembersInjector<MyUtilExternalStore> membersInjector;
  private final Provider<Application> applicationProvider;

  public MyUtilExternalStore_Factory(MembersInjector<MyUtilExternalStore> membersInjector, Provider<Application> applicationProvider) {  
    // The asserts check the arguments only when assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyUtilExternalStore get() {  
    // The provider is queried on each get(), so each call builds a new store.
    MyUtilExternalStore instance = new MyUtilExternalStore(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilExternalStore> create(MembersInjector<MyUtilExternalStore> membersInjector, Provider<Application> applicationProvider) {  
    return new MyUtilExternalStore_Factory(membersInjector, applicationProvider);
  }
}
