/*
 * Sets the injected fields of ActivityUpdatePassword through Dagger's MembersInjector interface.
 * injectMembers first runs the BaseActivity injector on the instance, then takes one UtilSecurity
 * and one UtilTextSpan from their providers. The providers are stored at construction and queried
 * again on every injectMembers call.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilSecurity;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityUpdatePassword_MembersInjector implements MembersInjector<ActivityUpdatePassword> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilSecurity> mUtilSecurityProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivityUpdatePassword_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    // These null checks run only when Java assertions are enabled, so without them a null provider
    // fails later inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilSecurityProvider != null;
    this.mUtilSecurityProvider = mUtilSecurityProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityUpdatePassword instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilSecurity = mUtilSecurityProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  /**
   * Static factory that simply calls the constructor with the same three arguments.
   */
  public static MembersInjector<ActivityUpdatePassword> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilSecurity> mUtilSecurityProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    return new ActivityUpdatePassword_MembersInjector(
        supertypeInjector, mUtilSecurityProvider, mUtilTextSpanProvider);
  }
}
