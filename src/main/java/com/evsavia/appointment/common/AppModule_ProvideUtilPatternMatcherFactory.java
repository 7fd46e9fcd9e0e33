/*
 * Dagger Factory for UtilPatternMatcher, taken from AppModule.provideUtilPatternMatcher on each
 * get().
 */
package com.evsavia.appointment.common;

import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilPatternMatcherFactory implements Factory<UtilPatternMatcher> {
  private final AppModule module;

  public AppModule_ProvideUtilPatternMatcherFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilPatternMatcher get() {
    // The factory stores only the module, so every call goes back to it.
    UtilPatternMatcher provided = module.provideUtilPatternMatcher();
    // A null matcher is refused with NullPointerException rather than left in a field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilPatternMatcher> create(AppModule module) {
    return new AppModule_ProvideUtilPatternMatcherFactory(module);
  }
}
