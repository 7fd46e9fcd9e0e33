/*
 * Dagger Factory that supplies UtilTextSpan from AppModule.provideUtilTextSpan.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilTextSpan;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilTextSpanFactory implements Factory<UtilTextSpan> {
  private final AppModule module;

  public AppModule_ProvideUtilTextSpanFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilTextSpan get() {
    // The module is called on every get().
    UtilTextSpan provided = module.provideUtilTextSpan();
    // Null is refused with NullPointerException, keeping injected fields non-null.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilTextSpan> create(AppModule module) {
    return new AppModule_ProvideUtilTextSpanFactory(module);
  }
}
