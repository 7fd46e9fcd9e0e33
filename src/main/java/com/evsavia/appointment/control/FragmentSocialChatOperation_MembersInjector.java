/*
 * Fills the five injected fields of FragmentSocialChatOperation from dagger Providers. A component
 * builds it through create. Each injectMembers call first runs the Fragment supertype injector,
 * then sets each field from its provider. A provider may hand back a new instance or a shared one
 * on each get.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.UtilBus;
import com.evsavia.appointment.util.UtilImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialChatOperation_MembersInjector implements MembersInjector<FragmentSocialChatOperation> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<MyUtilDateTime> mMyUtilDateTimeProvider;

  public FragmentSocialChatOperation_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider) {  
    // These asserts only take effect when the JVM runs with assertions enabled. Without them, a
    // null provider is kept and fails later in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;  
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;  
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;  
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;  
    assert mMyUtilDateTimeProvider != null;
    this.mMyUtilDateTimeProvider = mMyUtilDateTimeProvider;
  }

  @Override
  public void injectMembers(FragmentSocialChatOperation instance) {  
    // Rejecting null up front gives a clear message, instead of failing partway through filling
    // the fields.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // The fields are package-private in FragmentSocialChatOperation, which lets this class in the
    // same package assign them directly.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mMyUtilDateTime = mMyUtilDateTimeProvider.get();
  }

  /**
   * This static factory only forwards its arguments to the constructor, in the same order.
   */
  public static MembersInjector<FragmentSocialChatOperation> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider) {  
      return new FragmentSocialChatOperation_MembersInjector(supertypeInjector, mJSONSerializerProvider, mUtilUseSharePropertyProvider, mUtilBusProvider, mUtilImageLoaderProvider, mMyUtilDateTimeProvider);
  }
}
