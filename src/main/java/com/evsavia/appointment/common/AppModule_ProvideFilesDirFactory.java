/*
 * Dagger Factory for the files-directory File. Unlike the single-argument factories here, it needs
 * a second input: an Executor from its own Provider.
 */
package com.evsavia.appointment.common;

import dagger.internal.Factory;

import java.io.File;
import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class AppModule_ProvideFilesDirFactory implements Factory<File> {
  private final AppModule module;

  /**
   * This provider is consulted afresh on each get(), never at construction.
   */
  private final Provider<Executor> initThreadProvider;

  public AppModule_ProvideFilesDirFactory(
      AppModule module,
      Provider<Executor> initThreadProvider) {
    assert module != null;
    this.module = module;
    assert initThreadProvider != null;
    this.initThreadProvider = initThreadProvider;
  }

  @Override
  public File get() {
    // Each call first pulls an Executor from initThreadProvider, then passes it into
    // provideFilesDir. Every File request therefore also triggers that Executor provider.
    File provided = module.provideFilesDir(initThreadProvider.get());
    // A null directory ends in NullPointerException rather than reaching the injected field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<File> create(
      AppModule module,
      Provider<Executor> initThreadProvider) {
    return new AppModule_ProvideFilesDirFactory(module, initThreadProvider);
  }
}
