/*
 * Fills FragmentRecommend's injected fields. injectMembers first runs the injector for the
 * Fragment supertype, then sets mUtilBus and mJSONSerializer from their providers, calling get()
 * on each provider once per injection. create wraps the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentRecommend_MembersInjector
    implements MembersInjector<FragmentRecommend> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentRecommend_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // These null checks run only when the JVM has assertions enabled. Without them a null provider
    // fails later, at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentRecommend instance) {
    // A null target throws right away, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentRecommend> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentRecommend_MembersInjector(
        supertypeInjector, mUtilBusProvider, mJSONSerializerProvider);
  }
}
