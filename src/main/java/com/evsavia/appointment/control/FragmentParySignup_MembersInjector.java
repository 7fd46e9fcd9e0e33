/*
 * Fills the five @Inject fields of FragmentParySignup from their providers, after first running
 * the injector for the Fragment supertype. The injector is built once with every provider, through
 * create or the constructor, and injectMembers is then called for each fragment instance. Each
 * call takes a fresh get() from every provider, so whether a fragment receives a shared object or
 * a new one depends on how that provider is bound.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentParySignup_MembersInjector implements MembersInjector<FragmentParySignup> {
  /**
   * Handles the members declared on Fragment, so they are injected before this subclass's own
   * fields.
   */
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<MyUtilTextSpan> mUtilTextSpanProvider;
  private final Provider<MyUtilDateTime> mUtilDateTimeProvider;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentParySignup_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider, Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider, Provider<MyUtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilDateTime> mUtilDateTimeProvider, Provider<UtilBus> mUtilBusProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    assert mUtilDateTimeProvider != null;
    this.mUtilDateTimeProvider = mUtilDateTimeProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentParySignup instance) {
    // Fails at once with a clear message instead of an error deep inside the field assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs first, so superclass members are filled before subclass fields, matching the order of
    // the class hierarchy.
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilDateTime = mUtilDateTimeProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
  }

  /**
   * Static factory that is equivalent to the constructor, taking the same six injectors and
   * providers in the same order.
   */
  public static MembersInjector<FragmentParySignup> create(MembersInjector<Fragment> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider, Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider, Provider<MyUtilTextSpan> mUtilTextSpanProvider, Provider<MyUtilDateTime> mUtilDateTimeProvider, Provider<UtilBus> mUtilBusProvider) {  
      return new FragmentParySignup_MembersInjector(supertypeInjector, mJSONSerializerProvider, mUtilUseSharePropertyProvider, mUtilTextSpanProvider, mUtilDateTimeProvider, mUtilBusProvider);
  }
}
