/*
 * Fills the single injected field of a FragmentExchange. injectMembers first lets the Fragment
 * supertype injector run, then assigns the JSON serializer from its provider. The constructor and
 * create factory only store the two collaborators, and a null target is rejected with a
 * NullPointerException before anything is injected.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentExchange_MembersInjector implements MembersInjector<FragmentExchange> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentExchange_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // Checked only when assertions are enabled; otherwise a null argument is stored and surfaces
    // later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentExchange instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first so base-class members are ready before the serializer field is set.
    supertypeInjector.injectMembers(instance);
    // The provider is asked on every call, so sharing of the serializer depends on its binding.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentExchange> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentExchange_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
