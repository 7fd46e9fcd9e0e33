/*
 * Dagger Factory that returns the UtilEnvironment from AppModule.provideUtilEnvironment.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilEnvironment;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilEnvironmentFactory implements Factory<UtilEnvironment> {
  private final AppModule module;

  public AppModule_ProvideUtilEnvironmentFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilEnvironment get() {
    // Application_MembersInjector reaches UtilEnvironment through its own Provider. This factory
    // calls the module again on each get().
    UtilEnvironment provided = module.provideUtilEnvironment();
    // A null value is refused with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilEnvironment> create(AppModule module) {
    return new AppModule_ProvideUtilEnvironmentFactory(module);
  }
}
