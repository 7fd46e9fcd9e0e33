/*
 * Fills FragmentSocialChat's three injected fields, the JSON serializer, the event bus and the
 * shared-property helper, from dagger Providers. Each injectMembers call first runs the Fragment
 * supertype injector, then sets each field.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialChat_MembersInjector implements MembersInjector<FragmentSocialChat> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;

  public FragmentSocialChat_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {  
    // These null checks only run when Java assertions are enabled.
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
  public void injectMembers(FragmentSocialChat instance) {  
    // A null target throws before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each call takes a fresh get from every provider, so what the fragment receives depends on
    // each provider's own scoping.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
  }

  /**
   * This static factory builds the injector with its arguments passed straight through to the
   * constructor.
   */
  public static MembersInjector<FragmentSocialChat> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider) {  
      return new FragmentSocialChat_MembersInjector(supertypeInjector, mJSONSerializerProvider, mUtilBusProvider, mUtilUseSharePropertyProvider);
  }
}
