/*
 * Dagger Factory for DisplayImageOptions. It forwards each get() to
 * AppModule.provideDisplayImageOptions.
 */
package com.evsavia.appointment.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import dagger.internal.Factory;

public final class AppModule_ProvideDisplayImageOptionsFactory implements Factory<DisplayImageOptions> {
  private final AppModule module;

  public AppModule_ProvideDisplayImageOptionsFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DisplayImageOptions get() {
    // The factory stores nothing. Any sharing of one options object between callers depends on
    // what the module returns.
    DisplayImageOptions provided = module.provideDisplayImageOptions();
    // A null is rejected because the provider method is not declared @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<DisplayImageOptions> create(AppModule module) {
    return new AppModule_ProvideDisplayImageOptionsFactory(module);
  }
}
