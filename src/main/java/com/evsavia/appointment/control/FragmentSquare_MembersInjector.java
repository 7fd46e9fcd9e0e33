/*
 * Injects a FragmentSquare by first running the injector given for the Fragment supertype, then
 * setting the instance's mJSONSerializer field from a JSONSerializer provider. The static create
 * method only wraps the constructor.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentSquare_MembersInjector implements MembersInjector<FragmentSquare> {
    private final MembersInjector<Fragment> supertypeInjector;
    private final Provider<JSONSerializer> mJSONSerializerProvider;

    /**
     * The asserts check for null only when Java assertions are enabled; otherwise a null argument
     * is stored and fails later, in injectMembers.
     */
    public FragmentSquare_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert mJSONSerializerProvider != null;
        this.mJSONSerializerProvider = mJSONSerializerProvider;
    }

    @Override
    public void injectMembers(FragmentSquare instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype members are injected before this class's own field, so inherited fields are
        // set first.
        this.supertypeInjector.injectMembers(instance);
        // get is called on every injection, so whether instances share one serializer depends on
        // the provider's scope.
        instance.mJSONSerializer = mJSONSerializerProvider.get();
    }

    public static MembersInjector<FragmentSquare> create(MembersInjector<Fragment> supertypeInjector, Provider<JSONSerializer> mJSONSerializerProvider) {
        return new FragmentSquare_MembersInjector(supertypeInjector, mJSONSerializerProvider);
    }
}
