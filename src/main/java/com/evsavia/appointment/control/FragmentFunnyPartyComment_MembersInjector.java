/*
 * Fills the five @Inject fields of FragmentFunnyPartyComment from providers supplied at
 * construction, after running the injector for its Fragment supertype. The static create method
 * builds an instance from the same six arguments.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFunnyPartyComment_MembersInjector implements MembersInjector<FragmentFunnyPartyComment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<UtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilImageLoader> utilImageLoaderProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentFunnyPartyComment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> utilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // as is and causes a NullPointerException when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert utilImageLoaderProvider != null;
    this.utilImageLoaderProvider = utilImageLoaderProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentFunnyPartyComment instance) {
    // A null instance is rejected up front with an explicit message instead of failing on the
    // first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first and the fragment's own fields after them; each get()
    // asks its provider again, and whether that returns a shared object depends on the provider.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.utilImageLoader = utilImageLoaderProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentFunnyPartyComment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> utilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {    return new FragmentFunnyPartyComment_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider, utilImageLoaderProvider, mUtilBusProvider);
  }
}
