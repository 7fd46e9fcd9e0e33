/*
 * Dagger factory that builds a fresh UtilLocalBroadcast from the provided Application each time
 * get is called. It does not cache, so the @Singleton scope must be applied by whatever wraps this
 * factory.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilLocalBroadcast_Factory implements
		Factory<UtilLocalBroadcast> {
	private final Provider<Application> applicationProvider;

	public UtilLocalBroadcast_Factory(Provider<Application> applicationProvider) {
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public UtilLocalBroadcast get() {
		return new UtilLocalBroadcast(applicationProvider.get());
	}

	public static Factory<UtilLocalBroadcast> create(
			Provider<Application> applicationProvider) {
		return new UtilLocalBroadcast_Factory(applicationProvider);
	}
}
