/*
 * Dagger members injector for ActivityAttentionFelling: it first runs BaseActivity's injector on
 * the instance, then sets that class's JSON serializer, shared-property helper and image loader
 * from their providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilVolleyImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAttentionFelling_MembersInjector implements MembersInjector<ActivityAttentionFelling> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider;

  public ActivityAttentionFelling_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilVolleyImageLoaderProvider != null;
    this.mUtilVolleyImageLoaderProvider = mUtilVolleyImageLoaderProvider;
  }

  @Override
  public void injectMembers(ActivityAttentionFelling instance) {
    // A null instance is rejected up front with a message that names the cause.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled before the subclass's own, so the subclass fields are set last.
    supertypeInjector.injectMembers(instance);
    // Each injection calls get() again; whether that yields a new or a shared object depends on
    // the provider's binding.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilVolleyImageLoader = mUtilVolleyImageLoaderProvider.get();
  }

  /**
   * Static factory taking the same arguments as the constructor.
   */
  public static MembersInjector<ActivityAttentionFelling> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilVolleyImageLoader> mUtilVolleyImageLoaderProvider) {  
      return new ActivityAttentionFelling_MembersInjector(
          supertypeInjector, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilVolleyImageLoaderProvider);
  }
}
