/*
 * Sets the single bus field of a FragmentHomeLeaderBoard. injectMembers runs the Fragment
 * supertype injector first and then assigns one UtilBus from its provider per call. The static
 * create factory simply forwards both arguments to the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHomeLeaderBoard_MembersInjector
    implements MembersInjector<FragmentHomeLeaderBoard> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentHomeLeaderBoard_MembersInjector(
      MembersInjector<Fragment> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    // The null checks only take effect with assertions enabled; otherwise a null provider surfaces
    // later, when injectMembers calls get().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentHomeLeaderBoard instance) {
    // A null target is rejected before any injection step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentHomeLeaderBoard> create(
      MembersInjector<Fragment> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    return new FragmentHomeLeaderBoard_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
