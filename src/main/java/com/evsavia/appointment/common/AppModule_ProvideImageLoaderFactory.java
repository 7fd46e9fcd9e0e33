/*
 * Dagger Factory for ImageLoader. It forwards every get() to AppModule.provideImageLoader.
 */
package com.evsavia.appointment.common;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Factory;

public final class AppModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final AppModule module;

  public AppModule_ProvideImageLoaderFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ImageLoader get() {
    // This factory adds no caching; a single shared loader comes only from what the module
    // returns.
    ImageLoader provided = module.provideImageLoader();
    // A null loader is rejected with NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImageLoader> create(AppModule module) {
    return new AppModule_ProvideImageLoaderFactory(module);
  }
}
