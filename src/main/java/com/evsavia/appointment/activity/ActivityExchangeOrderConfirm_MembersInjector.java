/*
 * Dagger injector that fills ActivityExchangeOrderConfirm's fields. It first runs the BaseActivity
 * injector, then assigns three fields from their providers. It calls each provider's get() on
 * every injection.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.framework.util.UtilDateTime;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityExchangeOrderConfirm_MembersInjector implements MembersInjector<ActivityExchangeOrderConfirm> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<UtilDateTime> mUtilDateTimeProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityExchangeOrderConfirm_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // These asserts only run when assertions are enabled; otherwise a null argument fails later,
    // at injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityExchangeOrderConfirm instance) {
    // Rejects null explicitly, so the error names the cause instead of failing inside the
    // superclass injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityExchangeOrderConfirm> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilDateTime> mUtilDateTimeProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {  
      // Static factory that passes all four arguments straight to the constructor.
      return new ActivityExchangeOrderConfirm_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mUtilDateTimeProvider, mJSONSerializerProvider);
  }
}
