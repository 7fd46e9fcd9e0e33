/*
 * Fills the two injected fields of ActivityMyCouponTicketParty. injectMembers first runs the
 * BaseActivity injector so inherited fields are set, then assigns a value from each provider
 * straight to the package-visible fields. Each call fetches fresh values from the providers;
 * whether they are new objects depends on the providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyCouponTicketParty_MembersInjector implements MembersInjector<ActivityMyCouponTicketParty> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMyCouponTicketParty_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // silently.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;  
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;  
  }

  @Override
  public void injectMembers(ActivityMyCouponTicketParty instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    // The superclass must be injected first, so inherited dependencies exist before this class's
    // own fields are set.
    supertypeInjector.injectMembers(instance);  
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory that builds the injector from the same three arguments as the constructor.
   */
  public static MembersInjector<ActivityMyCouponTicketParty> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> mUtilBusProvider) {  
    return new ActivityMyCouponTicketParty_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilBusProvider);
  }
}
