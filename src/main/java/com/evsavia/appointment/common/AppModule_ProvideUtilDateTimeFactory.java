/*
 * Dagger Factory for UtilDateTime, delegating each get() to AppModule.provideUtilDateTime.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilDateTime;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilDateTimeFactory implements Factory<UtilDateTime> {
  private final AppModule module;

  public AppModule_ProvideUtilDateTimeFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilDateTime get() {
    // Nothing is remembered between calls.
    UtilDateTime provided = module.provideUtilDateTime();
    // A null result stops injection with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilDateTime> create(AppModule module) {
    return new AppModule_ProvideUtilDateTimeFactory(module);
  }
}
