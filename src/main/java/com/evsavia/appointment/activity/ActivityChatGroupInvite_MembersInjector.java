/*
 * Sets the injected fields of an ActivityChatGroupInvite for Dagger. injectMembers passes the
 * instance to the BaseActivity injector first. It then fills the JSON serializer, image loader,
 * SQL persister and event bus from their providers, asking each provider afresh on every call.
 * create builds the same injector as the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityChatGroupInvite_MembersInjector
    implements MembersInjector<ActivityChatGroupInvite> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityChatGroupInvite_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<UtilBus> mUtilBusProvider) {
    // These checks run only with Java assertions enabled; without them a null provider is kept and
    // fails with a NullPointerException once injectMembers calls get on it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityChatGroupInvite instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseActivity's fields are filled before the four below, and a null instance has already been
    // rejected above before any provider is asked.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory that returns a new injector on each call, typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<ActivityChatGroupInvite> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new ActivityChatGroupInvite_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mUtilImageLoaderProvider,
        mSQLPersisterProvider,
        mUtilBusProvider);
  }
}
