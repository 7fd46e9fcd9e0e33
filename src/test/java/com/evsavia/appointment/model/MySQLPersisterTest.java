/*
 * Checks MySQLPersister's storage rules. One test follows the login path from a server reply
 * through JSONSerializer into persistCurrentPerson and reads the person back, then saves a person
 * without an id. The other checks that group invites are kept in a separate database per user,
 * with one row per group, and that they are deleted by group.
 */
package com.evsavia.appointment.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.net.HttpResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MySQLPersisterTest {

	/**
	 * The reply has the shape of the server's user reply, with the person nested under
	 * data.userInfo.
	 */
	private static final String GET_BY_ID_REPLY = "{\"status\":\"success\",\"code\":\"0\",\"data\":{\"hadSubcribe\":0,"
			+ "\"userInfo\":{\"id\":42,\"phone\":\"13800000042\",\"userName\":\"Lin\",\"sex\":\"F\",\"age\":\"28\","
			+ "\"birthday\":631152000000,\"idCardIsPass\":1,\"isVip\":true}}}";

	/**
	 * As ActivityLogin: reply -> JSONSerializer -> persistCurrentPerson; a person with the server's id is
	 * written under it (a second save replaces the row), one without an id over a stored row with its
	 * phone, else as a new row; getCurrentPerson reads it back.
	 */
	@Test
	public void personFromUserReplyIsStoredUnderItsIdAndReadBack() throws Exception {
		Application application = (Application) RuntimeEnvironment.getApplication();
		Account account = new Account();
		account.setUserId(42);
		account.setPhone("13800000042");
		// The account is set on the application before the persister is created, and
		// persistCurrentPerson and getCurrentPerson run with it in place.
		application.setAccount(account);
		MySQLPersister persister = new MySQLPersister(application);

		HttpResponse r = HttpResponse.paseResponse(GET_BY_ID_REPLY);
		Person person = new JSONSerializer().deSerialize(r.getJsonData().getJSONObject("userInfo"), Person.class);
		assertTrue(persister.persistCurrentPerson(person) > 0);
		// A second save with the same id still returns a positive value, and the count check below
		// shows it replaced the row rather than adding one.
		assertTrue(persister.persistCurrentPerson(new JSONSerializer().deSerialize(r.getJsonData().getJSONObject("userInfo"), Person.class)) > 0);

		Person current = persister.getCurrentPerson();
		assertEquals(Integer.valueOf(42), current.getId());
		assertEquals("Lin", current.getName());
		// The age arrives as the string "28" and is read back as Integer 28; idCardIsPass comes
		// back through getCheckIDCard.
		assertEquals(Integer.valueOf(28), current.getAge());
		assertEquals(Long.valueOf(631152000000L), current.getBirthday());
		assertEquals(Integer.valueOf(1), current.getCheckIDCard());
		// A null selection counts every Person row, which proves the save with the same id did not
		// add a second one.
		assertEquals(1, persister.<Person>get(Person.class, null, null).size());

		Person stranger = new Person();
		stranger.setPhoneNumber("13900000000");
		// This person has no id and a phone that is not stored yet, so the save adds a new row,
		// which is then found through the phone_number column.
		assertTrue(persister.persistCurrentPerson(stranger) > 0);
		assertEquals(1, persister.<Person>get(Person.class, "phone_number=?", new String[] { "13900000000" }).size());
	}

	/** Group invites live in the user's own database: one row per group, removed when the group goes. */
	@Test
	public void groupInviteIsKeptPerUserAndGroupAndDeleted() throws Exception {
		MySQLPersister persister = new MySQLPersister(RuntimeEnvironment.getApplication());
		InviteMessage invite = new InviteMessage();
		invite.setGroupId("g1");
		invite.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION);
		persister.persistGroupInviteMessage(invite, 7);
		InviteMessage again = new InviteMessage();
		again.setGroupId("g1");
		again.setStatus(InviteMessage.InviteMesageStatus.AGREED);
		// The second invite for group g1 and user 7 carries AGREED, so a replacement shows up as
		// that status.
		persister.persistGroupInviteMessage(again, 7);

		String[] g1 = { "g1" };
		List<InviteMessage> mine = persister.get(InviteMessage.class, "hyphenate_invite_message_7.db", "groupid=?", g1);
		assertEquals(1, mine.size());
		assertEquals(InviteMessage.InviteMesageStatus.AGREED, mine.get(0).getStatus());
		// User 8's database file has no row for g1, so invites do not leak between users.
		assertTrue(persister.<InviteMessage>get(InviteMessage.class, "hyphenate_invite_message_8.db", "groupid=?", g1).isEmpty());

		// The delete returns the number of rows removed, which is 1 here.
		assertEquals(1, persister.deleteGroupInviteMessage("g1", 7));
		assertTrue(persister.<InviteMessage>get(InviteMessage.class, "hyphenate_invite_message_7.db", "groupid=?", g1).isEmpty());
	}
}
