/*
 * Fills an ActivityFellingPerson's three injected fields. After a null check on the target, the
 * BaseActivity injector runs first, then mUtilTextSpan, mJSONSerializer and
 * mMyUtilUseShareProperty are taken from their providers. The object is built through create or
 * the constructor, which both take the supertype injector and the three providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFellingPerson_MembersInjector
    implements MembersInjector<ActivityFellingPerson> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public ActivityFellingPerson_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {  
    // These asserts run only with Java assertions enabled; a null provider otherwise fails at
    // injection time.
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
  public void injectMembers(ActivityFellingPerson instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so inherited members are in place before subclass fields are set.
    supertypeInjector.injectMembers(instance);
    // Direct field writes require these fields to stay non-private and in this package; get runs
    // on every injection.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  /**
   * Static factory passing its four arguments unchanged to the constructor.
   */
  public static MembersInjector<ActivityFellingPerson> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {  
    return new ActivityFellingPerson_MembersInjector(
        supertypeInjector,
        mUtilTextSpanProvider,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider);
  }
}
