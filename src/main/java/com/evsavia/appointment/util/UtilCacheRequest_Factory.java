/*
 * Dagger Factory that returns a new UtilCacheRequest on each get, built from the Application its
 * provider supplies; the static create method builds the factory itself.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilCacheRequest_Factory implements Factory<UtilCacheRequest> {
  private final Provider<Application> applicationProvider;

  public UtilCacheRequest_Factory(Provider<Application> applicationProvider) {
    // Checked only when assertions are enabled.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public UtilCacheRequest get() {
    return new UtilCacheRequest(applicationProvider.get());
  }

  public static Factory<UtilCacheRequest> create(Provider<Application> applicationProvider) {
    return new UtilCacheRequest_Factory(applicationProvider);
  }
}
