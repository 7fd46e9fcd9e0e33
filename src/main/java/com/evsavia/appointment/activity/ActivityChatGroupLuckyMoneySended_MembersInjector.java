/*
 * Fills the injectable fields of an ActivityChatGroupLuckyMoneySended. injectMembers first hands
 * the instance to the BaseActivity injector, then sets mUtilEditText and mJSONSerializer from
 * their providers. The constructor and the static create method take the same three collaborators,
 * and the object keeps them for every later injection.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroupLuckyMoneySended_MembersInjector
    implements MembersInjector<ActivityChatGroupLuckyMoneySended> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilEditText> mUtilEditTextProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityChatGroupLuckyMoneySended_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEditText> mUtilEditTextProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // The asserts only check when assertions are enabled; otherwise a null provider is stored and
    // only fails, with a NullPointerException, once injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilEditTextProvider != null;
    this.mUtilEditTextProvider = mUtilEditTextProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroupLuckyMoneySended instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields go in first, so whatever BaseActivity's injector sets is in place before the
    // subclass fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilEditText = mUtilEditTextProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityChatGroupLuckyMoneySended> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilEditText> mUtilEditTextProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityChatGroupLuckyMoneySended_MembersInjector(
        supertypeInjector, mUtilEditTextProvider, mJSONSerializerProvider);
  }
}
