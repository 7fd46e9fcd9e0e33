/*
 * Dagger-generated injector that fills the two @Inject fields of ActivityPersonListView. It first
 * runs the BaseActivity injector on the same instance, then takes one value from each provider and
 * assigns it to the matching field. create is the factory used to build it from the three
 * dependencies.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.MyUtilImageWorker;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPersonListView_MembersInjector implements MembersInjector<ActivityPersonListView> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilImageWorker> mImageWorkerProvider;

  public ActivityPersonListView_MembersInjector(MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilImageWorker> mImageWorkerProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null dependency is
    // stored as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mImageWorkerProvider != null;
    this.mImageWorkerProvider = mImageWorkerProvider;
  }

  @Override
  public void injectMembers(ActivityPersonListView instance) {
    if (instance == null) {
      // Rejects a null target before any injection is attempted.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class members are injected first, then this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider again, so whether the value is new or shared depends on how the
    // provider is bound.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mImageWorker = mImageWorkerProvider.get();
  }

  public static MembersInjector<ActivityPersonListView> create(MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilImageWorker> mImageWorkerProvider) {
    return new ActivityPersonListView_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mImageWorkerProvider);
  }
}
