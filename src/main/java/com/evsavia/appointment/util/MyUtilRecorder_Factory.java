/*
 * Dagger factory for MyUtilRecorder that creates an instance with the no-argument constructor and
 * then applies members injection.
 */
package com.evsavia.appointment.util;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class MyUtilRecorder_Factory implements Factory<MyUtilRecorder> {
  private final MembersInjector<MyUtilRecorder> membersInjector;

  public MyUtilRecorder_Factory(MembersInjector<MyUtilRecorder> membersInjector) {  
    // Only checked when assertions are enabled at runtime.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
  }

  @Override
  public MyUtilRecorder get() {  
    // Each get() returns a new instance.
    MyUtilRecorder instance = new MyUtilRecorder();
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilRecorder> create(MembersInjector<MyUtilRecorder> membersInjector) {  
    return new MyUtilRecorder_Factory(membersInjector);
  }
}
