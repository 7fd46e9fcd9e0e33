/*
 * Fills the two injectable fields of an ActivityChatGroupPerson, mJSONSerializer and
 * mUtilImageLoader, after running the BaseActivity injector on the same instance. The constructor
 * and create take the same three collaborators and keep them for every later injection.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroupPerson_MembersInjector
    implements MembersInjector<ActivityChatGroupPerson> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public ActivityChatGroupPerson_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    // The asserts only check with assertions enabled; otherwise a null provider is stored and
    // fails later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroupPerson instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's fields are set first, then this class's two fields from fresh provider calls.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  public static MembersInjector<ActivityChatGroupPerson> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    return new ActivityChatGroupPerson_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilImageLoaderProvider);
  }
}
