/*
 * Assigns mUtilTextSpan, mJSONSerializer and mUtilBus on a FragmentLeaderBoardGift, using
 * providers handed to the constructor. Each injectMembers call first lets the Fragment supertype
 * injector run, then pulls one value from each provider in field order. Two injected fragments
 * share objects only if the providers return the same one.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentLeaderBoardGift_MembersInjector implements MembersInjector<FragmentLeaderBoardGift> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentLeaderBoardGift_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // The stored providers are checked only when assertions are enabled. Otherwise a null one
    // stays in place until get() is called on it during injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentLeaderBoardGift instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the subclass fields are set, which keeps the supertype-then-subclass injection
    // order.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Thin factory that returns a new injector for the given supertype injector and providers.
   */
  public static MembersInjector<FragmentLeaderBoardGift> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {    return new FragmentLeaderBoardGift_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, mUtilBusProvider);
  }
}
