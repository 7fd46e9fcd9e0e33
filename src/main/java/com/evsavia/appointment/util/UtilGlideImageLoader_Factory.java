/*
 * Dagger Factory that creates a fresh UtilGlideImageLoader from the provider's Application on each
 * get call; create wraps a given provider in a new factory.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilGlideImageLoader_Factory implements Factory<UtilGlideImageLoader> {
  private final Provider<Application> applicationProvider;

  public UtilGlideImageLoader_Factory(Provider<Application> applicationProvider) {
    // This assert takes effect only when assertions are enabled.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UtilGlideImageLoader get() {
    return new UtilGlideImageLoader(applicationProvider.get());
  }

  public static Factory<UtilGlideImageLoader> create(Provider<Application> applicationProvider) {
    return new UtilGlideImageLoader_Factory(applicationProvider);
  }
}
