/*
 * Sets the injected fields of ActivityMyCollectionDetail. It first runs the BaseActivity injector
 * on the instance, then fills mUtilUseShareProperty and mUtilBus from their providers. create is a
 * static factory equivalent to the constructor.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityMyCollectionDetail_MembersInjector implements MembersInjector<ActivityMyCollectionDetail> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
    private final Provider<UtilBus> mUtilBusProvider;

    public ActivityMyCollectionDetail_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider, Provider<UtilBus> mUtilBusProvider) {
        // Java asserts run only when assertions are enabled; otherwise null arguments are stored
        // without a check.
        assert (supertypeInjector != null);

        this.supertypeInjector = supertypeInjector;
        assert (mUtilUseSharePropertyProvider != null);
        this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
        assert (mUtilBusProvider != null);
        this.mUtilBusProvider = mUtilBusProvider;
    }

    @Override
    public void injectMembers(ActivityMyCollectionDetail instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The supertype injector runs first, so base-class fields are set before this class's
            // fields.
            this.supertypeInjector.injectMembers(instance);
            instance.mUtilUseShareProperty = this.mUtilUseSharePropertyProvider.get();
            // Each injectMembers call asks the providers again; whether the same object is
            // returned depends on each provider's scope.
            instance.mUtilBus = this.mUtilBusProvider.get();
        }
    }

    public static MembersInjector<ActivityMyCollectionDetail> create(MembersInjector<BaseActivity> supertypeInjector, Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider, Provider<UtilBus> mUtilBusProvider) {
        return new ActivityMyCollectionDetail_MembersInjector(supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider);
    }
}
