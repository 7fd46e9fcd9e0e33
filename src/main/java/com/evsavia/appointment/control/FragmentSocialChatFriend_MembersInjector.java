/*
 * Dagger members injector for FragmentSocialChatFriend. It keeps an injector for the Fragment
 * supertype plus providers for a JSONSerializer, a MyUtilUseShareProperty and a UtilBus.
 * injectMembers runs the supertype injector first, then sets the fragment's three fields, calling
 * get on each provider every time. Instances come from create or directly from the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialChatFriend_MembersInjector
    implements MembersInjector<FragmentSocialChatFriend> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentSocialChatFriend_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider fails
    // later inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentSocialChatFriend instance) {
    // A null instance is rejected before any provider is consulted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members go first so Fragment-level fields exist before this class's own are set.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentSocialChatFriend> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new FragmentSocialChatFriend_MembersInjector(supertypeInjector, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
