/*
 * Reads and writes MessageLetter chat rows through a content provider, using one database per
 * logged-in user. getContentUri derives the database name from the current account's user id and
 * returns null when the account lookup throws ExceptionAccount; each write and the paged query
 * then do nothing or return null. persist serializes a letter into ContentValues. The update
 * methods mark rows as read or copy a user's name, id-card flag and header into both sender and
 * receiver columns. The query methods return raw cursors that the caller must close.
 */
package com.evsavia.appointment.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evsavia.appointment.activity.BaseActivity;
import com.evsavia.appointment.common.Application;
import com.evsavia.appointment.common.ExceptionAccount;
import com.evsavia.appointment.model.MessageLetter;
import com.dalvoro.framework.common.Mylog;
import com.dalvoro.frameworkxt.android.model.UtilSQLEntityAnnotation;
import com.dalvoro.frameworkxt.android.model.provider.UtilSQLContentProviderAnnotation;

public class UtilContentProviderMessageLetter extends UtilSQLContentProviderAnnotation {
    UtilSQLContentProviderAnnotation utilSQLContentProviderAnnotation = new UtilSQLContentProviderAnnotation();
    /**
     * The serializer for MessageLetter is an anonymous subclass whose getExtendsedClass reports
     * that subclass's own class.
     */
    UtilSQLEntityAnnotation<MessageLetter> utilSQLEntityAnnotation = new UtilSQLEntityAnnotation<MessageLetter>() {
        @Override
        public Class<?> getExtendsedClass() {
            return this.getClass();
        }
    };

    Application application;
    ContentResolver mContentResolver;

    /**
     * Both constructors keep the Application, used for account lookups, and a ContentResolver;
     * this one takes both from the activity.
     */
    public UtilContentProviderMessageLetter(BaseActivity baseActivity) {
        application = (Application) baseActivity.getApplication();
        mContentResolver = baseActivity.getContentResolver();
    }

    public UtilContentProviderMessageLetter(Application application) {
        this.application = application;
        mContentResolver = application.getContentResolver();
    }

    /**
     * A null letter, or a call made while no account can be resolved, is ignored without any
     * error.
     */
    public void persist(MessageLetter messageLetter) {
        if (messageLetter != null) {
            Uri contentUri = getContentUri();
            if (contentUri != null) {
                mContentResolver.insert(contentUri, utilSQLEntityAnnotation.serialize(messageLetter));
            }
        }
    }

    /**
     * Sets status_read to 2 on every row whose from_user_id equals chatUserId, that is, on every
     * row sent by that user.
     */
    public void updateChatToReaded(Integer chatUserId) {
        if (chatUserId != null) {
            Uri contentUri = getContentUri();
            if (contentUri != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("status_read", Integer.valueOf(2));

                mContentResolver.update(contentUri, contentValues, "from_user_id=?", new String[]{String.valueOf(chatUserId)});
            }
        }
    }

    /**
     * Runs two updates: one writes the from_* columns on rows where the user is the sender, the
     * other writes the to_* columns on rows where the user is the receiver. Only non-null values
     * are put, so a null argument leaves that column unchanged.
     */
    public void updateUserInformation(Integer userId, String name, Integer identityCardIsPass, String header) {
        if (userId != null) {
            Uri contentUri = getContentUri();
            if (contentUri != null) {
                ContentValues contentValuesFrom = new ContentValues();
                ContentValues contentValuesTo = new ContentValues();

                if (name != null) {
                    contentValuesFrom.put("from_user_name", name);
                    contentValuesTo.put("to_user_name", name);
                }

                if (identityCardIsPass != null) {
                    contentValuesFrom.put("from_user_id_card_is_pass", identityCardIsPass);
                    contentValuesTo.put("to_user_id_card_is_pass", identityCardIsPass);
                }

                if (header != null) {
                    contentValuesFrom.put("from_user_header", header);
                    contentValuesTo.put("to_user_header", header);
                }

                mContentResolver.update(contentUri, contentValuesFrom, "from_user_id=?", new String[]{String.valueOf(userId)});
                mContentResolver.update(contentUri, contentValuesTo, "to_user_id=?", new String[]{String.valueOf(userId)});
            }
        }
    }

    public Cursor getGroupMessageLetter() {
        Cursor cursor = null;

        try {
            // If getAccount throws ExceptionAccount, it is logged and the method returns null, so
            // callers must check the cursor for null.
            cursor = mContentResolver.query(getGroupContentUri(application.getAccount().getUserId()), null, null, null, null);
        } catch (ExceptionAccount exceptionAccount) {
            Mylog.printStackTrace(exceptionAccount);
        }

        return cursor;
    }

    public void cleanMessageLetter() {
        Uri contentUri = getContentUri();

        if (contentUri != null) {
            mContentResolver.delete(contentUri, null, null);
        }
    }

    /**
     * No selection string is passed; the three values reach the provider only as selectionArgs, in
     * the order current user id, chartUserId, page. A null chartUserId is sent as the text "null".
     * The sort order is an empty string.
     */
    public Cursor getMessageLetter(Integer chartUserId, int page) {
        Cursor cursor = null;
        Uri contentUri = getContentUri();
        if (contentUri == null) {
            return null;
        }

        try {
            Mylog.info(contentUri);
            cursor = mContentResolver.query(contentUri, null, null, new String[]{String.valueOf(application.getAccount().getUserId()), String.valueOf(chartUserId), String.valueOf(page)}, "");
        } catch (ExceptionAccount exceptionAccount) {
            exceptionAccount.printStackTrace();
        }

        return cursor;
    }

    /**
     * Example: user id 42 gives the database name appointment_chart_db_42.db, which is passed
     * together with MessageLetter.class to getContentURI.
     */
    public Uri getContentUri() {
        String persistDataBaseName = getPersistDataBaseName();

        return persistDataBaseName == null ? null : getContentURI(MessageLetter.class, persistDataBaseName);
    }

    private String getPersistDataBaseName() {
        String persistDataBaseName = null;

        try {
            // With %1$d, a null user id is formatted as "null", giving
            // appointment_chart_db_null.db rather than an error.
            persistDataBaseName = String.format("appointment_chart_db_%1$d.db", application.getAccount().getUserId());
        } catch (ExceptionAccount exceptionAccount) {
            exceptionAccount.printStackTrace();
        }

        return persistDataBaseName;
    }

    /**
     * Example: userId 7 fills both %1$d slots, after appointment_chart_db_ and after group/.
     * Unlike getPersistDataBaseName, the database segment here has no .db suffix.
     */
    public static Uri getGroupContentUri(Integer userId) {
        return Uri.parse(String.format("content://com.evsavia.appointment.model.MessageLetterProvider/appointment_chart_db_%1$d/MessageLetter/group/%1$d", userId));
    }
}
