/*
 * Fills the @Inject field of ActivityBusinessCardHome. create builds the injector from the
 * BaseActivity injector and a provider, and injectMembers first runs the base class injection,
 * then sets mUtilUseShareProperty from the provider.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityBusinessCardHome_MembersInjector
    implements MembersInjector<ActivityBusinessCardHome> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public ActivityBusinessCardHome_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(ActivityBusinessCardHome instance) {
    // A null instance is rejected with NullPointerException before any injection runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are injected before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<ActivityBusinessCardHome> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    return new ActivityBusinessCardHome_MembersInjector(
        supertypeInjector, mUtilUseSharePropertyProvider);
  }
}
