/*
 * Checks that `MyUtilUseShareProperty` writes to the default `SharedPreferences` under its own key
 * constants. The stored values are read back raw, and again through the class's getters.
 */
package com.dalvoro.frameworkxt.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evsavia.appointment.common.MyUtilUseShareProperty;

@RunWith(RobolectricTestRunner.class)
public class UtilUseSharePropertyTest {

	/** Setters take the value first and the key second, as MyUtilUseShareProperty calls them. */
	@Test
	public void settersStoreTheValueUnderTheKey() {
		Context context = RuntimeEnvironment.getApplication();
		MyUtilUseShareProperty property = new MyUtilUseShareProperty(context);
		assertTrue(property.setPersonAD("[{\"id\":1}]"));
		property.setLoginStatus("13800000001", true);
		property.setCurrentLoginedAccountId(4);

		SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("[{\"id\":1}]", raw.getString(MyUtilUseShareProperty.PERSON_AD, null));
		// Catches swapped setter arguments: the JSON value must never end up as a key.
		assertFalse(raw.contains("[{\"id\":1}]"));
		// Login status is kept per phone, under `LOGIN` plus "_" plus the phone number.
		assertTrue(raw.getBoolean(MyUtilUseShareProperty.LOGIN + "_13800000001", false));
		assertEquals(4, raw.getInt(MyUtilUseShareProperty.LOGIN_ACCOUNT_ID, 0));
		assertTrue(property.isLogined("13800000001"));
		assertEquals(Integer.valueOf(4), property.getCurrentLoginedAccountId());
	}
}
