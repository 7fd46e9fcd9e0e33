/*
 * Fills FragmentFriend's @Inject fields from Dagger providers. The constructor or create stores
 * one Fragment supertype injector and three providers. injectMembers rejects a null instance, runs
 * the supertype injector first, then assigns mJSONSerializer, mMyUtilUseShareProperty and mUtilBus
 * from their providers.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentFriend_MembersInjector implements MembersInjector<FragmentFriend> {
    private final MembersInjector<Fragment> supertypeInjector;
    private final Provider<JSONSerializer> mJSONSerializerProvider;
    private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
    private final Provider<UtilBus> mUtilBusProvider;

    public FragmentFriend_MembersInjector(
            MembersInjector<Fragment> supertypeInjector,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
            Provider<UtilBus> mUtilBusProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider fails
        // later inside injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mJSONSerializerProvider != null;
        this.mJSONSerializerProvider = mJSONSerializerProvider;
        assert mMyUtilUseSharePropertyProvider != null;
        this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
        assert mUtilBusProvider != null;
        this.mUtilBusProvider = mUtilBusProvider;
    }

    @Override
    public void injectMembers(FragmentFriend instance) {
        // A null target is rejected explicitly rather than failing on the first field assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Members declared on Fragment are injected before this class's own fields.
        supertypeInjector.injectMembers(instance);
        // Each field takes whatever its provider returns on this call; whether that is a shared or
        // new object depends on the provider's binding.
        instance.mJSONSerializer = mJSONSerializerProvider.get();
        instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
        instance.mUtilBus = mUtilBusProvider.get();
    }

    /**
     * Static factory that builds the same injector as the constructor from the same four
     * arguments.
     */
    public static MembersInjector<FragmentFriend> create(
            MembersInjector<Fragment> supertypeInjector,
            Provider<JSONSerializer> mJSONSerializerProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
            Provider<UtilBus> mUtilBusProvider) {
        return new FragmentFriend_MembersInjector(
                supertypeInjector,
                mJSONSerializerProvider,
                mMyUtilUseSharePropertyProvider,
                mUtilBusProvider);
    }
}
