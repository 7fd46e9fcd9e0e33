/*
 * Sets the dependencies of a BaseActivity through Dagger's MembersInjector contract. The
 * constructor, or the static factory that calls it, stores fifteen collaborators: an injector for
 * the BaseFragmentActivity supertype and fourteen providers, one for each injected field. Each
 * injectMembers call fills the supertype's fields first and then assigns each of this class's
 * fields from its provider, in declaration order. The SQL persister and the JSON serializer are
 * not resolved at injection time. They are wrapped as lazy handles that resolve on first use.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.MyUtilDateTime;
import com.evsavia.appointment.util.MyUtilExternalStore;
import com.evsavia.appointment.util.MyUtilImageWorker;
import com.evsavia.appointment.util.MyUtilTextSpan;
import com.evsavia.appointment.util.UtilCacheRequest;
import com.evsavia.appointment.util.UtilImageLoader;
import com.evsavia.appointment.util.UtilString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalvoro.framework.activity.BaseFragmentActivity;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;
import dagger.internal.DoubleCheckLazy;

import javax.inject.Provider;

/**
 * Immutable after construction, so one instance can inject any number of BaseActivity objects, and
 * each injectMembers call asks the providers again.
 */
public final class BaseActivity_MembersInjector
    implements MembersInjector<BaseActivity> {
  /**
   * Handles the fields declared on BaseFragmentActivity, so this class only covers those declared
   * on BaseActivity itself.
   */
  private final MembersInjector<BaseFragmentActivity> supertypeInjector;
  private final Provider<UtilImage> mUtilImageProvider;
  private final Provider<UtilString> mUtilStringProvider;
  /**
   * Used only through a lazy wrapper, so this provider is never called during injectMembers
   * itself.
   */
  private final Provider<MySQLPersister> mSQLPersisterProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilDateTime> mMyUtilDateTimeProvider;
  private final Provider<MyUtilTextSpan> mMyUtilTextSpanProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<UtilCacheRequest> mUtilCacheRequestProvider;
  private final Provider<MyUtilImageWorker> mMyUtilImageWorkerProvider;
  private final Provider<DisplayImageOptions> mDisplayImageOptionsProvider;
  private final Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider;
  private final Provider<MyUtilExternalStore> mUtilExternalStoreProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<Application> applicationProvider;

  /**
   * Every argument must be non-null; each provider is stored as given and is not called until
   * injection.
   */
  public BaseActivity_MembersInjector(
      MembersInjector<BaseFragmentActivity> supertypeInjector,
      Provider<UtilImage> mUtilImageProvider,
      Provider<UtilString> mUtilStringProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider,
      Provider<MyUtilTextSpan> mMyUtilTextSpanProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilCacheRequest> mUtilCacheRequestProvider,
      Provider<MyUtilImageWorker> mMyUtilImageWorkerProvider,
      Provider<DisplayImageOptions> mDisplayImageOptionsProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider,
      Provider<MyUtilExternalStore> mUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<Application> applicationProvider) {
    // These checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // accepted here and fails later with a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilImageProvider != null;
    this.mUtilImageProvider = mUtilImageProvider;
    assert mUtilStringProvider != null;
    this.mUtilStringProvider = mUtilStringProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
    assert mJSONSerializerProvider != null;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    assert mMyUtilDateTimeProvider != null;
    this.mMyUtilDateTimeProvider = mMyUtilDateTimeProvider;
    assert mMyUtilTextSpanProvider != null;
    this.mMyUtilTextSpanProvider = mMyUtilTextSpanProvider;
    assert mUtilImageLoaderProvider != null;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    assert mUtilCacheRequestProvider != null;
    this.mUtilCacheRequestProvider = mUtilCacheRequestProvider;
    assert mMyUtilImageWorkerProvider != null;
    this.mMyUtilImageWorkerProvider = mMyUtilImageWorkerProvider;
    assert mDisplayImageOptionsProvider != null;
    this.mDisplayImageOptionsProvider = mDisplayImageOptionsProvider;
    assert mUtilUniversalImageLoaderProvider != null;
    this.mUtilUniversalImageLoaderProvider = mUtilUniversalImageLoaderProvider;
    assert mUtilExternalStoreProvider != null;
    this.mUtilExternalStoreProvider = mUtilExternalStoreProvider;
    assert mMyUtilUseSharePropertyProvider != null;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Fails fast with a clear message rather than letting the supertype injector or the first
    // field assignment throw.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's fields are injected before this class's own, so anything the base class
    // declares is already set when the subclass fields are assigned.
    supertypeInjector.injectMembers(instance);
    // Each plain provider is asked for its value right now. Whether that yields a new or a shared
    // object depends on how the binding is scoped, not on this class.
    instance.mUtilImage = mUtilImageProvider.get();
    instance.mUtilString = mUtilStringProvider.get();
    // DoubleCheckLazy calls the provider at most once, on the first get(), and caches the result
    // under double-checked locking. The field therefore holds a Lazy handle, and the persister is
    // built only if the activity actually uses it.
    instance.mSQLPersister = DoubleCheckLazy.create(mSQLPersisterProvider);
    // Same lazy wrapping as the persister. Each injected activity gets its own Lazy, so two
    // activities share a cached serializer only if the provider itself returns a shared one.
    instance.mJSONSerializer = DoubleCheckLazy.create(mJSONSerializerProvider);
    instance.mMyUtilDateTime = mMyUtilDateTimeProvider.get();
    instance.mMyUtilTextSpan = mMyUtilTextSpanProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilCacheRequest = mUtilCacheRequestProvider.get();
    instance.mMyUtilImageWorker = mMyUtilImageWorkerProvider.get();
    instance.mDisplayImageOptions = mDisplayImageOptionsProvider.get();
    instance.mUtilUniversalImageLoader = mUtilUniversalImageLoaderProvider.get();
    instance.mUtilExternalStore = mUtilExternalStoreProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.application = applicationProvider.get();
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor, adding no
   * checks beyond the constructor's assertions.
   */
  public static MembersInjector<BaseActivity> create(
      MembersInjector<BaseFragmentActivity> supertypeInjector,
      Provider<UtilImage> mUtilImageProvider,
      Provider<UtilString> mUtilStringProvider,
      Provider<MySQLPersister> mSQLPersisterProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider,
      Provider<MyUtilTextSpan> mMyUtilTextSpanProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilCacheRequest> mUtilCacheRequestProvider,
      Provider<MyUtilImageWorker> mMyUtilImageWorkerProvider,
      Provider<DisplayImageOptions> mDisplayImageOptionsProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageLoaderProvider,
      Provider<MyUtilExternalStore> mUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<Application> applicationProvider) {
    return new BaseActivity_MembersInjector(
        supertypeInjector,
        mUtilImageProvider,
        mUtilStringProvider,
        mSQLPersisterProvider,
        mJSONSerializerProvider,
        mMyUtilDateTimeProvider,
        mMyUtilTextSpanProvider,
        mUtilImageLoaderProvider,
        mUtilCacheRequestProvider,
        mMyUtilImageWorkerProvider,
        mDisplayImageOptionsProvider,
        mUtilUniversalImageLoaderProvider,
        mUtilExternalStoreProvider,
        mMyUtilUseSharePropertyProvider,
        applicationProvider);
  }
}
