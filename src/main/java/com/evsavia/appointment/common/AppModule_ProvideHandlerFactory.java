/*
 * Dagger Factory that supplies the Handler from AppModule.provideHandler.
 */
package com.evsavia.appointment.common;

import android.os.Handler;

import dagger.internal.Factory;

public final class AppModule_ProvideHandlerFactory implements Factory<Handler> {
  private final AppModule module;

  public AppModule_ProvideHandlerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Handler get() {
    // The module is asked once per get(), with no caching in between.
    Handler provided = module.provideHandler();
    // A null result is refused since the binding is non-@Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Handler> create(AppModule module) {
    return new AppModule_ProvideHandlerFactory(module);
  }
}
