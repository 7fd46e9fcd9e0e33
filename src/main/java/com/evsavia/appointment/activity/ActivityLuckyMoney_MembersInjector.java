/*
 * Dagger members injector for ActivityLuckyMoney: injectMembers rejects a null instance with a
 * NullPointerException, runs the BaseActivity injector, and then sets mUtilBus and
 * mJSONSerializer, each from its own provider. create is a static factory taking the same three
 * arguments as the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLuckyMoney_MembersInjector implements MembersInjector<ActivityLuckyMoney> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityLuckyMoney_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
    // These null checks run only when assertions are enabled at runtime.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityLuckyMoney instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base class fields are injected first, so they are set before the two fields below.
    supertypeInjector.injectMembers(instance);
    // Each field gets its value from a fresh get() on its provider each time an activity is
    // injected; sharing depends on how the provider is bound.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityLuckyMoney> create(MembersInjector<BaseActivity> supertypeInjector, Provider<UtilBus> mUtilBusProvider, Provider<JSONSerializer> mJSONSerializerProvider) {  
    return new ActivityLuckyMoney_MembersInjector(supertypeInjector, mUtilBusProvider, mJSONSerializerProvider);
  }
}
