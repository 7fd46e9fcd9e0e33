/*
 * Dagger Factory for UtilUniversalImageLoader, taken from
 * AppModule.provideUtilUniversalImageLoader.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilUniversalImageLoader;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilUniversalImageLoaderFactory implements Factory<UtilUniversalImageLoader> {
  private final AppModule module;

  public AppModule_ProvideUtilUniversalImageLoaderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilUniversalImageLoader get() {
    // This is distinct from the ImageLoader binding, which has its own factory. Each get() calls
    // the module again.
    UtilUniversalImageLoader provided = module.provideUtilUniversalImageLoader();
    // A null result fails with NullPointerException rather than being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilUniversalImageLoader> create(AppModule module) {
    return new AppModule_ProvideUtilUniversalImageLoaderFactory(module);
  }
}
