/*
 * Fills the @Inject fields of FragmentSpecialDetailLeaderBoard, the JSON serializer and the
 * text-span helper, after first running the injector for its Fragment supertype. The three
 * collaborators are fixed at construction, and each injectMembers call asks each provider again,
 * so whether the fragment gets a shared instance or a new one depends on the provider.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSpecialDetailLeaderBoard_MembersInjector implements MembersInjector<FragmentSpecialDetailLeaderBoard> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;

  public FragmentSpecialDetailLeaderBoard_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    // Java checks these asserts only when assertions are enabled; otherwise a null provider shows
    // up only later, when injectMembers calls it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilTextSpanProvider != null;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
  }

  @Override
  public void injectMembers(FragmentSpecialDetailLeaderBoard instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype runs first, so inherited members are set before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // The fields are assigned directly, so they must stay non-private and in this package.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
  }

  public static MembersInjector<FragmentSpecialDetailLeaderBoard> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider) {
    return new FragmentSpecialDetailLeaderBoard_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilTextSpanProvider);
  }
}
