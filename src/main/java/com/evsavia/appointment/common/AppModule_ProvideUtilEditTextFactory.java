/*
 * Dagger Factory for UtilEditText. Every get() is answered by AppModule.provideUtilEditText.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilEditText;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilEditTextFactory implements Factory<UtilEditText> {
  private final AppModule module;

  public AppModule_ProvideUtilEditTextFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilEditText get() {
    // The module is consulted each time; whether it returns one shared object is decided there.
    UtilEditText provided = module.provideUtilEditText();
    // A null is rejected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilEditText> create(AppModule module) {
    return new AppModule_ProvideUtilEditTextFactory(module);
  }
}
