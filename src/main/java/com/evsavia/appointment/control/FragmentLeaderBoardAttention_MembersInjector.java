/*
 * Fills the three injectable fields of a FragmentLeaderBoardAttention (mUtilTextSpan,
 * mJSONSerializer and mUtilBus) from providers captured at construction. injectMembers rejects a
 * null target, then delegates to the Fragment supertype injector before assigning the subclass
 * fields. It calls get() on each provider once per injection.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentLeaderBoardAttention_MembersInjector implements MembersInjector<FragmentLeaderBoardAttention> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentLeaderBoardAttention_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These null checks depend on assertions being enabled. Without them, a null provider is only
    // noticed when injectMembers calls get() on it.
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
  public void injectMembers(FragmentLeaderBoardAttention instance) {
    // This explicit check makes a null target fail with a clear message before any provider is
    // touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Returns a new injector built from the same arguments, in the same order.
   */
  public static MembersInjector<FragmentLeaderBoardAttention> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {    return new FragmentLeaderBoardAttention_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, mUtilBusProvider);
  }
}
