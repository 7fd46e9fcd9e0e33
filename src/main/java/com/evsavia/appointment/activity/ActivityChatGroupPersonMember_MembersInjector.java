/*
 * Fills the injectable fields of an ActivityChatGroupPersonMember. The BaseActivity injector runs
 * first, then mJSONSerializer, mUtilImageLoader and mUtilBus are set from their providers. The
 * constructor and the static create method take the same four collaborators in the same order, and
 * the object reads the providers again on each injection.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroupPersonMember_MembersInjector
    implements MembersInjector<ActivityChatGroupPersonMember> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityChatGroupPersonMember_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These asserts only take effect with assertions enabled; otherwise a null provider is stored
    // here and fails with a NullPointerException when injectMembers first calls get on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroupPersonMember instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own, so BaseActivity's dependencies are
    // set by the time the three subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityChatGroupPersonMember> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityChatGroupPersonMember_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilImageLoaderProvider, mUtilBusProvider);
  }
}
