/*
 * Dagger factory that constructs a UtilSecurity and then runs the members injector on it before
 * returning it. Injection must happen after construction, so any @Inject fields in the class
 * hierarchy are filled before the caller sees the object.
 */
package com.evsavia.appointment.util;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class UtilSecurity_Factory implements Factory<UtilSecurity> {
	private final MembersInjector<UtilSecurity> membersInjector;

	public UtilSecurity_Factory(MembersInjector<UtilSecurity> membersInjector) {
		assert membersInjector != null;
		this.membersInjector = membersInjector;
	}

	@Override
	public UtilSecurity get() {
		UtilSecurity instance = new UtilSecurity();
		membersInjector.injectMembers(instance);
		return instance;
	}

	public static Factory<UtilSecurity> create(
			MembersInjector<UtilSecurity> membersInjector) {
		return new UtilSecurity_Factory(membersInjector);
	}
}
