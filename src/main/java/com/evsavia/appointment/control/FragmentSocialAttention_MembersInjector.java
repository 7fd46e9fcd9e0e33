/*
 * Fills the injected fields of a FragmentSocialAttention as a dagger MembersInjector. It stores
 * the Fragment supertype injector and two providers. injectMembers runs the supertype injector,
 * then sets mUtilBus and mUtilUseShareProperty from their providers. The constructor's null checks
 * are asserts, so they apply only when assertions are enabled.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialAttention_MembersInjector implements MembersInjector<FragmentSocialAttention> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentSocialAttention_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentSocialAttention instance) {
    // A null instance throws NullPointerException before any injection happens.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-type injection comes first, then the two fields of this class.
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<FragmentSocialAttention> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new FragmentSocialAttention_MembersInjector(
        supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
