/*
 * Checks the content-provider path for group invites. A row written by MySQLPersister for user 7
 * has to notify observers of the provider URI for that user's database file and then come back
 * from a ContentResolver query on the same URI. The provider is registered under its authority
 * first, and the observer is registered before the write so the change can be caught.
 */
package com.evsavia.appointment.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;
import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;

@RunWith(RobolectricTestRunner.class)
public class InviteMessageContentProviderTest {

	/** A group invite stored for user 7 is listed through the provider's URI of that user's database, whose observers are told. */
	@Test
	public void storedInviteIsListedThroughTheProvider() throws Exception {
		// The authority has to be the one the provider's URIs carry, or resolver calls will not
		// reach it.
		Robolectric.setupContentProvider(InviteMessageContentProvider.class, "com.evsavia.appointment.model.InviteMessageProvider");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The URI joins the entity class with the per-user database file, and the 7 in the file
		// name matches the user id given to the persister.
		Uri uri = UtilSQLContentProviderAnnotation.getContentURI(InviteMessage.class, "hyphenate_invite_message_7.db");
		// A one-element array lets the anonymous observer set a flag the test can read.
		final boolean[] changed = { false };
		resolver.registerContentObserver(uri, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});

		InviteMessage invite = new InviteMessage();
		invite.setGroupId("g1");
		invite.setGroupName("Friday");
		invite.setStatus(InviteMessage.InviteMesageStatus.GROUPINVITATION);
		new MySQLPersister(RuntimeEnvironment.getApplication()).persistGroupInviteMessage(invite, 7);
		// onChange is posted to a main-looper Handler, so the looper is idled before the flag is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(changed[0]);

		// Status is stored as the enum's ordinal, so the selection argument is the ordinal as a
		// string.
		Cursor cursor = resolver.query(uri, null, "status=?",
				new String[] { String.valueOf(InviteMessage.InviteMesageStatus.GROUPINVITATION.ordinal()) }, null);
		try {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			InviteMessage listed = UtilSQLEntityAnnotation.fromCursor(cursor, InviteMessage.class);
			assertEquals("Friday", listed.getGroupName());
			// Matching ids show that the persister assigns the new row's id back onto the saved
			// invite.
			assertEquals(invite.getId(), listed.getId());
		} finally {
			cursor.close();
		}
	}
}
