/*
 * Injects ActivitySpecialPublic's fields for Dagger: it runs the BaseActivity injector first, then
 * sets mUtilFile from its provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.android.util.UtilFile;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySpecialPublic_MembersInjector implements MembersInjector<ActivitySpecialPublic> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilFile> mUtilFileProvider;

  public ActivitySpecialPublic_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilFile> mUtilFileProvider) {  
    // These null checks run only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilFileProvider != null;
    this.mUtilFileProvider = mUtilFileProvider;
  }

  @Override
  public void injectMembers(ActivitySpecialPublic instance) {  
    // A null instance throws a NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass members are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.mUtilFile = mUtilFileProvider.get();
  }

  public static MembersInjector<ActivitySpecialPublic> create(
      MembersInjector<BaseActivity> supertypeInjector, Provider<UtilFile> mUtilFileProvider) {  
    // Each call returns a new injector around the given injector and provider.
    return new ActivitySpecialPublic_MembersInjector(supertypeInjector, mUtilFileProvider);
  }
}
