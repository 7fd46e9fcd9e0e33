/*
 * Dagger factory for MyUtilDateTime that builds each instance with the no-argument constructor and
 * then hands it to the members injector.
 */
package com.evsavia.appointment.util;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class MyUtilDateTime_Factory implements Factory<MyUtilDateTime> {
  private final MembersInjector<MyUtilDateTime> membersInjector;

  public MyUtilDateTime_Factory(MembersInjector<MyUtilDateTime> membersInjector) {  
    // The assert only runs when the JVM has assertions enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public MyUtilDateTime get() {  
    MyUtilDateTime instance = new MyUtilDateTime();
    // Field and method injection happen after construction, so the constructor cannot rely on
    // injected members.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilDateTime> create(MembersInjector<MyUtilDateTime> membersInjector) {  
    return new MyUtilDateTime_Factory(membersInjector);
  }
}
