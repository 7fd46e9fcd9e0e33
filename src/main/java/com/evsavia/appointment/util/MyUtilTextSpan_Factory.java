/*
 * Dagger factory for MyUtilTextSpan. It uses the Application-taking constructor, not the
 * no-argument one, and then injects members into the result.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyUtilTextSpan_Factory implements Factory<MyUtilTextSpan> {
  private final MembersInjector<MyUtilTextSpan> membersInjector;
  private final Provider<Application> applicationProvider;

  public MyUtilTextSpan_Factory(MembersInjector<MyUtilTextSpan> membersInjector, Provider<Application> applicationProvider) {  
    // The asserts reject null arguments only when assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyUtilTextSpan get() {  
    // The Application is fetched from the provider on each call, and a new instance is built each
    // time.
    MyUtilTextSpan instance = new MyUtilTextSpan(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilTextSpan> create(MembersInjector<MyUtilTextSpan> membersInjector, Provider<Application> applicationProvider) {  
    return new MyUtilTextSpan_Factory(membersInjector, applicationProvider);
  }
}
