/*
 * Dagger factory that creates a MySQLPersister through its Application constructor and then runs
 * member injection on it; each get call builds a new instance.
 */
package com.evsavia.appointment.model;

import com.evsavia.appointment.common.Application;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MySQLPersister_Factory implements Factory<MySQLPersister> {
  private final MembersInjector<MySQLPersister> membersInjector;
  private final Provider<Application> applicationProvider;

  public MySQLPersister_Factory(
      MembersInjector<MySQLPersister> membersInjector,
      Provider<Application> applicationProvider) {
    // These null checks run only when assertions are enabled.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MySQLPersister get() {
    // The instance is constructed first and its members are injected afterwards, so injected
    // fields are not yet set inside the constructor.
    MySQLPersister instance = new MySQLPersister(applicationProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MySQLPersister> create(
      MembersInjector<MySQLPersister> membersInjector,
      Provider<Application> applicationProvider) {
    return new MySQLPersister_Factory(membersInjector, applicationProvider);
  }
}
