/*
 * Checks that `SQLPersister` stores and reads `Account` rows in the Robolectric app's database.
 * `persister` inserts or updates and fills in the id, and `get` reads by id, by a selection with
 * arguments, or with an order clause. `delete` removes one row by id. Each test builds its
 * accounts through `account`.
 */
package com.dalvoro.frameworkxt.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evsavia.appointment.model.Account;

@RunWith(RobolectricTestRunner.class)
public class SQLPersisterTest {

	private final SQLPersister persister = new SQLPersister(RuntimeEnvironment.getApplication());

	/**
	 * `userId` is fixed at 7 and the token is derived from the phone, e.g. "t-13800000001", so a
	 * read-back can check each column against known values.
	 */
	private Account account(String phone, long lastLogin) {
		Account a = new Account();
		a.setPhone(phone);
		a.setUserId(7);
		a.setToken("t-" + phone);
		a.setLastLogin(lastLogin);
		return a;
	}

	/** ActivityLogin.saveAccount: find by phone, change, persist; the row is updated, not added. */
	@Test
	public void savedAccountReadsBackAndSavingItAgainUpdatesTheSameRow() throws Exception {
		Account a = account("13800000001", 1500000000000L);
		// The returned row id must equal the id `persister` sets on the passed object.
		long rowId = persister.persister(a);
		assertEquals(rowId, a.getId().longValue());

		Account found = persister.get(a.getId(), Account.class);
		assertEquals("t-13800000001", found.getToken());
		assertEquals(Long.valueOf(1500000000000L), found.getLastLogin());
		assertEquals(Integer.valueOf(7), found.getUserId());

		// Query on the phone column; the fetched copy already carries its id, so persisting it
		// again must update that row, leaving one row with token "t2".
		List<Account> byPhone = persister.get(Account.class, "phone=?", new String[] { "13800000001" });
		Account again = byPhone.get(0);
		again.setToken("t2");
		persister.persister(again);
		List<Account> all = persister.get(Account.class, null, null);
		assertEquals(1, all.size());
		assertEquals(a.getId(), all.get(0).getId());
		assertEquals("t2", all.get(0).getToken());
	}

	/** ActivityInitializing: the last logged-in account comes first. */
	@Test
	public void orderByLastLoginGivesNewestFirst() throws Exception {
		persister.persister(account("1", 100L));
		persister.persister(account("3", 300L));
		persister.persister(account("2", 200L));
		// The order clause names the column, so `lastLogin` 300, 200, 100 gives phones 3, 2, 1,
		// whatever the insertion order 1, 3, 2.
		List<Account> list = persister.get(Account.class, null, null, null, null, null, "last_login_time DESC", null);
		assertEquals("3", list.get(0).getPhone());
		assertEquals("1", list.get(2).getPhone());
	}

	@Test
	public void deleteRemovesOnlyThatRow() throws Exception {
		Account keep = account("1", 1L);
		Account gone = account("2", 2L);
		persister.persister(keep);
		persister.persister(gone);
		// `delete` returns the number of rows removed, and a later `get` by that id must give
		// null.
		assertEquals(1, persister.delete(gone.getId(), Account.class));
		assertNull(persister.get(gone.getId(), Account.class));
		assertEquals("1", persister.get(keep.getId(), Account.class).getPhone());
	}
}
