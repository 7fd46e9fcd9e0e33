/*
 * Fills FragmentHomeSquarePerson's injected field: injectMembers first runs the Fragment supertype
 * injector, then stores a JSONSerializer from its provider in mJSONSerializer.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentHomeSquarePerson_MembersInjector implements MembersInjector<FragmentHomeSquarePerson> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentHomeSquarePerson_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These asserts check only when assertions are enabled; otherwise a null provider is stored
    // and injectMembers throws a NullPointerException when it calls get.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentHomeSquarePerson instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get is called on every injection, and the provider decides whether the same serializer comes
    // back.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentHomeSquarePerson> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new FragmentHomeSquarePerson_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
