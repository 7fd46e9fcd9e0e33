/*
 * Fills the injected fields of a FragmentAttentionFelling. injectMembers delegates to the Fragment
 * supertype injector first. It then assigns a JSON serializer, a shared-property utility and a
 * Volley-based image loader, each pulled from its own provider. The constructor and the static
 * create factory only keep the four collaborators, so injectMembers can be called on any number of
 * instances.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentAttentionFelling_MembersInjector implements MembersInjector<FragmentAttentionFelling> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider;

  public FragmentAttentionFelling_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider) {
    // These checks only fire with assertions enabled; without them a null provider is kept and
    // breaks at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilVolleyImageLoaderProvider != null;
    this.mUtilVolleyImageLoaderProvider = mUtilVolleyImageLoaderProvider;
  }

  @Override
  public void injectMembers(FragmentAttentionFelling instance) {
    // Null targets fail immediately with a descriptive NullPointerException instead of at the
    // first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's fields, so the order from base to
    // subclass is preserved.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    // Providers are queried on every injection, so each fragment receives whatever the
    // image-loader binding hands out at that moment.
    instance.mUtilVolleyImageLoader = mUtilVolleyImageLoaderProvider.get();
  }

  /**
   * The static factory mirrors the constructor argument for argument; the argument order must
   * match the field order expected by the caller.
   */
  public static MembersInjector<FragmentAttentionFelling> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider) {
    return new FragmentAttentionFelling_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider,
        mUtilVolleyImageLoaderProvider);
  }
}
