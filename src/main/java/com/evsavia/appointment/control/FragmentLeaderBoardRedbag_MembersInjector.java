/*
 * Injects a FragmentLeaderBoardRedbag with four dependencies (mUtilTextSpan, mJSONSerializer,
 * imageLoader and mUtilBus), each taken from its own Provider. The constructor keeps the providers
 * and the Fragment supertype injector. injectMembers throws on a null target, runs the supertype
 * injector, then assigns the four fields in that order. Unlike the attention and gift injectors,
 * this one also carries a UtilVolleyImageLoader provider.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentLeaderBoardRedbag_MembersInjector implements MembersInjector<FragmentLeaderBoardRedbag> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilVolleyImageLoader> imageLoaderProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentLeaderBoardRedbag_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilVolleyImageLoader> imageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts guard against null arguments only when assertions are on. With them off, a
    // missing provider fails later with a NullPointerException inside injectMembers.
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
  public void injectMembers(FragmentLeaderBoardRedbag instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection comes first, so the Fragment-level members are ready before the fields
    // below are filled.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    // The field written here is named imageLoader on the fragment, without the m prefix the other
    // injected fields use.
    instance.imageLoader = imageLoaderProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentLeaderBoardRedbag> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilVolleyImageLoader> imageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {    return new FragmentLeaderBoardRedbag_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, imageLoaderProvider, mUtilBusProvider);
  }
}
