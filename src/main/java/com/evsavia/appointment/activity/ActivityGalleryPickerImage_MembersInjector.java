/*
 * Dagger MembersInjector for ActivityGalleryPickerImage: it holds providers for UtilEnvironment
 * and ImageLoader plus the BaseActivity injector. injectMembers runs the base injector first, then
 * sets the activity's two fields from the providers.
 */
package com.evsavia.appointment.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvoro.framework.util.UtilEnvironment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityGalleryPickerImage_MembersInjector
    implements MembersInjector<ActivityGalleryPickerImage> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilEnvironment> mUtilEnvironmentProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public ActivityGalleryPickerImage_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<ImageLoader> mImageLoaderProvider) {
    // The assertions reject null collaborators only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilEnvironmentProvider != null;
    this.mUtilEnvironmentProvider = mUtilEnvironmentProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityGalleryPickerImage instance) {
    // A null target fails at once, before any injection runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before the subclass fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilEnvironment = mUtilEnvironmentProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  /**
   * Static factory that passes the same three collaborators to the constructor.
   */
  public static MembersInjector<ActivityGalleryPickerImage> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEnvironment> mUtilEnvironmentProvider,
      Provider<ImageLoader> mImageLoaderProvider) {
    return new ActivityGalleryPickerImage_MembersInjector(
        supertypeInjector, mUtilEnvironmentProvider, mImageLoaderProvider);
  }
}
