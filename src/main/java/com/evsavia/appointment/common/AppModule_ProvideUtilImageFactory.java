/*
 * Dagger Factory for UtilImage backed by AppModule.provideUtilImage.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilImage;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilImageFactory implements Factory<UtilImage> {
  private final AppModule module;

  public AppModule_ProvideUtilImageFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilImage get() {
    // The module is called anew for each request.
    UtilImage provided = module.provideUtilImage();
    // A null result ends in NullPointerException since the binding is non-@Nullable.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilImage> create(AppModule module) {
    return new AppModule_ProvideUtilImageFactory(module);
  }
}
