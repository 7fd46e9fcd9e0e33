/*
 * Fills ActivityAttention's injected fields through Dagger's MembersInjector. The supertype
 * injector is typed for the support Fragment, and injectMembers passes an ActivityAttention
 * instance to it, so ActivityAttention is a Fragment subtype. The constructor or create takes that
 * injector plus four providers: text span, JSON serializer, shared-property helper and bus.
 * injectMembers injects the Fragment level first and then sets the four fields in order from the
 * providers.
 */
package com.evsavia.appointment.activity;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAttention_MembersInjector implements MembersInjector<ActivityAttention> {
    private final MembersInjector<Fragment> supertypeInjector;
    private final Provider<UtilTextSpan> mUtilTextSpanProvider;
    private final Provider<JSONSerializer> mJSONSerializerProvider;
    private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
    private final Provider<UtilBus> mUtilBusProvider;

    public ActivityAttention_MembersInjector(MembersInjector<Fragment> supertypeInjector,
            Provider<UtilTextSpan> mUtilTextSpanProvider,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
            Provider<UtilBus> mUtilBusProvider) {
        // Each assert runs only when Java assertions are enabled; otherwise a null provider is
        // kept and fails later, at get() during injection.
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
    public void injectMembers(ActivityAttention instance) {
        // A null target throws a NullPointerException with a message before any field is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fragment-level injection happens before the four fields below are set.
        supertypeInjector.injectMembers(instance);
        // Every call asks each provider again; whether the same object comes back depends on the
        // provider's scope.
        instance.mUtilTextSpan = mUtilTextSpanProvider.get();
        instance.mJSONSerializer = mJSONSerializerProvider.get();
        instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
        instance.mUtilBus = mUtilBusProvider.get();
    }

    public static MembersInjector<ActivityAttention> create(
            MembersInjector<Fragment> supertypeInjector,
            Provider<UtilTextSpan> mUtilTextSpanProvider,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
            Provider<UtilBus> mUtilBusProvider) {
        // Static factory that only forwards its five arguments to the constructor, so the same
        // null checks apply.
        return new ActivityAttention_MembersInjector(supertypeInjector, mUtilTextSpanProvider,
        mJSONSerializerProvider, mMyUtilUseSharePropertyProvider, mUtilBusProvider);
    }
}
