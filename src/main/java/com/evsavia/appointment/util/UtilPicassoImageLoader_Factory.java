/*
 * Dagger factory that supplies UtilPicassoImageLoader instances, each constructed with the
 * Application from the provider. The static create method and the constructor are interchangeable,
 * and get never reuses a previous instance.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilPicassoImageLoader_Factory implements
		Factory<UtilPicassoImageLoader> {
	private final Provider<Application> applicationProvider;

	public UtilPicassoImageLoader_Factory(
			Provider<Application> applicationProvider) {
		assert applicationProvider != null;
		this.applicationProvider = applicationProvider;
	}

	@Override
	public UtilPicassoImageLoader get() {
		return new UtilPicassoImageLoader(applicationProvider.get());
	}

	public static Factory<UtilPicassoImageLoader> create(
			Provider<Application> applicationProvider) {
		return new UtilPicassoImageLoader_Factory(applicationProvider);
	}
}
