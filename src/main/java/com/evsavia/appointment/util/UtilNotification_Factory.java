/*
 * Dagger factory that creates a new UtilNotification from the current Application provider value
 * on every get call. The assert only rejects a null provider when assertions are enabled.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilNotification_Factory implements Factory<UtilNotification> {
	private final Provider<Application> applicationProvider;

	public UtilNotification_Factory(Provider<Application> applicationProvider) {
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public UtilNotification get() {
		return new UtilNotification(applicationProvider.get());
	}

	public static Factory<UtilNotification> create(
			Provider<Application> applicationProvider) {
		return new UtilNotification_Factory(applicationProvider);
	}
}
