/*
 * Dagger members injector for ActivityStart: each injectMembers call runs the BaseActivity
 * injector first, then sets mUtilAnimation from its provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilAnimation;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityStart_MembersInjector implements MembersInjector<ActivityStart> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilAnimation> mUtilAnimationProvider;

  public ActivityStart_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilAnimation> mUtilAnimationProvider) {  
    // These null checks run only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilAnimationProvider != null;
    this.mUtilAnimationProvider = mUtilAnimationProvider;
  }

  @Override
  public void injectMembers(ActivityStart instance) {
    // A null target fails at once, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled before this class's own field.
    supertypeInjector.injectMembers(instance);  
    instance.mUtilAnimation = mUtilAnimationProvider.get();
  }

  /**
   * Only forwards its arguments to the constructor.
   */
  public static MembersInjector<ActivityStart> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilAnimation> mUtilAnimationProvider) {  
    return new ActivityStart_MembersInjector(supertypeInjector, mUtilAnimationProvider);
  }
  
}
