/*
 * Fills an ActivityFellingComment's injected field. It runs the BaseActivity injector first, then
 * sets utilEditText from its provider; a null target throws before either step.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilEditText;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFellingComment_MembersInjector
    implements MembersInjector<ActivityFellingComment> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilEditText> utilEditTextProvider;

  public ActivityFellingComment_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEditText> utilEditTextProvider) {  
    // Asserts run only when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert utilEditTextProvider != null;
    this.utilEditTextProvider = utilEditTextProvider;
  }

  @Override
  public void injectMembers(ActivityFellingComment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Direct field write, so utilEditText must stay non-private and in this package.
    instance.utilEditText = utilEditTextProvider.get();
  }

  /**
   * Static factory that forwards both arguments to the constructor.
   */
  public static MembersInjector<ActivityFellingComment> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEditText> utilEditTextProvider) {  
    return new ActivityFellingComment_MembersInjector(
        supertypeInjector, utilEditTextProvider);
  }
}
