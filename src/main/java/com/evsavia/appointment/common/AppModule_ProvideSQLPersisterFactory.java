/*
 * Dagger Factory for SQLPersister. Each get() delegates to AppModule.provideSQLPersister.
 */
package com.evsavia.appointment.common;

import com.dalvoro.frameworkxt.android.model.SQLPersister;

import dagger.internal.Factory;

public final class AppModule_ProvideSQLPersisterFactory implements Factory<SQLPersister> {
  private final AppModule module;

  public AppModule_ProvideSQLPersisterFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SQLPersister get() {
    // This class keeps no instance itself, so sharing one persister depends on the module.
    SQLPersister provided = module.provideSQLPersister();
    // A null persister is refused.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SQLPersister> create(AppModule module) {
    return new AppModule_ProvideSQLPersisterFactory(module);
  }
}
