/*
 * Dagger Factory for UtilImageLoader. Each get asks its three providers for an Application, a
 * Universal Image Loader ImageLoader and a UtilUniversalImageLoader, and passes them in that order
 * to a new UtilImageLoader. Whether the providers return shared or fresh objects is up to them,
 * since this class keeps no instance of its own.
 */
package com.evsavia.appointment.util;

import com.evsavia.appointment.common.Application;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvoro.framework.util.UtilUniversalImageLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UtilImageLoader_Factory implements Factory<UtilImageLoader> {
  private final Provider<Application> applicationProvider;

  private final Provider<ImageLoader> mImageLoaderProvider;

  private final Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider;

  public UtilImageLoader_Factory(
      Provider<Application> applicationProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider) {
    // Null providers are caught here only when assertions are enabled; otherwise the failure
    // appears on the first get.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
    assert mUtilUniversalImageLoaderProvider != null;
    this.mUtilUniversalImageLoaderProvider = mUtilUniversalImageLoaderProvider;
  }

  @Override
  public UtilImageLoader get() {
    return new UtilImageLoader(
        applicationProvider.get(),
        mImageLoaderProvider.get(),
        mUtilUniversalImageLoaderProvider.get());
  }

  public static Factory<UtilImageLoader> create(
      Provider<Application> applicationProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider) {
    return new UtilImageLoader_Factory(
        applicationProvider, mImageLoaderProvider, mUtilUniversalImageLoaderProvider);
  }
}
