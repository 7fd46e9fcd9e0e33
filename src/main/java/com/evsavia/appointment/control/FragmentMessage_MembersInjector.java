/*
 * Injects a FragmentMessage with mUtilUseShareProperty, mUtilBus and mSQLPersister. The
 * constructor records the Fragment supertype injector and one Provider per field. injectMembers
 * refuses a null instance, lets the supertype injector run, then assigns the fields in that order
 * with one get() per provider.
 */
package com.evsavia.appointment.control;

import android.support.v4.app.Fragment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;
import com.evsavia.appointment.model.MySQLPersister;
import com.evsavia.appointment.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentMessage_MembersInjector implements MembersInjector<FragmentMessage> {
  private final MembersInjector<Fragment> supertypeInjector;
  /**
   * The field on FragmentMessage is named mUtilUseShareProperty, without the My prefix other
   * fragments use, though its type is the same MyUtilUseShareProperty.
   */
  private final Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<MySQLPersister> mSQLPersisterProvider;

  public FragmentMessage_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {
    // These asserts apply only with assertions enabled, so null arguments are otherwise accepted
    // and fail on first use.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mUtilUseSharePropertyProvider != null;
    this.mUtilUseSharePropertyProvider = mUtilUseSharePropertyProvider;
    assert mUtilBusProvider != null;
    this.mUtilBusProvider = mUtilBusProvider;
    assert mSQLPersisterProvider != null;
    this.mSQLPersisterProvider = mSQLPersisterProvider;
  }

  @Override
  public void injectMembers(FragmentMessage instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilUseShareProperty = mUtilUseSharePropertyProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mSQLPersister = mSQLPersisterProvider.get();
  }

  /**
   * Returns a new injector from the same arguments, in constructor order.
   */
  public static MembersInjector<FragmentMessage> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<MyUtilUseShareProperty> mUtilUseSharePropertyProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<MySQLPersister> mSQLPersisterProvider) {    return new FragmentMessage_MembersInjector(
        supertypeInjector, mUtilUseSharePropertyProvider, mUtilBusProvider, mSQLPersisterProvider);
  }
}
