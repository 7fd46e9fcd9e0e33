/*
 * Dagger members injector for FragmentSocialChatConversation. It holds an injector for the
 * Fragment supertype and providers for a JSONSerializer and a UtilBus. injectMembers fills the
 * fragment's two fields from those providers, calling get on each one at every injection.
 * Instances come from create or directly from the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialChatConversation_MembersInjector
    implements MembersInjector<FragmentSocialChatConversation> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentSocialChatConversation_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider shows
    // up later as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentSocialChatConversation instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first, then this class's fields. A null instance is rejected
    // before any provider is touched.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentSocialChatConversation> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new FragmentSocialChatConversation_MembersInjector(supertypeInjector, mJSONSerializerProvider, mUtilBusProvider);
  }
}
