/*
 * Dagger Factory for UtilFile, forwarding each get() to AppModule.provideUtilFile.
 */
package com.evsavia.appointment.common;

import com.dalvoro.frameworkxt.android.util.UtilFile;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilFileFactory implements Factory<UtilFile> {
  private final AppModule module;

  public AppModule_ProvideUtilFileFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilFile get() {
    // The module answers every request; the factory holds no copy.
    UtilFile provided = module.provideUtilFile();
    // A null UtilFile fails here instead of being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilFile> create(AppModule module) {
    return new AppModule_ProvideUtilFileFactory(module);
  }
}
