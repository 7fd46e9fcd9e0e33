/*
 * Fills an ActivityFeedback's injected fields. After the BaseActivity injector handles inherited
 * members, mJSONSerializer and mUtilPatternMatcher are each taken from their own provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.util.UtilPatternMatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityFeedback_MembersInjector implements MembersInjector<ActivityFeedback> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilPatternMatcher> mUtilPatternMatcherProvider;

  public ActivityFeedback_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {  
    // These null checks are Java asserts and run only when assertions are enabled; otherwise a
    // null provider surfaces as a NullPointerException in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mUtilPatternMatcherProvider != null;
    this.mUtilPatternMatcherProvider = mUtilPatternMatcherProvider;
  }

  @Override
  public void injectMembers(ActivityFeedback instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection runs first, so this class's fields are set after the inherited ones.
    supertypeInjector.injectMembers(instance);
    // get is called on each injection, so whether activities share an instance depends on how the
    // provider is bound.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mUtilPatternMatcher = mUtilPatternMatcherProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<ActivityFeedback> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilPatternMatcher> mUtilPatternMatcherProvider) {  
    return new ActivityFeedback_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, mUtilPatternMatcherProvider);
  }
}
