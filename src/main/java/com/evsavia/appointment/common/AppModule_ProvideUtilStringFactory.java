/*
 * Dagger Factory for this package's UtilString. Each get() delegates to
 * AppModule.provideUtilString.
 */
package com.evsavia.appointment.common;

import com.evsavia.appointment.util.UtilString;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilStringFactory implements Factory<UtilString> {
  private final AppModule module;

  public AppModule_ProvideUtilStringFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilString get() {
    // No caching happens here; each get() reaches the module.
    UtilString provided = module.provideUtilString();
    // A null result is rejected because the binding is not @Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilString> create(AppModule module) {
    return new AppModule_ProvideUtilStringFactory(module);
  }
}
