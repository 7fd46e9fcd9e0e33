/*
 * Injects the JSON serializer into a FragmentSpecialDetailNew, after the Fragment supertype
 * injector has run on it. Each injectMembers call fetches the serializer from its provider again
 * and writes it straight into the package-visible field.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSpecialDetailNew_MembersInjector implements MembersInjector<FragmentSpecialDetailNew> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentSpecialDetailNew_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentSpecialDetailNew instance) {
    // A null target fails here with an explicit message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  /**
   * Static factory that only forwards to the constructor; the same non-null rule applies to both
   * arguments.
   */
  public static MembersInjector<FragmentSpecialDetailNew> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentSpecialDetailNew_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
