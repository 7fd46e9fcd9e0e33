/*
 * Sets the injectable fields of an ActivityCollectionMeList. The BaseActivity fields are filled
 * first through the supertype injector, then the bus and the JSON serializer are taken from their
 * providers. The static create method only forwards its arguments to the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityCollectionMeList_MembersInjector implements MembersInjector<ActivityCollectionMeList> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityCollectionMeList_MembersInjector(MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    // These checks apply only with assertions enabled; otherwise null providers are stored and
    // fail at the first injectMembers call.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityCollectionMeList instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base fields come first, so they are set before the activity's own fields.
    supertypeInjector.injectMembers(instance);
    // Both values are requested from their providers on each call, and their sharing depends on
    // the providers' scope.
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityCollectionMeList> create(MembersInjector<BaseActivity> supertypeInjector,
      Provider<UtilBus> mUtilBusProvider,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityCollectionMeList_MembersInjector(
        supertypeInjector, mUtilBusProvider, mJSONSerializerProvider);
  }
}
