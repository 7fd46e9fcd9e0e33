/*
 * Builds a UtilVolleyImageLoader for dependency injection by taking a File and a
 * MyUtilExternalStore from their providers and passing both to
 * AppModule.provideUtilVolleyImageLoader. Instances come from the constructor or the static create
 * method, and each get call repeats the whole lookup.
 */
package com.evsavia.appointment.common;

import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.UtilVolleyImageLoader;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

public final class AppModule_ProvideUtilVolleyImageLoaderFactory implements Factory<UtilVolleyImageLoader> {
  private final AppModule module;

  private final Provider<File> fileCacheProvider;

  private final Provider<MyUtilExternalStore> externalStoreProvider;

  public AppModule_ProvideUtilVolleyImageLoaderFactory(
      AppModule module,
      Provider<File> fileCacheProvider,
      Provider<MyUtilExternalStore> externalStoreProvider) {
    assert module != null;
    this.module = module;
    assert fileCacheProvider != null;
    this.fileCacheProvider = fileCacheProvider;
    assert externalStoreProvider != null;
    this.externalStoreProvider = externalStoreProvider;
  }

  @Override
  public UtilVolleyImageLoader get() {
    // Both providers are queried on every get call, before the module method runs.
    UtilVolleyImageLoader provided = module.provideUtilVolleyImageLoader(fileCacheProvider.get(), externalStoreProvider.get());
    // A null from the module is turned into a NullPointerException here rather than being handed
    // to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilVolleyImageLoader> create(
      AppModule module,
      Provider<File> fileCacheProvider,
      Provider<MyUtilExternalStore> externalStoreProvider) {
    return new AppModule_ProvideUtilVolleyImageLoaderFactory(module, fileCacheProvider, externalStoreProvider);
  }
}
