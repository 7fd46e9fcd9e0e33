/*
 * Dagger Factory that supplies IWXAPI by delegating each get() to AppModule.provideIWXAPI.
 */
package com.evsavia.appointment.common;

import com.tencent.mm.sdk.openapi.IWXAPI;

import dagger.internal.Factory;

public final class AppModule_ProvideIWXAPIFactory implements Factory<IWXAPI> {
  private final AppModule module;

  public AppModule_ProvideIWXAPIFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IWXAPI get() {
    IWXAPI provided = module.provideIWXAPI();
    // A null result stops injection with NullPointerException instead of leaving the field empty.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<IWXAPI> create(AppModule module) {
    return new AppModule_ProvideIWXAPIFactory(module);
  }
}
