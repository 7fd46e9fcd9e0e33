/*
 * Dagger Factory for the Executor bound by AppModule.provideInitThread.
 * AppModule_ProvideFilesDirFactory takes a Provider of this same Executor type.
 */
package com.evsavia.appointment.common;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

public final class AppModule_ProvideInitThreadFactory implements Factory<Executor> {
  private final AppModule module;

  public AppModule_ProvideInitThreadFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Executor get() {
    // The module is called anew for every get().
    Executor provided = module.provideInitThread();
    // A null executor is refused with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Executor> create(AppModule module) {
    return new AppModule_ProvideInitThreadFactory(module);
  }
}
