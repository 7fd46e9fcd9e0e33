/*
 * Injects three collaborators into a FragmentSpecial: the text-span helper, the JSON serializer
 * and the shared-property helper, after running the injector for its Fragment supertype. The
 * providers are fixed when the injector is built, through the constructor or create. Each
 * injectMembers call asks every provider again and assigns the results straight to the fragment's
 * package-visible fields, so the fragment sees whatever instance each provider hands out at that
 * moment.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSpecial_MembersInjector implements MembersInjector<FragmentSpecial> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public FragmentSpecial_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    // Java checks these asserts only when assertions are enabled; with them off, a null provider
    // fails later, on its get() call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
  }

  @Override
  public void injectMembers(FragmentSpecial instance) {
    // A null target is rejected before any work, so no provider is called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs before the three field assignments, so inherited members are
    // ready first.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    // Fields are filled in declaration order, and a provider that throws leaves the fields after
    // it unset.
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  /**
   * Takes the same four arguments, in the same order, as the constructor it forwards to.
   */
  public static MembersInjector<FragmentSpecial> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
    return new FragmentSpecial_MembersInjector(
        supertypeInjector,
        mUtilTextSpanProvider,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider);
  }
}
