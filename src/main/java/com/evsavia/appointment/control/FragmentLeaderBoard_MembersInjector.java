/*
 * Wires a FragmentLeaderBoard's fields (mUtilTextSpan, mJSONSerializer, imageLoader and mUtilBus)
 * from providers passed in once at construction. The same injector can serve many fragments. Each
 * injectMembers call checks for null, hands the instance to the Fragment supertype injector, then
 * requests a value from every provider.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentLeaderBoard_MembersInjector implements MembersInjector<FragmentLeaderBoard> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilVolleyImageLoader> imageLoaderProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentLeaderBoard_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilVolleyImageLoader> imageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These argument checks depend on assertions being enabled. In a normal run a null provider is
    // kept and only breaks at the matching get() call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentLeaderBoard instance) {
    // Thrown before the supertype injector runs, so a null target leaves no field half-assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Builds the injector from the same five arguments and adds no checks beyond the constructor's
   * asserts.
   */
  public static MembersInjector<FragmentLeaderBoard> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilVolleyImageLoader> imageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {    return new FragmentLeaderBoard_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, imageLoaderProvider, mUtilBusProvider);
  }
}
