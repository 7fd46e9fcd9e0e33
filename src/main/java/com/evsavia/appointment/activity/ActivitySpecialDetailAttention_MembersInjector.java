/*
 * Dagger members injector for ActivitySpecialDetailAttention. injectMembers first lets the
 * BaseActivity injector fill the inherited fields, then takes one instance from each Provider and
 * assigns the three subclass fields. The create factory and the constructor only store the
 * providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySpecialDetailAttention_MembersInjector implements MembersInjector<ActivitySpecialDetailAttention>{
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

  public ActivitySpecialDetailAttention_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<JSONSerializer> mJSONSerializerProvider, Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {  
    // These checks run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later inside injectMembers.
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
  public void injectMembers(ActivitySpecialDetailAttention instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype first, so BaseActivity's fields are set before this class's fields.
    supertypeInjector.injectMembers(instance);
    // Each injection call asks each provider again, so scoping in the providers decides whether
    // instances are shared.
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  public static MembersInjector<ActivitySpecialDetailAttention> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilTextSpan> mUtilTextSpanProvider, Provider<JSONSerializer> mJSONSerializerProvider, Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {  
      return new ActivitySpecialDetailAttention_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider);
  }
}
