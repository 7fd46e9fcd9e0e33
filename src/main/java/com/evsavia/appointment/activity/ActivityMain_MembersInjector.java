/*
 * Fills the injected fields of ActivityMain. injectMembers first runs the BaseActivity injector,
 * then sets a UtilBus and a MyUtilUseShareProperty, each taken from its provider only when
 * injection runs, not when the injector is built. The static create factory only forwards to the
 * constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMain_MembersInjector implements MembersInjector<ActivityMain> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final Provider<UtilBus> mUtilBusProvider;
    private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

    public ActivityMain_MembersInjector(
            MembersInjector<BaseActivity> supertypeInjector,
            Provider<UtilBus> mUtilBusProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        // These asserts run only when assertions are enabled. Otherwise a null provider is stored,
        // and nothing fails until injectMembers calls it.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mUtilBusProvider != null;
        this.mUtilBusProvider = mUtilBusProvider;
        assert mMyUtilUseSharePropertyProvider != null;
        this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    }

    @Override
    public void injectMembers(ActivityMain instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class fields are filled before the subclass fields, so the base part is complete
        // first.
        supertypeInjector.injectMembers(instance);
        // Each injection calls get() again. Whether that returns a shared or a fresh object
        // depends on how the provider is scoped.
        instance.mUtilBus = mUtilBusProvider.get();
        instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    }

    public static MembersInjector<ActivityMain> create(
            MembersInjector<BaseActivity> supertypeInjector,
            Provider<UtilBus> mUtilBusProvider,
            Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        return new ActivityMain_MembersInjector(
                supertypeInjector, mUtilBusProvider, mMyUtilUseSharePropertyProvider);
    }
}
