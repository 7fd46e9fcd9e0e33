/*
 * Dagger Factory handing out the UtilAnimation from AppModule.provideUtilAnimation.
 */
package com.evsavia.appointment.common;

import com.dalvoro.framework.util.UtilAnimation;

import dagger.internal.Factory;

public final class AppModule_ProvideUtilAnimationFactory implements Factory<UtilAnimation> {
  private final AppModule module;

  public AppModule_ProvideUtilAnimationFactory(AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UtilAnimation get() {
    // The module method runs on every get(); this class does no caching.
    UtilAnimation provided = module.provideUtilAnimation();
    // Null is not allowed for this non-@Nullable binding and ends in NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UtilAnimation> create(AppModule module) {
    return new AppModule_ProvideUtilAnimationFactory(module);
  }
}
