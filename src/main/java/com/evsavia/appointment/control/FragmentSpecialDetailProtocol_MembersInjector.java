/*
 * Injects the JSON serializer into a FragmentSpecialDetailProtocol, after the Fragment supertype
 * injector has run on it. Each injectMembers call fetches the serializer from its provider again
 * and writes it straight into the package-visible field.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSpecialDetailProtocol_MembersInjector implements MembersInjector<FragmentSpecialDetailProtocol> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentSpecialDetailProtocol_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // Java checks these asserts only when assertions are enabled, so with them off a null provider
    // is caught only at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentSpecialDetailProtocol instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs first, so inherited injection is done before this class's field
    // is set.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentSpecialDetailProtocol> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentSpecialDetailProtocol_MembersInjector(
        supertypeInjector, mJSONSerializerProvider);
  }
}
