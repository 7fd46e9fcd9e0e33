/*
 * Injects ActivitySelectorProfessionParentName for Dagger: BaseActivity's members are injected
 * first, then mJSONSerializer is set from its provider.
 */
package com.evsavia.appointment.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivitySelectorProfessionParentName_MembersInjector
        implements MembersInjector<ActivitySelectorProfessionParentName> {
    private final MembersInjector<BaseActivity> supertypeInjector;
    private final Provider<JSONSerializer> mJSONSerializerProvider;

    public ActivitySelectorProfessionParentName_MembersInjector(
            MembersInjector<BaseActivity> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {
        // The null checks run only when Java assertions are enabled.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mJSONSerializerProvider != null;
        this.mJSONSerializerProvider = mJSONSerializerProvider;
    }

    @Override
    public void injectMembers(ActivitySelectorProfessionParentName instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Superclass fields are filled before the subclass field, so BaseActivity's dependencies
        // are in place first.
        supertypeInjector.injectMembers(instance);
        // Writes the package-visible field directly and calls get() once for each injection.
        instance.mJSONSerializer = mJSONSerializerProvider.get();
    }

    /**
     * Static factory that just calls the constructor with the same two arguments.
     */
    public static MembersInjector<ActivitySelectorProfessionParentName> create(
            MembersInjector<BaseActivity> supertypeInjector,
            Provider<JSONSerializer> mJSONSerializerProvider) {
        return new ActivitySelectorProfessionParentName_MembersInjector(
                supertypeInjector, mJSONSerializerProvider);
    }
}
