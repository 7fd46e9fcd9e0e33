/*
 * Fills ActivityAttentionSpecial's injected fields through Dagger's MembersInjector. It is built
 * from an injector for BaseActivity and two providers, through the constructor or create.
 * injectMembers injects the base class first, then sets mUtilTextSpan and mMyUtilUseShareProperty
 * from the providers.
 */
package com.evsavia.appointment.activity;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.dalvoro.framework.util.UtilTextSpan;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityAttentionSpecial_MembersInjector implements MembersInjector<ActivityAttentionSpecial> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final Provider<UtilTextSpan> mUtilTextSpanProvider;
    private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;

    public ActivityAttentionSpecial_MembersInjector(MembersInjector<BaseActivity> supertypeInjector,
                                                    Provider<UtilTextSpan> mUtilTextSpanProvider,
                                                    Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        // assert checks run only when Java assertions are enabled; otherwise a null argument is
        // stored and fails later when it is used.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mUtilTextSpanProvider != null;
        this.mUtilTextSpanProvider = mUtilTextSpanProvider;
        assert mMyUtilUseSharePropertyProvider != null;
        this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    }

    @Override
    public void injectMembers(ActivityAttentionSpecial instance) {
        // A null activity is rejected with a NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class fields are filled before this class's own fields.
        supertypeInjector.injectMembers(instance);
        // Each injectMembers call asks the providers again; whether the same object comes back
        // depends on how the provider is scoped.
        instance.mUtilTextSpan = mUtilTextSpanProvider.get();
        instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    }

    public static MembersInjector<ActivityAttentionSpecial> create(MembersInjector<BaseActivity> supertypeInjector,
                                                                   Provider<UtilTextSpan> mUtilTextSpanProvider,
                                                                   Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider) {
        return new ActivityAttentionSpecial_MembersInjector(supertypeInjector, mUtilTextSpanProvider, mMyUtilUseSharePropertyProvider);
    }
}
