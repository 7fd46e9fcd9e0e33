/*
 * Fills the injected fields of a FragmentSocialAttentionRecommend as a dagger MembersInjector. The
 * constructor stores an injector for the Fragment supertype and four providers. injectMembers runs
 * the supertype injector first, then sets each field from its provider's get(). create is a static
 * factory taking the same arguments. The null checks in the constructor are asserts, which run
 * only when assertions are enabled.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSocialAttentionRecommend_MembersInjector implements MembersInjector<FragmentSocialAttentionRecommend> {
  /**
   * It runs before the fields of this class are set, so anything the base type needs is filled
   * first.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentSocialAttentionRecommend_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentSocialAttentionRecommend instance) {
    if (instance == null) {
      // A null instance fails at once with a clear message, before any provider is asked.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each field takes whatever its provider returns at this moment; whether that instance is
    // shared or new depends on the provider's scope.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
  }

  /**
   * The arguments go straight to the constructor in the same order, so the same assert rules
   * apply.
   */
  public static MembersInjector<FragmentSocialAttentionRecommend> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider) {
    return new FragmentSocialAttentionRecommend_MembersInjector(
        supertypeInjector, mUtilTextSpanProvider, mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
  }
}
