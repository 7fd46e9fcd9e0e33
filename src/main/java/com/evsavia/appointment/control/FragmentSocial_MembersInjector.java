/*
 * Fills the three injected fields of FragmentSocial after first running the Fragment supertype
 * injector. The constructor or create stores the providers, and each injectMembers call takes a
 * fresh value from each provider and assigns it to the matching field.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocial_MembersInjector implements MembersInjector<FragmentSocial> {
  /**
   * Runs before any field of this class is assigned.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  /**
   * Here the bus provider comes before the share-property provider, so callers must pass them in
   * that order.
   */
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public FragmentSocial_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    // These null checks only apply when Java assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(FragmentSocial instance) {
    // A null target throws before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Direct assignment from this package requires these fields to keep their names and stay
    // non-private.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  /**
   * Static factory equivalent to the constructor, with the bus provider again placed before the
   * share-property provider.
   */
  public static MembersInjector<FragmentSocial> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {
    return new FragmentSocial_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mUtilBusProvider,
        mUtilUseSharePropertyProvider);
  }
}
