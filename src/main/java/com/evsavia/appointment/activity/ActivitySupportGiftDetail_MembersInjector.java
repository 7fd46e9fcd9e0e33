/*
 * Dagger members injector for ActivitySupportGiftDetail: injectMembers applies the BaseActivity
 * injector, then fills mJSONSerializer and mUtilTextSpan, calling each provider's get on every
 * injection.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySupportGiftDetail_MembersInjector implements MembersInjector<ActivitySupportGiftDetail> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public ActivitySupportGiftDetail_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {  
    // The null checks on these arguments run only when the JVM has assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivitySupportGiftDetail instance) {
    // A null target fails at once, before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields go in first, then the two fields declared on the subclass.
    supertypeInjector.injectMembers(instance);  
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  /**
   * Only forwards the three arguments to the constructor.
   */
  public static MembersInjector<ActivitySupportGiftDetail> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {  
    return new ActivitySupportGiftDetail_MembersInjector(supertypeInjector, mJSONSerializerProvider, mUtilTextSpanProvider);
  }
  
}
