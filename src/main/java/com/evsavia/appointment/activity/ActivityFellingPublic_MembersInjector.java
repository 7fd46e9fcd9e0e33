/*
 * Dagger members injector that fills ActivityFellingPublic's injected fields: it first runs the
 * BaseActivity injector, then assigns a UtilFile and a UtilBus taken from their providers. The
 * static create factory builds it from those three dependencies, which the constructor checks for
 * null only when assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.android.util.UtilFile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFellingPublic_MembersInjector
    implements MembersInjector<ActivityFellingPublic> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilFile> mUtilFileProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityFellingPublic_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilFile> mUtilFileProvider,
      Provider<UtilBus> mUtilBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilFileProvider != null;
    this.mUtilFileProvider = mUtilFileProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityFellingPublic instance) {
    // A null target fails fast with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own, and each provider is asked again on
    // every call.
    supertypeInjector.injectMembers(instance);
    instance.mUtilFile = mUtilFileProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityFellingPublic> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilFile> mUtilFileProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityFellingPublic_MembersInjector(
        supertypeInjector, mUtilFileProvider, mUtilBusProvider);
  }
}
