/*
 * Dagger Factory that hands out the ClipboardManager returned by
 * AppModule.provideClipboardManager.
 */
package com.evsavia.appointment.common;

import android.content.ClipboardManager;

import dagger.internal.Factory;

public final class AppModule_ProvideClipboardManagerFactory implements Factory<ClipboardManager> {
  private final AppModule module;

  public AppModule_ProvideClipboardManagerFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ClipboardManager get() {
    // This calls the module on every get(); whether the same manager comes back each time is up to
    // the module.
    ClipboardManager provided = module.provideClipboardManager();
    // A null result is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ClipboardManager> create(AppModule module) {
    return new AppModule_ProvideClipboardManagerFactory(module);
  }
}
