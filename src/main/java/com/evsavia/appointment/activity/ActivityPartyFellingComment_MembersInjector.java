/*
 * Fills the three injectable fields of ActivityPartyFellingComment. The constructor or create
 * keeps one Provider per field and the BaseActivity injector. injectMembers first runs the
 * BaseActivity injector, then pulls the serializer, shared-property helper and image loader from
 * their providers, asking again on each call.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityPartyFellingComment_MembersInjector
    implements MembersInjector<ActivityPartyFellingComment> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;

  public ActivityPartyFellingComment_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    // Checked only when Java assertions are enabled; a null provider otherwise fails later, in
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityPartyFellingComment instance) {
    // Rejects a null target with an explicit message before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are injected before this class's own.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
  }

  /**
   * Static factory that passes its arguments straight to the constructor.
   */
  public static MembersInjector<ActivityPartyFellingComment> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider) {
    return new ActivityPartyFellingComment_MembersInjector(
        supertypeInjector,
        mJSONSerializerProvider,
        mMyUtilUseSharePropertyProvider,
        mUtilImageLoaderProvider);
  }
}
