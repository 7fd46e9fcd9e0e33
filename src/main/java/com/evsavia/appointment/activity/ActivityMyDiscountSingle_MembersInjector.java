/*
 * Fills the injected fields of ActivityMyDiscountSingle for Dagger. injectMembers first runs the
 * injector for BaseActivity's members, then assigns mUtilTextSpan and mJSONSerializer from their
 * providers on every call. create is a static factory that forwards to the constructor, whose
 * asserts reject null arguments only when Java assertions are enabled.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyDiscountSingle_MembersInjector implements MembersInjector<ActivityMyDiscountSingle> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityMyDiscountSingle_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityMyDiscountSingle instance) {
    // A null instance fails here with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are filled before this class's own two fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityMyDiscountSingle> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityMyDiscountSingle_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider);
  }
}
